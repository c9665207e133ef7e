// Stand-in for the Google Maps SDK (com.google.android.gms.maps.StreetViewPanorama): the real SDK
// needs the Google Play services app, which no machine here has. There is no imagery here, so every
// setPosition reports "no panorama" (a null location) to the change listener on the main looper.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public class StreetViewPanorama {
    public interface OnStreetViewPanoramaChangeListener {
        void onStreetViewPanoramaChange(StreetViewPanoramaLocation location);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnStreetViewPanoramaChangeListener changeListener;
    private LatLng requestedPosition;

    StreetViewPanorama() {
    }

    public void setPosition(LatLng position) {
        requestedPosition = position;
        handler.post(() -> {
            if (changeListener != null) changeListener.onStreetViewPanoramaChange(null);
        });
    }

    public void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener listener) {
        changeListener = listener;
    }

    /** Stand-in: the position last asked for (tests read it back). */
    public LatLng getRequestedPosition() {
        return requestedPosition;
    }
}
