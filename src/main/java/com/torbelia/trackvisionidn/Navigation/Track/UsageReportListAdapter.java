/*
 * Displays vehicle usage records, one row each, showing start time, status, duration and a
 * location. The location uses a point-of-interest name matched from the record's coordinates when
 * one is found, and the record's own address otherwise. The status picks the text colour. Records
 * with a link get an underlined, clickable address that reports the row position to a listener
 * shared by every instance of this adapter.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.GeofencePOI.POIDataModel;
import com.torbelia.trackvisionidn.Main.POIForAddress;
import com.torbelia.trackvisionidn.R;

import java.util.ArrayList;

class UsageReportListAdapter extends RecyclerView.Adapter<UsageReportListViewHolder> {

    private Context mContext;
    public ArrayList<UsageReportDataModel> usageList;
    private ArrayList<POIDataModel> pList;
    /**
     * Static, so the last listener set through any instance is the one that every instance's rows
     * call.
     */
    public static ItemListener mListener;

    /**
     * Leaves usageList null, and getItemCount then reports zero rows.
     */
    public UsageReportListAdapter(){

    }

    public UsageReportListAdapter(ArrayList<UsageReportDataModel> usageList, Context mContext, ArrayList<POIDataModel> pList) {
        this.usageList = usageList;
        this.mContext = mContext;
        this.pList = pList;
    }

    @Override
    public UsageReportListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.usage_report_row_layout, parent, false);

        UsageReportListViewHolder vh = new UsageReportListViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(final UsageReportListViewHolder holder, final int position) {

        final UsageReportDataModel model = usageList.get(position);

        // Drops a ".000" milliseconds suffix, so "12:30:05.000" becomes "12:30:05".
        holder.startTime.setText(model.dateTime.replace(".000", ""));
        holder.status.setText(model.status);
        holder.duration.setText(model.duration);

        // A missing or empty POI list skips the coordinate lookup and shows the stored address
        // directly.
        if(pList != null && pList.size() != 0){
            String string = POIForAddress.checkPOIForAddress(model.lat, model.log, pList);
            if(string != null && !string.equals("")){
                holder.address.setText(string);
            }
            else{
                holder.address.setText(model.address);
            }
        }
        else {
            holder.address.setText(model.address);
        }

        // Only "Parking" and "Idling" have their own colours; any other status text uses the
        // driving colour.
        if(model.status.equals("Parking")){
            holder.status.setTextColor(ContextCompat.getColor(mContext, R.color.vehicle_usage_parking));
        }
        else if(model.status.equals("Idling")){
            holder.status.setTextColor(ContextCompat.getColor(mContext, R.color.vehicle_usage_idling));
        }
        else{
            holder.status.setTextColor(ContextCompat.getColor(mContext, R.color.vehicle_usage_driving));
        }

        if(model.link != null){
            holder.address.setPaintFlags(holder.address.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            holder.address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, so it reflects where the row
                    // sits now, not where it was when bound.
                    mListener.onItemClicked(holder.address, holder.getAdapterPosition());
                }
            });
        }
        else {
            // A recycled holder may still carry the underline and click listener of an earlier
            // linked row, so both are removed here.
            holder.address.setPaintFlags(holder.address.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            holder.address.setOnClickListener(null);
        }

    }

    @Override
    public int getItemCount() {
        return usageList != null ? usageList.size() : 0;
    }

    public Object getItem(int position) {
        return usageList.get(position);
    }

    public interface ItemListener {
        void onItemClicked(View view, int position);
    }

    public void setOnRecyclerViewItemClickListener(ItemListener listener){
        mListener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
