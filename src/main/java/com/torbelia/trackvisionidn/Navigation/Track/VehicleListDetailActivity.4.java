package com.torbelia.trackvisionidn.Navigation.Track;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.JsonReader;
import android.view.Menu;
import android.view.MenuItem;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torbelia.trackvisionidn.AsyncTask.LiveMapAsyncTask;
import com.torbelia.trackvisionidn.GeofencePOI.POIDataModel;
import com.torbelia.trackvisionidn.GeofencePOI.ParsePOI;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Main.SplashScreenActivity;
import com.torbelia.trackvisionidn.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Map screen for one vehicle. It draws POI markers from the server and shows a retry dialog when
 * updates fail.
 */
public class VehicleListDetailActivity extends AppCompatActivity implements
        OnMapReadyCallback,
        LiveMapAsyncTask.AsyncResponse,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveCanceledListener,
        GoogleMap.OnInfoWindowClickListener {

    /**
     * Set when mRunnable is scheduled by showErrorDialog, either in "auto" mode or from the retry
     * button.
     */
    boolean isRunning = false;
    private SweetAlertDialog errorDialog;
    private Handler handler;
    private Runnable mRunnable;
    private GoogleMap map;
    Marker marker;
    Marker poiMarker;

    private ArrayList<POIDataModel> poiList = new ArrayList<>();
    /**
     * Holds exactly the POI markers currently on the map, in the order they were added.
     */
    private ArrayList<Marker> poiMarkerList = new ArrayList<>();
    private String encodedEmail = "";

    /**
     * Returns the centre of the points' bounding box, not their area-weighted centroid. For
     * example, points (0,0), (0,4) and (2,0) give (1,2). An empty list makes
     * LatLngBounds.Builder.build() throw IllegalStateException.
     */
    private LatLng getPolygonCenterPoint(ArrayList<LatLng> polygonPointsList){
        LatLng centerLatLng = null;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < polygonPointsList.size(); i++)
        {
            builder.include(polygonPointsList.get(i));
        }
        LatLngBounds bounds = builder.build();
        centerLatLng =  bounds.getCenter();

        return centerLatLng;
    }

    /**
     * Fetches the POI list for this account from POI_JSON_URL + encodedEmail. Errors are ignored,
     * so the previous poiList and its markers stay on the map.
     */
    private void loadPOI(){
        StringRequest getServerVer = new StringRequest(GlobalVariable.POI_JSON_URL + encodedEmail, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                InputStream response_json = new ByteArrayInputStream(response.getBytes());
                JsonReader response_reader = new JsonReader(new InputStreamReader(response_json));
                ParsePOI parse_json = new ParsePOI();
                // ParsePOI may return null. addPOIMarker checks for null before using the list.
                poiList = parse_json.getPOI(response_reader);
                showPOIMarker();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        GlobalVariable.getInstance().addToRequestQueue(getServerVer);
    }

    /**
     * Always clears the current markers first, so calling this again never adds duplicates. If the
     * "load_poi" preference is off, the POIs stay hidden. The list is kept, so they can be shown
     * again later without a new request.
     */
    private void showPOIMarker(){
        removePOIMarker();
        SharedPreferences prefs;
        prefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        // Defaults to true, the same default onPrepareOptionsMenu uses for the Show POI checkbox.
        boolean load_poi = prefs.getBoolean("load_poi", true);
        if(load_poi){
            addPOIMarker();
        }
    }

    /**
     * Expects map to be set already and each POI's lat and lng to be numeric strings.
     * Double.parseDouble throws on anything else and stops the loop part-way.
     */
    private void addPOIMarker(){
        if(poiList != null && poiList.size() != 0) {
            for (int i= 0; i<poiList.size(); i++){
                poiMarker = map.addMarker(new MarkerOptions()
                        .icon(GetIcon(poiList.get(i).icon))
                        .position(new LatLng(Double.parseDouble(poiList.get(i).lat), Double.parseDouble(poiList.get(i).lng))));
                // The POIDataModel is attached as the tag so marker and info-window click handlers
                // can get the POI back from the Marker.
                poiMarker.setTag(poiList.get(i));
                // Every added marker goes into poiMarkerList, because removePOIMarker can only
                // remove markers that are in this list.
                poiMarkerList.add(poiMarker);
            }
        }
    }

    /**
     * Clears each tag before removing the marker so no POIDataModel stays attached to a removed
     * Marker. The list is emptied so the next add starts fresh.
     */
    private void removePOIMarker(){
        if(poiMarkerList != null && poiMarkerList.size() != 0) {
            for (Marker m: poiMarkerList) {
                m.setTag(null);
                m.remove();
            }
            poiMarkerList.clear();
        }
    }

    /**
     * Maps a POI icon file name to an index in GlobalVariable.resizedImage. Indices 18 to 44 and
     * 46 to 50 follow the order of the names below. Any name not listed falls back to entry 45.
     */
    private BitmapDescriptor GetIcon(String iconName){
        try {
            if (iconName.equals("building1.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(18));
            }  else if (iconName.equals("building2.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(19));
            }  else if (iconName.equals("building3.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(20));
            }  else if (iconName.equals("building4.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(21));
            }  else if (iconName.equals("building5.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(22));
            }  else if (iconName.equals("building6.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(23));
            }  else if (iconName.equals("factory1.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(24));
            }  else if (iconName.equals("factory2.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(25));
            }  else if (iconName.equals("factory3.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(26));
            }  else if (iconName.equals("mechanic1.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(27));
            }  else if (iconName.equals("mechanic2.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(28));
            }  else if (iconName.equals("mechanic3.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(29));
            }  else if (iconName.equals("money1.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(30));
            }  else if (iconName.equals("money2.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(31));
            }  else if (iconName.equals("petrol1.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(32));
            }  else if (iconName.equals("petrol2.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(33));
            }  else if (iconName.equals("bank.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(34));
            }  else if (iconName.equals("computer.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(35));
            }  else if (iconName.equals("dart.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(36));
            }  else if (iconName.equals("group.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(37));
            }  else if (iconName.equals("mail.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(38));
            }  else if (iconName.equals("office.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(39));
            }  else if (iconName.equals("person.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(40));
            }  else if (iconName.equals("phone.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(41));
            }  else if (iconName.equals("up.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(42));
            }  else if (iconName.equals("down.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(43));
            }  else if (iconName.equals("left.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(44));
            } else if (iconName.equals("workshop.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(46));
            } else if (iconName.equals("rangers.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(47));
            }  else if (iconName.equals("one_gps_1.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(48));
            }  else if (iconName.equals("one_gps_2.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(49));
            }  else if (iconName.equals("one_gps_3.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(50));
            } else {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(45));
            }
        } catch (NullPointerException e) {
            // Icons not loaded yet: rebuild the resized images and retry
            SplashScreenActivity.resizeDrawable(this);
            SplashScreenActivity.resizeDrawable2(this);
            SplashScreenActivity.resizeMarker(this);
            return GetIcon(iconName);
        }
    }

    /**
     * Passing "auto" shows no dialog. It schedules mRunnable to run again after one second. If
     * that scheduling throws, for example because handler is still null, it calls itself again
     * with "" so the user gets the retry dialog instead.
     */
    private void showErrorDialog(String title, String text, String cancel) {
        if(cancel.equals("auto")) {
            try {
                handler.postDelayed(mRunnable, 1000);
                isRunning = true;
            } catch (Exception e) {
                if (handler != null) {
                    handler.removeCallbacks(mRunnable);
                }
                showErrorDialog(title, text, "");
            }
        } else {
            // Drops any pending mRunnable so polling stays stopped while the dialog is up. Only
            // the confirm button schedules it again.
            if (handler != null){
                handler.removeCallbacks(mRunnable);
            }
            errorDialog.setTitleText(title);
            errorDialog.setContentText(text);
            errorDialog.setConfirmText(getResources().getString(R.string.pb_retry_text));
            errorDialog.setCancelable(false);
            errorDialog.setCanceledOnTouchOutside(false);
            errorDialog.setCancelText(getResources().getString(R.string.sa_dialog_cancel_msg));

            errorDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    handler.postDelayed(mRunnable, 1000);
                    isRunning = true;
                    sDialog.dismiss();
                }
            });
            errorDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    sDialog.dismiss();
                }
            });
            if (errorDialog.isShowing() && isFinishing()){

            }else {
                errorDialog.show();
            }
        }
    }

    /**
     * Safe to call before errorDialog has been created. It does nothing then.
     */
    private void hideErrorDialog() {
        if(errorDialog != null) {
            if(errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
        }
    }

    /**
     * Runs each time the menu is about to show, so both checkboxes always match the saved
     * "load_geofence" and "load_poi" preferences. Both default to checked.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_show_geofence);
        SharedPreferences prefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        boolean load_map = prefs.getBoolean("load_geofence", true);
        if(load_map){
            item.setChecked(true);
        } else{
            item.setChecked(false);
        }

        MenuItem item2 = menu.findItem(R.id.action_show_poi);
        SharedPreferences prefs2 = getSharedPreferences("login", Context.MODE_PRIVATE);
        boolean load_map2 = prefs2.getBoolean("load_poi", true);
        if(load_map2){
            item2.setChecked(true);
        } else{
            item2.setChecked(false);
        }

        return true;
    }

    /**
     * Customer accounts get a reduced menu. The items are only hidden, not removed, so findItem in
     * onPrepareOptionsMenu still finds them.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_vehicle_details_maps, menu);
        SharedPreferences prefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        boolean customer = prefs.getBoolean("customer", false);
        if (customer) {
            menu.findItem(R.id.action_device_location).setVisible(false);
            menu.findItem(R.id.action_vehicle_search).setVisible(false);
            menu.findItem(R.id.action_street_view).setVisible(false);
            menu.findItem(R.id.action_recover_shut_down).setVisible(false);
            menu.findItem(R.id.action_alarm_info).setVisible(false);
            menu.findItem(R.id.action_report_log).setVisible(false);//Report Log
            menu.findItem(R.id.action_current_location).setVisible(false);
            menu.findItem(R.id.action_live_update).setVisible(false);
            menu.findItem(R.id.action_google_map).setVisible(false);
            menu.findItem(R.id.action_driver_call).setVisible(false);
            menu.findItem(R.id.action_driver_info).setVisible(false);
            menu.findItem(R.id.action_playback).setVisible(false);
            menu.findItem(R.id.action_share_poi).setVisible(false);
            menu.findItem(R.id.action_search_geofence_poi).setVisible(false);
            menu.findItem(R.id.action_show_geofence).setVisible(false);//Show Geofence
            menu.findItem(R.id.action_show_poi).setVisible(false);//Show POI
        }
        return true;
    }
}
