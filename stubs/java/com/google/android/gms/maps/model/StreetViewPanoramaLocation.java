// Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.StreetViewPanoramaLocation):
// the real SDK needs the Google Play services app, which no machine here has. The stand-in has no
// imagery, so StreetViewPanorama reports null instead of a location; the type exists for callers.
package com.google.android.gms.maps.model;

public class StreetViewPanoramaLocation {
    public StreetViewPanoramaLink[] links;
}
