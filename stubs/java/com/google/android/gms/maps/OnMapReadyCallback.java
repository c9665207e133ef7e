// Stand-in for the Google Maps SDK (com.google.android.gms.maps): the real SDK needs the Google Play
// services app, which no machine here has.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
