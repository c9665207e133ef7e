// Stand-in for fused location (com.google.android.gms.location.LocationRequest): the real library
// needs the Google Play services app, which no machine here has. Keeps the interval, which
// FusedLocationProviderClient uses for android.location.LocationManager.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private long interval = 3600000L;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public long getInterval() { return interval; }
}
