/*
 * Looks up the four text views of one fuel consumption row once, when the holder is created, so
 * binding only sets text. Each id must exist in the inflated row layout, or its field is null and
 * binding throws. The fields are package-private so the adapter in this package sets them
 * directly.
 */
package com.torbelia.trackvisionidn.Navigation.Dashboard;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

public class FuelConsumptionListViewHolder extends RecyclerView.ViewHolder {
    TextView vehicleNumber;
    TextView driverName;
    TextView fuelUsage;
    TextView reportDate;

    public FuelConsumptionListViewHolder(View itemView) {
        super(itemView);
        vehicleNumber = itemView.findViewById(R.id.vehiclePlateNum);
        driverName = itemView.findViewById(R.id.driverName);
        fuelUsage = itemView.findViewById(R.id.fuelUsageTV);
        reportDate = itemView.findViewById(R.id.dateTV);
    }
}
