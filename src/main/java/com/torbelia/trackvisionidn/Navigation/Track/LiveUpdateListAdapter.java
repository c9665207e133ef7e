/*
 * Binds each row's plate number and start and end times. While a row's stopped flag is set, its
 * stop button is swapped for a progress view. A tap on the stop button goes to a listener held in
 * a static field, so one registration covers every instance. The listener receives the row's
 * current adapter position and id.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

import java.util.ArrayList;

public class LiveUpdateListAdapter extends RecyclerView.Adapter<IdlingReportListViewHolder> {

    public interface ItemListener {
        void onItemClicked(View v, int position, String id);
    }

    public ArrayList<IdlingReportDataModel> liveUpdateList;
    private Context mContext;
    /**
     * Static, so the listener set through any instance is used by all of them, and setting it
     * again replaces it for all.
     */
    public static ItemListener mListener;

    public void setOnRecyclerViewItemClickListener(ItemListener listener) {
        mListener = listener;
    }

    /**
     * Leaves the list and context null; getItemCount returns 0 in that case.
     */
    public LiveUpdateListAdapter() {

    }

    public LiveUpdateListAdapter(ArrayList<IdlingReportDataModel> data, Context context) {
        this.liveUpdateList = data;
        this.mContext = context;
    }

    @Override
    public IdlingReportListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given to the two-argument constructor.
        View view = LayoutInflater.from(mContext).inflate(R.layout.live_update_row_layout, parent, false);
        return new IdlingReportListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final IdlingReportListViewHolder holder, int position) {
        final IdlingReportDataModel list = liveUpdateList.get(position);
        holder.plateNo.setText(list.plateNo);
        holder.startTime.setText(list.sDateTime);
        holder.endTime.setText(list.eDateTime);

        // The activity sets stopped while a stop request for this row is in flight.
        if (list.stopped)
        {
            holder.stopBtn.setVisibility(View.GONE);
            holder.pRL.setVisibility(View.VISIBLE);
        } else {
            holder.stopBtn.setVisibility(View.VISIBLE);
            holder.pRL.setVisibility(View.GONE);
        }

        holder.stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is read at click time, so it reflects rows removed since
                // binding rather than the position bound here.
                mListener.onItemClicked(holder.stopBtn, holder.getAdapterPosition(), list.id);
            }
        });
    }

    @Override
    public int getItemCount() {
        //number of rows
        return liveUpdateList != null ? liveUpdateList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public Object getItem(int position)
    {
        return liveUpdateList.get(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
