/*
 * Supplies the content of marker info windows for a GoogleMap. Returning null from getInfoWindow
 * keeps the default window frame, so the map then calls getInfoContents for the inner view.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.torbelia.trackvisionidn.Navigation.LiveMap.InfoWindowHolder;
import com.torbelia.trackvisionidn.R;

import java.util.HashMap;

public class InfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private View popup = null;
    private LayoutInflater inflater = null;
    private HashMap<String, InfoWindowHolder> infoWindowMap;


    public InfoWindowAdapter(LayoutInflater inflater, HashMap<String, InfoWindowHolder> infoWindowMap) {
        this.inflater = inflater;
        this.infoWindowMap = infoWindowMap;
    }



    @Override
    public View getInfoWindow(@NonNull Marker marker) {
        return(null);
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The layout is inflated only on the first call, and that same view instance is returned
        // for every marker afterwards, with nothing here changing it per marker.
        if (popup == null) {
            popup = inflater.inflate(R.layout.live_map_info_window, null);
        }
        return popup;
    }
}
