/*
 * Looks up a notification card's title, content, time, map link and delete views once when the row
 * is created. Each later rebind reuses these references instead of calling findViewById again.
 */
package com.torbelia.trackvisionidn.Navigation.Notification;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

public class NotificationListViewHolder extends RecyclerView.ViewHolder {
    /**
     * Package-private, so adapters in this package read them directly.
     */
    CardView cardView;
    TextView title, content, time, location_link;
    ImageView delete;

    public NotificationListViewHolder(View view) {
        super(view);
        cardView = view.findViewById(R.id.notification_card_view);
        title = view.findViewById(R.id.notifyTitle);
        content = view.findViewById(R.id.notifyContent);
        time = view.findViewById(R.id.lastSyncTime);
        location_link = view.findViewById(R.id.map_link);
        delete = view.findViewById(R.id.deleteImg);
    }
}
