// Stand-in for fused location (com.google.android.gms.location.FusedLocationProviderClient): the
// real library needs the Google Play services app, which no machine here has. Backed by the device's
// android.location.LocationManager (which a run or test can feed, e.g. with Robolectric's
// ShadowLocationManager): requestLocationUpdates listens on the GPS and network providers that are
// enabled, first delivering the newest last known fix if there is one, and hands each fix to the
// callback as a LocationResult on the given Looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Registering a callback again replaces its earlier request. */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        if (looper == null) looper = Looper.myLooper();
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        };
        listeners.put(callback, listener);

        Location last = null;
        for (String provider : PROVIDERS) {
            if (!locationManager.isProviderEnabled(provider)) continue;
            Location known = locationManager.getLastKnownLocation(provider);
            if (known != null && (last == null || known.getTime() > last.getTime())) last = known;
            locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, listener, looper);
        }
        if (last != null) {
            final Location first = last;
            new Handler(looper).post(() -> {
                if (listeners.get(callback) == listener) listener.onLocationChanged(first);
            });
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) locationManager.removeUpdates(listener);
        return Tasks.forResult(null);
    }
}
