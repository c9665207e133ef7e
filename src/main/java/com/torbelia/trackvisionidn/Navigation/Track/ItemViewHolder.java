/*
 * Keeps the six text views of a vehicle detail row, found by id once per inflated view, so
 * HeaderSectionVehicleDetail can fill driver, date-time, speed, mileage, fuel and location each
 * time the row is bound.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

public class ItemViewHolder extends RecyclerView.ViewHolder {

    public TextView driverName,speed,fuel,mileage,dateTime,location;

    public ItemViewHolder(@NonNull View itemView) {
        super(itemView);
        driverName = itemView.findViewById(R.id.driverNameTV);
        dateTime = itemView.findViewById(R.id.dateTimeTV);
        speed = itemView.findViewById(R.id.speedTV);
        mileage = itemView.findViewById(R.id.mileageTV);
        fuel = itemView.findViewById(R.id.fuelTV);
        location = itemView.findViewById(R.id.locationTV);
    }
}
