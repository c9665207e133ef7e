/*
 * Holds the four TextViews of one fuel report row, looked up once by id when the row view is
 * created so that binding only sets their text.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

public class FuelConsumptionListViewHolder extends RecyclerView.ViewHolder{
    /**
     * These fields are public so FuelConsumptionListAdapter.onBindViewHolder can set them
     * directly.
     */
    public TextView odometer, refuel, dateTime, location;

    public FuelConsumptionListViewHolder(@NonNull View itemView) {
        super(itemView);

        odometer = itemView.findViewById(R.id.odometerTV);
        refuel = itemView.findViewById(R.id.refuelTV);
        dateTime = itemView.findViewById(R.id.dateTimeTV);
        location = itemView.findViewById(R.id.locationTV);
    }
}
