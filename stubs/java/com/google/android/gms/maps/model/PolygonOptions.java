// Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.PolygonOptions): the real SDK
// needs the Google Play services app, which no machine here has. Defaults as in the real class.
package com.google.android.gms.maps.model;

public final class PolygonOptions {
    private int strokeColor = 0xff000000;
    private int fillColor = 0x00000000;
    private float zIndex;
    private boolean clickable;

    public PolygonOptions addAll(Iterable<LatLng> points) {
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public PolygonOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public PolygonOptions clickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public int getStrokeColor() { return strokeColor; }
    public int getFillColor() { return fillColor; }
    public float getZIndex() { return zIndex; }
    public boolean isClickable() { return clickable; }
}
