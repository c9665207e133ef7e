/*
 * Binds general notification rows, each a NotificationListDataModel, into
 * NotificationListViewHolder views, showing title, content, a relative "time ago" label, a delete
 * control and a map link. Clicks are forwarded to one shared ItemListener: the delete control
 * sends the item's id, and the map link sends "link" when a location is present or "call" when it
 * is not, so the host can open the map or ask the server for one. getTimAgo turns the row's
 * timestamp into the relative label at bind time.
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

public class NotificationAdapter extends RecyclerView.Adapter<NotificationListViewHolder> {

    /**
     * Millisecond units for getTimAgo; a day is 86,400,000, which still fits in an int.
     */
    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;
    public ArrayList<NotificationListDataModel> notificationList;
    private Context mContext;

    /**
     * which is "link" or "call" in this adapter; id is the notification's own id, for the host to
     * delete it.
     */
    public interface ItemListener {
        void onItemClicked(View v, int pos, String which);
        void onDeleteClicked(View v, int pos, String id);
    }

    /**
     * Static, so the listener is shared by every instance of this adapter; setting it on one
     * replaces it for all, and it must be set before any row is clicked.
     */
    public static ItemListener mListener;

    public void setOnRecyclerViewItemClickListener(ItemListener itemListener) {
        mListener = itemListener;
    }

    public NotificationAdapter() {
    }

    /**
     * The list passed here is used as is until updateItems replaces it with a copy.
     */
    public NotificationAdapter(ArrayList<NotificationListDataModel> notificationList, Context mContext) {
        this.notificationList = notificationList;
        this.mContext = mContext;
    }

    @Override
    public NotificationListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // mContext must be set through the two-argument constructor, since inflation and the
        // map-link strings depend on it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_notification_row, parent, false);
        return new NotificationListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NotificationListViewHolder holder, int position) {

        final NotificationListDataModel notificationListDataModel = notificationList.get(position);

        final NotificationListViewHolder listViewHolder = holder;

        holder.title.setText(notificationListDataModel.title);
        holder.content.setText(notificationListDataModel.content);
        holder.time.setText(getTimAgo(notificationListDataModel.time));
        // Every row shows the delete control, and its click passes the item's id.
        holder.delete.setVisibility(View.VISIBLE);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time, so the position is still right if rows
                // moved after binding.
                mListener.onDeleteClicked(listViewHolder.delete, listViewHolder.getAdapterPosition(),notificationListDataModel.id);
            }
        });

        // A location counts as missing when it is null or the literal text "null", which is how
        // such a value can arrive as a string.
        if (notificationListDataModel.location != null && !notificationListDataModel.location.equals("null")) {
            holder.location_link.setText(mContext.getResources().getString(R.string.map_link));

            holder.location_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClicked(listViewHolder.location_link, listViewHolder.getAdapterPosition(), "link");
                }
            });
        } else {
            // With no location the link gets the second label and reports "call", so the host asks
            // the server for the position instead.
            holder.location_link.setText(mContext.getResources().getString(R.string.map_link_2));

            holder.location_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClicked(listViewHolder.location_link, listViewHolder.getAdapterPosition(), "call");
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Counts the current list, which updateItems may have replaced with a copy.
        return notificationList.size();
    }

    /**
     * Copies the items into a new list, so later changes to the caller's list are not seen until
     * updateItems is called again, then redraws every row.
     */
    public void updateItems (ArrayList<NotificationListDataModel> items) {
        notificationList = new ArrayList<>();
        notificationList.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default locale and buckets the age, e.g. 30 minutes
     * gives "30 minutes ago", 90 minutes "an hour ago", 5 hours "5 hours ago", 30 hours
     * "Yesterday" and 84 hours "3 days ago".
     */
    private String getTimAgo(String timeStamp) {
        Date date = new Date();

        try {
            // If parsing throws, date keeps the current time set just above, so the result becomes
            // "Just now".
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(timeStamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long time = date.getTime();
        long now = System.currentTimeMillis();

        // A time in the future or at or before the epoch yields null, which leaves the time text
        // empty.
        if (time > now || time <= 0) {
            return null;
        }

        long diff = now - time;
        if (diff < MINUTE_MILLIS) {
            return "Just now";
        } else if (diff < 2 * MINUTE_MILLIS) {
            return "a minute ago";
        } else if (diff < 50 * MINUTE_MILLIS) {
            // Division truncates, so 49 minutes 59 seconds still reads "49 minutes ago"; from 50
            // minutes up to 2 hours the label is "an hour ago".
            return diff / MINUTE_MILLIS + " minutes ago";
        } else if (diff < 120 * MINUTE_MILLIS) {
            return "an hour ago";
        } else if (diff < 24 * HOUR_MILLIS) {
            // Hours also truncate, so 23.9 hours shows "23 hours ago".
            return diff / HOUR_MILLIS + " hours ago";
        } else if (diff < 48 * HOUR_MILLIS) {
            return "Yesterday";
        } else {
            // At 48 hours and beyond the label counts whole days, so 2.9 days reads "2 days ago".
            return diff / DAY_MILLIS + " days ago";
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public Object getItem(int position) {
        return notificationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report the same id, 0.
        return 0;
    }




}
