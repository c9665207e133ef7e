/*
 * Binds IdlingReportDataModel rows into a RecyclerView using idling_report_row_layout, setting
 * plate, start and end time, idle duration and address on each IdlingReportListViewHolder. When a
 * row has a url, its address is underlined, and a tap passes the address view and the row's
 * current adapter position to the ItemListener. mListener is static, so the listener registered
 * last through any instance receives the taps.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

import java.util.ArrayList;

class IdlingReportListAdapter extends RecyclerView.Adapter<IdlingReportListViewHolder> {

    private Context mContext;
    public ArrayList<IdlingReportDataModel> idleList;
    public static ItemListener mListener;

    /**
     * Leaves idleList and mContext null, and getItemCount returns 0 for such an adapter.
     */
    public IdlingReportListAdapter(){}

    public IdlingReportListAdapter(ArrayList<IdlingReportDataModel> idleList, Context mContext){
        this.idleList = idleList;
        this.mContext = mContext;
    }

    public void setOnRecyclerViewItemClickListener(ItemListener listener){
        mListener = listener;
    }

    @Override
    public IdlingReportListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.idling_report_row_layout,parent,false);
        IdlingReportListViewHolder holder = new IdlingReportListViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(IdlingReportListViewHolder holder, int position) {
        IdlingReportDataModel info = idleList.get(position);
        holder.plateNo.setText(info.plateNo);
        holder.startTime.setText(info.sDateTime);
        holder.endTime.setText(info.eDateTime);
        holder.idleDuration.setText(info.duration);
        holder.location.setText(info.address);
        // A recycled holder can carry a previous row's underline and listener, so the else branch
        // clears both for rows without a url.
        if (info.url != null ) {
            holder.location.setPaintFlags(holder.location.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            holder.location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up when tapped rather than captured at bind time, so
                    // it stays correct if rows shift; it can be RecyclerView.NO_POSITION while the
                    // row is being removed.
                    mListener.onItemClicked(holder.location,holder.getAdapterPosition());
                }
            });
        } else {
            holder.location.setPaintFlags(holder.location.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            holder.location.setOnClickListener(null);
            holder.location.setClickable(false);
        }
    }



    @Override
    public int getItemCount() {
        // A null list reads as empty.
        return idleList != null ? idleList.size() : 0;
    }

    public Object getItem(int position) {
        return idleList.get(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public interface ItemListener{
        void onItemClicked(View v, int position);
    }


}
