/*
 * Shows one row per VehicleDataModel in a RecyclerView, with the vehicle's plate and three rating
 * indicators. VehicleDataModel.setBackgroundColor picks each indicator's background from the
 * model's safety, utilization and fuel strings.
 */
package com.torbelia.trackvisionidn.Navigation.Vehicle;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

import java.util.ArrayList;

public class VehicleAdapter extends RecyclerView.Adapter<VehicleViewHolder> {
    /**
     * The caller's list is held as is, not copied, so changes made through that list appear once
     * the adapter is notified.
     */
    private ArrayList<VehicleDataModel> vehicleList;
    private Context mContext;

    public VehicleAdapter(ArrayList<VehicleDataModel> vehList, Context context) {
        vehicleList = vehList;
        mContext = context;
    }

    @NonNull
    @Override
    public VehicleViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.vehicle_rating_row_layout, viewGroup, false);
        return new VehicleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VehicleViewHolder vehicleViewHolder, int i) {
        // The plate and the three rating indicators are bound to the row.
        VehicleDataModel vehiclePos = vehicleList.get(i);
        vehicleViewHolder.vehicleNumber.setText(vehiclePos.vehiclePlate);
        // The keys "safety", "util" and "fuel" must match the strings setBackgroundColor tests
        // exactly, or that bar falls back to grey.
        vehicleViewHolder.safetyLevelBar.setBackground(vehiclePos.setBackgroundColor(mContext, vehiclePos, "safety"));
        vehicleViewHolder.carUtilizationBar.setBackground(vehiclePos.setBackgroundColor(mContext, vehiclePos, "util"));
        vehicleViewHolder.fuelConsumptionBar.setBackground(vehiclePos.setBackgroundColor(mContext, vehiclePos, "fuel"));
        int sdkVersion = Build.VERSION.SDK_INT;
    }

    @Override
    public int getItemCount() {
        return vehicleList.size();
    }

    public Object getItem(int item) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return vehicleList.get(item);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

}
