// Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.Polygon): the real SDK needs
// the Google Play services app, which no machine here has. Keeps a copy of its options
// (getOptions(), the stand-in's own, for tests).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Polygon {
    private final String id;
    private final PolygonOptions options;
    private final GoogleMap map;

    /** Made by GoogleMap.addPolygon. */
    public Polygon(GoogleMap map, String id, PolygonOptions options) {
        this.map = map;
        this.id = id;
        this.options = options.copy();
    }

    public String getId() { return id; }
    public List<LatLng> getPoints() { return options.getPoints(); }
    public PolygonOptions getOptions() { return options; }

    public void remove() { map.removeOverlay(this); }
}
