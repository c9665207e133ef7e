/*
 * Looks up a rating row's plate text and its three rating bars once, when the row is created, so
 * each bind only sets their text and backgrounds.
 */
package com.torbelia.trackvisionidn.Navigation.Vehicle;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

public class VehicleViewHolder extends RecyclerView.ViewHolder
{
    public TextView vehicleNumber;
    /**
     * The bars are TextViews used only for their background drawable, which VehicleAdapter sets
     * from the rating.
     */
    public TextView safetyLevelBar;
    public TextView carUtilizationBar;
    public TextView fuelConsumptionBar;

    public VehicleViewHolder(View view)
    {
        super(view);
        vehicleNumber = (TextView) view.findViewById(R.id.vehiclePlateNum);
        safetyLevelBar = (TextView) view.findViewById(R.id.safetyLevelBar);
        carUtilizationBar = (TextView) view.findViewById(R.id.carUtilizationBar);
        fuelConsumptionBar = (TextView) view.findViewById(R.id.fuelConsumptionBar);
        // The row is shared with the maintenance schedule: show the ratings instead of its dates.
        view.findViewById(R.id.scheduleDates).setVisibility(View.GONE);
        view.findViewById(R.id.ratingIndicators).setVisibility(View.VISIBLE);
    }
}
