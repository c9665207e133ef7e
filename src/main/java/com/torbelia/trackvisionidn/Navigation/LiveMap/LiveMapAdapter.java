/*
 * Supplies the contents of Google Maps marker info windows from a map of InfoWindowHolder values
 * keyed by marker ID. Because getInfoWindow returns null, the map keeps its default window frame
 * and calls getInfoContents, which fills one inflated popup view, reused for every marker, with
 * that marker's title and holder values.
 */
package com.torbelia.trackvisionidn.Navigation.LiveMap;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.torbelia.trackvisionidn.R;

import java.util.HashMap;

public class LiveMapAdapter implements GoogleMap.InfoWindowAdapter {
    private View popup = null;
    private LayoutInflater inflater = null;
    /**
     * Held by reference, so entries the caller adds after construction are seen when a window
     * opens; keys must be Marker.getId() values for the lookup to match.
     */
    private HashMap<String, InfoWindowHolder> infoWindowMap;

    public LiveMapAdapter(LayoutInflater inflater, HashMap<String, InfoWindowHolder> infoWindowMap) {
        this.inflater = inflater;
        this.infoWindowMap = infoWindowMap;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return(null);
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The view is inflated once and reused, so every field is rewritten on each call, in the
        // empty branch too, and no previous marker's data stays visible.
        if (popup == null) {
            popup = inflater.inflate(R.layout.live_map_info_window, null);
        }

        TextView plateNoTV = popup.findViewById(R.id.plateNoTV);
        TextView addressTV = popup.findViewById(R.id.addressTV);
        TextView speedTV = popup.findViewById(R.id.speedTV);
        TextView mileageTV = popup.findViewById(R.id.mileageTV);
        TextView fuelTV = popup.findViewById(R.id.fuelTV);
        TextView ignitionTV = popup.findViewById(R.id.ignitionTV);
        TextView tempTV = popup.findViewById(R.id.tempTV);
        TextView temp2TV = popup.findViewById(R.id.temp2TV);
        TextView dateTimeTV = popup.findViewById(R.id.dateTimeTV);

        plateNoTV.setText(marker.getTitle());

        //Get the data from the hash map
        InfoWindowHolder holder = infoWindowMap.get(marker.getId());

        //Check the data is not null
        if(holder != null){
            // Newlines are stripped so the speed fits one line; fuel shows value and percent
            // together, e.g. "40" and "50" give "40 (50)".
            speedTV.setText(holder.speed.replace("\n",""));
            mileageTV.setText(holder.mileage);
            fuelTV.setText(holder.fuel + " (" + holder.fuelPercent + ")");
            ignitionTV.setText(holder.ignition);
            addressTV.setText(holder.address);
            // A null temperature shows "N/A"; a value such as "25" shows "25 °C". The second
            // temperature below follows the same rule.
            if(holder.temperature != null) {
                tempTV.setText(holder.temperature + " \u00b0" + "C");
            }
            else{
                tempTV.setText("N/A");
            }

            if(holder.temperature2 != null) {
                temp2TV.setText(holder.temperature2 + " \u00b0" + "C");
            }
            else{
                temp2TV.setText("N/A");
            }

            dateTimeTV.setText(holder.dateTime);
        }
        else{
            speedTV.setText("");
            mileageTV.setText("");
            fuelTV.setText("");
            ignitionTV.setText("");
            addressTV.setText("");
            tempTV.setText("");
            temp2TV.setText("");
            dateTimeTV.setText("");
        }

        return(popup);
    }
}
