/*
 * Binds maintenance records to rows of vehicle_maintenance_row_layout in a RecyclerView. The
 * constructor stores the caller's list reference, so the caller changes that list and then
 * notifies the adapter. onBindViewHolder fills each row's text views from the record at that
 * position. A view is shown only when its field has text, and most values are wrapped in a
 * labelled string resource.
 */
package com.torbelia.trackvisionidn.Navigation.Maintenance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

import java.util.ArrayList;

public class MaintenanceAdapter extends RecyclerView.Adapter<MaintenanceViewHolder> {

    private ArrayList<MaintenanceDataModel> mList;
    private Context mContext;

    public MaintenanceAdapter(ArrayList<MaintenanceDataModel> mList, Context mContext) {
        this.mList = mList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public MaintenanceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.vehicle_maintenance_row_layout, viewGroup, false);
        return new MaintenanceViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MaintenanceViewHolder viewHolder, int position) {
        MaintenanceDataModel maintenanceDataModel = mList.get(position);

        if (maintenanceDataModel.mType != null && !maintenanceDataModel.mType.equals("")) {
            viewHolder.type.setText(maintenanceDataModel.mType);
            viewHolder.type.setVisibility(View.VISIBLE);
        }else{
            viewHolder.type.setVisibility(View.GONE);
        }

        if (maintenanceDataModel.date != null && !maintenanceDataModel.date.equals("")) {
            viewHolder.date.setText(maintenanceDataModel.date);
            viewHolder.date.setVisibility(View.VISIBLE);
        }else{
            viewHolder.date.setVisibility(View.GONE);
        }

        if (maintenanceDataModel.cost != null && !maintenanceDataModel.cost.equals("")) {
            viewHolder.cost.setText(mContext.getResources().
                    getString(R.string.cost, maintenanceDataModel.cost));
            viewHolder.cost.setVisibility(View.VISIBLE);
        }else{
            viewHolder.cost.setVisibility(View.GONE);
        }

        if (maintenanceDataModel.current_mile != null && !maintenanceDataModel.current_mile.equals("")) {
            viewHolder.curr_mile.setText(mContext.getResources().
                    getString(R.string.current_mileage, maintenanceDataModel.current_mile));
            viewHolder.curr_mile.setVisibility(View.VISIBLE);
        }else{
            viewHolder.curr_mile.setVisibility(View.GONE);
        }

        if (maintenanceDataModel.affordable_mile != null && !maintenanceDataModel.affordable_mile.equals("")) {
            viewHolder.aff_mile.setText(mContext.getResources().
                    getString(R.string.affordable_mileage, maintenanceDataModel.affordable_mile));
            viewHolder.aff_mile.setVisibility(View.VISIBLE);
        }else{
            viewHolder.aff_mile.setVisibility(View.GONE);
        }

        if (maintenanceDataModel.remaining_mile != null && !maintenanceDataModel.remaining_mile.equals("")) {
            viewHolder.remaining_mile.setText(mContext.getResources().
                    getString(R.string.remaining_mileage, maintenanceDataModel.remaining_mile));
            viewHolder.remaining_mile.setVisibility(View.VISIBLE);
        }else{
            viewHolder.remaining_mile.setVisibility(View.GONE);
        }

        if (maintenanceDataModel.description != null && !maintenanceDataModel.description.equals("")) {
            viewHolder.desc.setText(mContext.getResources().
                    getString(R.string.description, maintenanceDataModel.description));
            viewHolder.desc.setVisibility(View.VISIBLE);
        }else{
            viewHolder.desc.setVisibility(View.GONE);
        }

        if (maintenanceDataModel.supplier != null && !maintenanceDataModel.supplier.equals("")) {
            viewHolder.supplier.setText(mContext.getResources().
                    getString(R.string.supplier, maintenanceDataModel.supplier));
            viewHolder.supplier.setVisibility(View.VISIBLE);
        }else{
            viewHolder.supplier.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returns the record typed as Object, so callers cast it to MaintenanceDataModel.
     */
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
