package com.torbelia.trackvisionidn.Navigation.Track;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.JsonReader;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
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
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.torbelia.trackvisionidn.AsyncTask.LiveMapAsyncTask;
import com.torbelia.trackvisionidn.GeofencePOI.POIDataModel;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Main.POIForAddress;
import com.torbelia.trackvisionidn.Navigation.LiveMap.InfoWindowHolder;
import com.torbelia.trackvisionidn.Navigation.LiveMap.LiveMapAdapter;
import com.torbelia.trackvisionidn.Navigation.LiveMap.ParseJsonVehicleLocation;
import com.torbelia.trackvisionidn.Navigation.LiveMap.VehicleLocationDataModel;
import com.torbelia.trackvisionidn.R;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class VehicleListDetailActivity extends AppCompatActivity implements OnMapReadyCallback, LiveMapAsyncTask.AsyncResponse,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnInfoWindowClickListener{


    private String location, fuelPercent, deviceID, plateNo, log, lat, geofenceName, speed,
            firstDrive, dateTime, fuel;
    private TextView mDateTime,mLocation,mSpeed,mFuel,mFirstDrive,mMileage;
    private GoogleMap map;
    private SharedPreferences sharedPref;


    //Google map related stuff
    private String latitude, longitude;
    private ArrayList<VehicleLocationDataModel> latestList = new ArrayList<>();
    public ArrayList<VehicleLocationDataModel> workShop = new ArrayList<>();
    CameraUpdate cu;
    private LatLngBounds.Builder builder;


    /**
     * This holds the device IDs picked in the search dialog and is read again by showVehicle on
     * every redraw.
     */
    private ArrayList<String> checkedItemList= new ArrayList<String>();


    Marker marker2;
    Marker marker;

    private ArrayList<POIDataModel> poiList = new ArrayList<>();

    /**
     * Only set to true here. Once set, showVehicle limits every redraw to checkedItemList.
     */
    boolean isSearchEnabled = false;

    private void vehicleSearch(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view =getLayoutInflater().inflate(R.layout.custom_chekbox_vehicle_list,null);
        builder.setView(view);

        final EditText searchTruck = (EditText) view.findViewById(R.id.searchTruck);
        ListView listView = (ListView) view.findViewById(R.id.truck_list);
        final CheckBox selectAll = (CheckBox) view.findViewById(R.id.select_all);


        final ArrayList<VehicleListCustomDataModel> vehicleArray = new ArrayList<>();


        if(GlobalVariable.globalTrackingList != null && GlobalVariable.globalTrackingList.size()>0){

            for(int z=0; z<GlobalVariable.globalTrackingList.size(); z++){
                vehicleArray.add(new VehicleListCustomDataModel(GlobalVariable.globalTrackingList.get(z).vNum,
                        GlobalVariable.globalTrackingList.get(z).deviceId,false));
            }

        }


        final VehicleListCustomAdapter adapter= new VehicleListCustomAdapter(this, vehicleArray);
        listView.setAdapter(adapter);



        builder.setTitle(getResources().getString(R.string.vehicle_search_menu_title));


        // The dialog can be closed only through its buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.whatsApp_dialog_access_period_pBtn), null);
        builder.setNegativeButton(getString(R.string.whatsApp_dialog_access_period_nBtn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.dismiss();


            }
        });


        final AlertDialog alert = builder.create();
        alert.show();


        // The positive button is given a null listener at creation and its real handler is
        // attached here, after show(), because the button exists only once the dialog is shown.
        // This handler does not dismiss the dialog by itself, so the dialog stays open when
        // nothing is checked.
        final Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checked items are compared against device IDs below, not plate numbers.
                checkedItemList = adapter.getCheckedItems();
                if(checkedItemList !=null && checkedItemList.size()> 0) {

                    isSearchEnabled = true;

                    alert.dismiss();

                    ArrayList<VehicleLocationDataModel> searchedTruckList = new ArrayList<>();
                    ArrayList<VehicleListDataModel> searchedCustomerTruckList = new ArrayList<>();

                    // Without live locations, the stored tracking list is searched instead. That
                    // branch only moves the camera and draws no markers.
                    if(latestList != null && latestList.size() > 0) {

                        for (VehicleLocationDataModel queryList : latestList) {

                            for (String listChecked : checkedItemList) {
                                // String.matches treats the device ID as a regular expression over
                                // the whole checked ID, so this is an exact match only when the ID
                                // has no pattern characters.
                                if (listChecked.equals(queryList.deviceID) || listChecked.matches(queryList.deviceID)) {

                                    searchedTruckList.add(queryList);

                                }
                            }
                        }


                    }else{
                        for (VehicleListDataModel queryList : GlobalVariable.globalTrackingList) {

                            for (String listChecked : checkedItemList) {
                                if (listChecked.equals(queryList.deviceId) || listChecked.matches(queryList.deviceId)) {

                                    searchedCustomerTruckList.add(queryList);

                                }
                            }
                        }
                    }


                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    int screenHeight = getResources().getDisplayMetrics().heightPixels;
                    // The padding is 10% of the screen width and is applied on all four sides.
                    int padding = (int) (screenWidth*0.10); // offset from edges of the map 10% of screen
                     VehicleListDetailActivity.this.builder = new LatLngBounds.Builder();


                    if(searchedTruckList.size()>0){


                        for (VehicleLocationDataModel s : searchedTruckList){
                            VehicleListDetailActivity.this.builder.include(new LatLng(Double.parseDouble(s.lat), Double.parseDouble(s.log)));


                        }

                        showVehicle(searchedTruckList);

                    }else{

                        // Here the search matched only entries from the tracking list, so the
                        // camera fits their positions and no markers are redrawn.
                        for (VehicleListDataModel s : searchedCustomerTruckList){
                            VehicleListDetailActivity.this.builder.include(new LatLng(Double.parseDouble(s.lat), Double.parseDouble(s.log)));


                        }

                    }

                    // build() needs at least one included point.
                    LatLngBounds bounds = VehicleListDetailActivity.this.builder.build();


                    // Passing the screen size explicitly lets the bounds update be built before
                    // the map view has been laid out. For example, a screen 1080 px wide gives a
                    // padding of 108 px.
                    cu = CameraUpdateFactory.newLatLngBounds(bounds, screenWidth, screenHeight, padding);




                    // The callback reads the field cu when the map finishes loading, not when it
                    // is registered, so whichever camera update was assigned last before that
                    // moment is the one animated.
                    map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {

                            map.animateCamera(cu);

                        }
                    });

                }else{
                    Toast.makeText(getApplicationContext(), getString(R.string.vehicle_search_no_plate),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        // The list is filtered on every keystroke, so checked states must survive filtering for
        // getCheckedItems to see them.
        searchTruck.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // When user changed the Text
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    adapter.selectAll();
                }else{
                    adapter.deselectAll();
                }
            }
        });
    }


    private void showVehicle(ArrayList<VehicleLocationDataModel> vehicleArray){



        // An empty list returns before map.clear(), so the markers already on the map stay.
        if(vehicleArray.size() != 0){

            map.clear();
            // Accounts flagged as customer in the "login" preferences see only vehicle markers,
            // without POI, geofence, workshop or route overlays.
            SharedPreferences sharedPref2 = this.getSharedPreferences("login", Context.MODE_PRIVATE);
            Boolean isCustomer = (Boolean) sharedPref2.getBoolean("customer", false);
            if(!isCustomer){

                showPOIMarker();
                showGeoFencePolyGon();
                showWorkShop();

                redrawRoute();
            }


            HashMap<String, InfoWindowHolder> listHash = new HashMap<>();
            IconGenerator iconFactory = new IconGenerator(getApplicationContext());
            iconFactory.setTextAppearance(R.style.CustomMapIconColor);
            iconFactory.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.custom_map_icon_bg));
            iconFactory.setContentPadding(5, 5, 5, 5);
            //ArrayList to save individual vehicle location data model

            ArrayList<VehicleLocationDataModel> searchedVehicle = new ArrayList<>();
            // While a search is active, only the checked device IDs are drawn. Otherwise every
            // vehicle passed in is drawn.
            if(isSearchEnabled){
                for(VehicleLocationDataModel queryList : vehicleArray) {
                    for(String listChecked: checkedItemList){
                        if(listChecked.equals(queryList.deviceID) || listChecked.matches(queryList.deviceID)) {
                            searchedVehicle.add(queryList);
                        }
                    }
                }

            }else{

                searchedVehicle = vehicleArray;

            }

                for (int i = 0; i < searchedVehicle.size(); i++) {

                    // "-" in either coordinate means no known position. Such a vehicle gets no
                    // marker, no info window and no detail panel update.
                    if(searchedVehicle.get(i).lat.equals("-") || searchedVehicle.get(i).log.equals("-")){

                    }else {

                        //Generate Vehicle Icon & status
                        marker2 = map.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(searchedVehicle.get(i).lat), Double.parseDouble(searchedVehicle.get(i).log)))
                                .icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(searchedVehicle.get(i).plateNo)))
                                .anchor(0.5f, -0.8f)
                                .title(searchedVehicle.get(i).plateNo));



                        String speedStatus = "0km/h";
                        int speed = 0;
                        // A dateTime of "-" means no report time, and the vehicle gets the
                        // "default" icon whatever its speed.
                        if (!searchedVehicle.get(i).dateTime.equals("-")) {
                            if (searchedVehicle.get(i).speed.equals("-") || searchedVehicle.get(i).speed.isEmpty()) {

                                speed = 0;
                            } else {
                                String aSpeed = searchedVehicle.get(i).speed;
                                // The speed text carries a "km/h" suffix, so "45km/h" parses to
                                // 45. A "-" or empty value counts as 0.
                                speed = Integer.parseInt(aSpeed.replace("km/h", ""));
                            }

                            int diffMin = 0;
                            if (searchedVehicle.get(i).diffMinutes.equals("-") || searchedVehicle.get(i).diffMinutes.isEmpty()){
                                diffMin = 0;
                            }else{
                                diffMin = Integer.parseInt(searchedVehicle.get(i).diffMinutes);
                            }
                            // A diffMinutes value of 10 or more wins over the reported speed, and
                            // the status shows "0km/h". A "-" or empty value counts as 0 minutes.
                            if (diffMin >= 10) {
                                marker = map.addMarker(new MarkerOptions()
                                        .position(new LatLng(Double.parseDouble(searchedVehicle.get(i).lat), Double.parseDouble(searchedVehicle.get(i).log)))
                                        .icon(GetVehIcon(Integer.parseInt(searchedVehicle.get(i).direction), "r"))
                                        .anchor(0.6f, 0.6f)
                                        .title(searchedVehicle.get(i).plateNo)
                                        .snippet(searchedVehicle.get(i).address)
                                        .zIndex(1.0f));
                                speedStatus = "0km/h";
                            } else {


                                // Only a speed above idlingSpeed() counts as moving. At or below
                                // it, the icon depends on the ignition text, which must be exactly
                                // "On" or "Off".
                                if (speed > idlingSpeed()) {
                                    if (speed > 0) {
                                        marker = map.addMarker(new MarkerOptions()
                                                .position(new LatLng(Double.parseDouble(searchedVehicle.get(i).lat), Double.parseDouble(searchedVehicle.get(i).log)))
                                                .icon(GetVehIcon(Integer.parseInt(searchedVehicle.get(i).direction), "g"))
                                                .anchor(0.6f, 0.6f)
                                                .title(searchedVehicle.get(i).plateNo)
                                                .snippet(searchedVehicle.get(i).address)
                                                .zIndex(1.0f));
                                    }

                                } else {

                                    if (searchedVehicle.get(i).ignition.equals("On")) {
                                        marker = map.addMarker(new MarkerOptions()
                                                .position(new LatLng(Double.parseDouble(searchedVehicle.get(i).lat), Double.parseDouble(searchedVehicle.get(i).log)))
                                                .icon(GetVehIcon(Integer.parseInt(searchedVehicle.get(i).direction), "o"))
                                                .anchor(0.6f, 0.6f)
                                                .title(searchedVehicle.get(i).plateNo)
                                                .snippet(searchedVehicle.get(i).address)
                                                .zIndex(1.0f));
                                    } else if (searchedVehicle.get(i).ignition.equals("Off")) {
                                        marker = map.addMarker(new MarkerOptions()
                                                .position(new LatLng(Double.parseDouble(searchedVehicle.get(i).lat), Double.parseDouble(searchedVehicle.get(i).log)))
                                                .icon(GetVehIcon(Integer.parseInt(searchedVehicle.get(i).direction), "b"))
                                                .anchor(0.6f, 0.6f)
                                                .title(searchedVehicle.get(i).plateNo)
                                                .snippet(searchedVehicle.get(i).address)
                                                .zIndex(1.0f));
                                    }
                                }
                                speedStatus = searchedVehicle.get(i).speed;
                            }


                        } else {
                            marker = map.addMarker(new MarkerOptions()
                                    .position(new LatLng(Double.parseDouble(searchedVehicle.get(i).lat), Double.parseDouble(searchedVehicle.get(i).log)))
                                    .icon(GetVehIcon(Integer.parseInt(searchedVehicle.get(i).direction), "default"))
                                    .anchor(0.6f, 0.6f)
                                    .title(searchedVehicle.get(i).plateNo)
                                    .snippet(searchedVehicle.get(i).address)
                                    .zIndex(1.0f));

                            speedStatus = searchedVehicle.get(i).speed;
                        }


                        // Only the vehicle whose ID equals this screen's deviceID fills the detail
                        // panel and is the target of auto-focus.
                        if (searchedVehicle.get(i).deviceID.equals(deviceID)) {

                            longitude = searchedVehicle.get(i).log;
                            latitude = searchedVehicle.get(i).lat;

                            // Auto-focus is on unless the preference is explicitly turned off.
                            if(sharedPref.getBoolean("auto_focus_preference", true)){

                                cu = CameraUpdateFactory.newLatLngZoom(
                                        new LatLng(Double.parseDouble(searchedVehicle.get(i).lat), Double.parseDouble(searchedVehicle.get(i).log)), mapZoom());


                                map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                    @Override
                                    public void onMapLoaded() {

                                        map.animateCamera(cu);

                                    }
                                });

                            }




                            mFirstDrive.setText(searchedVehicle.get(i).firstDrive);
                            mDateTime.setText(searchedVehicle.get(i).dateTime);
                            mSpeed.setText(speedStatus);
                            mMileage.setText(searchedVehicle.get(i).totalMileage);




                            mFuel.setText(searchedVehicle.get(i).fuel + " (" + searchedVehicle.get(i).fuelPercent + ")");




                            // The location label prefers the geofence name, then a matching POI
                            // name, then the address. The first two are tried only when located is
                            // exactly "Located".
                            if(searchedVehicle.get(i).located !=null && searchedVehicle.get(i).located.equals("Located")) {
                                if (searchedVehicle.get(i).geofenceName != null && !searchedVehicle.get(i).geofenceName.equals("-")) {

                                    mLocation.setText(searchedVehicle.get(i).geofenceName);



                                } else {
                                    if (poiList != null && poiList.size() != 0){

                                        String poiName = POIForAddress.checkPOIForAddress(searchedVehicle.get(i).lat, searchedVehicle.get(i).log, poiList);
                                        if(poiName != null && !poiName.equals("")){

                                            mLocation.setText(poiName);

                                        }else{
                                            mLocation.setText(searchedVehicle.get(i).address);
                                        }

                                    }else{
                                        mLocation.setText(searchedVehicle.get(i).address);
                                    }



                                }

                            }else{
                                mLocation.setText(searchedVehicle.get(i).address);
                            }
                        }

                        // In search mode this runs after the single-vehicle focus above and
                        // reassigns cu, so fitting all searched vehicles wins over auto-focus. The
                        // bounds always hold at least one point, because the current vehicle
                        // already has a position.
                        if(isSearchEnabled){

                            int screenWidth = getResources().getDisplayMetrics().widthPixels;
                            int screenHeight = getResources().getDisplayMetrics().heightPixels;
                            int padding = (int) (screenWidth*0.10); // offset from edges of the map 10% of screen

                            builder = new LatLngBounds.Builder();


                            for (VehicleLocationDataModel s :searchedVehicle){
                                // Vehicles without a position cannot be part of the bounds
                                if (s.lat.equals("-") || s.log.equals("-")) {
                                    continue;
                                }
                                builder.include(new LatLng(Double.parseDouble(s.lat), Double.parseDouble(s.log)));


                            }

                            LatLngBounds bounds = builder.build();


                            cu = CameraUpdateFactory.newLatLngBounds(bounds, screenWidth, screenHeight, padding);



                            map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                @Override
                                public void onMapLoaded() {

                                    map.animateCamera(cu);

                                }
                            });

                        }


                        InfoWindowHolder details2 = new InfoWindowHolder(speedStatus, searchedVehicle.get(i).mileage,
                                searchedVehicle.get(i).fuel, searchedVehicle.get(i).fuelPercent, searchedVehicle.get(i).ignition,
                                searchedVehicle.get(i).address, searchedVehicle.get(i).temperature, searchedVehicle.get(i).temperature2, searchedVehicle.get(i).dateTime);

                        // Both the plate label and the vehicle icon map to the same details, so
                        // tapping either marker opens the same info window.
                        listHash.put(marker.getId(), details2);
                        listHash.put(marker2.getId(), details2);
                    }
                }

            // The adapter is set after all markers exist so it receives the complete marker ID
            // map.
            map.setInfoWindowAdapter(new LiveMapAdapter(getLayoutInflater(), listHash));

        }
    }





    private void loadWorkShop()
    {
        // This fetches the workshop list, replaces workShop with the parsed result, and draws it.
        // Volley delivers both callbacks on the main thread, so the map and views can be touched
        // directly.
        StringRequest stringRequest = new StringRequest(GlobalVariable.WORKSHOP_JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ByteArrayInputStream bis = new ByteArrayInputStream(response.getBytes());
                        JsonReader reader = new JsonReader(new InputStreamReader(bis));
                        ParseJsonVehicleLocation parseJsonVehicleLocation = new ParseJsonVehicleLocation();
                        workShop = parseJsonVehicleLocation.getWorkShop(reader);
                        showWorkShop();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The loading dialog is hidden before any message is shown, so a failed
                        // request does not leave it on screen.
                        hideLoadingDialog();


                        // NoConnectionError is a subclass of NetworkError in Volley, so it must be
                        // tested before NetworkError or it would get the generic network message.
                        if (error instanceof NoConnectionError){
                            showErrorToast(getString(R.string.no_connection_title), getString(R.string.no_connection_message));


                        }else if (error instanceof TimeoutError){
                            showErrorToast(getString(R.string.time_out_title), getString(R.string.time_out_message));


                        }else if (error instanceof ServerError){
                            showErrorToast(getString(R.string.error_title), getString(R.string.ws_error_message));

                        }else if (error instanceof NetworkError){
                            showErrorToast(getString(R.string.network_error_title), getString(R.string.network_error_message));

                        }else if (error instanceof ParseError){
                            // Parse errors and any unlisted error type share the server error
                            // message.
                            showErrorToast(getString(R.string.error_title), getString(R.string.ws_error_message));
                        }else {

                            showErrorToast(getString(R.string.error_title), getString(R.string.ws_error_message));

                        }
                    }
                }


        );
        GlobalVariable.getInstance().addToRequestQueue(stringRequest);
    }


}
