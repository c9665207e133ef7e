// Stand-in for fused location (com.google.android.gms.location.LocationCallback): the real library
// needs the Google Play services app, which no machine here has.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
