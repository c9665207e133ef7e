package com.torbelia.trackvisionidn.Navigation.Track;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.JsonReader;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.ui.IconGenerator;
import com.torbelia.trackvisionidn.AsyncTask.LiveMapAsyncTask;
import com.torbelia.trackvisionidn.GeofencePOI.GeofenceDataModel;
import com.torbelia.trackvisionidn.GeofencePOI.ParseGeofence;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Main.SplashScreenActivity;
import com.torbelia.trackvisionidn.Navigation.LiveMap.ParseJsonVehicleLocation;
import com.torbelia.trackvisionidn.Navigation.LiveMap.VehicleLocationDataModel;
import com.torbelia.trackvisionidn.R;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Shows vehicle positions and geofences on a Google map. Both are fetched over Volley with
 * encodedEmail appended to the request URL.
 */
public class VehicleListDetailActivity extends AppCompatActivity implements
        OnMapReadyCallback,
        LiveMapAsyncTask.AsyncResponse,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnInfoWindowClickListener {
    private GoogleMap map;
    /**
     * Holds only the polygon most recently added.
     */
    private Polygon polygon;
    /**
     * Raw positions from the last server response.
     */
    private ArrayList<VehicleLocationDataModel> vdList = new ArrayList<>();
    /**
     * Latest position per vehicle, as reported by LiveMapAsyncTask.
     */
    private ArrayList<VehicleLocationDataModel> latestList = new ArrayList<>();
    private ArrayList<VehicleLocationDataModel> findTruckResults = new ArrayList<>();
    private ArrayList<GeofenceDataModel> gfList = new ArrayList<>();
    /**
     * Every label and polygon drawn is tracked here so removeGeoFence can take them all off the
     * map.
     */
    private ArrayList<Marker> gfMarkerList = new ArrayList<>();
    private ArrayList<Polygon> gfPolygonList = new ArrayList<>();
    /**
     * Appended to both request URLs. It starts empty.
     */
    private String encodedEmail = "";
    /**
     * Indexed 0-2 by geofence mode, so both arrays need at least three entries. Entries must be
     * colour strings that Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB". Any other
     * value throws IllegalArgumentException.
     */
    private final String[] strokeColor;
    private final String[] fillColor;
    Marker marker;
    Marker polyMarker;

    private void getJsonVehDetail() {

        // Requests vehicle positions for the account, with encodedEmail appended to the URL. The
        // result arrives asynchronously on the Volley listener.
        StringRequest stringRequest = new StringRequest(GlobalVariable.MAP_JSON_URL + encodedEmail,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any error dialog from an earlier attempt is dismissed before the new
                        // result is handled, whether it succeeds or fails.
                        hideErrorDialog();
                        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(response.getBytes());
                        JsonReader reader = new JsonReader(new InputStreamReader(byteArrayInputStream));
                        showData(reader);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideErrorDialog();

                        // NoConnectionError is a subclass of NetworkError in Volley, so it must be
                        // tested before NetworkError or it would get the generic network message.
                        if ( error instanceof NoConnectionError){
                            showErrorDialog(getString(R.string.no_connection_title),getString(R.string.no_connection_message),"");

                        } else if (error instanceof TimeoutError) {
                            showErrorDialog(getString(R.string.time_out_title),getString(R.string.time_out_message),"");

                        } else if (error instanceof ServerError) {
                            // Server, parse and any other error pass "auto" as the third argument.
                            // Connection, timeout and network errors pass "".
                            showErrorDialog(getString(R.string.pb_failed_title),getString(R.string.pb_error_msg),"auto");

                        } else if (error instanceof NetworkError) {
                            showErrorDialog(getString(R.string.network_error_title),getString(R.string.network_error_message),"");

                        } else if( error instanceof ParseError){
                            showErrorDialog(getString(R.string.pb_failed_title),getString(R.string.pb_error_msg),"auto");
                        }else {
                            showErrorDialog(getString(R.string.pb_failed_title),getString(R.string.pb_error_msg),"auto");
                        }
                    }
                });
        GlobalVariable.getInstance().addToRequestQueue(stringRequest);
    }

    private void showData(JsonReader reader){
        // Replaces the raw position list on every response.
        vdList = new ParseJsonVehicleLocation().getMapData(reader);
        // An empty parse result starts no task, so the markers already shown stay unchanged.
        if(vdList.size()!=0){
            /********** LiveMapAsyncTask ***************/
            //AsyncTask that works out the latest vehicle positions and reports them to processFinish
            LiveMapAsyncTask lTask = new LiveMapAsyncTask(this, vdList,this);
            lTask.execute();

        }
    }

    @Override
    public void processFinish(ArrayList<VehicleLocationDataModel> latestList) {

        // Kept so later updates can use the most recent positions even when only a filtered subset
        // is shown.
        this.latestList = latestList;
        //show all latest marker at a time
        if((GlobalVariable.globalFindTruckList !=null) && (GlobalVariable.globalFindTruckList.size()>0)) {
            // Cleared on every result so the filtered set never carries vehicles over from an
            // earlier update.
            findTruckResults.clear();
            for (VehicleLocationDataModel m : this.latestList) {
                for (VehicleListDataModel mq : GlobalVariable.globalFindTruckList) {
                    //check the deviceId in all deviceId received from server
                    if(mq.deviceId.equals(m.deviceID) || (mq.deviceId.matches(m.deviceID))){
                        findTruckResults.add(m);
                    }
                }
            }
            showVehicle(findTruckResults);
        } else {
            // With no find-truck list, or an empty one, every latest position is shown.
            showVehicle(this.latestList);
        }
    }
                //Method to get the particular vehicle icon for its direction and colour code
    private BitmapDescriptor GetVehIcon(int angle, String colorCode){
        try{
            if(colorCode.equals("o")){
                if (angle >= 10 && angle <= 35) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(0));
                } else if(angle>35 && angle<55){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(1));
                } else if(angle>=55 && angle<=80){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(2));
                } else if(angle>80 && angle<100){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(3));
                } else if(angle>=100 && angle<=125){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(4));
                } else if(angle>125 && angle<145){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(5));
                } else if(angle>=145 && angle<=170){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(6));
                } else if(angle>170 && angle<190){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(7));
                } else if(angle>=190 && angle<=215){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(8));
                } else if(angle>215 && angle<235){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(9));
                } else if(angle>=235 && angle<=260){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(10));
                } else if(angle>260 && angle<280){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(11));
                } else if(angle>=280 && angle<=305){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(12));
                } else if(angle>305 && angle<325){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(13));
                } else if(angle>=325 && angle<=350){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(14));
                } else {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(15));
                }
            } else if(colorCode.equals("b")){
                if (angle >= 10 && angle <= 35) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(16));
                } else if(angle>35 && angle<55){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(17));
                } else if(angle>=55 && angle<=80){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(18));
                } else if(angle>80 && angle<100){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(19));
                } else if(angle>=100 && angle<=125){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(20));
                } else if(angle>125 && angle<145){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(21));
                } else if(angle>=145 && angle<=170){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(22));
                } else if(angle>170 && angle<190){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(23));
                } else if(angle>=190 && angle<=215){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(24));
                } else if(angle>215 && angle<235){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(25));
                } else if(angle>=235 && angle<=260){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(26));
                } else if(angle>260 && angle<280){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(27));
                } else if(angle>=280 && angle<=305){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(28));
                } else if(angle>305 && angle<325){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(29));
                } else if(angle>=325 && angle<=350){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(30));
                } else {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(31));
                }
            } else if(colorCode.equals("g")){
                if (angle >= 10 && angle <= 35) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(32));
                } else if(angle>35 && angle<55){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(33));
                } else if(angle>=55 && angle<=80){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(34));
                } else if(angle>80 && angle<100){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(35));
                } else if(angle>=100 && angle<=125){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(36));
                } else if(angle>125 && angle<145){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(37));
                } else if(angle>=145 && angle<=170){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(38));
                } else if(angle>170 && angle<190){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(39));
                } else if(angle>=190 && angle<=215){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(40));
                } else if(angle>215 && angle<235){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(41));
                } else if(angle>=235 && angle<=260){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(42));
                } else if(angle>260 && angle<280){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(43));
                } else if(angle>=280 && angle<=305){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(44));
                } else if(angle>305 && angle<325){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(45));
                } else if(angle>=325 && angle<=350){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(46));
                } else {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(47));
                }
            } else if(colorCode.equals("r")){
                if (angle >= 10 && angle <= 35) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(48));
                } else if(angle>35 && angle<55){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(49));
                } else if(angle>=55 && angle<=80){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(50));
                } else if(angle>80 && angle<100){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(51));
                } else if(angle>=100 && angle<=125){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(52));
                } else if(angle>125 && angle<145){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(53));
                } else if(angle>=145 && angle<=170){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(54));
                } else if(angle>170 && angle<190){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(55));
                } else if(angle>=190 && angle<=215){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(56));
                } else if(angle>215 && angle<235){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(57));
                } else if(angle>=235 && angle<=260){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(58));
                } else if(angle>260 && angle<280){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(59));
                } else if(angle>=280 && angle<=305){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(60));
                } else if(angle>305 && angle<325){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(61));
                } else if(angle>=325 && angle<=350){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(62));
                } else {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(63));
                }
            } else {
                if (angle >= 10 && angle <= 35) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(0));
                } else if(angle>35 && angle<55){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(1));
                } else if(angle>=55 && angle<=80){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(2));
                } else if(angle>80 && angle<100){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(3));
                } else if(angle>=100 && angle<=125){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(4));
                } else if(angle>125 && angle<145){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(5));
                } else if(angle>=145 && angle<=170){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(6));
                } else if(angle>170 && angle<190){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(7));
                } else if(angle>=190 && angle<=215){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(8));
                } else if(angle>215 && angle<235){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(9));
                } else if(angle>=235 && angle<=260){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(10));
                } else if(angle>260 && angle<280){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(11));
                } else if(angle>=280 && angle<=305){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(12));
                } else if(angle>305 && angle<325){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(13));
                } else if(angle>=325 && angle<=350){
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(14));
                } else {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(15));
                }
            }
        }
        catch (NullPointerException e){
            //Icons not prepared yet: resize them and try again
            SplashScreenActivity.resizeDrawable(this);
            SplashScreenActivity.resizeDrawable2(this);
            SplashScreenActivity.resizeMarker(this);
            return GetVehIcon(angle,colorCode);
        }
    }

    private void loadGeoFence(){

        // Geofences for the same account, with encodedEmail appended to the URL.
        StringRequest strRequest =
                new StringRequest(GlobalVariable.GEOFENCE_JSON_URL + encodedEmail,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(response.getBytes());
                                JsonReader reader = new JsonReader(new InputStreamReader(byteArrayInputStream));
                                ParseGeofence geofence = new ParseGeofence();
                                // The parsed list replaces the previous one before drawing, never
                                // merged with it.
                                gfList = geofence.getGeofence(reader);
                                showGeoFencePolyGon();
                            }
                        }, new Response.ErrorListener() {
                    // Errors are ignored, so geofences already on the map stay as they are.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                });
        GlobalVariable.getInstance().addToRequestQueue(strRequest);
    }

    private void showGeoFencePolyGon() {

        //clear all the previous polygon and marker
        removeGeoFence();
        //check the load geofence setting
        SharedPreferences sharedPreferences = getSharedPreferences("login",MODE_PRIVATE);
        // A missing "load_geofence" preference defaults to true, so geofences are drawn unless the
        // setting was turned off.
        boolean loadGf = sharedPreferences.getBoolean("load_geofence",true);
        if(loadGf){
            addGeoFence();
        }
    }

    private void addGeoFence() {
        // A null or empty geofence list draws nothing and sets no camera listener.
        if((gfList !=null) && (gfList.size()!=0)){
            for(int i=0;i<gfList.size();i++){
                String strokeColorWrt = "";
                String fillColorWrt = "";
                // Modes "80", "81" and "82" use colour slots 0, 1 and 2. Any other mode shares
                // slot 0 with "80".
                switch (gfList.get(i).mode){
                    case "80":
                        strokeColorWrt = strokeColor[0];
                        fillColorWrt = fillColor[0];
                        break;
                    case "81":
                        strokeColorWrt = strokeColor[1];
                        fillColorWrt = fillColor[1];
                        break;
                    case "82":
                        strokeColorWrt = strokeColor[2];
                        fillColorWrt = fillColor[2];
                        break;
                    default:
                        strokeColorWrt = strokeColor[0];
                        fillColorWrt = fillColor[0];
                        break;

                }

                String geofenceCord = gfList.get(i).coordinates;
                ArrayList<LatLng> gfCordList = new ArrayList<>();

                // A geofence with null coordinates gets neither a polygon nor a label.
                if(geofenceCord!=null){
                    // Coordinates come as "lat,lng" pairs separated by " | " (space, pipe, space).
                    // For example "1.5,103.8 | 1.6,103.9" gives two points. Latitude comes first
                    // in each pair.
                    String[] lat = geofenceCord.split(" \\| ");
                    String[] latlng;

                    for (int j = 0; j<lat.length;j++) {
                        latlng = lat[j].split(",");
                        // A pair that fails to parse, or that has no comma, throws here and stops
                        // the loop. Geofences after it are not drawn.
                        gfCordList.add(new LatLng(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1])));
                    }

                    // The polygon is clickable, and it takes its colours from the slot chosen by
                    // mode.
                    polygon = map.addPolygon(new PolygonOptions()
                            .strokeColor(Color.parseColor(strokeColorWrt))
                            .fillColor(Color.parseColor(fillColorWrt))
                            .zIndex(-1)
                            .addAll(gfCordList)
                            .clickable(true));
                    //get the center of polygon to add polygon name at polygon center
                    LatLng centerPosition = getPolygonCenterPoint(gfCordList);

                    IconGenerator iconFactory = new IconGenerator(getApplicationContext());
                    iconFactory.setTextAppearance(R.style.CustomGFIconColor);
                    iconFactory.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.custom_gf_icon_bg));
                    iconFactory.setContentPadding(5,5,5,5);
                    polyMarker = map.addMarker(new MarkerOptions()
                            .position(centerPosition)
                            .icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(gfList.get(i).name)))
                            .anchor(iconFactory.getAnchorU(),iconFactory.getAnchorV())
                            .title(gfList.get(i).name));
                    // Stores the geofence model on its label so it can be read back from the
                    // marker.
                    polyMarker.setTag(gfList.get(i));
                    gfPolygonList.add(polygon);
                    gfMarkerList.add(polyMarker);

                }
            }
            // Replaces any camera-move listener set earlier on this map. This includes the
            // activity if it was registered.
            map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                @Override
                public void onCameraMove() {
                    // hide the geofence label below zoom level 12
                    if(map.getCameraPosition().zoom < 12){
                        polyMarker.setVisible(false);
                    } else {
                        polyMarker.setVisible(true);
                    }
                }
            });
        }

    }

    private void removeGeoFence() {

        if((gfPolygonList!=null) && (gfPolygonList.size()!=0)){
            //loop through the list and remove polygon
            for(Polygon polygon: gfPolygonList){
                polygon.remove();
            }
            // Emptied so the next addGeoFence starts from an empty list.
            gfPolygonList.clear();
        }

        if((gfMarkerList!=null) && (gfMarkerList.size()!=0)){
            //loop through the list and remove marker
            for(Marker marker: gfMarkerList){
                // Drops the model reference before the marker is removed from the map.
                marker.setTag(null);
                marker.remove();
            }
            gfMarkerList.clear();
        }
    }

}
