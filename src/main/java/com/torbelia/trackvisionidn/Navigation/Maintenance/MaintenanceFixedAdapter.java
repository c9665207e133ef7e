/*
 * Binds a list of MaintenanceDataModel records to rows of vehicle_rating_row_layout, one row per
 * vehicle, showing its plate and six date cells. Each date cell takes the colour the model's
 * setColorText returns for that cell's day count. When the day-count field is empty, the cell goes
 * back to the colour it had when first inflated. Those default colours are captured once, from the
 * first holder created, so that recycled rows can be restored. The list is held by reference until
 * updateItems swaps in a copy of a filtered list and redraws every row.
 */
package com.torbelia.trackvisionidn.Navigation.Maintenance;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

import java.util.ArrayList;

public class MaintenanceFixedAdapter extends RecyclerView.Adapter<MaintenanceViewHolder>{
    /**
     * Shared with the caller until updateItems replaces it; the positions given to
     * onBindViewHolder and getItem index straight into it.
     */
    private ArrayList<MaintenanceDataModel> mList;
    /**
     * Used here only to get the LayoutInflater when rows are created.
     */
    private Context mContext;
    // Text colours of the date cells as inflated, before any binding changed them.
    private ColorStateList[] mDefaultColors;

    /**
     * Keeps the caller's list reference without copying, so the caller's later changes show up
     * once the adapter is notified.
     */
    public MaintenanceFixedAdapter(ArrayList<MaintenanceDataModel> mList, Context mContext){
        this.mList=mList;
        this.mContext=mContext;
    }

    @NonNull
    @Override
    public MaintenanceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view=inflater.inflate(R.layout.vehicle_rating_row_layout, parent, false);

        MaintenanceViewHolder holder = new MaintenanceViewHolder(view);
        // Filled once, from the first holder, in the order of the six date cells: index 0 is
        // permit and index 5 is service. This relies on every freshly inflated row starting with
        // the same colours.
        if(mDefaultColors == null){
            mDefaultColors = new ColorStateList[]{holder.permit.getTextColors(), holder.roadTax.getTextColors(),
                    holder.sgpRoadTax.getTextColors(), holder.puspakom.getTextColors(),
                    holder.insurance.getTextColors(), holder.service.getTextColors()};
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MaintenanceViewHolder holder, int position) {

        MaintenanceDataModel maintenance = mList.get(position);

        holder.vehicleNumber.setText(maintenance.vehiclePlate);
        holder.permit.setText(maintenance.permitDate);
        // Each days field must be non-null and either empty or a plain integer string, because
        // parseInt throws on anything else. An empty string restores the cell's default colour.
        if(!maintenance.permitDays.equals("")){
            holder.permit.setTextColor(maintenance.setColorText(Integer.parseInt(maintenance.permitDays)));
        } else {
            // A recycled holder keeps the last colour it was given, so this reset is needed;
            // without it a row with no days value would show an earlier row's colour.
            holder.permit.setTextColor(mDefaultColors[0]);
        }

        holder.roadTax.setText(maintenance.roadTaxDate);
        // The remaining cells repeat the same pattern, each with its own fixed index into
        // mDefaultColors.
        if(!maintenance.roadTaxDays.equals("")){
            holder.roadTax.setTextColor(maintenance.setColorText(Integer.parseInt(maintenance.roadTaxDays)));
        } else {
            holder.roadTax.setTextColor(mDefaultColors[1]);
        }

        holder.sgpRoadTax.setText(maintenance.SGPRoadTaxDate);
        if(!maintenance.SGPRoadTaxDays.equals("")){
            holder.sgpRoadTax.setTextColor(maintenance.setColorText(Integer.parseInt(maintenance.SGPRoadTaxDays)));
        } else {
            holder.sgpRoadTax.setTextColor(mDefaultColors[2]);
        }

        holder.puspakom.setText(maintenance.puspakomDate);
        if(!maintenance.puspakomDays.equals("")){
            holder.puspakom.setTextColor(maintenance.setColorText(Integer.parseInt(maintenance.puspakomDays)));
        } else {
            holder.puspakom.setTextColor(mDefaultColors[3]);
        }

        holder.insurance.setText(maintenance.insuranceDate);
        if(!maintenance.insuranceDays.equals("")){
            holder.insurance.setTextColor(maintenance.setColorText(Integer.parseInt(maintenance.insuranceDays)));
        } else {
            holder.insurance.setTextColor(mDefaultColors[4]);
        }

        holder.service.setText(maintenance.serviceDate);
        if(!maintenance.serviceDays.equals("")){
            holder.service.setTextColor(maintenance.setColorText(Integer.parseInt(maintenance.serviceDays)));
        } else {
            holder.service.setTextColor(mDefaultColors[5]);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position){return 0;}

    /**
     * Returns the record at a position in the current list; after a search that is the filtered
     * copy, so a click position maps to the row actually on screen.
     */
    public Object getItem (int position){return mList.get(position); }

    /**
     * Copies filteredList into a new list, which ends any sharing with the caller's list.
     * notifyDataSetChanged then redraws every row, because no finer change information is kept.
     */
    public void updateItems(ArrayList<MaintenanceDataModel> filteredList) {
        mList = new ArrayList<>();
        mList.addAll(filteredList);
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
