/*
 * Looks up the four text views of one idling row once, when the holder is created, for the adapter
 * to fill. Each id must exist in the inflated row layout, or its field is null and binding throws.
 * The driver view id here is driverNameTV, unlike the fuel row's driverName.
 */
package com.torbelia.trackvisionidn.Navigation.Dashboard;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

public class IdlingTimeListViewHolder extends RecyclerView.ViewHolder {
    TextView vehicleNumber;
    TextView driverName;
    TextView time;
    TextView date;

    public IdlingTimeListViewHolder(View itemView) {
        super(itemView);
        vehicleNumber = itemView.findViewById(R.id.vehiclePlateNum);
        driverName = itemView.findViewById(R.id.driverNameTV);
        time = itemView.findViewById(R.id.idlingTimeTV);
        date = itemView.findViewById(R.id.dateTV);
    }
}
