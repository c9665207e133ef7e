package com.torbelia.trackvisionidn.Navigation.Track;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.ui.IconGenerator;
import com.torbelia.trackvisionidn.AsyncTask.LiveMapAsyncTask;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Navigation.LiveMap.InfoWindowHolder;
import com.torbelia.trackvisionidn.Navigation.LiveMap.LiveMapAdapter;
import com.torbelia.trackvisionidn.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This screen shows one vehicle's details and centres the map on it. It also draws the rest of the
 * tracked fleet, and two map taps request a driving route between them.
 */
public class VehicleListDetailActivity extends AppCompatActivity implements OnMapReadyCallback, LiveMapAsyncTask.AsyncResponse, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnInfoWindowClickListener {

    private GoogleMap map;
    private SharedPreferences sharedPref;
    private Handler handler;
    private String deviceID;
    private String firstDrive;
    private String dateTime;
    private String speed;
    private String totalMile;
    private String fuel;
    private String fuelPercent;
    private String location;
    private String latitude;
    private String longitude;
    private String plateNo;
    private Runnable mRunnable;
    private TextView mPlate;
    private TextView mGroup;
    private TextView mDriver;
    private TextView mDriverContact;
    private TextView mFirstDrive;
    private TextView mDateTime;
    private TextView mSpeed;
    private TextView mMileage;
    private TextView mFuel;
    private TextView mLocation;
    private String ic;
    Marker routeMarker;
    Marker startMarker;
    Marker endMarker;
    Marker addressMarker;
    Marker marker;

    private Polyline rPolyline;
    Marker marker2;
    /**
     * This holds the start and end pins and the address labels of the current route, but not
     * routeMarker.
     */
    private ArrayList<Marker> routeMarkerList = new ArrayList<Marker>();

    /**
     * This holds at most two tap points: index 0 is the start and index 1 is the end.
     */
    private ArrayList<LatLng> markerTapPoints = new ArrayList<LatLng>();

    private ArrayList<Polyline> rPoly = new ArrayList<Polyline>();

    private String group;

    CameraUpdate cu;

    private String hp;

    private String driverName;

    @Override
    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;

        //Set Map Type
        String mapType = sharedPref.getString("map_type_preference","");
        // With no stored preference, the value is "" and no branch matches, so the map keeps its
        // default type.
        if (mapType.equals("Map")){
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }else if (mapType.equals("Hybrid")){
            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }else if (mapType.equals("Satellite")){
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }else if (mapType.equals("Terrain")){
            map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        }

        //Set Traffic
        if (sharedPref.getBoolean("map_traffic_preference",true)){
            map.setTrafficEnabled(true);
        }

        //Disable Zoom Control
        map.getUiSettings().setZoomControlsEnabled(false);
        //Disable Rotate Gestures
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setScrollGesturesEnabled(true);
        map.getUiSettings().setTiltGesturesEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(false);

        map.setOnCameraIdleListener(this);
        map.setOnCameraMoveStartedListener(this);
        map.setOnCameraMoveListener(this);
        map.setOnCameraMoveCanceledListener(this);
        map.setOnMarkerClickListener(this);
        map.setOnInfoWindowClickListener(this);

        SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        boolean customer = sharedPreferences.getBoolean("customer", false);

        // Workshops, geofences and POIs are loaded only for accounts not flagged as customers.
        if (!customer){
            loadWorkShop();
            loadGeoFence();
            loadPOI();
        }



        runJsonDetails();

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

                // A third tap starts a new route. The previous two points, their pins, the address
                // labels, the midpoint label and the polylines are all cleared before the tap is
                // recorded as the new start.
                if (markerTapPoints.size() > 1) {
                    markerTapPoints.clear();
                    if (routeMarker != null) {
                        // routeMarker is not in routeMarkerList, so it must be removed on its own.
                        routeMarker.remove();
                    }
                    if (routeMarkerList != null && routeMarkerList.size() != 0) {
                        for (Marker marker : routeMarkerList) {
                            marker.setTag(null);
                            marker.remove();
                        }
                        routeMarkerList.clear();
                    }

                    if (rPoly != null && rPoly.size() != 0) {
                        for (Polyline polyline : rPoly)
                            polyline.remove();

                        rPoly.clear();
                    }
                }
                markerTapPoints.add(latLng);

