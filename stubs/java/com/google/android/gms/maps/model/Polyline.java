// Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.Polyline): the real SDK needs
// the Google Play services app, which no machine here has. Keeps a copy of its options.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Polyline {
    private final PolylineOptions options;
    private final GoogleMap map;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        this.options = options.copy();
    }

    public List<LatLng> getPoints() { return options.getPoints(); }

    public void remove() { map.removeOverlay(this); }
}
