/*
 * Binds notification records to rows that show title, content, a relative age and a map link, and
 * forwards link taps to one listener shared by every instance of the class. Each link reports
 * "link" when the record has a location and "call" when it does not, together with the row's
 * position at tap time. updateItems replaces the shown list with a copy of its argument.
 */
package com.torbelia.trackvisionidn.Navigation.Notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CNotificationAdapter extends RecyclerView.Adapter<NotificationListViewHolder>{

    private ArrayList<NotificationListDataModel> notificationList;
    private Context mContext;

    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * Static, so the last listener set through any instance receives the taps from every
     * instance's rows.
     */
    public static ItemListener mListener;

    //----Item Listener----
    public interface ItemListener {
        void onItemClicked(View v, int position, String sender);
    }

    public void setOnRecyclerViewItemClickListener(ItemListener listener) {
        CNotificationAdapter.mListener = listener;
    }

    /**
     * Leaves both the list and the context null. Rows can only be inflated after the two-argument
     * constructor has supplied a context.
     */
    public CNotificationAdapter(){

    }

    public CNotificationAdapter(ArrayList<NotificationListDataModel> notificationList, Context mContext){
        this.notificationList = notificationList;
        this.mContext = mContext;
    }

    @Override
    public NotificationListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.fragment_notification_row, parent, false);
        return new NotificationListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final NotificationListViewHolder holder, int position) {
        final NotificationListDataModel notificationListDataModel = notificationList.get(position);
        holder.title.setText(notificationListDataModel.title);
        holder.content.setText(notificationListDataModel.content);
        holder.time.setText(getTimAgo(notificationListDataModel.time));

        holder.delete.setVisibility(View.INVISIBLE);

        // Both Java null and the text "null" count as no location.
        if(notificationListDataModel.location != null && !notificationListDataModel.location.equals("null")){
            holder.location_link.setText(mContext.getResources().getString(R.string.map_link));
            holder.location_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at tap time, so the position still matches after
                    // rows above this one are removed.
                    mListener.onItemClicked(holder.location_link,holder.getAdapterPosition(),"link");
                }
            });
        }
        else {
            holder.location_link.setText(mContext.getResources().getString(R.string.map_link_2));
            holder.location_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClicked(holder.location_link,holder.getAdapterPosition(),"call");
                }
            });
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    public void updateItems(ArrayList<NotificationListDataModel> newItems) {
        // Copies into a new list, so later changes to the caller's list do not reach the adapter.
        this.notificationList = new ArrayList<>();
        this.notificationList.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * Returns null for a time in the future or at or before the epoch, which leaves the time view
     * empty. A string that fails to parse keeps the Date created just before, which gives "Just
     * now".
     */
    private String getTimAgo(String dateTime){
        // Calculate difference in milliseconds
        long lastTime,now;

        // Parsed in the device's default time zone. For example, 49 minutes gives "49 minutes
        // ago", but 50 minutes already gives "an hour ago".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        try {
            date = sdf.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        lastTime = date.getTime();
        now = System.currentTimeMillis();

        long diff = 0;
        if (lastTime <= now && lastTime > 0){
            diff = now - lastTime;
        } else{
            return null;
        }

        // Integer division rounds down: 75 and 100 min give "an hour ago", 30 h gives "Yesterday"
        // and 50 h gives "2 days ago".
        if (diff < MINUTE_MILLIS) {
            return "Just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "a minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            return diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 120 * MINUTE_MILLIS) {
            return "an hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            return diff / HOUR_MILLIS + " hours ago";
        }  else if (diff < 48 * HOUR_MILLIS) {
            return "Yesterday";
        } else {
            return diff / DAY_MILLIS + " days ago";
        }

    }

    public Object getItem(int position){
        return this.notificationList.get(position);
    }

}
