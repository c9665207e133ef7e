// Stand-in for the Google Maps SDK (com.google.android.gms.maps.GoogleMap): the real SDK needs the
// Google Play services app, which no machine here has. It keeps what the app adds and draws nothing.
// Like the real map it calls back on the main looper: each OnMapLoadedCallback fires once, soon after
// it is set, and every camera change reports started/move/idle to the camera listeners. Getters
// marked "stand-in" are not in the real SDK; they let tests read back what the app set.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private int markerCount;
    // About the whole-world view a phone shows before the app moves the camera.
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), CameraUpdateFactory.MIN_ZOOM, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindowView;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraIdleListener cameraIdleListener;

    /** Made by SupportMapFragment for its (empty) view. */
    GoogleMap(View view) {
        this.view = view;
    }

    public void setMapType(int type) { mapType = type; }
    public int getMapType() { return mapType; }
    public void setTrafficEnabled(boolean enabled) { }
    public UiSettings getUiSettings() { return uiSettings; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + markerCount++, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this);
        polygons.add(polygon);
        return polygon;
    }

    /** Removes every marker, polyline and polygon. */
    public void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
        infoWindowMarker = null;
        infoWindowView = null;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), density());
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    /** Goes straight to the end of the animation. */
    public void animateCamera(CameraUpdate update) {
        changeCamera(update, OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
    }

    private void changeCamera(CameraUpdate update, final int reason) {
        camera = update.change.apply(camera, view.getWidth(), view.getHeight(), density());
        handler.post(() -> {
            if (cameraMoveStartedListener != null) cameraMoveStartedListener.onCameraMoveStarted(reason);
            if (cameraMoveListener != null) cameraMoveListener.onCameraMove();
            if (cameraIdleListener != null) cameraIdleListener.onCameraIdle();
        });
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }

    /** Fires the callback once, soon after it is set, unless another one replaces it first. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (callback == null) return;
        handler.post(() -> {
            if (mapLoadedCallback == callback) {
                mapLoadedCallback = null;
                callback.onMapLoaded();
            }
        });
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) { infoWindowAdapter = adapter; }
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { }
    public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }
    public void setOnMapLongClickListener(OnMapLongClickListener listener) { mapLongClickListener = listener; }
    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) { cameraMoveStartedListener = listener; }
    public void setOnCameraMoveListener(OnCameraMoveListener listener) { cameraMoveListener = listener; }
    public void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) { }
    public void setOnCameraIdleListener(OnCameraIdleListener listener) { cameraIdleListener = listener; }

    // Stand-in: read back what the app set.
    public List<Marker> getMarkers() { return Collections.unmodifiableList(new ArrayList<>(markers)); }
    public List<Polyline> getPolylines() { return Collections.unmodifiableList(new ArrayList<>(polylines)); }
    public List<Polygon> getPolygons() { return Collections.unmodifiableList(new ArrayList<>(polygons)); }
    public Marker getInfoWindowMarker() { return infoWindowMarker; }
    public View getInfoWindowView() { return infoWindowView; }
    public OnMapClickListener getOnMapClickListener() { return mapClickListener; }
    public OnMapLongClickListener getOnMapLongClickListener() { return mapLongClickListener; }

    /**
     * Stand-in: what a tap on the marker does. Unless the click listener returns true, the marker's
     * info window opens and the camera moves to the marker.
     */
    public void performMarkerClick(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
            changeCamera(CameraUpdateFactory.newLatLng(marker.getPosition()), OnCameraMoveStartedListener.REASON_API_ANIMATION);
        }
    }

    /**
     * Called by Marker.showInfoWindow. The window comes from the adapter (getInfoWindow, else
     * getInfoContents); without an adapter a marker without title has no window.
     */
    public void showInfoWindow(Marker marker) {
        if (!markers.contains(marker) || !marker.isVisible()) return;
        if (infoWindowAdapter == null && marker.getTitle() == null) return;
        infoWindowMarker = marker;
        infoWindowView = null;
        if (infoWindowAdapter != null) {
            View window = infoWindowAdapter.getInfoWindow(marker);
            infoWindowView = window != null ? window : infoWindowAdapter.getInfoContents(marker);
        }
    }

    /** Called by Marker.hideInfoWindow. */
    public void hideInfoWindow(Marker marker) {
        if (infoWindowMarker == marker) {
            infoWindowMarker = null;
            infoWindowView = null;
        }
    }

    /** Called by Marker, Polyline and Polygon remove(). */
    public void removeOverlay(Object overlay) {
        if (overlay instanceof Marker) {
            hideInfoWindow((Marker) overlay);
            markers.remove(overlay);
        } else if (overlay instanceof Polyline) {
            polylines.remove(overlay);
        } else if (overlay instanceof Polygon) {
            polygons.remove(overlay);
        }
    }
}
