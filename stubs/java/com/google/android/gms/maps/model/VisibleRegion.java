// Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.VisibleRegion): the real SDK
// needs the Google Play services app, which no machine here has.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
