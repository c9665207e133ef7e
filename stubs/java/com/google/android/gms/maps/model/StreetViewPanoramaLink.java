// Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.StreetViewPanoramaLink): the
// real SDK needs the Google Play services app, which no machine here has. The stand-in has no
// imagery, so it never makes one; the type exists for StreetViewPanoramaLocation.links.
package com.google.android.gms.maps.model;

public final class StreetViewPanoramaLink {
}
