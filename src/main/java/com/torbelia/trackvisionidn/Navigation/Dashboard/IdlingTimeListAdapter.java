/*
 * Binds IdlingTimeListDataModel items to dashboard_idilng_time_row views in a RecyclerView.
 * onCreateViewHolder inflates a row and wraps it in an IdlingTimeListViewHolder. onBindViewHolder
 * fills that holder from the item at the given position, turning the idle minutes into
 * hours-and-minutes text through getTime. The adapter keeps the caller's list itself, so its
 * current size drives getItemCount.
 */
package com.torbelia.trackvisionidn.Navigation.Dashboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

import java.util.ArrayList;

public class IdlingTimeListAdapter extends RecyclerView.Adapter<IdlingTimeListViewHolder> {

    private ArrayList<IdlingTimeListDataModel> idlingTimeList;
    private Context mContext;

    public IdlingTimeListAdapter(ArrayList<IdlingTimeListDataModel> data, Context context) {
        idlingTimeList = data;
        mContext = context;
    }

    @Override
    public IdlingTimeListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.dashboard_idilng_time_row, parent, false);
        IdlingTimeListViewHolder vh = new IdlingTimeListViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(IdlingTimeListViewHolder holder, int position) {

        IdlingTimeListDataModel currentItem = idlingTimeList.get(position);

        holder.vehicleNumber.setText(currentItem.vehiclePlateNum);
        holder.driverName.setText(currentItem.driverName);

        // time must be non-null; an empty string blanks the field, and anything else goes through
        // getTime.
        if (!currentItem.time.equals("")) {
            String timeV = getTime(currentItem.time);
            holder.time.setText(timeV);
        } else {
            // Cleared explicitly so a recycled holder does not keep the previous row's duration.
            holder.time.setText("");
        }

        holder.date.setText(currentItem.date);

    }

    @Override
    public int getItemCount() {
        return idlingTimeList.size();
    }

    public Object getItem(int i) {
        // Not an override; an index outside the list throws IndexOutOfBoundsException.
        return idlingTimeList.get(i);

    }

    @Override
    public long getItemId(int i) {
        return 0;

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Splits whole minutes with integer division and remainder: "135" gives 2 and 15, so "2 hours
     * 15 minutes " with a trailing space; "12.5" makes parseInt throw NumberFormatException.
     */
    private String getTime(String time){
        int timeV = Integer.parseInt(time); //min

        int timeHr = timeV / 60;
        int timeMin = timeV % 60;

        return timeHr + " hours " +  timeMin + " minutes " ;
    }
}
