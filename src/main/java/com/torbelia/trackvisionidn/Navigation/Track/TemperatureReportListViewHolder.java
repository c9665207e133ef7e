/*
 * Caches the six text fields of one temperature report row, found once by id when the row view is
 * created. TemperatureReportListAdapter can then write date, ignition, odometer, speed and both
 * temperatures directly on each bind.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

public class TemperatureReportListViewHolder extends RecyclerView.ViewHolder {
    public TextView dateTime;
    public TextView ignition;
    public TextView odometer;
    public TextView speed;
    public TextView temp;
    public TextView temp2;

    public TemperatureReportListViewHolder(View view) {
        super(view);
        dateTime = view.findViewById(R.id.dateTimeTV);
        ignition = view.findViewById(R.id.ignitionTV);
        odometer = view.findViewById(R.id.odometerTV);
        speed = view.findViewById(R.id.speedTV);
        temp = view.findViewById(R.id.tempTV);
        temp2 = view.findViewById(R.id.temp2TV);
    }
}
