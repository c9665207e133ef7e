// Stand-in for the Google Maps SDK (com.google.android.gms.maps.CameraUpdate): the real SDK needs the
// Google Play services app, which no machine here has. Made by CameraUpdateFactory; GoogleMap applies
// it to its current camera and map size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Change {
        CameraPosition apply(CameraPosition current, int width, int height, float density);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
