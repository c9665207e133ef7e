package com.torbelia.trackvisionidn.Navigation.Track;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torbelia.trackvisionidn.AsyncTask.LiveMapAsyncTask;
import com.torbelia.trackvisionidn.GeofencePOI.GeofenceDataModel;
import com.torbelia.trackvisionidn.GeofencePOI.POIDataModel;
import com.torbelia.trackvisionidn.Navigation.Playback.StreetViewActivity;
import com.torbelia.trackvisionidn.Navigation.Playback.VehiclePlaybackActivity;
import com.torbelia.trackvisionidn.R;
import java.util.ArrayList;

/**
 * Map screen for one vehicle. Almost all actions come from the options menu: alarm info, map
 * layers, WhatsApp sharing, reports, playback, Street View, geofence and POI layers, and the
 * phone's own location.
 */
public class VehicleListDetailActivity extends AppCompatActivity implements OnMapReadyCallback, LiveMapAsyncTask.AsyncResponse,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnInfoWindowClickListener {

    private String plateNo;
    private String vehicleID;
    private String deviceID;
    private String hp;
    private String latitude;
    private String longitude;
    /**
     * Starts empty so the alarm menu item shows the no-alarm dialog until an id is set.
     */
    private String alarmId = "";

    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    Marker locationMarker;
    private GoogleMap map;
    private AlertDialog mapTypeDialog;
    /**
     * The order must match the cases in changeMapLayers: index 0 normal, 1 hybrid, 2 satellite, 3
     * terrain.
     */
    private CharSequence[] values = {"Map", "Hybrid", "Satellite", "Terrain"};
    private ArrayList<GeofenceDataModel> gfList = new ArrayList<>();
    private ArrayList<POIDataModel> poiList = new ArrayList<>();
    /**
     * One-shot flag: the menu action sets it, and the location callback draws and centres only the
     * first fix after that, then clears it. Later updates still arrive but are ignored until the
     * action is chosen again.
     */
    boolean isLocationShow = false;



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: //上一頁
                onBackPressed();
                return true;

