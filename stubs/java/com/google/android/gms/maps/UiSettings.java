// Stand-in for the Google Maps SDK (com.google.android.gms.maps.UiSettings): the real SDK needs the
// Google Play services app, which no machine here has. Keeps the flags; there are no controls.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControlsEnabled;
    private boolean rotateGesturesEnabled = true;
    private boolean scrollGesturesEnabled = true;
    private boolean tiltGesturesEnabled = true;
    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) { zoomControlsEnabled = enabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGesturesEnabled = enabled; }
    public void setScrollGesturesEnabled(boolean enabled) { scrollGesturesEnabled = enabled; }
    public void setTiltGesturesEnabled(boolean enabled) { tiltGesturesEnabled = enabled; }
    public void setMapToolbarEnabled(boolean enabled) { mapToolbarEnabled = enabled; }

    public boolean isZoomControlsEnabled() { return zoomControlsEnabled; }
    public boolean isRotateGesturesEnabled() { return rotateGesturesEnabled; }
    public boolean isScrollGesturesEnabled() { return scrollGesturesEnabled; }
    public boolean isTiltGesturesEnabled() { return tiltGesturesEnabled; }
    public boolean isMapToolbarEnabled() { return mapToolbarEnabled; }
}
