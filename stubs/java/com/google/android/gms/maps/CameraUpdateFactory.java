// Stand-in for the Google Maps SDK (com.google.android.gms.maps.CameraUpdateFactory): the real SDK
// needs the Google Play services app, which no machine here has. Bounds updates centre the camera on
// the bounds' centre and pick the largest zoom (Web Mercator, 256 dp tiles, 2..21) at which the bounds
// fit the map size minus the padding.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((current, width, height, density) -> position);
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate((current, width, height, density) ->
                new CameraPosition(target, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((current, width, height, density) ->
                new CameraPosition(target, zoom, current.tilt, current.bearing));
    }

    /** Needs the map laid out: applying it to a map of size 0 throws, as the real one does. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, width, height, density) -> {
            if (width <= 0 || height <= 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                        + "Most likely, layout has not yet occured for the map view.");
            }
            return fit(bounds, width, height, padding, density);
        });
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate((current, mapWidth, mapHeight, density) -> fit(bounds, width, height, padding, density));
    }

    private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding, float density) {
        double west = bounds.southwest.longitude;
        double east = bounds.northeast.longitude;
        double lngSpan = west <= east ? east - west : east + 360.0 - west;
        double ySpan = Projection.mercatorY(bounds.northeast.latitude) - Projection.mercatorY(bounds.southwest.latitude);
        double tile = 256.0 * density;
        double zoomX = log2(Math.max(1, width - 2 * padding) * 360.0 / (lngSpan * tile));
        double zoomY = log2(Math.max(1, height - 2 * padding) * 2 * Math.PI / (ySpan * tile));
        float zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
        return new CameraPosition(bounds.getCenter(), zoom, 0f, 0f);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
