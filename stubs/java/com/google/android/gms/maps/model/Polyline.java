// Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.Polyline): the real SDK needs
// the Google Play services app, which no machine here has. Keeps a copy of its options
// (getOptions(), the stand-in's own, for tests).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Polyline {
    private final String id;
    private final PolylineOptions options;
    private final GoogleMap map;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(GoogleMap map, String id, PolylineOptions options) {
        this.map = map;
        this.id = id;
        this.options = options.copy();
    }

    public String getId() { return id; }
    public List<LatLng> getPoints() { return options.getPoints(); }
    public PolylineOptions getOptions() { return options; }

    public void remove() { map.removeOverlay(this); }
}
