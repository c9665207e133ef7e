// Stand-in for the Google Maps SDK (com.google.android.gms.maps.model.Marker): the real SDK needs the
// Google Play services app, which no machine here has. A marker keeps its own copy of the options it
// was added with (getOptions(), the stand-in's own, for tests); the setters change that copy.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final String id;
    private final MarkerOptions options;
    private final GoogleMap map;
    private Object tag;

    /** Made by GoogleMap.addMarker. */
    public Marker(GoogleMap map, String id, MarkerOptions options) {
        if (options.getPosition() == null) throw new IllegalArgumentException("no position is set");
        this.map = map;
        this.id = id;
        this.options = options.copy();
    }

    public String getId() { return id; }
    public LatLng getPosition() { return options.getPosition(); }
    public String getTitle() { return options.getTitle(); }
    public String getSnippet() { return options.getSnippet(); }
    public boolean isVisible() { return options.isVisible(); }
    public float getZIndex() { return options.getZIndex(); }
    public Object getTag() { return tag; }
    public MarkerOptions getOptions() { return options; }

    public void setTag(Object tag) { this.tag = tag; }
    public void setPosition(LatLng position) { options.position(position); }
    public void setIcon(BitmapDescriptor icon) { options.icon(icon); }
    public void setAnchor(float u, float v) { options.anchor(u, v); }
    public void setZIndex(float zIndex) { options.zIndex(zIndex); }
    public void setAlpha(float alpha) { options.alpha(alpha); }

    /** A hidden marker also loses its info window, as on the real map. */
    public void setVisible(boolean visible) {
        options.visible(visible);
        if (!visible) hideInfoWindow();
    }

    public void showInfoWindow() { map.showInfoWindow(this); }
    public void hideInfoWindow() { map.hideInfoWindow(this); }
    public boolean isInfoWindowShown() { return map.getInfoWindowMarker() == this; }

    public void remove() { map.removeOverlay(this); }
}
