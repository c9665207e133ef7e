// Stand-in for fused location (com.google.android.gms.location.LocationServices): the real library
// needs the Google Play services app, which no machine here has.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
