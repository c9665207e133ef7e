/*
 * Caches the seven text views of one geofence report row, found once by id, so the adapter can
 * fill them on every bind without repeated lookups. The address view is stored as location, which
 * the adapter also underlines and makes clickable.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

public class GeoFenceReportListViewHolder extends RecyclerView.ViewHolder {

    public TextView dateTime,alarmType,zone,geoFenceName,distance,duration,location;


    public GeoFenceReportListViewHolder(@NonNull View view) {
        super(view);

        dateTime = view.findViewById(R.id.dateTimeTV);
        alarmType = view.findViewById(R.id.alarmTypeTV);
        zone = view.findViewById(R.id.zoneTV);
        geoFenceName = view.findViewById(R.id.geoFenceTV);
        distance = view.findViewById(R.id.distanceTV);
        duration = view.findViewById(R.id.durationTV);
        location = view.findViewById(R.id.addressTV);
    }
}
