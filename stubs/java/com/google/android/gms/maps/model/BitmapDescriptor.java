// Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.BitmapDescriptor): the real
// SDK needs the Google Play services app, which no machine here has. A plain holder of what the icon
// was made from; the getters are the stand-in's own, for tests.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /** The bitmap given to fromBitmap, or null for a default marker. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The hue given to defaultMarker, or NaN for a bitmap icon. */
    public float getHue() {
        return hue;
    }
}
