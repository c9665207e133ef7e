// Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.StreetViewPanoramaLocation):
// the real SDK needs the Google Play services app, which no machine here has. The stand-in has no
// imagery, so StreetViewPanorama reports null instead of a location; the type exists for callers.
package com.google.android.gms.maps.model;

public class StreetViewPanoramaLocation {
    public final StreetViewPanoramaLink[] links;
    public final LatLng position;
    public final String panoId;

    public StreetViewPanoramaLocation(StreetViewPanoramaLink[] links, LatLng position, String panoId) {
        this.links = links;
        this.position = position;
        this.panoId = panoId;
    }
}
