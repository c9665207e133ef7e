package com.torbelia.trackvisionidn.Navigation.Maintenance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

import java.util.ArrayList;

/**
 * Shows one row per vehicle with its renewal and service dates. Each date cell is coloured from
 * the matching days count through setColorText.
 */
public class MaintenanceFixedAdapter extends RecyclerView.Adapter<MaintenanceViewHolder>{
    private ArrayList<MaintenanceDataModel> mList;
    private Context mContext;

    public MaintenanceFixedAdapter(ArrayList<MaintenanceDataModel> mList, Context mContext){
        this.mList=mList;
        this.mContext=mContext;
    }

    @NonNull
    @Override
    public MaintenanceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view=inflater.inflate(R.layout.vehicle_rating_row_layout, parent, false);

        return new MaintenanceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MaintenanceViewHolder holder, int position) {

        MaintenanceDataModel maintenance = mList.get(position);

        holder.vehicleNumber.setText(maintenance.vehiclePlate);
        holder.permit.setText(maintenance.permitDate);
        // Each days field must be non-null and either empty or a plain integer string, because
        // parseInt throws on anything else. An empty string skips colouring, so the TextView keeps
        // whatever colour it already had.
        if(!maintenance.permitDays.equals("")){
            holder.permit.setTextColor(maintenance.setColorText(Integer.parseInt(maintenance.permitDays)));
        }

        holder.roadTax.setText(maintenance.roadTaxDate);
        if(!maintenance.roadTaxDays.equals("")){
            holder.roadTax.setTextColor(maintenance.setColorText(Integer.parseInt(maintenance.roadTaxDays)));
        }

        holder.sgpRoadTax.setText(maintenance.SGPRoadTaxDate);
        if(!maintenance.SGPRoadTaxDays.equals("")){
            holder.sgpRoadTax.setTextColor(maintenance.setColorText(Integer.parseInt(maintenance.SGPRoadTaxDays)));
        }

        holder.puspakom.setText(maintenance.puspakomDate);
        if(!maintenance.puspakomDays.equals("")){
            holder.puspakom.setTextColor(maintenance.setColorText(Integer.parseInt(maintenance.puspakomDays)));
        }

        holder.insurance.setText(maintenance.insuranceDate);
        if(!maintenance.insuranceDays.equals("")){
            holder.insurance.setTextColor(maintenance.setColorText(Integer.parseInt(maintenance.insuranceDays)));
        }

        holder.service.setText(maintenance.serviceDate);
        if(!maintenance.serviceDays.equals("")){
            holder.service.setTextColor(maintenance.setColorText(Integer.parseInt(maintenance.serviceDays)));
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position){return 0;}

    /**
     * Returns the row from the adapter's current list, which is the filtered copy after a search.
     * Callers cast it to MaintenanceDataModel.
     */
    public Object getItem (int position){return mList.get(position); }

    /**
     * Copies into a fresh list, so the adapter no longer shares the list it was built with. Later
     * changes to filteredList do not reach it.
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
