// Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.Polygon): the real SDK needs
// the Google Play services app, which no machine here has. Keeps only its map, for remove().
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Polygon {
    private final GoogleMap map;

    /** Made by GoogleMap.addPolygon. */
    public Polygon(GoogleMap map) {
        this.map = map;
    }

    public void remove() { map.removeOverlay(this); }
}