                if (markerTapPoints.size() == 1) {
                    startMarker = map.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
                    routeMarkerList.add(startMarker);
                } else if (markerTapPoints.size() == 2) {
                    endMarker = map.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                    routeMarkerList.add(endMarker);
                }

                // After the add above, the list holds only 1 or 2 points, so this runs exactly
                // when both ends are set.
                if (markerTapPoints.size() >= 2) {
                    LatLng startPoint = markerTapPoints.get(0);
                    LatLng endPoint = markerTapPoints.get(1);

                    // Each point becomes "lat,lng" from the double values, for example
                    // "3.139,101.6869".
                    String sp = startPoint.latitude + "," + startPoint.longitude;
                    String ep = endPoint.latitude + "," + endPoint.longitude;


                    String tempUrl = "https://maps.googleapis.com/maps/api/directions/json?origin=" + sp + "&destination=" + ep + "&key=" + GlobalVariable.google_direction_api_key;

                    getFullRoute(tempUrl);
                }
            }
        });

    }



    private void getFullRoute(String tempWpUrl) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(tempWpUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    String polyline = "";
                    String durationText = "";
                    String distanceText = "";
                    String startAddress = "";
                    String endAddress = "";

                    JSONArray routeJsonArray = response.getJSONArray("routes");
                    // Every route and leg is visited, and later ones overwrite earlier values, so
                    // the last route and leg decide what is drawn. A response with an empty
                    // "routes" array leaves the polyline empty, and showRoute then shows the
                    // no-route message.
                    for (int i = 0; i < routeJsonArray.length(); i++) {
                        JSONObject routeJsonObject = routeJsonArray.getJSONObject(i);

                        if (routeJsonObject.has("overview_polyline")) {
                            JSONObject overviewPolJsonObject = routeJsonObject.getJSONObject("overview_polyline");
                            if (overviewPolJsonObject.has("points"))
                                polyline = overviewPolJsonObject.getString("points");
                        }

                        if (routeJsonObject.has("legs")) {
                            JSONArray legJsonArray = routeJsonObject.getJSONArray("legs");
                            for (int k = 0; k < legJsonArray.length(); k++) {
                                JSONObject legJsonObject = legJsonArray.getJSONObject(k);

                                if (legJsonObject.has("distance")) {
                                    JSONObject distanceJsonObj = legJsonObject.getJSONObject("distance");
                                    if (distanceJsonObj.has("text"))
                                        distanceText = distanceJsonObj.getString("text");
                                }
                                if (legJsonObject.has("duration")) {
                                    JSONObject durationJsonObj = legJsonObject.getJSONObject("duration");
                                    if (durationJsonObj.has("text"))
                                        durationText = durationJsonObj.getString("text");
                                }
                                if (legJsonObject.has("start_address"))
                                    startAddress = legJsonObject.getString("start_address");

                                if (legJsonObject.has("end_address"))
                                    endAddress = legJsonObject.getString("end_address");

                            }
                        }
                    }
                    showRoute(polyline, distanceText, durationText, startAddress, endAddress);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network and HTTP errors are ignored, so the start and end pins stay on the map
            // without a route.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        GlobalVariable.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * This draws the decoded route line and a duration and distance label at the point returned by
     * getPolygonCenterPoint. It also adds address labels at the tapped points. The address labels
     * go into routeMarkerList so the next reset removes them.
     */
    private void showRoute(String points, String distance, String duration, String startAddress, String endAddress) {

        ArrayList<LatLng> latLngArrayList = new ArrayList<>();
        PolylineOptions polygonOptions = new PolylineOptions();

        if (points == null || points.equals("")){
            Toast.makeText(this, getResources().getString(R.string.no_route_message), Toast.LENGTH_LONG).show();
        } else {

            List<LatLng> latLngList = PolyUtil.decode(points);
            for (int i = 0; i < latLngList.size(); i++) {
                double lat = latLngList.get(i).latitude;
                double lng = latLngList.get(i).longitude;


                latLngArrayList.add(new LatLng(lat, lng));
            }
            polygonOptions.addAll(latLngArrayList);
            polygonOptions.width(10);
            polygonOptions.geodesic(true);
            polygonOptions.color(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));

            rPolyline = map.addPolyline(polygonOptions);
            rPoly.add(rPolyline);

            LatLng midRoute = getPolygonCenterPoint(latLngArrayList);
            IconGenerator routeGen = new IconGenerator(getApplicationContext());
            routeGen.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.custom_map_icon_bg));

            View customInfoWindow = getLayoutInflater().inflate(R.layout.route_details_info_window, null);
            routeGen.setContentView(customInfoWindow);

            TextView durationTv = customInfoWindow.findViewById(R.id.duration);
            TextView distanceTv = customInfoWindow.findViewById(R.id.distance);

            durationTv.setText(duration);
            distanceTv.setText(distance);

            routeMarker = map.addMarker(new MarkerOptions()
                    .position(midRoute)
                    .icon(BitmapDescriptorFactory.fromBitmap(routeGen.makeIcon()))
                    .anchor(routeGen.getAnchorU(), routeGen.getAnchorV()));

            IconGenerator addressGen = new IconGenerator(getApplicationContext());
            addressGen.setContentPadding(5,5,5,5);

            if (markerTapPoints != null && markerTapPoints.size() > 0) {
                for (int i=0;i<markerTapPoints.size();i++){
                    // The first tap point gets the start address, and any later point gets the end
                    // address.
                    if (i == 0){
                        addressMarker = map.addMarker(new MarkerOptions()
                                .position(markerTapPoints.get(i))
                                .icon(BitmapDescriptorFactory.fromBitmap(addressGen.makeIcon(startAddress)))
                                .anchor(0.5f, 0.3f));
                    } else {
                        addressMarker = map.addMarker(new MarkerOptions()
                                .position(markerTapPoints.get(i))
                                .icon(BitmapDescriptorFactory.fromBitmap(addressGen.makeIcon(endAddress)))
                                .anchor(0.5f, 0.3f));
                    }
                    routeMarkerList.add(addressMarker);
                }
            }


        }
    }

    /**
     * This rebuilds the pins from markerTapPoints alone and requests the route again when both
     * ends exist. It removes nothing itself, so any earlier pins and lines must already be gone.
     */
    private void redrawRoute(){

        if (markerTapPoints != null && markerTapPoints.size() > 0) {

            LatLng sp;
            LatLng ep;

            for (int i=0;i<markerTapPoints.size();i++){
                if (i == 0) {
                    startMarker = map.addMarker(new MarkerOptions().position(new LatLng(markerTapPoints.get(i).latitude, markerTapPoints.get(i).longitude)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
                    routeMarkerList.add(startMarker);
                } else {
                    endMarker = map.addMarker(new MarkerOptions().position(new LatLng(markerTapPoints.get(i).latitude, markerTapPoints.get(i).longitude)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                    routeMarkerList.add(endMarker);
                }
            }

            if (markerTapPoints.size() >= 2) {
                sp = markerTapPoints.get(0);
                ep = markerTapPoints.get(1);

                String tempUrl = "https://maps.googleapis.com/maps/api/directions/json?origin=" + sp.latitude + "," + sp.longitude + "&destination=" + ep.latitude + "," + ep.longitude + "&key=" + GlobalVariable.google_direction_api_key;

                getFullRoute(tempUrl);

            }
        }

    }


    private void runJsonDetails(){

        handler = new Handler();
        // A delay of 0 runs mRunnable on the next pass of the looper of the thread that created
        // the Handler.
        handler.postDelayed(mRunnable,0);
    }

    /**
     * This returns the refresh interval in milliseconds. For example, "1 minute" gives 60000, and
     * an unset or unknown value falls back to 30000.
     */
    private long refreshSpeed(){
        long refreshSpeed;

        String refreshSpeedPreference = sharedPref.getString("auto_refresh_preference","");
        if (refreshSpeedPreference.equals("15 secs")){
            refreshSpeed = 15000;
        } else if (refreshSpeedPreference.equals("20 secs")){
            refreshSpeed = 20000;
        } else if (refreshSpeedPreference.equals("30 secs")){
            refreshSpeed = 30000;
        } else if (refreshSpeedPreference.equals("1 minute")){
            refreshSpeed = 60000;
        } else if (refreshSpeedPreference.equals("3 minutes")){
            refreshSpeed = 180000;
        } else if (refreshSpeedPreference.equals("5 minutes")){
            refreshSpeed = 300000;
        } else {
            refreshSpeed = 30000;   //Default 30 secs
        }
        return refreshSpeed;
    }

    /**
     * This returns the speed in km/h at or below which a vehicle counts as idle. An unset or
     * unknown value gives 5.
     */
    private int idlingSpeed(){
        int idlingSpeed;

        String idlingSpeedPreference = sharedPref.getString("idling_speed_preference","");
        if (idlingSpeedPreference.equals("0 km/h")){
            idlingSpeed = 0;
        } else if (idlingSpeedPreference.equals("1 km/h")){
            idlingSpeed = 1;
        } else if (idlingSpeedPreference.equals("2 km/h")){
            idlingSpeed = 2;
        } else if (idlingSpeedPreference.equals("3 km/h")){
            idlingSpeed = 3;
        } else if (idlingSpeedPreference.equals("4 km/h")){
            idlingSpeed = 4;
        }else {
            idlingSpeed = 5;  //Default
        }
        return idlingSpeed;
    }

    /**
     * This converts the zoom preference to a map zoom level: "Very Near" is 21 and "Far" is 10. An
     * unset or unknown value gives 17, the same as "Near".
     */
    private float mapZoom(){
        float mapZoom;

        String mapZoomPreference = sharedPref.getString("map_zoom_preference","");
        if (mapZoomPreference.equals("Very Near")){
            mapZoom = 21;
        } else if (mapZoomPreference.equals("Near")){
            mapZoom = 17;
        } else if (mapZoomPreference.equals("Middle")){
            mapZoom = 13;
        } else if (mapZoomPreference.equals("Far")){
            mapZoom = 10;
        } else {
            mapZoom = 17;
        }
        return mapZoom;
    }

    private void displayFirstData(){

        // The first fleet entry with a matching deviceId supplies group, phone and IC. With no
        // match, those fields keep whatever values they held before.
        if (GlobalVariable.globalFleetList != null && GlobalVariable.globalFleetList.size() != 0){
            for (int a = 0;a < GlobalVariable.globalFleetList.size();a++){
                if (GlobalVariable.globalFleetList.get(a).deviceId.equals(deviceID)){
                    group = GlobalVariable.globalFleetList.get(a).fleetGroup;
                    hp = GlobalVariable.globalFleetList.get(a).hpNumber;
                    ic = GlobalVariable.globalFleetList.get(a).icNumber;
                    break;
                }
            }
        }

        if (plateNo != null){
            mPlate.setText(plateNo);
        } else {
            mPlate.setText("-");
        }

        // The group line is hidden when it is empty or "N/A", rather than shown as a placeholder.
        if (group != null && !group.equals("") && !group.equals("N/A")){
            mGroup.setText(group);
        } else {
            mGroup.setVisibility(View.GONE);
        }

        if (driverName != null && !driverName.equals("-")){
            mDriver.setText(driverName);
        } else {
            mDriver.setVisibility(View.GONE);
        }

        if (hp != null && !hp.equals("")){
            mDriverContact.setText(hp);
            // The contact number is underlined while keeping any paint flags already set.
            mDriverContact.setPaintFlags(mDriverContact.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            mDriverContact.setVisibility(View.GONE);
        }

        if (firstDrive != null){
            mFirstDrive.setText(firstDrive);
        } else {
            mFirstDrive.setText("-");
        }

        if (dateTime != null){
            mDateTime.setText(dateTime);
        } else {
            mDateTime.setText("-");
        }

        if (speed != null){
            // Line breaks are removed so the speed fits on one line.
            mSpeed.setText(speed.replace("\n",""));
        } else {
            mSpeed.setText("-");
        }

        if (totalMile != null){
            mMileage.setText(totalMile);
        } else {
            mMileage.setText("-");
        }

        // Fuel needs both values, for example "40 (50%)". If either is missing, only "-" is shown.
        if (fuel != null && fuelPercent != null){
            mFuel.setText(fuel+" ("+fuelPercent+")");
        } else {
            mFuel.setText("-");
        }

        if (location != null){
            mLocation.setText(location);
        } else {
            mLocation.setText("-");
        }

        // A non-empty find-truck list takes priority over the general tracking list.
        if (GlobalVariable.globalFindTruckList != null && GlobalVariable.globalFindTruckList.size() > 0) {
            showInMap(GlobalVariable.globalFindTruckList);
        } else {
            showInMap(GlobalVariable.globalTrackingList);
        }
    }

    private void showInMap(ArrayList<VehicleListDataModel> arrayList) {

        if (arrayList == null || arrayList.size() == 0){
            return;
        }
        HashMap<String, InfoWindowHolder> infoWindowMap = new HashMap<>();

        IconGenerator iconGen = new IconGenerator(getApplicationContext());
        iconGen.setTextAppearance(R.style.CustomMapIconColor);
        iconGen.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.custom_map_icon_bg));
        iconGen.setContentPadding(5,5,5,5);

        for (int i = 0; i < arrayList.size(); i++) {
            // Entries whose lat or log is "-" have no position and get no marker at all.
            if (!arrayList.get(i).lat.equals("-") && !arrayList.get(i).log.equals("-")) {

                // Only the vehicle this screen was opened for moves the camera. If several entries
                // share its deviceId, the last one decides the final view.
                if (arrayList.get(i).deviceId.equals(deviceID)){
                    longitude = arrayList.get(i).log;
                    latitude = arrayList.get(i).lat;
                    cu = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(arrayList.get(i).lat), Double.parseDouble(arrayList.get(i).log)), mapZoom());
                    map.moveCamera(cu);
                }

                // This is a plate-number label for every vehicle. A negative v anchor puts the
                // anchor point above the bitmap, so the label is drawn below the position, under
                // the status icon.
                marker2 = map.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.parseDouble(arrayList.get(i).lat), Double.parseDouble(arrayList.get(i).log)))
                        .icon(BitmapDescriptorFactory.fromBitmap(iconGen.makeIcon(arrayList.get(i).vNum)))
                        .anchor(0.5f, -0.8f)
                        .title(arrayList.get(i).vNum));

                // Both values stay 0 when the feed has "-" or an empty string, which counts as
                // stopped and fresh.
                int speed = 0;
                int time = 0;
                // Speed shown in the info window; reported as 0km/h when the data is stale
                String speedText = arrayList.get(i).currSpeed;

                if (!arrayList.get(i).dateTime.equals("-")) {

                    if (!arrayList.get(i).currSpeed.equals("-") && !arrayList.get(i).currSpeed.isEmpty()) {
                        // currSpeed must be digits followed directly by "km/h". For example,
                        // "45km/h" parses to 45, while any other text in it makes parseInt throw.
                        speed = Integer.parseInt(arrayList.get(i).currSpeed.replace("km/h", ""));
                    }

                    if (!arrayList.get(i).diffMinutes.equals("-") && !arrayList.get(i).diffMinutes.isEmpty()) {
                        time = Integer.parseInt(arrayList.get(i).diffMinutes);
                    }

                    // Data older than 10 minutes counts as stale. For example, diffMinutes "12"
                    // gives the "r" icon and a shown speed of 0km/h, whatever speed was last
                    // reported.
                    if (time >= 10) {
                        marker = map.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(arrayList.get(i).lat), Double.parseDouble(arrayList.get(i).log)))
                                .icon(GetVehIcon(Integer.parseInt(arrayList.get(i).direction),"r"))
                                .anchor(0.6f, 0.6f)
                                .title(arrayList.get(i).vNum)
                                .snippet(arrayList.get(i).currAddress)
                                .zIndex(1.0f)
                        );
                        speedText = "0km/h";
                    } else {
                        // At or below the idling threshold, the icon depends on ignition: "On"
                        // gives the "o" icon and "Off" gives "b". Above the threshold, the icon is
                        // "g".
                        if (speed <= idlingSpeed()) {
                            if (arrayList.get(i).ignition.equals("On")) {
                                marker = map.addMarker(new MarkerOptions()
                                        .position(new LatLng(Double.parseDouble(arrayList.get(i).lat), Double.parseDouble(arrayList.get(i).log)))
                                        .icon(GetVehIcon(Integer.parseInt(arrayList.get(i).direction),"o"))
                                        .anchor(0.6f, 0.6f)
                                        .title(arrayList.get(i).vNum)
                                        .snippet(arrayList.get(i).currAddress)
                                        .zIndex(1.0f));
                            } else if (arrayList.get(i).ignition.equals("Off")) {
                                marker = map.addMarker(new MarkerOptions()
                                        .position(new LatLng(Double.parseDouble(arrayList.get(i).lat), Double.parseDouble(arrayList.get(i).log)))
                                        .icon(GetVehIcon(Integer.parseInt(arrayList.get(i).direction),"b"))
                                        .anchor(0.6f, 0.6f)
                                        .title(arrayList.get(i).vNum)
                                        .snippet(arrayList.get(i).currAddress)
                                        .zIndex(1.0f));
                            }
                        } else if (speed > 0) {
                            marker = map.addMarker(new MarkerOptions()
                                    .position(new LatLng(Double.parseDouble(arrayList.get(i).lat), Double.parseDouble(arrayList.get(i).log)))
                                    .icon(GetVehIcon(Integer.parseInt(arrayList.get(i).direction),"g"))
                                    .anchor(0.6f, 0.6f)
                                    .title(arrayList.get(i).vNum)
                                    .snippet(arrayList.get(i).currAddress)
                                    .zIndex(1.0f));
                        }
                    }

                } else {
                    // Without a timestamp, the status cannot be judged, so the neutral "default"
                    // icon is used.
                    marker = map.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(arrayList.get(i).lat), Double.parseDouble(arrayList.get(i).log)))
                            .icon(GetVehIcon(Integer.parseInt(arrayList.get(i).direction),"default"))
                            .anchor(0.6f, 0.6f)
                            .title(arrayList.get(i).vNum)
                            .snippet(arrayList.get(i).currAddress)
                            .zIndex(1.0f));
                }

                InfoWindowHolder holder = new InfoWindowHolder(speedText, arrayList.get(i).currMile, arrayList.get(i).fuel, arrayList.get(i).fuelPercent, arrayList.get(i).ignition,
                        arrayList.get(i).currAddress,arrayList.get(i).temperature,arrayList.get(i).temperature2,arrayList.get(i).dateTime);
                // The label marker and the status marker share one holder, so tapping either one
                // opens the same info window.
                infoWindowMap.put(marker.getId(), holder);
                infoWindowMap.put(marker2.getId(), holder);


            }
        }

        // The adapter is set once, after the loop, so it sees the marker ids of every vehicle
        // added above.
        map.setInfoWindowAdapter(new LiveMapAdapter(getLayoutInflater(), infoWindowMap));
    }
}
