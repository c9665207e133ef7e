/*
 * Holds the title text view of a section header, found once by id, so HeaderSectionVehicleDetail
 * can set the title on each bind.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView headerTitle;

    public HeaderViewHolder(@NonNull View headerView) {
        super(headerView);

        headerTitle = headerView.findViewById(R.id.header_id);
    }
}
