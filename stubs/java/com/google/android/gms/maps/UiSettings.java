// Stand-in for the Google Maps SDK (com.google.android.gms.maps.UiSettings): the real SDK needs the
// Google Play services app, which no machine here has. There are no controls, so the flags
// change nothing.
package com.google.android.gms.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) { }
    public void setRotateGesturesEnabled(boolean enabled) { }
    public void setScrollGesturesEnabled(boolean enabled) { }
    public void setTiltGesturesEnabled(boolean enabled) { }
    public void setMapToolbarEnabled(boolean enabled) { }
}
