// Stand-in for the Google Maps SDK (com.google.android.gms.maps.Projection): the real SDK needs the
// Google Play services app, which no machine here has. The visible region is worked out from the
// camera (target, zoom) and the map size with the Web Mercator projection (256 dp tiles); tilt and
// bearing are taken as 0.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final float density;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.density = density;
    }

    public VisibleRegion getVisibleRegion() {
        double worldPx = 256.0 * density * Math.pow(2, camera.zoom);
        double halfLng = width / 2.0 / worldPx * 360.0;
        double halfY = height / 2.0 / worldPx * 2 * Math.PI;
        double centreY = mercatorY(camera.target.latitude);
        double north = latitudeOf(centreY + halfY);
        double south = latitudeOf(centreY - halfY);
        double west = halfLng >= 180.0 ? -180.0 : camera.target.longitude - halfLng;
        double east = halfLng >= 180.0 ? 179.999999 : camera.target.longitude + halfLng;
        return new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    static double latitudeOf(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(mercatorY)));
    }
}