            case R.id.action_alarm_info:
                // A null or empty alarmId both mean there is no alarm; the dialog is shown instead
                // of opening AlarmInfoActivity.
                if (alarmId != null && !alarmId.equals("")) {
                    Intent iAlarm = new Intent(VehicleListDetailActivity.this, AlarmInfoActivity.class);
                    Bundle bAlarm = new Bundle();
                    bAlarm.putString("aid", alarmId);
                    iAlarm.putExtras(bAlarm);
                    startActivity(iAlarm);
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.alarm_info_dialog_title))
                            .setMessage(getResources().getString(R.string.alarm_info_dialog_message))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.alarm_info_dialog_positive_btn),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }
                            ).create().show();
                }
                return true;

            case R.id.action_map_layers:
                changeMapLayers();
                return true;

            case R.id.action_current_location:
                String[] sLocation = new String[]{
                        getResources().getString(R.string.whatsApp_option),
                        getResources().getString(R.string.whatsApp_business_option)
                };

                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.whatsApp_menu_send_current_location))
                        .setItems(sLocation, (dialog, which) -> {
                            switch (which) {
                                case 0:
                                    sendLocation("w");
                                    break;

                                case 1:
                                    sendLocation("wb");
                                    break;
                            }
                        })
                        .create().show();
                return true;

            case R.id.action_search_geofence_poi:

                String[] sGFPOI = new String[]{
                        getResources().getString(R.string.geofence_option),
                        getResources().getString(R.string.poi_option)
                };

                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.search_desc))
                        .setItems(sGFPOI, (dialog, which) -> {
                            switch (which) {
                                case 0:
                                    // A null or empty geofence list shows a toast and no search
                                    // dialog.
                                    if (gfList != null && gfList.size() > 0) {
                                        searchGeoFencePOI("gf");
                                    } else {
                                        Toast.makeText(this, getResources().getString(R.string.no_geofence_message), Toast.LENGTH_LONG).show();
                                    }

                                    break;

                                case 1:
                                    // The POI branch uses the same rule as geofences, but its
                                    // message is the share-POI string.
                                    if (poiList != null && poiList.size() > 0) {
                                        searchGeoFencePOI("poi");
                                    } else {
                                        Toast.makeText(this, getResources().getString(R.string.whatsApp_menu_share_poi_message), Toast.LENGTH_LONG).show();
                                    }

                                    break;
                            }
                        })
                        .create().show();
                return true;

            case R.id.action_share_poi:
                // Sharing is offered only when at least one POI is loaded; otherwise only the
                // toast is shown.
                if (poiList != null && poiList.size() > 0) {
                    String[] sPOI = new String[]{
                            getResources().getString(R.string.whatsApp_option),
                            getResources().getString(R.string.whatsApp_business_option)
                    };

                    new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.whatsApp_menu_share_poi))
                            .setItems(sPOI, (dialog, which) -> {
                                switch (which) {
                                    case 0:
                                        sharePOI("w");
                                        break;

                                    case 1:
                                        sharePOI("wb");
                                        break;
                                }
                            })
                            .create().show();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.whatsApp_menu_share_poi_message), Toast.LENGTH_LONG).show();
                }

                return true;

            case R.id.action_driver_info:

                String[] s = new String[]{
                        getResources().getString(R.string.whatsApp_option),
                        getResources().getString(R.string.whatsApp_business_option)
                };

                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.whatsApp_menu_share_driver_info))
                        .setItems(s, (dialog, which) -> {
                            switch (which) {
                                case 0:
                                    shareDriverInfo("w");
                                    break;

                                case 1:
                                    shareDriverInfo("wb");
                                    break;
                            }
                        })
                        .create().show();

                return true;

            case R.id.action_live_update:
                showLiveUpdateBottomSheet();
                return true;

            case R.id.action_device_location:
                // The flag must be set before getDeviceLocation, because a callback registered
                // earlier may deliver a fix at any time and would otherwise skip it.
                isLocationShow = true;
                getDeviceLocation();
                return true;

            case R.id.action_street_view:
                openStreetView();
                return true;

            case R.id.action_driver_call:
                if (hp != null && !hp.equals("")) {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL only opens the dialer with the number filled in, so no call
                    // permission is needed.
                    dialIntent.setData(Uri.parse("tel:" + hp));
                    startActivity(dialIntent);
                } else {

                    Toast.makeText(this, getResources().getString(R.string.fab_contact_message), Toast.LENGTH_LONG).show();
                }

                return true;

            case R.id.action_google_map:
                // The coordinates go into the URL exactly as stored, with no parsing or
                // formatting.
                String gMap = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude;
                Intent gIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(gMap));
                // Setting the package limits the intent to the Google Maps app, so the intent
                // resolves only where that app is installed.
                gIntent.setPackage("com.google.android.apps.maps");
                startActivity(gIntent);
                return true;

            case R.id.action_recover_shut_down:
                String[] sro = new String[]{
                        getResources().getString(R.string.recover_option),
                        getResources().getString(R.string.shut_down_option)
                };

                new AlertDialog.Builder(this)
                        .setItems(sro, (dialog, which) -> {
                            // Index 0 sends "recover" and index 1 sends "stop", matching the order
                            // of the two options above.
                            switch (which) {
                                case 0:
                                    sendAlarm("recover");
                                    break;

                                case 1:
                                    sendAlarm("stop");
                                    break;
                            }
                        })
                        .create().show();
                return true;

            case R.id.action_vehicle_search:
                vehicleSearch();
                return true;

            case R.id.action_playback:
                Intent iPlay = new Intent(VehicleListDetailActivity.this, VehiclePlaybackActivity.class);
                Bundle bPlay = new Bundle();
                bPlay.putString("vehicle_id", vehicleID);
                bPlay.putString("plate_no", plateNo);
                bPlay.putString("type", "fromDetail");
                iPlay.putExtras(bPlay);
                startActivity(iPlay);
                return true;

            case R.id.action_report_log:
                String[] string = new String[]{
                        getResources().getString(R.string.fuel_consumption_report_option),
                        getResources().getString(R.string.refuel_report_option),
                        getResources().getString(R.string.usage_report_option),
                        getResources().getString(R.string.idling_report_option),
                        getResources().getString(R.string.temperature_report_option),
                        getResources().getString(R.string.geofence_report_option),
                        getResources().getString(R.string.pto_log_option)
                };

                // The case indexes follow the order of the string array above; reordering either
                // one sends the user to the wrong report.
                new AlertDialog.Builder(this)
                        .setItems(string, (dialog, which) -> {
                            switch (which) {
                                case 0:
                                    Intent iFuel = new Intent(VehicleListDetailActivity.this, FuelConsumptionReportActivity.class);
                                    Bundle bFuel = new Bundle();
                                    // Fuel, refuel and temperature reports are keyed by
                                    // vehicle_id, while usage, idling, geofence and PTO reports
                                    // take device_id.
                                    bFuel.putString("vehicle_id", vehicleID);
                                    bFuel.putString("plate_no", plateNo);
                                    iFuel.putExtras(bFuel);
                                    startActivity(iFuel);
                                    break;

                                case 1:
                                    Intent iRefuel = new Intent(VehicleListDetailActivity.this, RefuelReportActivity.class);
                                    Bundle bRefuel = new Bundle();
                                    bRefuel.putString("vehicle_id", vehicleID);
                                    bRefuel.putString("plate_no", plateNo);
                                    iRefuel.putExtras(bRefuel);
                                    startActivity(iRefuel);
                                    break;

                                case 2:
                                    Intent iUsage = new Intent(VehicleListDetailActivity.this, UsageReportActivity.class);
                                    Bundle bUsage = new Bundle();
                                    bUsage.putString("device_id", deviceID);
                                    bUsage.putString("plate_no", plateNo);
                                    // putParcelableArrayList only compiles because POIDataModel is
                                    // Parcelable; the usage report receives the whole POI list.
                                    bUsage.putParcelableArrayList("poiList", poiList);
                                    iUsage.putExtras(bUsage);
                                    startActivity(iUsage);
                                    break;

                                case 3: //Idling Report
                                    Intent iIdling = new Intent(VehicleListDetailActivity.this, IdlingReportActivity.class);
                                    Bundle bIdling = new Bundle();
                                    bIdling.putString("device_id", deviceID);
                                    bIdling.putString("plate_no", plateNo);
                                    iIdling.putExtras(bIdling);
                                    startActivity(iIdling);
                                    break;

                                case 4:
                                    Intent iTemp = new Intent(VehicleListDetailActivity.this, TemperatureReportActivity.class);
                                    Bundle bTemp = new Bundle();
                                    bTemp.putString("vehicle_id", vehicleID);
                                    bTemp.putString("plate_no", plateNo);
                                    iTemp.putExtras(bTemp);
                                    startActivity(iTemp);
                                    break;

                                case 5: //GeoFence Report
                                    Intent iGeofence = new Intent(VehicleListDetailActivity.this, GeoFenceReportActivity.class);
                                    Bundle bGeofence = new Bundle();
                                    bGeofence.putString("device_id", deviceID);
                                    bGeofence.putString("plate_no", plateNo);
                                    iGeofence.putExtras(bGeofence);
                                    startActivity(iGeofence);
                                    break;

                                case 6: //PTO Log
                                    Intent iPTO = new Intent(VehicleListDetailActivity.this, PTOLogActivity.class);
                                    Bundle bPTO = new Bundle();
                                    bPTO.putString("device_id", deviceID);
                                    bPTO.putString("plate_no", plateNo);
                                    iPTO.putExtras(bPTO);
                                    startActivity(iPTO);
                                    break;
                            }
                        })
                        .create().show();
                return true;

            case R.id.action_show_geofence:
                // The choice is saved under load_geofence in the "login" preferences, so the
                // geofence layer keeps its on or off state.
                SharedPreferences.Editor mGFEdit = getSharedPreferences("login", MODE_PRIVATE).edit();

                // The checked state is flipped by hand because the menu does not toggle checkable
                // items itself.
                if (item.isChecked()) {
                    item.setChecked(false);
                    mGFEdit.putBoolean("load_geofence", false);
                    removeGeoFence();
                } else {
                    item.setChecked(true);
                    mGFEdit.putBoolean("load_geofence", true);
                    addGeoFence();
                }
                // commit writes to disk synchronously, so the saved choice is stored before this
                // returns.
                mGFEdit.commit();

                return true;

            case R.id.action_show_poi:
                SharedPreferences.Editor mPOIEdit = getSharedPreferences("login", MODE_PRIVATE).edit();

                if (item.isChecked()) {
                    item.setChecked(false);
                    mPOIEdit.putBoolean("load_poi", false);
                    removePOIMarker();
                } else {
                    item.setChecked(true);
                    mPOIEdit.putBoolean("load_poi", true);
                    addPOIMarker();
                }
                // Same as for geofences: the POI choice is written synchronously under load_poi.
                mPOIEdit.commit();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void changeMapLayers() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.map_layers_dialog_title));
        // Passing -1 as the checked item leaves no map type preselected. The lambda reads
        // mapTypeDialog when clicked, which is after it is assigned at the end of this method.
        builder.setSingleChoiceItems(values, -1, (dialog, which) -> {
            switch (which) {
                case 0:
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;

                case 1:
                    map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    break;

                case 2:
                    map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;

                case 3:
                    map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    break;
            }

            mapTypeDialog.dismiss();
        });

        mapTypeDialog = builder.create();
        mapTypeDialog.show();
    }

    private void getDeviceLocation() {
        // Below API 23 this method does nothing, so no phone location is shown there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showRationaleDialog(
                            getResources().getString(R.string.permission_dialog_title),
                            getResources().getString(R.string.permission_dialog_message_location));
                }

                // Request code 1 must match case 1 in onRequestPermissionsResult and the code used
                // in showRationaleDialog.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                showLastLocation();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: //Location permission
                // Only one permission is requested, so a grant gives exactly one result. An empty
                // array, as on a cancelled request, takes the denied branch.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //Permission Granted
                    showLastLocation();
                } else { //Permission Denied
                    // After a denial, a false rationale answer means the user chose not to be
                    // asked again, so only the settings screen can grant the permission.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        showRationaleDialog(
                                getResources().getString(R.string.permission_dialog_title),
                                getResources().getString(R.string.permission_dialog_message_location));
                    } else { //Permanently Denied
                        showSettingDialog();
                    }
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showRationaleDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.permission_dialog_btn),
                        (dialog, which) -> {
                            dialog.dismiss();
                            ActivityCompat.requestPermissions(VehicleListDetailActivity.this,
                                    new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                        }
                ).create().show();
    }

    private void showSettingDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.permission_dialog_title))
                .setMessage(getResources().getString(R.string.permission_dialog_open_setting_message))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.permission_dialog_open_setting_btn),
                        (dialog, which) -> {
                            dialog.dismiss();
                            // Opens this app's own details page in system settings, where the
                            // permission can be switched on.
                            Intent gson = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                            startActivity(gson);
                        }
                )
                .setNegativeButton(getResources().getString(R.string.permission_dialog_cancel_btn), (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    private void showLastLocation() {
        // Permission is checked again because this is also reached from
        // onRequestPermissionsResult; without it the method returns silently and requests nothing.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                // Only the GPS provider is checked, although the request uses balanced power
                // accuracy. With GPS off, the user is sent to location settings and no updates are
                // requested.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.location_dialog_title))
                            .setMessage(getResources().getString(R.string.location_dialog_message))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.location_dialog_pBtn),
                                    (dialog, which) -> {
                                        dialog.dismiss();
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivity(intent);
                                    }
                            )
                            .setNegativeButton(getResources().getString(R.string.location_dialog_nBtn), (dialog, which) -> dialog.dismiss())
                            .create().show();
                } else {
                    //Request Location
                    LocationRequest locationRequest = new LocationRequest();
                    // Updates are asked for about every 10 s and accepted as often as every 3 s.
                    locationRequest.setInterval(10000L);
                    locationRequest.setFastestInterval(3000L);
                    locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

                    // Each call builds and registers a new callback, and the field keeps a
                    // reference to the newest one.
                    locationCallback = new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult locationResult) {
                            // An empty batch shows the failure dialog even when isLocationShow is
                            // false, so it can appear without the user asking for a location.
                            if (locationResult.getLocations().size() > 0) {
                                if (isLocationShow) {
                                    // The newest fix is the last one in the batch, so index size -
                                    // 1 is used; size is at least 1 here.
                                    int i = locationResult.getLocations().size() - 1;
                                    // These locals shadow the String fields latitude and
                                    // longitude, which keep holding the vehicle's position used by
                                    // Street View and Google Maps; only this phone fix uses the
                                    // doubles.
                                    double latitude =  locationResult.getLocations().get(i).getLatitude();
                                    double longitude =  locationResult.getLocations().get(i).getLongitude();

                                    locationMarker = map.addMarker(new MarkerOptions()
                                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                                            .position(new LatLng(latitude, longitude))
                                            .anchor(0.5f, 0.5f));

                                    CameraPosition cameraPosition = new CameraPosition.Builder()
                                            .target(new LatLng(latitude, longitude))      //Center Camera
                                            .zoom(13)                   //Zoom
                                            .build();                   //Creates a CameraPosition from the builder

                                    map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                    // Cleared so further updates every few seconds neither add
                                    // markers nor pull the camera back while the user pans.
                                    isLocationShow = false;
                                }
                            } else {
                                locationNotFound();
                            }
                        }
                    };

                    // Callbacks run on the main looper, so the map calls inside onLocationResult
                    // happen on the UI thread.
                    fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
                }
            }
        }
    }

    private void locationNotFound() {
        AlertDialog locationDialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.location_failed_title))
                .setMessage(getResources().getString(R.string.location_failed_msg))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.location_retry_text), (dialog, which) -> dialog.dismiss())
                .create();

        locationDialog.show();
        // The button colour is set after show() because AlertDialog.getButton returns null until
        // the dialog has been shown.
        locationDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
    }

    private void openStreetView() {
        Intent iStreetView = new Intent(VehicleListDetailActivity.this, StreetViewActivity.class);
        Bundle bStreetView = new Bundle();
        // latitude and longitude must be parseable decimal strings here; Double.parseDouble throws
        // on null or on non-numeric text. Longitude goes under the key "log".
        bStreetView.putDouble("lat", Double.parseDouble(latitude));
        bStreetView.putDouble("log", Double.parseDouble(longitude));
        bStreetView.putString("plate_no", plateNo);

        iStreetView.putExtras(bStreetView);
        startActivity(iStreetView);
    }
}
