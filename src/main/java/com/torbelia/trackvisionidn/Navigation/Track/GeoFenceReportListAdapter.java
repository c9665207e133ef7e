/*
 * Shows GeoFenceReportDataModel rows in a RecyclerView by inflating geofence_report_row_layout for
 * each holder and copying the model at each position into GeoFenceReportListViewHolder's text
 * views. Rows with a url get an underlined, clickable address that passes the address view and
 * current adapter position to an ItemListener. The listener sits in a static field, so it is
 * shared by every instance of this adapter and must be set through
 * setOnRecyclerViewItemClickListener before such an address is tapped.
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

public class GeoFenceReportListAdapter extends RecyclerView.Adapter<GeoFenceReportListViewHolder> {

    private Context mContext;
    public ArrayList<GeoFenceReportDataModel> gList;
    public static ItemListener mListener;

    /**
     * Leaves gList and mContext null, so getItemCount reports zero rows until a list is supplied.
     */
    public GeoFenceReportListAdapter(){}

    public GeoFenceReportListAdapter(ArrayList<GeoFenceReportDataModel> gList, Context mContext){
        this.gList = gList;
        this.mContext = mContext;
    }

    public void setOnRecyclerViewItemClickListener(ItemListener listener){
        mListener = listener;
    }

    @Override
    public GeoFenceReportListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.geofence_report_row_layout,parent,false);
        GeoFenceReportListViewHolder holder = new GeoFenceReportListViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final GeoFenceReportListViewHolder holder, int position) {
        GeoFenceReportDataModel info = gList.get(position);
        holder.dateTime.setText(info.dateTime);
        holder.alarmType.setText(info.alarmType);
        holder.zone.setText(info.zone);
        holder.geoFenceName.setText(info.geofenceName);
        holder.distance.setText(info.distance);
        holder.duration.setText(info.duration);
        holder.location.setText(info.address);
        // Holders are recycled, so both branches set the underline and click state; without the
        // else branch a row with no url could keep the link look and listener left from an earlier
        // row.
        if (info.url != null ) {
            holder.location.setPaintFlags(holder.location.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            holder.location.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time instead of using the bound position, so the
                    // reported index follows rows that moved after binding.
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
        // A null list counts as empty instead of throwing.
        return gList != null ? gList.size() : 0;
    }

    public Object getItem(int position) {
        return gList.get(position);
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
