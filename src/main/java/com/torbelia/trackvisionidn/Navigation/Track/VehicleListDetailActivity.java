/*
 * Runs the map screen for one tracked vehicle. Intent extras and the shared fleet lists fill the
 * detail panel, and a main-thread Handler loop draws the fleet once, then fetches positions again
 * every refreshSpeed() milliseconds and passes them through LiveMapAsyncTask to processFinish and
 * showVehicle, which clears the map and redraws every layer. For non-customer logins, geofences,
 * POIs and workshop markers load once in onMapReady and are kept in marker and polygon lists so
 * each layer can be removed or drawn again. Map callbacks, menus, dialogs and Volley replies all
 * run on the main thread and share plain fields. latitude and longitude feed the share, navigation
 * and Street View actions, and poi_id, poi_lat_lng and startDateTime collect live-update choices
 * until getRequestLink uses and clears them.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.JsonReader;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.ui.IconGenerator;
import com.torbelia.trackvisionidn.AsyncTask.LiveMapAsyncTask;
import com.torbelia.trackvisionidn.GeofencePOI.GeofenceDataModel;
import com.torbelia.trackvisionidn.GeofencePOI.POIDataModel;
import com.torbelia.trackvisionidn.GeofencePOI.ParseGeofence;
import com.torbelia.trackvisionidn.GeofencePOI.ParsePOI;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Main.LanguageContextWrapper;
import com.torbelia.trackvisionidn.Main.POIForAddress;
import com.torbelia.trackvisionidn.Main.SplashScreenActivity;
import com.torbelia.trackvisionidn.Navigation.LiveMap.InfoWindowHolder;
import com.torbelia.trackvisionidn.Navigation.LiveMap.LiveMapAdapter;
import com.torbelia.trackvisionidn.Navigation.LiveMap.ParseJsonVehicleLocation;
import com.torbelia.trackvisionidn.Navigation.LiveMap.VehicleLocationDataModel;
import com.torbelia.trackvisionidn.Navigation.Playback.StreetViewActivity;
import com.torbelia.trackvisionidn.Navigation.Playback.VehiclePlaybackActivity;
import com.torbelia.trackvisionidn.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Shows one vehicle's details from the launching intent over a map. It has a floating action menu
 * for calling, sending the location, live updates, navigation and sharing driver info, and a
 * handler loop that refreshes the details.
 *
 * This screen shows one vehicle's details and centres the map on it. It also draws the rest of the
 * tracked fleet, and two map taps request a driving route between them.
 *
 * Shows vehicle positions and geofences on a Google map. Both are fetched over Volley with
 * encodedEmail appended to the request URL.
 *
 * Map screen for one vehicle. It draws POI markers from the server and shows a retry dialog when
 * updates fail.
 *
 * Map screen for one vehicle. Almost all actions come from the options menu: alarm info, map
 * layers, WhatsApp sharing, reports, playback, Street View, geofence and POI layers, and the
 * phone's own location.
 *
 * Map screen that shows workshop and ranger markers next to POI and geofence markers. Tapping one
 * opens dialogs that log a contact, start a call or send a rating.
 *
 * Vehicle detail screen with a map. The shown code opens WhatsApp or WhatsApp Business share
 * dialogs and moves the camera to a chosen POI or geofence.
 *
 * Screen for one vehicle: a map with several camera and marker callbacks, live-location sharing
 * through WhatsApp, and remote engine stop or recover requests. Dialogs and network replies all
 * run on the main thread, so the fields below are read and written without locking.
 */
public class VehicleListDetailActivity extends AppCompatActivity implements OnMapReadyCallback, LiveMapAsyncTask.AsyncResponse,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnInfoWindowClickListener {

    /*
     * Variable
     */
    // Map related variables
    private GoogleMap map;
    /**
     * Created at the end of onCreate and used only by the device-location feature. onDestroy and
     * onBackPressed stop its updates through locationCallback.
     */
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Null until the device-location action first runs. showLastLocation removes the previous
     * callback before replacing it, so at most one callback is registered with fusedLocationClient
     * at a time.
     */
    private LocationCallback locationCallback;
    /**
     * fab opens and closes the five action buttons fab1 to fab5. Each sits in the matching row
     * fab1LL to fab5LL next to its label TextView, and openFAB animates the rows and switches
     * their clickability together.
     */
    private FloatingActionButton fab, fab1, fab2, fab3, fab4, fab5;
    private LinearLayout fab1LL, fab2LL, fab3LL, fab4LL, fab5LL;
    private TextView fab1CallTV, fab2LocationTV, fab3LiveTV, fab4NavTV, fab5DriverTV;
    private Animation fab_open, fab_close, fab_clock, fab_anti_clock;
    /**
     * Records whether the action rows are open. openFAB reads it to choose the opening or closing
     * animation and flips it at the end.
     */
    boolean isFabOpen = false;
    /**
     * Detail panel views, filled first by displayFirstData from the intent extras and then by
     * showVehicle on each refresh. tv and tv2 belong to the current live-update dialog, and
     * getRequestLink clears them once a link is made.
     */
    private TextView toolBarTitle, tv, tv2, mPlate, mGroup, mDriver, mDriverContact,
            mFirstDrive, mDateTime, mSpeed, mMileage, mFuel, mLocation;
    private ImageButton arrowBtn;
    private RelativeLayout detailsRL;
    private Toolbar mToolbar;
    /**
     * Kept as a field so the single-choice listener in changeMapLayers can dismiss the dialog it
     * belongs to. The listener can only run after the assignment and show() have happened.
     */
    private AlertDialog mapTypeDialog;
    /**
     * The order must match the switch in changeMapLayers, where indices 0 to 3 select normal,
     * hybrid, satellite and terrain. onMapReady compares map_type_preference with the same four
     * words.
     */
    private CharSequence values[] = {"Map", "Hybrid", "Satellite", "Terrain"};
    // Refresh variables
    boolean isRunning = false;
    /**
     * Created on the main thread in runJsonDetails, so mRunnable and every retry post run there.
     * It stays null until the map is ready, which is why the cleanup paths test it first.
     */
    private Handler handler;
    /**
     * type is the intent extra that onBackPressed compares with fromPlayback, so it starts as an
     * empty string. poi_id, poi_lat_lng and startDateTime are the live-update choices passed to
     * getRequestLink. poi_lat and poi_lng hold the last POI picked for sharing or a camera move.
     * group, ic and hp come from the fleet list. latitude and longitude hold, as strings, the last
     * drawn position of this screen's vehicle.
     */
    private String type = "", deviceID, vehicleID, poi_id = null, poi_lat_lng = null, poi_lat = null, poi_lng = null,
            startDateTime = null, plateNo, driverName, firstDrive, dateTime, speed, mile, totalMile, fuel, fuelPercent,
            location, lat, log, geofenceName, ic, hp, group, latitude, longitude;
    /**
     * The login username after URLEncoder.encode with UTF-8, appended to the position, geofence
     * and POI URLs. For example, a name of fleet user becomes fleet+user. It stays empty if
     * encoding fails.
     */
    private String encodedEmail = "";
    /**
     * Holds the same value as the literal 1 that getDeviceLocation and showRationaleDialog pass to
     * requestPermissions and that onRequestPermissionsResult switches on.
     */
    public static final int CURRENT_LOCATION_PERMISSION_REQUEST_CODE = 1;
    /**
     * Id of the last engine command the server accepted, set in sendAlarmRequest. The alarm info
     * menu item opens AlarmInfoActivity only while it is non-empty.
     */
    private String alarmId = "";

    /**
     * marker is the status icon and marker2 the plate label of the vehicle just drawn, and both
     * marker ids map to the same info window data. routeMarker, startMarker, endMarker and
     * addressMarker belong to the tap-to-route feature. The others hold the last location,
     * workshop, POI or geofence label marker added.
     */
    Marker marker, marker2, routeMarker, startMarker, endMarker, locationMarker, addressMarker, wsMarker, poiMarker, polyMarker;
    /**
     * range is the share period in hours sent by getRequestLink, set from the period list or the
     * custom hour dialog. rateValue is the whole-star rating chosen in openRatingDialog, where 0
     * means no rating yet.
     */
    private int range = 1, rateValue;
    /**
     * Shared by several map-loaded callbacks, which read it only when they fire. The last value
     * assigned before the map finishes loading is therefore the one animated to.
     */
    CameraUpdate cu;
    /**
     * One-shot flag: the menu action sets it, and the location callback draws and centres only the
     * first fix after that, then clears it. Later updates still arrive but are ignored until the
     * action is chosen again.
     */
    // Search variables
    boolean isLocationShow = false, isSearchEnabled = false;
    // Time formatted variables
    private String sDate = "", sTime = "";
    // Time related variables
    private TextView startDateTV, startTimeTV;
    /**
     * Seed the date and time pickers. Each listener replaces its calendar with the chosen value,
     * so the next picker opens at the last choice.
     */
    private Calendar fromDateCal, fromTimeCal;
    /**
     * The app's default preferences, which hold the map type, traffic, refresh, idling, zoom, auto
     * focus and workshop settings. The customer flag, user id and the geofence and POI toggles are
     * read from the separate login file instead.
     */
    private SharedPreferences sharedPref;
    /**
     * Each dialog is created once and reused. showLoadingDialog only shows loadingDialog when it
     * is not already showing, and showErrorDialog skips show() while errorDialog is visible.
     */
    private SweetAlertDialog loadingDialog, errorDialog;

    //Google map related stuff
    private LatLngBounds.Builder builder;
    /**
     * Raw positions from the last refresh, parsed by ParseJsonVehicleLocation and handed to
     * LiveMapAsyncTask.
     */
    private ArrayList<VehicleLocationDataModel> vdList = new ArrayList<>();
    /**
     * Latest positions reported by processFinish. Once a refresh has arrived, vehicleSearch
     * matches against this list instead of the global tracking list.
     */
    private ArrayList<VehicleLocationDataModel> latestList = new ArrayList<>();
    /**
     * Reused buffer for processFinish. It is cleared before each fill, so only the current
     * refresh's matches are drawn.
     */
    private ArrayList<VehicleLocationDataModel> findTruckResults = new ArrayList<>();
    /**
     * Workshop and ranger entries from loadWorkShop. A type containing WS marks a workshop, and
     * any other type is drawn as a ranger. onMarkerClick finds an entry through the marker's tag.
     */
    public ArrayList<VehicleLocationDataModel> workShop = new ArrayList<>();
    /**
     * Device ids ticked in the vehicle search dialog. While isSearchEnabled is true, showVehicle
     * draws only the vehicles whose id matches one of these.
     */
    private ArrayList<String> checkedItemList = new ArrayList<>();
    private List<Marker> markers = new ArrayList<>();
    /**
     * Geofences from the last successful load. gfPolygonList and gfMarkerList hold what was drawn
     * from it, so removeGeoFence can undo it without map.clear().
     */
    private ArrayList<GeofenceDataModel> gfList = new ArrayList<>();
    /**
     * POIs from the last successful load. They are also used for sharing, search, live-update
     * links, the usage report and the POI name shown in the detail panel.
     */
    private ArrayList<POIDataModel> poiList = new ArrayList<>();
    /**
     * Workshop and ranger markers currently drawn, each tagged with its workShop entry.
     * showWorkShop and onCameraMoveStarted change their visibility by zoom.
     */
    private ArrayList<Marker> wsMarkerList = new ArrayList<>();
    /**
     * POI markers currently drawn, each tagged with its POIDataModel so a tap can be traced back
     * to the POI.
     */
    private ArrayList<Marker> poiMarkerList = new ArrayList<>();
    /**
     * Geofence name labels, one per drawn polygon. The camera move listener set in addGeoFence
     * hides or shows them by zoom.
     */
    private ArrayList<Marker> gfMarkerList = new ArrayList<>();
    /**
     * Geofence polygons currently drawn, kept so removeGeoFence can remove just this layer.
     */
    private ArrayList<Polygon> gfPolygonList = new ArrayList<>();
    private ArrayList<Marker> markerList = new ArrayList<>();
    /**
     * Start, end and address markers of the tap-to-route feature. The route's distance label is
     * tracked separately in routeMarker.
     */
    private ArrayList<Marker> routeMarkerList = new ArrayList<>();
    /**
     * Up to two tapped points: index 0 is the route start and index 1 the end. A third tap clears
     * the list before adding, so it never holds more than two points.
     */
    private ArrayList<LatLng> markerTapPoints = new ArrayList<>();
    /**
     * Route polylines drawn so far. They are removed together on the tap that starts a new route.
     */
    private ArrayList<Polyline> rPoly = new ArrayList<>();
    private Polyline rPolyline;
    private Polygon polygon;
    private final float anchorU = 0.6f;
    private final float anchorV = 0.6f;
    /**
     * strokeColor and fillColor are parallel arrays, and index i of one pairs with index i of the
     * other. Each fill uses the same RGB as its stroke with alpha 0x80, which is 128/255 or about
     * 50% opacity.
     *
     * Indexed 0-2 by geofence mode, so both arrays need at least three entries. Entries must be
     * colour strings that Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB". Any other
     * value throws IllegalArgumentException.
     */
    private final String strokeColor[] = {"#2a4a96", "#ff5a1e", "#168418"};
    private final String fillColor[] = {"#802A4A96", "#80FF5A1E", "#80168418"};

    public VehicleListDetailActivity() {
    }

    /**
     * Intent data and views must be ready before the toolbar title is set from plateNo. The map is
     * requested asynchronously, and onMapReady starts all fetching, drawing and the refresh loop.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_list_detail);
        GlobalVariable.initializePath();
        // getIntentData also computes encodedEmail, which every later position, geofence and POI
        // request appends to its URL.
        getIntentData();
        initializeView();

        // The default title is hidden because toolBarTitle shows the plate number instead.
        // onOptionsItemSelected handles the home arrow.
        setSupportActionBar(mToolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowHomeEnabled(true);
        }
        toolBarTitle.setText(plateNo);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.detailsMap);
        // Everything that draws or fetches waits for onMapReady, which is called later with the
        // map.
        mapFragment.getMapAsync(this);

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
    }

    /**
     * Only calls super. The refresh loop and any location updates keep running while paused, until
     * onBackPressed or onDestroy stops them.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Removing the pending mRunnable stops the refresh loop. Otherwise the runnable would keep
     * reposting itself through handler and keep the activity referenced after it is gone. Location
     * updates are stopped for the same reason.
     */
    @Override
    protected void onDestroy() {
        if (locationCallback != null)
            fusedLocationClient.removeLocationUpdates(locationCallback);
        if (handler != null)
            handler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    /**
     * Binds the views, loads the animations and creates the reusable dialogs and calendars. It
     * runs before onMapReady, which relies on sharedPref being set here.
     */
    private void initializeView() {
        View mToolbarView = findViewById(R.id.vMapToolBar);
        mToolbar = mToolbarView.findViewById(R.id.toolbar);
        toolBarTitle = mToolbarView.findViewById(R.id.toolbar_title);
        mPlate = findViewById(R.id.plateNoTV);
        mGroup = findViewById(R.id.fleetGroupTV);
        mDriver = findViewById(R.id.driverNameTV);
        mDriverContact = findViewById(R.id.driverHPTV);
        mFirstDrive = findViewById(R.id.firstDriveTV);
        mDateTime = findViewById(R.id.dateTimeTV);
        mSpeed = findViewById(R.id.speedTV);
        mMileage = findViewById(R.id.mileageTV);
        mFuel = findViewById(R.id.fuelTV);
        mLocation = findViewById(R.id.locationTV);
        arrowBtn = findViewById(R.id.arrow);
        detailsRL = findViewById(R.id.relativeLayout2);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab1 = (FloatingActionButton) findViewById(R.id.fab1);
        fab2 = (FloatingActionButton) findViewById(R.id.fab2);
        fab3 = (FloatingActionButton) findViewById(R.id.fab3);
        fab4 = (FloatingActionButton) findViewById(R.id.fab4);
        fab5 = (FloatingActionButton) findViewById(R.id.fab5);
        fab1LL = findViewById(R.id.fab1_layout);
        fab2LL = findViewById(R.id.fab2_layout);
        fab3LL = findViewById(R.id.fab3_layout);
        fab4LL = findViewById(R.id.fab4_layout);
        fab5LL = findViewById(R.id.fab5_layout);
        fab1CallTV = (TextView) findViewById(R.id.fab1_call_TV);
        fab2LocationTV = (TextView) findViewById(R.id.fab2_location_TV);
        fab3LiveTV = (TextView) findViewById(R.id.fab3_live_TV);
        fab4NavTV = (TextView) findViewById(R.id.fab4_navigation_TV);
        fab5DriverTV = (TextView) findViewById(R.id.fab5_driver_TV);
        // The four animations are loaded once, and openFAB reuses them for every toggle.
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_clock = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_rotate_clock);
        fab_anti_clock = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_rotate_anticlock);

        loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        fromDateCal = Calendar.getInstance();
        fromTimeCal = Calendar.getInstance();
        // The field holds the default preferences. The local sharedPref declared below shadows it
        // and reads the login file only for the customer flag.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences sharedPref = this.getSharedPreferences("login", Context.MODE_PRIVATE);
        boolean checkCustomer = sharedPref.getBoolean("customer", false);
        // Customer logins get no action button, and onCreateOptionsMenu hides the matching menu
        // items for them too.
        if (checkCustomer) {
            fab.hide();
        }

        View v = findViewById(R.id.iconArrow);
        // setTranslationZ exists from API 21, so older devices skip the elevation change on the
        // arrow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            v.setTranslationZ(6.0f);
            v.invalidate();
        }
    }

    /**
     * Copies each expected extra only when it is present, so a missing key leaves its field null,
     * or empty for type. Every extra is read as a String, including lat, log and speed.
     */
    private void getIntentData() {
        SharedPreferences sharedPref = this.getSharedPreferences("login", Context.MODE_PRIVATE);
        final String userName = sharedPref.getString("username", "");
        try {
            // URLEncoder replaces characters that are unsafe in a URL with escapes, for example a
            // space with a plus sign, so the name can be appended to request URLs. UTF-8 is always
            // supported, so the catch is not expected to run.
            encodedEmail = URLEncoder.encode(userName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // getExtras() returns null when the intent has no extras, which leaves every field at its
        // default.
        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            if (bd.containsKey("device_id")) {
                this.deviceID = bd.getString("device_id");
            }
            if (bd.containsKey("vehicle_id")) {
                this.vehicleID = bd.getString("vehicle_id");
            }
            if (bd.containsKey("plate_no")) {
                this.plateNo = bd.getString("plate_no");
            }
            if (bd.containsKey("driver_name")) {
                this.driverName = bd.getString("driver_name");
            }
            if (bd.containsKey("first_drive")) {
                this.firstDrive = bd.getString("first_drive");
            }
            if (bd.containsKey("date_time")) {
                this.dateTime = bd.getString("date_time");
            }
            if (bd.containsKey("speed")) {
                this.speed = bd.getString("speed");
            }
            if (bd.containsKey("mile")) {
                this.mile = bd.getString("mile");
            }
            if (bd.containsKey("total_mile")) {
                this.totalMile = bd.getString("total_mile");
            }
            if (bd.containsKey("fuel")) {
                this.fuel = bd.getString("fuel");
            }
            if (bd.containsKey("fuelPercent")) {
                this.fuelPercent = bd.getString("fuelPercent");
            }
            if (bd.containsKey("address")) {
                this.location = bd.getString("address");
            }
            if (bd.containsKey("lat")) {
                this.lat = bd.getString("lat");
            }
            if (bd.containsKey("log")) {
                this.log = bd.getString("log");
            }
            if (bd.containsKey("geofenceName")) {
                this.geofenceName = bd.getString("geofenceName");
            }
            if (bd.containsKey("type")) {
                this.type = bd.getString("type");
            }
        }
    }

    /**
     * A layout onClick handler, so it must stay public with a single View parameter. It toggles
     * the five action rows. Clickability is set by hand because view animations only move the
     * drawing, and closed rows would otherwise still take taps at their layout position.
     */
    public void openFAB(View v) {
        if (isFabOpen) {
            fab1LL.startAnimation(fab_close);
            fab2LL.startAnimation(fab_close);
            fab3LL.startAnimation(fab_close);
            fab4LL.startAnimation(fab_close);
            fab5LL.startAnimation(fab_close);
            // When closing, the main button rotates back with the anticlockwise animation; when
            // opening, it rotates forward with the clockwise one.
            fab.startAnimation(fab_anti_clock);
            fab1.setClickable(false);
            fab2.setClickable(false);
            fab3.setClickable(false);
            fab4.setClickable(false);
            fab5.setClickable(false);
            fab1CallTV.setClickable(false);
            fab2LocationTV.setClickable(false);
            fab3LiveTV.setClickable(false);
            fab4NavTV.setClickable(false);
            fab5DriverTV.setClickable(false);
            isFabOpen = false;
        } else {
            fab1LL.startAnimation(fab_open);
            fab2LL.startAnimation(fab_open);
            fab3LL.startAnimation(fab_open);
            fab4LL.startAnimation(fab_open);
            fab5LL.startAnimation(fab_open);
            fab.startAnimation(fab_clock);
            fab1.setClickable(true);
            fab2.setClickable(true);
            fab3.setClickable(true);
            fab4.setClickable(true);
            fab5.setClickable(true);
            fab1CallTV.setClickable(true);
            fab2LocationTV.setClickable(true);
            fab3LiveTV.setClickable(true);
            fab4NavTV.setClickable(true);
            fab5DriverTV.setClickable(true);
            isFabOpen = true;
        }
    }

    /**
     * Layout onClick handler. hp comes from the fleet list lookup in displayFirstData, so before
     * the first run it is null and a toast reports that there is no contact. ACTION_DIAL opens the
     * dialer with the number filled in but does not place the call, so no call permission is
     * needed.
     */
    public void openContact(View v) {
        if (hp == null || hp.equals("")) {
            Toast.makeText(this, getResources().getString(R.string.fab_contact_message), Toast.LENGTH_LONG).show();
        } else {
            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            dialIntent.setData(Uri.parse("tel:" + hp));
            startActivity(dialIntent);
        }
    }

    /**
     * Layout onClick handler. Item 0 shares through WhatsApp and item 1 through WhatsApp Business,
     * passed on as the codes w and wb.
     */
    public void openDriverInfo(View v) {
        final CharSequence[] items = {getResources().getString(R.string.whatsApp_option),
                getResources().getString(R.string.whatsApp_business_option)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.whatsApp_menu_share_driver_info));
        builder.setItems(items, (dialog, item) -> {
            if (item == 0) {
                shareDriverInfo("w");
            } else if (item == 1) {
                shareDriverInfo("wb");
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Layout onClick handler that sends the vehicle's stored coordinates. The app is chosen the
     * same way as in openDriverInfo.
     */
    public void openWhatsApp(View v) {
        final CharSequence[] items = {getResources().getString(R.string.whatsApp_option),
                getResources().getString(R.string.whatsApp_business_option)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.whatsApp_menu_send_current_location));
        builder.setItems(items, (dialog, item) -> {
            if (item == 0) {
                sendLocation("w");
            } else if (item == 1) {
                sendLocation("wb");
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Layout onClick handler. The options menu's live update item opens the same sheet.
     */
    public void openLiveUpdate(View v) {
        showLiveUpdateBottomSheet();
    }

    /**
     * Bottom sheet with two rows. Share opens the WhatsApp or WhatsApp Business choice that leads
     * to shareLocation, and manage opens LiveUpdateActivity. Both rows close the sheet after
     * acting.
     */
    private void showLiveUpdateBottomSheet() {

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(R.layout.live_update_bottom_sheet);

        // findViewById on the dialog works here because setContentView has already inflated the
        // layout into it.
        LinearLayout shareLiveUpdate = bottomSheetDialog.findViewById(R.id.shareLiveUpdate);
        LinearLayout manageLiveUpdate = bottomSheetDialog.findViewById(R.id.manageLiveUpdate);

        shareLiveUpdate.setOnClickListener(view -> {
            final CharSequence[] items = {getResources().getString(R.string.whatsApp_option),
                    getResources().getString(R.string.whatsApp_business_option)};

            AlertDialog.Builder builder = new AlertDialog.Builder(VehicleListDetailActivity.this);
            builder.setTitle(getResources().getString(R.string.whatsApp_menu_share_live_update));
            builder.setItems(items, (dialog, item) -> {
                if (item == 0) {
                    shareLocation("w");
                } else if (item == 1) {
                    shareLocation("wb");
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            bottomSheetDialog.dismiss();
        });

        manageLiveUpdate.setOnClickListener(view -> {
            Intent intent = new Intent(VehicleListDetailActivity.this, LiveUpdateActivity.class);
            startActivity(intent);
            bottomSheetDialog.dismiss();
        });

        bottomSheetDialog.show();
    }

    /**
     * Layout onClick handler that opens the Google Maps app at latitude and longitude, which are
     * stored whenever showInMap or showVehicle draws this vehicle. setPackage limits the intent to
     * that one app, so startActivity throws ActivityNotFoundException when it is not installed.
     */
    public void openGoogleMap(View v) {
        String loc = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(loc));
        intent.setPackage("com.google.android.apps.maps");
        startActivity(intent);
    }

    /**
     * Layout onClick handler that collapses or expands the detail panel. The arrow points up while
     * the panel is collapsed and down while it is open.
     */
    public void changeArrow(View v) {

        if (detailsRL.getVisibility() == View.VISIBLE) {
            detailsRL.setVisibility(View.GONE);
            arrowBtn.setImageResource(R.drawable.ic_arrow_up);
        } else {
            detailsRL.setVisibility(View.VISIBLE);
            arrowBtn.setImageResource(R.drawable.ic_arrow_down);
        }
    }

    // First run shows the initial data, later runs refresh the vehicle details
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            // isRunning is false only on the first run and after onBackPressed. The lists already
            // held in memory are therefore drawn once before live fetches begin.
            if (!isRunning) {
                displayFirstData();
                isRunning = true;
            } else {
                getJsonVehDetail();
            }

            // The runnable reschedules itself, so one pending run is the normal state. The delay
            // is read from preferences each time, so a changed setting takes effect from the next
            // run. showErrorDialog and onBackPressed break the chain by removing the pending run.
            handler.postDelayed(this, refreshSpeed());
        }
    };

    /**
     * Date listener for the custom start picker. monthOfYear is zero-based like Calendar's months,
     * so it is passed to set() unchanged.
     */
    private DatePickerDialog.OnDateSetListener myFromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
            // The isVisible() test ignores a callback from a picker that is no longer on screen.
            if (dialog.isVisible()) {
                fromDateCal.set(year, monthOfYear, dayOfMonth);
                // An English locale keeps the digits and separators of the yyyy-MM-dd text the
                // same whatever the device language, because the text is later placed into a
                // request URL.
                sDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(fromDateCal.getTime());
                startDateTV.setText(sDate);
                // A fresh Calendar set to the chosen date becomes the seed for the next date
                // picker.
                fromDateCal = Calendar.getInstance();
                fromDateCal.set(year, monthOfYear, dayOfMonth);
            }
        }
    };

    /**
     * Time listener for the custom start picker. Only the time fields matter: the h:mm a pattern
     * ignores the 0,0,0 date, and it turns 14:05 into 2:05 PM.
     */
    private TimePickerDialog.OnTimeSetListener myFromTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePickerDialog dialog, int hourOfDay, int minute, int second) {
            if (dialog.isVisible()) {
                fromTimeCal.set(0, 0, 0, hourOfDay, minute, second);
                sTime = new SimpleDateFormat("h:mm a", Locale.ENGLISH).format(fromTimeCal.getTime());
                startTimeTV.setText(sTime);
                fromTimeCal = Calendar.getInstance();
                fromTimeCal.set(0, 0, 0, hourOfDay, minute, second);
            }
        }
    };

    /**
     * Runs when the map is ready and starts everything that draws on it: map settings from
     * preferences, the layer loads for non-customers, the refresh loop and the tap-to-route
     * handler.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;

        //Set Map Type
        String mapType = sharedPref.getString("map_type_preference","");
        // An empty or unknown preference matches none of the four names and leaves the map at its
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
            // Traffic is on unless the preference was saved as false, because a missing value
            // counts as on.
            map.setTrafficEnabled(true);
        }

        //Disable Zoom Control
        map.getUiSettings().setZoomControlsEnabled(false);
        //Disable Rotate Gestures
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setScrollGesturesEnabled(true);
        map.getUiSettings().setTiltGesturesEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(false);

        // The activity handles all four camera events itself. addGeoFence later replaces the
        // camera move listener with its own for the geofence labels.
        map.setOnCameraIdleListener(this);
        map.setOnCameraMoveStartedListener(this);
        map.setOnCameraMoveListener(this);
        map.setOnCameraMoveCanceledListener(this);
        // Marker taps go to onMarkerClick, which handles POI, geofence and workshop markers and
        // leaves vehicle markers to the default info window behaviour.
        map.setOnMarkerClickListener(this);
        map.setOnInfoWindowClickListener(this);

        SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        boolean customer = sharedPreferences.getBoolean("customer", false);

        // Customer logins skip the workshop, geofence and POI layers, and showVehicle applies the
        // same rule when it redraws.
        if (!customer){
            loadWorkShop();
            loadGeoFence();
            loadPOI();
        }



        // Started after the layer requests are queued. The first run draws from the lists already
        // in memory, and later runs fetch new positions.
        runJsonDetails();

        // Two taps define a route. Traced over three taps: tap 1 leaves one point and adds the
        // start marker, tap 2 adds the end marker and requests directions, and tap 3 finds two
        // points, clears the old route and its markers, then becomes the new start.
        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

                // Only a third tap gets here, because the list never holds more than two points.
                if (markerTapPoints.size() > 1) {
                    markerTapPoints.clear();
                    if (routeMarker != null) {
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

                // Reached only when the second point was just added, since a third tap has already
                // reset the list to one point.
                if (markerTapPoints.size() >= 2) {
                    LatLng startPoint = markerTapPoints.get(0);
                    LatLng endPoint = markerTapPoints.get(1);

                    String sp = startPoint.latitude + "," + startPoint.longitude;
                    String ep = endPoint.latitude + "," + endPoint.longitude;


                    // The directions request takes the two points as latitude,longitude text and
                    // the key from GlobalVariable. showRoute draws the reply.
                    String tempUrl = "https://maps.googleapis.com/maps/api/directions/json?origin=" + sp + "&destination=" + ep + "&key=" + GlobalVariable.google_direction_api_key;

                    getFullRoute(tempUrl);
                }
            }
        });

    }



    /**
     * Queues the directions request on the shared Volley queue. The values are overwritten on each
     * route and leg, so with several routes or legs showRoute gets the last one's values. An empty
     * routes array leaves polyline empty, and showRoute reports that with a toast.
     */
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
                    // A malformed reply is only logged, and nothing is drawn.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A failed request draws nothing, and the tapped start and end markers stay on the
            // map.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        GlobalVariable.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Draws the decoded route line, a label with distance and duration at the route's bounding-box
     * centre, and address labels at the tapped points. Every object it adds is recorded in rPoly,
     * routeMarker or routeMarkerList, so the next route can remove it.
     */
    private void showRoute(String points, String distance, String duration, String startAddress, String endAddress) {

        ArrayList<LatLng> latLngArrayList = new ArrayList<>();
        PolylineOptions polygonOptions = new PolylineOptions();

        // An empty polyline means no route came back in the reply, so only a toast is shown.
        if (points == null || points.equals("")){
            Toast.makeText(this, getResources().getString(R.string.no_route_message), Toast.LENGTH_LONG).show();
        } else {

            // PolyUtil.decode expands the encoded polyline string from the directions reply into
            // its list of points.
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

            // The label sits at the centre of the route's bounding box, which need not lie on the
            // line itself: points (0,0) and (2,4) give (1,2).
            LatLng midRoute = getPolygonCenterPoint(latLngArrayList);
            IconGenerator routeGen = new IconGenerator(getApplicationContext());
            routeGen.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.custom_map_icon_bg));

            // The inflated view becomes the IconGenerator content, so makeIcon renders it into the
            // bitmap used as the marker icon.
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

            // Index 0 is the start tap and gets the start address, and each later index gets the
            // end address.
            if (markerTapPoints != null && markerTapPoints.size() > 0) {
                for (int i=0;i<markerTapPoints.size();i++){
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
                    // Recorded so the next third tap removes the address labels along with the
                    // start and end markers.
                    routeMarkerList.add(addressMarker);
                }
            }


        }
    }

    /**
     * Restores the tap-to-route drawing after map.clear() in showVehicle. It adds the start and
     * end markers again from markerTapPoints and, when both points are set, requests the route
     * again, so every refresh with two points sends a new directions request.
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


    /**
     * Creates the handler on the calling thread, which is the main thread when called from
     * onMapReady. The first run is posted with no delay, so it runs right after the current
     * callback returns.
     */
    private void runJsonDetails(){

        handler = new Handler();
        handler.postDelayed(mRunnable,0);
    }

    /**
     * Maps the refresh preference text to milliseconds: 15 secs gives 15000 and 1 minute gives
     * 60000. An empty or unrecognised value gives 30000.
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
     * Maps the idling preference to km/h. Values 0 to 4 are listed, and anything else, including 5
     * km/h or an empty value, gives 5. Speeds at or below the result count as not moving in
     * showInMap and showVehicle.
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
     * Maps the zoom preference to a Google Maps zoom level, where higher numbers are closer: Very
     * Near gives 21, Near 17, Middle 13 and Far 10. Anything else, including an empty value, gives
     * 17.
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

    /**
     * First run of the refresh loop. It fills the detail panel from the intent extras, adds the
     * group, phone and IC from the global fleet list, and draws the fleet from the lists already
     * in memory.
     */
    private void displayFirstData(){

        // Takes the first fleet entry whose deviceId equals deviceID. If none matches, group, hp
        // and ic stay null, and their views are hidden or fall back to N/A later.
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

        // The group row is hidden when the group is null, empty or the text N/A.
        if (group != null && !group.equals("") && !group.equals("N/A")){
            mGroup.setText(group);
        } else {
            mGroup.setVisibility(View.GONE);
        }

        // A dash is the placeholder for no driver, so the row is hidden for it as well as for
        // null.
        if (driverName != null && !driverName.equals("-")){
            mDriver.setText(driverName);
        } else {
            mDriver.setVisibility(View.GONE);
        }

        if (hp != null && !hp.equals("")){
            mDriverContact.setText(hp);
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
            // Any newline in the speed text is removed so the value fits on one line of the panel.
            mSpeed.setText(speed.replace("\n",""));
        } else {
            mSpeed.setText("-");
        }

        if (totalMile != null){
            mMileage.setText(totalMile);
        } else {
            mMileage.setText("-");
        }

        // Fuel needs both parts and shows the amount with the percent in brackets, for example 40L
        // (50%).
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

        // The find-truck list is drawn when it has entries; otherwise the full tracking list is
        // drawn.
        if (GlobalVariable.globalFindTruckList != null && GlobalVariable.globalFindTruckList.size() > 0) {
            showInMap(GlobalVariable.globalFindTruckList);
        } else {
            showInMap(GlobalVariable.globalTrackingList);
        }
    }

    /**
     * Draws the first-run markers from list-screen data: a plate label and a status icon for each
     * vehicle with a position, plus info window data keyed by both marker ids. It also centres the
     * camera on this screen's vehicle and stores its coordinates. Unlike showVehicle, it does not
     * clear the map first.
     */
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
            // A dash in lat or log marks a vehicle with no position, which gets no marker at all.
            if (!arrayList.get(i).lat.equals("-") && !arrayList.get(i).log.equals("-")) {

                // Only this screen's vehicle moves the camera and stores the coordinates, at the
                // zoom from mapZoom(). lat and log must be numbers here, or parseDouble throws.
                if (arrayList.get(i).deviceId.equals(deviceID)){
                    longitude = arrayList.get(i).log;
                    latitude = arrayList.get(i).lat;
                    cu = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(arrayList.get(i).lat), Double.parseDouble(arrayList.get(i).log)), mapZoom());
                    map.moveCamera(cu);
                }

                // An anchor v of -0.8 places the anchor point above the image's top edge, so the
                // plate label is drawn below the vehicle position.
                marker2 = map.addMarker(new MarkerOptions()
                        .position(new LatLng(Double.parseDouble(arrayList.get(i).lat), Double.parseDouble(arrayList.get(i).log)))
                        .icon(BitmapDescriptorFactory.fromBitmap(iconGen.makeIcon(arrayList.get(i).vNum)))
                        .anchor(0.5f, -0.8f)
                        .title(arrayList.get(i).vNum));

                // speed and time stay 0 when their text is a dash or empty, so missing data counts
                // as recent and stopped.
                int speed = 0;
                int time = 0;
                // Speed shown in the info window; reported as 0km/h when the data is stale
                String speedText = arrayList.get(i).currSpeed;

                // A dash date means no report at all. Such a vehicle takes the default icon in the
                // else branch below and keeps its raw speed text.
                if (!arrayList.get(i).dateTime.equals("-")) {

                    if (!arrayList.get(i).currSpeed.equals("-") && !arrayList.get(i).currSpeed.isEmpty()) {
                        // The speed must be digits directly followed by km/h. 45km/h gives 45, but
                        // 45 km/h leaves 45 and a space, and parseInt throws
                        // NumberFormatException.
                        speed = Integer.parseInt(arrayList.get(i).currSpeed.replace("km/h", ""));
                    }

                    if (!arrayList.get(i).diffMinutes.equals("-") && !arrayList.get(i).diffMinutes.isEmpty()) {
                        time = Integer.parseInt(arrayList.get(i).diffMinutes);
                    }

                    // With the default idling speed of 5 and a report under ten minutes old: 3km/h
                    // with ignition On gives o, with Off gives b, and with any other ignition text
                    // gives default, while 12km/h gives g. A report ten or more minutes old gives
                    // r whatever the speed. direction must be an integer string, or parseInt
                    // throws.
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
                            } else {
                                marker = map.addMarker(new MarkerOptions()
                                        .position(new LatLng(Double.parseDouble(arrayList.get(i).lat), Double.parseDouble(arrayList.get(i).log)))
                                        .icon(GetVehIcon(Integer.parseInt(arrayList.get(i).direction),"default"))
                                        .anchor(0.6f, 0.6f)
                                        .title(arrayList.get(i).vNum)
                                        .snippet(arrayList.get(i).currAddress)
                                        .zIndex(1.0f));
                            }
                        } else if (speed > 0) {
                            // idlingSpeed() is at least 0, so any speed above it is also above 0,
                            // and this branch is taken for every moving vehicle.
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
                    marker = map.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(arrayList.get(i).lat), Double.parseDouble(arrayList.get(i).log)))
                            .icon(GetVehIcon(Integer.parseInt(arrayList.get(i).direction),"default"))
                            .anchor(0.6f, 0.6f)
                            .title(arrayList.get(i).vNum)
                            .snippet(arrayList.get(i).currAddress)
                            .zIndex(1.0f));
                }

                // One holder serves both markers, so tapping the plate label or the status icon
                // shows the same info.
                InfoWindowHolder holder = new InfoWindowHolder(speedText, arrayList.get(i).currMile, arrayList.get(i).fuel, arrayList.get(i).fuelPercent, arrayList.get(i).ignition,
                        arrayList.get(i).currAddress,arrayList.get(i).temperature,arrayList.get(i).temperature2,arrayList.get(i).dateTime);
                // marker here is whichever status marker the branches above just assigned for this
                // vehicle.
                infoWindowMap.put(marker.getId(), holder);
                infoWindowMap.put(marker2.getId(), holder);


            }
        }

        // The adapter receives the holders keyed by marker id and replaces any adapter set by an
        // earlier draw.
        map.setInfoWindowAdapter(new LiveMapAdapter(getLayoutInflater(), infoWindowMap));
    }

    /**
     * Fetches current positions for every vehicle of the logged-in user. On success, any open
     * error dialog is closed and the reply is parsed. On failure, no-connection, timeout and
     * network errors stop the loop behind a retry dialog, while server, parse and other errors
     * retry quietly after one second.
     */
    private void getJsonVehDetail() {

        StringRequest stringRequest = new StringRequest(GlobalVariable.MAP_JSON_URL + encodedEmail,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        hideErrorDialog();
                        // The reply is wrapped in a JsonReader because
                        // ParseJsonVehicleLocation.getMapData reads from a reader, not a string.
                        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(response.getBytes());
                        JsonReader reader = new JsonReader(new InputStreamReader(byteArrayInputStream));
                        showData(reader);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any dialog still showing from an earlier failure is closed before the
                        // new error is handled, so at most one is on screen.
                        hideErrorDialog();

                        // The order of the tests matters. In Volley, NoConnectionError is a
                        // subclass of NetworkError, so it must be tested first to get its own
                        // message.
                        if ( error instanceof NoConnectionError){
                            showErrorDialog(getString(R.string.no_connection_title),getString(R.string.no_connection_message),"");

                        } else if (error instanceof TimeoutError) {
                            showErrorDialog(getString(R.string.time_out_title),getString(R.string.time_out_message),"");

                        } else if (error instanceof ServerError) {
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
        // vdList is replaced by each reply, and the async task receives this new list.
        vdList = new ParseJsonVehicleLocation().getMapData(reader);
        // An empty parse result starts no task, so the map keeps the markers from the last draw
        // until a non-empty reply arrives.
        if(vdList.size()!=0){
            /********** LiveMapAsyncTask ***************/
            //AsyncTask that works out the latest vehicle positions and reports them to processFinish
            LiveMapAsyncTask lTask = new LiveMapAsyncTask(this, vdList,this);
            lTask.execute();

        }
    }

    /**
     * Called back with the latest position of each vehicle. When a find-truck list exists, only
     * the vehicles in it are drawn. findTruckResults gets one entry per matching pair, so a device
     * id listed twice is added twice.
     */
    @Override
    public void processFinish(ArrayList<VehicleLocationDataModel> latestList) {

        this.latestList = latestList;
        //show all latest marker at a time
        if((GlobalVariable.globalFindTruckList !=null) && (GlobalVariable.globalFindTruckList.size()>0)) {
            findTruckResults.clear();
            for (VehicleLocationDataModel m : this.latestList) {
                // matches treats m.deviceID as a regular expression. For ids made of plain letters
                // and digits, it gives the same answer as equals.
                for (VehicleListDataModel mq : GlobalVariable.globalFindTruckList) {
                    //check the deviceId in all deviceId received from server
                    if(mq.deviceId.equals(m.deviceID) || (mq.deviceId.matches(m.deviceID))){
                        findTruckResults.add(m);
                    }
                }
            }
            showVehicle(findTruckResults);
        } else {
            showVehicle(this.latestList);
        }
    }
                //Method to get the particular vehicle icon for its direction and colour code
    private BitmapDescriptor GetVehIcon(int angle, String colorCode){
        // Each colour code has 16 heading sectors. Indices 0 to 14 run clockwise from the 10 to 35
        // degree sector, and index 15 covers everything else: below 10, above 350, or outside 0 to
        // 359. The codes o, b, g and r add 0, 16, 32 and 48 in resizedImageNew, and any other code
        // uses resizedImage 0 to 15. For example, 90 degrees falls in the 80 to 100 sector, index
        // 3, so g gives 35, and 355 with r gives 63.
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
            // After the three resize calls rebuild the bitmap lists, the method calls itself again
            // with the same angle and code.
            return GetVehIcon(angle,colorCode);
        }
    }

    /**
     * Fetches the user's geofences and draws them through showGeoFencePolyGon. A failed request is
     * ignored, so gfList keeps its earlier contents, which are empty if nothing has loaded yet.
     */
    private void loadGeoFence(){

        StringRequest strRequest =
                new StringRequest(GlobalVariable.GEOFENCE_JSON_URL + encodedEmail,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(response.getBytes());
                                JsonReader reader = new JsonReader(new InputStreamReader(byteArrayInputStream));
                                ParseGeofence geofence = new ParseGeofence();
                                // gfList is replaced, not merged, so later redraws and searches
                                // use only the latest reply.
                                gfList = geofence.getGeofence(reader);
                                showGeoFencePolyGon();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }

                });
        GlobalVariable.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Removes the drawn geofences first, so calling it again never doubles them. It then draws
     * again only while the login file's load_geofence flag, on by default, is set.
     */
    private void showGeoFencePolyGon() {

        //clear all the previous polygon and marker
        removeGeoFence();
        //check the load geofence setting
        SharedPreferences sharedPreferences = getSharedPreferences("login",MODE_PRIVATE);
        boolean loadGf = sharedPreferences.getBoolean("load_geofence",true);
        if(loadGf){
            addGeoFence();
        }
    }

    /**
     * Draws each geofence as a clickable polygon, coloured by its mode, with a name label at its
     * bounding-box centre. It does not remove earlier drawings: showGeoFencePolyGon removes them
     * first, and the menu toggle only calls it after the layer was turned off.
     */
    private void addGeoFence() {
        if((gfList !=null) && (gfList.size()!=0)){
            for(int i=0;i<gfList.size();i++){
                String strokeColorWrt = "";
                String fillColorWrt = "";
                // Modes 80, 81 and 82 pick colour pairs 0, 1 and 2, and any other mode uses pair
                // 0.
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

                if(geofenceCord!=null){
                    // coordinates hold lat,lng pairs separated by a space, a bar and a space, so
                    // 3.1,101.6 | 3.2,101.7 gives two points. The bar is escaped because split
                    // takes a regular expression.
                    String[] lat = geofenceCord.split(" \\| ");
                    String[] latlng;

                    for (int j = 0; j<lat.length;j++) {
                        latlng = lat[j].split(",");
                        gfCordList.add(new LatLng(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1])));
                    }

                    // zIndex -1 keeps the fill under shapes drawn at the default 0, and clickable
                    // lets the map report taps on the polygon.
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
                    // The label carries its geofence as the tag. onMarkerClick compares tags by
                    // reference to show the name.
                    polyMarker.setTag(gfList.get(i));
                    gfPolygonList.add(polygon);
                    gfMarkerList.add(polyMarker);

                }
            }
            // Replaces the camera move listener set in onMapReady, so from here on the activity's
            // own onCameraMove is no longer called. The labels start visible, and the zoom rule
            // applies from the first camera move.
            map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                @Override
                public void onCameraMove() {
                    // hide the geofence labels below zoom level 12
                    for (Marker label : gfMarkerList) {
                        // Below zoom 12 the labels are hidden, so at zoom 10 they disappear and at
                        // 12 they show again.
                        label.setVisible(map.getCameraPosition().zoom >= 12);
                    }
                }
            });
        }

    }

    /**
     * Removes every drawn polygon and label and empties both lists, so the next add starts from
     * nothing. Tags are cleared so the removed markers no longer point at geofence data.
     */
    private void removeGeoFence() {

        if((gfPolygonList!=null) && (gfPolygonList.size()!=0)){
            //loop through the list and remove polygon
            for(Polygon polygon: gfPolygonList){
                polygon.remove();
            }
            gfPolygonList.clear();
        }

        if((gfMarkerList!=null) && (gfMarkerList.size()!=0)){
            //loop through the list and remove marker
            for(Marker marker: gfMarkerList){
                marker.setTag(null);
                marker.remove();
            }
            gfMarkerList.clear();
        }
    }

    /**
     * Returns the centre of the points' bounding box, not their average: (0,0), (0,2) and (4,0)
     * give (2,1). LatLngBounds.Builder.build throws IllegalStateException when no point was
     * included, so the list must not be empty.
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
     * Fetches the user's POIs, replaces poiList and redraws them through showPOIMarker. A failed
     * request is ignored.
     */
    private void loadPOI(){
        StringRequest getServerVer = new StringRequest(GlobalVariable.POI_JSON_URL + encodedEmail, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                InputStream response_json = new ByteArrayInputStream(response.getBytes());
                JsonReader response_reader = new JsonReader(new InputStreamReader(response_json));
                ParsePOI parse_json = new ParsePOI();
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
     * Uses the same remove-then-add pattern as showGeoFencePolyGon, gated by load_poi in the login
     * file, which is on by default.
     */
    private void showPOIMarker(){
        removePOIMarker();
        SharedPreferences prefs;
        prefs = getSharedPreferences("login", Context.MODE_PRIVATE);
        boolean load_poi = prefs.getBoolean("load_poi", true);
        if(load_poi){
            addPOIMarker();
        }
    }

    /**
     * Adds one marker per POI, with the icon named by the POI and the POI itself as the tag. lat
     * and lng must parse as doubles.
     */
    private void addPOIMarker(){
        if(poiList != null && poiList.size() != 0) {
            for (int i= 0; i<poiList.size(); i++){
                poiMarker = map.addMarker(new MarkerOptions()
                        .icon(GetIcon(poiList.get(i).icon))
                        .position(new LatLng(Double.parseDouble(poiList.get(i).lat), Double.parseDouble(poiList.get(i).lng))));
                poiMarker.setTag(poiList.get(i));
                poiMarkerList.add(poiMarker);
            }
        }
    }

    /**
     * Clears the tags and removes every POI marker, then empties the list so addPOIMarker can
     * start over.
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
     * Maps a POI icon file name to a fixed slot in GlobalVariable.resizedImage, for example
     * bank.png to 34 and workshop.png to 46. Matching is exact and case-sensitive, and any name
     * not listed gets slot 45.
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
            // After the resize calls rebuild the bitmap lists, the method looks up the same name
            // again.
            return GetIcon(iconName);
        }
    }

    /**
     * Handles a failed refresh. With cancel set to auto, it retries quietly in one second.
     * Otherwise it stops the loop and shows the retry dialog: Retry restarts the loop after one
     * second, and Cancel leaves refreshes stopped.
     */
    private void showErrorDialog(String title, String text, String cancel) {
        if(cancel.equals("auto")) {
            try {
                // Removing first keeps a single pending run, so the one-second retry replaces the
                // normal delay instead of starting a second loop.
                handler.removeCallbacks(mRunnable);
                handler.postDelayed(mRunnable, 1000);
                // Setting isRunning to true makes the retried run fetch positions again instead of
                // drawing the first data again.
                isRunning = true;
            } catch (Exception e) {
                // If the handler is missing, the call above throws, and the error falls back to
                // the dialog path.
                if (handler != null) {
                    handler.removeCallbacks(mRunnable);
                }
                showErrorDialog(title, text, "");
            }
        } else {
            if (handler != null){
                handler.removeCallbacks(mRunnable);
            }
            errorDialog.setTitleText(title);
            errorDialog.setContentText(text);
            errorDialog.setConfirmText(getResources().getString(R.string.pb_retry_text));
            // The dialog cannot be cancelled, so the user must choose Retry or Cancel.
            errorDialog.setCancelable(false);
            errorDialog.setCanceledOnTouchOutside(false);
            errorDialog.setCancelText(getResources().getString(R.string.sa_dialog_cancel_msg));

            errorDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    // Retry restarts the loop one second later. The handler exists by now, because
                    // this dialog only opens after a refresh request, and the loop creates the
                    // handler before the first request.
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
            // The dialog is not shown again while it is already showing, nor while the activity is
            // finishing.
            if (errorDialog.isShowing() || isFinishing()){

            }else {
                errorDialog.show();
            }
        }
    }

    /**
     * Closes the error dialog only when it is showing. It runs on every refresh reply, so a
     * recovered connection clears the message.
     */
    private void hideErrorDialog() {
        if(errorDialog != null) {
            if(errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
        }
    }

    /**
     * Called each time before the menu is shown, so the two check marks follow the stored
     * load_geofence and load_poi flags, both on by default.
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
     * Customer logins see a reduced menu. The items are hidden, not removed, so
     * onPrepareOptionsMenu can still find the geofence and POI items.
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

    /**
     * Dispatches every menu item. Each handled case returns true to mark the event consumed, and
     * unknown ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: //上一頁
                // The toolbar's up arrow takes the same path as the back key, so cleanup and the
                // return target stay in one place.
                onBackPressed();
                return true;

            case R.id.action_alarm_info:
                // alarmId is only set after this screen sends an engine command that succeeds, so
                // until then a dialog explains there is nothing to show.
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
                                    // Search only opens when the chosen layer has entries. gfList
                                    // and poiList stay empty until their loads succeed, and never
                                    // load for customers.
                                    if (gfList != null && gfList.size() > 0) {
                                        searchGeoFencePOI("gf");
                                    } else {
                                        Toast.makeText(this, getResources().getString(R.string.no_geofence_message), Toast.LENGTH_LONG).show();
                                    }

                                    break;

                                case 1:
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
                // Sharing needs at least one loaded POI to pick from.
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
                // The flag must be set before the request so the first fix received is drawn.
                isLocationShow = true;
                getDeviceLocation();
                return true;

            case R.id.action_street_view:
                openStreetView();
                return true;

            case R.id.action_driver_call:
                if (hp != null && !hp.equals("")) {
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                    dialIntent.setData(Uri.parse("tel:" + hp));
                    startActivity(dialIntent);
                } else {

                    Toast.makeText(this, getResources().getString(R.string.fab_contact_message), Toast.LENGTH_LONG).show();
                }

                return true;

            case R.id.action_google_map:
                String gMap = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude;
                Intent gIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(gMap));
                gIntent.setPackage("com.google.android.apps.maps");
                startActivity(gIntent);
                return true;

            case R.id.action_recover_shut_down:
                // Item 0 sends recover and item 1 sends stop. sendAlarm asks for the password
                // before any request is made.
                String[] sro = new String[]{
                        getResources().getString(R.string.recover_option),
                        getResources().getString(R.string.shut_down_option)
                };

                new AlertDialog.Builder(this)
                        .setItems(sro, (dialog, which) -> {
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
                // vehicleID and plateNo come from the intent extras, so a missing extra is passed
                // on as null.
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

                new AlertDialog.Builder(this)
                        .setItems(string, (dialog, which) -> {
                            // The report index follows the order of the string array. The fuel,
                            // refuel and temperature reports get vehicle_id, and the others get
                            // device_id. The usage report also gets the loaded POIs as a
                            // parcelable list.
                            switch (which) {
                                case 0:
                                    Intent iFuel = new Intent(VehicleListDetailActivity.this, FuelConsumptionReportActivity.class);
                                    Bundle bFuel = new Bundle();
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
                // Toggles the geofence layer and stores the choice in the login file. commit
                // writes synchronously, so the value is saved before this handler returns and the
                // next redraw in showVehicle follows it.
                SharedPreferences.Editor mGFEdit = getSharedPreferences("login", MODE_PRIVATE).edit();

                if (item.isChecked()) {
                    item.setChecked(false);
                    mGFEdit.putBoolean("load_geofence", false);
                    // Turning the layer off only removes the drawings. gfList is kept, so turning
                    // it on again draws without a new request.
                    removeGeoFence();
                } else {
                    item.setChecked(true);
                    mGFEdit.putBoolean("load_geofence", true);
                    addGeoFence();
                }
                mGFEdit.commit();

                return true;

            case R.id.action_show_poi:
                // Same pattern as the geofence toggle. poiList is kept while hidden, so search and
                // sharing still work.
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
                mPOIEdit.commit();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The choice applies to this map only and is not saved; onMapReady reads map_type_preference
     * again next time. Passing -1 opens the list with nothing selected.
     */
    private void changeMapLayers() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.map_layers_dialog_title));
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

            // Closes on the first choice, because a single-choice list does not close by itself.
            mapTypeDialog.dismiss();
        });

        mapTypeDialog = builder.create();
        mapTypeDialog.show();
    }

    /**
     * Requests the fine location permission when it is missing, and shows the rationale dialog
     * first when the system says one is due. With the permission already granted, it goes straight
     * to showLastLocation. The result of a request arrives in onRequestPermissionsResult.
     */
    private void getDeviceLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    showRationaleDialog(
                            getResources().getString(R.string.permission_dialog_title),
                            getResources().getString(R.string.permission_dialog_message_location));
                }

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                showLastLocation();
            }
        }
    }

    /**
     * Request code 1 is the location request, and a grant starts showLastLocation. After a denial
     * that still allows asking, the rationale dialog asks again. When
     * shouldShowRequestPermissionRationale returns false after a denial, the user chose not to be
     * asked again, so only the app settings page can grant it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: //Location permission
                // grantResults is empty when the request is interrupted, so the length is checked
                // before index 0 is read.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //Permission Granted
                    showLastLocation();
                } else { //Permission Denied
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

    /**
     * The dialog cannot be cancelled, and its only button asks for the permission again with the
     * same request code 1.
     */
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

    /**
     * Opens this app's page in system settings, the only place where a permission denied for good
     * can be turned back on.
     */
    private void showSettingDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.permission_dialog_title))
                .setMessage(getResources().getString(R.string.permission_dialog_open_setting_message))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.permission_dialog_open_setting_btn),
                        (dialog, which) -> {
                            dialog.dismiss();
                            // Uri.fromParts with the package scheme names this app, so settings
                            // opens its page directly.
                            Intent gson = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                            startActivity(gson);
                        }
                )
                .setNegativeButton(getResources().getString(R.string.permission_dialog_cancel_btn), (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    /**
     * Subscribes to ongoing location updates instead of reading a cached fix. The permission is
     * checked again because this method is also reached from the permission result.
     */
    private void showLastLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                // Only the GPS provider is tested. When it is off, a dialog offers the location
                // settings page and no request is made.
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
                    // Asks for an update every 10 seconds, or as often as every 3 seconds when
                    // other apps already receive updates, at balanced power accuracy.
                    locationRequest.setInterval(10000L);
                    locationRequest.setFastestInterval(3000L);
                    locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

                    // Removing the old callback first keeps one subscription even when the menu
                    // item is chosen repeatedly.
                    if (locationCallback != null)
                        fusedLocationClient.removeLocationUpdates(locationCallback);
                    locationCallback = new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult locationResult) {
                            if (locationResult.getLocations().size() > 0) {
                                if (isLocationShow) {
                                    // The batch is ordered from oldest to newest, so the last
                                    // entry is the most recent fix.
                                    int i = locationResult.getLocations().size() - 1;
                                    double latitude =  locationResult.getLocations().get(i).getLatitude();
                                    double longitude =  locationResult.getLocations().get(i).getLongitude();

                                    // Each use adds a new marker. Earlier location markers stay
                                    // until map.clear() in the next refresh.
                                    locationMarker = map.addMarker(new MarkerOptions()
                                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                                            .position(new LatLng(latitude, longitude))
                                            .anchor(0.5f, 0.5f));

                                    CameraPosition cameraPosition = new CameraPosition.Builder()
                                            .target(new LatLng(latitude, longitude))      //Center Camera
                                            .zoom(13)                   //Zoom
                                            .build();                   //Creates a CameraPosition from the builder

                                    map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                    isLocationShow = false;
                                }
                            } else {
                                // An empty batch shows the failure dialog on each such callback,
                                // whether or not the flag is set.
                                locationNotFound();
                            }
                        }
                    };

                    // Callbacks run on the main looper, so they can touch the map and the fields
                    // directly.
                    fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
                }
            }
        }
    }

    /**
     * The button colour is set after show() because AlertDialog creates its buttons only then, and
     * getButton returns null before that.
     */
    private void locationNotFound() {
        AlertDialog locationDialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.location_failed_title))
                .setMessage(getResources().getString(R.string.location_failed_msg))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.location_retry_text), (dialog, which) -> dialog.dismiss())
                .create();

        locationDialog.show();
        locationDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
    }

    /**
     * Does nothing until a draw has stored this vehicle's coordinates. The coordinates go out as
     * doubles under lat and log, together with the plate number.
     */
    private void openStreetView() {
        Intent iStreetView = new Intent(VehicleListDetailActivity.this, StreetViewActivity.class);
        Bundle bStreetView = new Bundle();
        if (latitude == null || longitude == null) {
            return;
        }
        bStreetView.putDouble("lat", Double.parseDouble(latitude));
        bStreetView.putDouble("log", Double.parseDouble(longitude));
        bStreetView.putString("plate_no", plateNo);

        iStreetView.putExtras(bStreetView);
        startActivity(iStreetView);
    }

    /**
     * Lets the user tick vehicles to show. Confirming sets isSearchEnabled, so this draw and every
     * later refresh show only the ticked vehicles until back is pressed, which clears the flag.
     */
    private void vehicleSearch(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view =getLayoutInflater().inflate(R.layout.custom_chekbox_vehicle_list,null);
        builder.setView(view);

        final EditText searchTruck = (EditText) view.findViewById(R.id.searchTruck);
        ListView listView = (ListView) view.findViewById(R.id.truck_list);
        final CheckBox selectAll = (CheckBox) view.findViewById(R.id.select_all);


        final ArrayList<VehicleListCustomDataModel> vehicleArray = new ArrayList<>();


        // Every vehicle in the global tracking list is offered, with no row ticked.
        if(GlobalVariable.globalTrackingList != null && GlobalVariable.globalTrackingList.size()>0){

            for(int z=0; z<GlobalVariable.globalTrackingList.size(); z++){
                vehicleArray.add(new VehicleListCustomDataModel(GlobalVariable.globalTrackingList.get(z).vNum,
                        GlobalVariable.globalTrackingList.get(z).deviceId,false));
            }

        }


        final VehicleListCustomAdapter adapter= new VehicleListCustomAdapter(this, vehicleArray);
        listView.setAdapter(adapter);



        builder.setTitle(getResources().getString(R.string.vehicle_search_menu_title));


        builder.setCancelable(false);
        // The positive button gets its listener after show(), so a click with nothing ticked can
        // show a toast and leave the dialog open. A listener given to the builder would close the
        // dialog first.
        builder.setPositiveButton(getString(R.string.whatsApp_dialog_access_period_pBtn), null);
        builder.setNegativeButton(getString(R.string.whatsApp_dialog_access_period_nBtn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.dismiss();


            }
        });


        final AlertDialog alert = builder.create();
        alert.show();


        final Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                checkedItemList = adapter.getCheckedItems();
                if(checkedItemList !=null && checkedItemList.size()> 0) {

                    isSearchEnabled = true;

                    alert.dismiss();

                    ArrayList<VehicleLocationDataModel> searchedTruckList = new ArrayList<>();
                    ArrayList<VehicleListDataModel> searchedCustomerTruckList = new ArrayList<>();

                    // After a refresh, matches come from latestList and are drawn again. Before
                    // any refresh only the global list exists, so the camera moves to those
                    // vehicles without redrawing them.
                    if(latestList != null && latestList.size() > 0) {

                        for (VehicleLocationDataModel queryList : latestList) {

                            for (String listChecked : checkedItemList) {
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
                    // On a screen 1080 pixels wide, the padding is 108 pixels on each edge.
                    int padding = (int) (screenWidth*0.10); // offset from edges of the map 10% of screen
                    VehicleListDetailActivity.this.builder = new LatLngBounds.Builder();
                    // hasPoint stays false when no ticked vehicle has a position. build() would
                    // then throw on empty bounds, so the method returns without moving the camera.
                    boolean hasPoint = false;


                    if(searchedTruckList.size()>0){


                        for (VehicleLocationDataModel s : searchedTruckList){
                            if (s.lat.equals("-") || s.log.equals("-")) {
                                continue;
                            }
                            VehicleListDetailActivity.this.builder.include(new LatLng(Double.parseDouble(s.lat), Double.parseDouble(s.log)));
                            hasPoint = true;


                        }

                        // showVehicle filters by checkedItemList again, which keeps the same
                        // vehicles, since searchedTruckList already matched that list.
                        showVehicle(searchedTruckList);

                    }else{

                        for (VehicleListDataModel s : searchedCustomerTruckList){
                            if (s.lat.equals("-") || s.log.equals("-")) {
                                continue;
                            }
                            VehicleListDetailActivity.this.builder.include(new LatLng(Double.parseDouble(s.lat), Double.parseDouble(s.log)));
                            hasPoint = true;


                        }

                    }

                    if (!hasPoint) {
                        return;
                    }
                    LatLngBounds bounds = VehicleListDetailActivity.this.builder.build();


                    cu = CameraUpdateFactory.newLatLngBounds(bounds, screenWidth, screenHeight, padding);




                    // The camera move waits for the map-loaded callback, and newLatLngBounds is
                    // given explicit width and height.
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


        // Ticking select all ticks every row, and unticking it clears them all.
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


    /**
     * Redraws the whole map for a refresh or a search. It clears the map, restores the layers for
     * non-customers, then adds a plate label and status icon per vehicle and rebuilds the info
     * window data. An empty list returns without touching the map, so the previous drawing stays.
     */
    private void showVehicle(ArrayList<VehicleLocationDataModel> vehicleArray){



        if(vehicleArray.size() != 0){

            // clear() also removes the POIs, geofences, workshops and route, which is why they are
            // drawn again next. Their lists still hold the removed objects until each remove
            // method empties them.
            map.clear();
            SharedPreferences sharedPref2 = this.getSharedPreferences("login", Context.MODE_PRIVATE);
            Boolean isCustomer = (Boolean) sharedPref2.getBoolean("customer", false);
            if(!isCustomer){

                showPOIMarker();
                showGeoFencePolyGon();
                showWorkShop();

                // Restores the tapped route after the clear.
                redrawRoute();
            }


            HashMap<String, InfoWindowHolder> listHash = new HashMap<>();
            IconGenerator iconFactory = new IconGenerator(getApplicationContext());
            iconFactory.setTextAppearance(R.style.CustomMapIconColor);
            iconFactory.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.custom_map_icon_bg));
            iconFactory.setContentPadding(5, 5, 5, 5);
            //ArrayList to save individual vehicle location data model

            ArrayList<VehicleLocationDataModel> searchedVehicle = new ArrayList<>();
            // While a search is active only the ticked ids are kept. As in processFinish, matches
            // uses the device id as a pattern.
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

                // Vehicles with a dash for lat or log get no marker and no info window.
                if(searchedVehicle.get(i).lat.equals("-") || searchedVehicle.get(i).log.equals("-")){

                }else {

                    //Generate Vehicle Icon & status
                    marker2 = map.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(searchedVehicle.get(i).lat), Double.parseDouble(searchedVehicle.get(i).log)))
                            .icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(searchedVehicle.get(i).plateNo)))
                            .anchor(0.5f, -0.8f)
                            .title(searchedVehicle.get(i).plateNo));



                    // speedStatus becomes the speed shown in the panel and the info window: 0km/h
                    // when the report is ten or more minutes old, otherwise the reported speed
                    // text.
                    String speedStatus = "0km/h";
                    int speed = 0;
                    if (!searchedVehicle.get(i).dateTime.equals("-")) {
                        // A dash or empty speed counts as 0. Otherwise it must be digits directly
                        // followed by km/h, as in showInMap.
                        if (searchedVehicle.get(i).speed.equals("-") || searchedVehicle.get(i).speed.isEmpty()) {

                            speed = 0;
                        } else {
                            String aSpeed = searchedVehicle.get(i).speed;
                            speed = Integer.parseInt(aSpeed.replace("km/h", ""));
                        }

                        int diffMin = 0;
                        if (searchedVehicle.get(i).diffMinutes.equals("-") || searchedVehicle.get(i).diffMinutes.isEmpty()){
                            diffMin = 0;
                        }else{
                            diffMin = Integer.parseInt(searchedVehicle.get(i).diffMinutes);
                        }
                        // Worked through with the default idling speed of 5: 12km/h reported two
                        // minutes ago gives g, 3km/h with ignition Off gives b, and any report ten
                        // minutes old gives r with 0km/h shown.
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
                            // it, the icon depends on the ignition text: "On", "Off", or any
                            // other text, which gets the default icon.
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
                                } else {
                                    marker = map.addMarker(new MarkerOptions()
                                            .position(new LatLng(Double.parseDouble(searchedVehicle.get(i).lat), Double.parseDouble(searchedVehicle.get(i).log)))
                                            .icon(GetVehIcon(Integer.parseInt(searchedVehicle.get(i).direction), "default"))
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


                    // Only this screen's vehicle updates the stored coordinates and the detail
                    // panel.
                    if (searchedVehicle.get(i).deviceID.equals(deviceID)) {

                        longitude = searchedVehicle.get(i).log;
                        latitude = searchedVehicle.get(i).lat;

                        // auto_focus_preference is on by default. When it is off, the camera stays
                        // where the user left it.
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




                        // These views are overwritten on every refresh from the new data, no
                        // longer from the intent extras.
                        mFirstDrive.setText(searchedVehicle.get(i).firstDrive);
                        mDateTime.setText(searchedVehicle.get(i).dateTime);
                        mSpeed.setText(speedStatus);
                        mMileage.setText(searchedVehicle.get(i).totalMileage);




                        mFuel.setText(searchedVehicle.get(i).fuel + " (" + searchedVehicle.get(i).fuelPercent + ")");




                        // Location text, in order of preference: the geofence name when the
                        // vehicle is marked Located and has one; else, when POIs are loaded, a POI
                        // name from POIForAddress for this position; else the address.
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

                    // With a search active, the camera fits all ticked vehicles that have a
                    // position, using the same 10 percent padding as vehicleSearch.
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

                        // The current vehicle has a position here, so the bounds always hold at
                        // least one point and build() does not throw.
                        LatLngBounds bounds = builder.build();


                        cu = CameraUpdateFactory.newLatLngBounds(bounds, screenWidth, screenHeight, padding);



                        // Each call replaces the previous map-loaded callback, and cu is read only
                        // when the callback fires. The last value set here or in the auto-focus
                        // branch is therefore the one animated to.
                        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                            @Override
                            public void onMapLoaded() {

                                map.animateCamera(cu);

                            }
                        });

                    }


                    // Here the info data uses mileage, while showInMap uses currMile from the
                    // list-screen data.
                    InfoWindowHolder details2 = new InfoWindowHolder(speedStatus, searchedVehicle.get(i).mileage,
                            searchedVehicle.get(i).fuel, searchedVehicle.get(i).fuelPercent, searchedVehicle.get(i).ignition,
                            searchedVehicle.get(i).address, searchedVehicle.get(i).temperature, searchedVehicle.get(i).temperature2, searchedVehicle.get(i).dateTime);

                    // Both the status icon and the plate label map to the same holder.
                    listHash.put(marker.getId(), details2);
                    listHash.put(marker2.getId(), details2);
                }
            }

            map.setInfoWindowAdapter(new LiveMapAdapter(getLayoutInflater(), listHash));

        }
    }





    /**
     * Fetches workshops and rangers. Unlike the other layer requests, the URL carries no user.
     * Success replaces workShop and draws it again, and each failure type shows a toast instead of
     * a dialog.
     */
    private void loadWorkShop()
    {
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

                        hideLoadingDialog();


                        if (error instanceof NoConnectionError){
                            showErrorToast(getString(R.string.no_connection_title), getString(R.string.no_connection_message));


                        }else if (error instanceof TimeoutError){
                            showErrorToast(getString(R.string.time_out_title), getString(R.string.time_out_message));


                        }else if (error instanceof ServerError){
                            showErrorToast(getString(R.string.error_title), getString(R.string.ws_error_message));

                        }else if (error instanceof NetworkError){
                            showErrorToast(getString(R.string.network_error_title), getString(R.string.network_error_message));

                        }else if (error instanceof ParseError){
                            showErrorToast(getString(R.string.error_title), getString(R.string.ws_error_message));
                        }else {

                            showErrorToast(getString(R.string.error_title), getString(R.string.ws_error_message));

                        }
                    }
                }


        );
        GlobalVariable.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Redraws the workshop and ranger markers while work_shop_preference in the default
     * preferences, on by default, is set. The markers start hidden and show only at zoom 8 or
     * closer, and onCameraMoveStarted keeps that rule as the camera moves.
     */
    private void showWorkShop() {
        // clear the old markers before drawing the work shop / ranger markers again
        removeWorkShop();
        if (sharedPref.getBoolean("work_shop_preference", true)) {
            if (workShop != null && workShop.size() != 0) {
                for (int i = 0; i < workShop.size(); i++) {
                    // contains means any type with WS in it, not only exactly WS, is drawn as a
                    // workshop.
                    if (workShop.get(i).type.contains("WS")) { // work shop icon
                        wsMarker = map.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(workShop.get(i).lat),
                                        Double.parseDouble(workShop.get(i).log))).icon(GetIcon("workshop.png")));
                    } else { // ranger icon
                        wsMarker = map.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(workShop.get(i).lat),
                                        Double.parseDouble(workShop.get(i).log))).icon(GetIcon("rangers.png")));
                    }
                    // The tag links the marker back to its entry for onMarkerClick.
                    wsMarker.setTag(workShop.get(i));
                    wsMarkerList.add(wsMarker);
                    wsMarker.setVisible(false);
                }
                // only show the markers when zoomed in close enough
                if (wsMarkerList != null && wsMarkerList.size() > 0) {
                    for (Marker marker : wsMarkerList) {
                        // At zoom 7.5 every marker stays hidden, and at 8 or more all of them are
                        // shown.
                        if (map.getCameraPosition().zoom >= 8.0F) {
                            marker.setVisible(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the tags, removes every workshop marker and empties the list, so showWorkShop starts
     * from nothing.
     */
    private void removeWorkShop() {
        if (wsMarkerList != null && wsMarkerList.size() > 0) {
            for (Marker marker : wsMarkerList) {
                marker.setTag(null);
                marker.remove();
            }
            wsMarkerList.clear();
        }
    }

    /**
     * Applies the zoom-8 rule to workshop markers when a gesture or an API animation starts a
     * move. Developer animations are ignored. The zoom is read at the moment the move starts.
     */
    @Override
    public void onCameraMoveStarted(int reason) {
        // toggle the work shop markers by zoom level when moved by gesture or api animation
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            if (wsMarkerList != null && wsMarkerList.size() > 0) {
                for (Marker marker : wsMarkerList) {
                    marker.setVisible(map.getCameraPosition().zoom >= 8.0F);
                }
            }
        } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION) {
            if (wsMarkerList != null && wsMarkerList.size() > 0) {
                for (Marker marker : wsMarkerList) {
                    marker.setVisible(map.getCameraPosition().zoom >= 8.0F);
                }
            }
        }
    }

    /**
     * Looks up the tapped marker's tag in the POI, geofence and workshop lists, in that order. POI
     * and geofence taps show the name in a toast, and workshop taps open the breakdown support
     * dialog. Returning true stops the default behaviour. Returning false, as for vehicle and
     * route markers, lets the map centre on the marker and open its info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {//will be triggered when tap any marker
        if (poiList != null && poiList.size() != 0) { // check poi marker tapping
            for (int i = 0; i < poiList.size(); i++) { //check the marker's tag whether is same as poi data list
                // Comparing by reference works because each marker's tag is the list element it
                // was drawn from. After a reload, the old markers are removed together with their
                // tags.
                if (marker.getTag() == poiList.get(i)) {
                    Toast.makeText(VehicleListDetailActivity.this, poiList.get(i).name, Toast.LENGTH_LONG).show();
                    //trigger poi marker tap
                    return true;
                }
            }
        }
        if (gfList != null && gfList.size() != 0) { //check gf marker tapping
            for (int i = 0; i < gfList.size(); i++) { //check the marker's tag whether is same as gf data list
                if (marker.getTag() == gfList.get(i)) {
                    Toast.makeText(VehicleListDetailActivity.this, gfList.get(i).name, Toast.LENGTH_LONG).show();
                    //trigger gf marker tap
                    return true;
                }
            }
        }
        if (workShop != null && workShop.size() != 0) { //check ws/r marker taping
            for (int i = 0; i < workShop.size(); i++) { //check the marker's tag whether is same as ws/r data list
                if (workShop.get(i) == marker.getTag()) { //marker tagged

                    AlertDialog.Builder breakDownSupportDialogBuilder = new AlertDialog.Builder(VehicleListDetailActivity.this);

                    View breakDownSupportInfoLayout = getLayoutInflater().inflate(R.layout.breakdown_support_layout, null);
                    breakDownSupportDialogBuilder.setView(breakDownSupportInfoLayout);

                    View title = getLayoutInflater().inflate(R.layout.custom_breakdown_support_title_layout, null);
                    breakDownSupportDialogBuilder.setCustomTitle(title);

                    // store dialog element as variable
                    TextView ratingSummary = title.findViewById(R.id.rating_summary);
                    TextView spec = breakDownSupportInfoLayout.findViewById(R.id.spec_text);
                    TextView service = breakDownSupportInfoLayout.findViewById(R.id.service_text);

                    //set the value into the element
                    if (workShop.get(i).rating != null) {
                        // The rating goes through a format string, so the string resource must
                        // contain a placeholder for it.
                        ratingSummary.setText(getResources().getString(R.string.break_down_dialog_rating_summary, workShop.get(i).rating));
                    }
                    // if the retrieve spec value is null or empty then show N/A else show spec info
                    if (workShop.get(i).spec_code == null || workShop.get(i).spec_code.size() == 0) {
                        // A null or empty code list shows N/A. Otherwise the codes are joined with
                        // a spaced bar, so A and B become A | B.
                        spec.setText("N/A");
                    } else {
                        StringBuilder s = new StringBuilder();
                        for (String operand : workShop.get(i).spec_code) {
                            if (s.length() > 0) {
                                s.append(" | ");
                            }
                            s.append(operand);
                        }
                        spec.setText(s.toString());
                    }

                    // if the retrieve service value is null or empty then show N/A else show service info
                    if (workShop.get(i).service_code == null || workShop.get(i).service_code.size() == 0) {
                        service.setText("N/A");
                    } else {
                        StringBuilder s = new StringBuilder();
                        for (String operand : workShop.get(i).service_code) {
                            if (s.length() > 0) {
                                s.append(" | ");
                            }
                            s.append(operand);
                        }
                        service.setText(s.toString());
                    }

                    breakDownSupportDialogBuilder.setCancelable(false);
                    // The loop index is copied to a final local because the click listener runs
                    // after the loop has moved on.
                    final int position = i;
                    breakDownSupportDialogBuilder.setPositiveButton(getString(R.string.break_down_dialog_pBtn), new DialogInterface.OnClickListener() {
                        //trigger when tap the OK button
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) { //work shops open the detail layout, rangers update the contact log first
                            // Workshops open the detail dialog directly. Rangers first post a
                            // contact log, and updateLog opens the detail dialog once the server
                            // confirms it.
                            if (workShop.get(position).type.contains("WS")) {
                                // open more lay out
                                openMore(workShop, position);
                            } else {
                                String uid = getSharedPreferences("login", Context.MODE_PRIVATE).getString("id", "");
                                updateLog(workShop.get(position).hp_number, workShop.get(position).id, uid, workShop.get(position).type, position);
                            }
                        }
                    });
                    // trigger when tap the cancel button
                    breakDownSupportDialogBuilder.setNegativeButton(getString(R.string.break_down_dialog_nBtn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    // show the dialog
                    AlertDialog alertDialog = breakDownSupportDialogBuilder.create();
                    // Button colours are set after show() because AlertDialog creates its buttons
                    // only then.
                    alertDialog.show();
                    Button positiveBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    Button negativeBtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    positiveBtn.setTextColor(Color.RED);
                    negativeBtn.setTextColor(Color.GRAY);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tapping an open info window only closes it.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {

        marker.hideInfoWindow();

    }

    /**
     * Shows workshop or ranger details from data at pos. An empty name or address hides its view.
     * Rangers never get the phone row or the call button, and a workshop without a number loses
     * the call button. Call posts a contact log before dialling, and the rating button opens the
     * rating dialog.
     */
    private void openMore(final ArrayList<VehicleLocationDataModel> data, final int pos) {
        //open the layout of breakdown support detail
        AlertDialog.Builder moreDialogBuilder = new AlertDialog.Builder(VehicleListDetailActivity.this);
        View breakDownSupportDetailInfoLayout = getLayoutInflater().inflate(R.layout.breakdown_support_details_layout, null);
        moreDialogBuilder.setView(breakDownSupportDetailInfoLayout);
        View title = getLayoutInflater().inflate(R.layout.custom_breakdown_support_title_layout, null);
        moreDialogBuilder.setCustomTitle(title);

        final TextView wsName = breakDownSupportDetailInfoLayout.findViewById(R.id.wsName);
        TextView wsAddress = breakDownSupportDetailInfoLayout.findViewById(R.id.wsAddressTV);
        TextView wsContact = breakDownSupportDetailInfoLayout.findViewById(R.id.wsContact);
        TextView wsContactTV = breakDownSupportDetailInfoLayout.findViewById(R.id.wsContactTV);
        TextView wsRemarks = breakDownSupportDetailInfoLayout.findViewById(R.id.wsRemark);
        TextView wsRemarksTV = breakDownSupportDetailInfoLayout.findViewById(R.id.wsRemarkTV);
        AppCompatButton call = breakDownSupportDetailInfoLayout.findViewById(R.id.call_support_btn);
        AppCompatButton rating = breakDownSupportDetailInfoLayout.findViewById(R.id.rating_btn);
        //reading all workshop details
        final String wid = data.get(pos).id;
        final String wName = data.get(pos).name;
        // This local type is the workshop's own type and shadows the activity field of the same
        // name that onBackPressed reads.
        final String type = data.get(pos).type;
        String wAddress = data.get(pos).address;
        final String wHp = data.get(pos).hp_number;
        String Remarks = data.get(pos).remark;
        // checking for the details whether is empty or not
        if (wName != null && !wName.equals("")) {
            wsName.setText(wName);
        } else {
            // INVISIBLE keeps the space of a hidden name or address, while rows set to GONE
            // collapse.
            wsName.setVisibility(View.INVISIBLE);
        }

        if (wAddress != null && !wAddress.equals("")) {
            wsAddress.setText(wAddress);
        } else {
            wsAddress.setVisibility(View.INVISIBLE);
        }

        if (type.contains("WS")) { // check whether is workshop
            if (wHp != null && !wHp.equals("")) {
                wsContactTV.setText(wHp);
            } else {
                wsContactTV.setVisibility(View.INVISIBLE);
                call.setVisibility(View.GONE);
            }
        } else { // for ranger
            wsContact.setVisibility(View.GONE);
            wsContactTV.setVisibility(View.GONE);
            call.setVisibility(View.GONE);
        }


        if (Remarks != null && !Remarks.equals("")) {
            wsRemarksTV.setText(Remarks);
        } else {
            wsRemarks.setVisibility(View.GONE);
            wsRemarksTV.setVisibility(View.GONE);
        }

        // The user id from the login file goes with both contact logs and ratings.
        final String cUser = getSharedPreferences("login", Context.MODE_PRIVATE).getString("id", "");
        //see the call button will trigger when tap it
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateLog(wHp, wid, cUser, type, pos);
            }
        });
        // see rating button
        rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRatingDialog(wid, cUser, wName);
            }
        });

        moreDialogBuilder.setCancelable(false);

        moreDialogBuilder.setNegativeButton(getResources().getString(R.string.break_down_dialog_nBtn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        //show dialog
        AlertDialog alertDialog1 = moreDialogBuilder.create();
        alertDialog1.show();
        Button nBtn = alertDialog1.getButton(DialogInterface.BUTTON_NEGATIVE);
        nBtn.setTextColor(Color.GRAY);
    }

    /**
     * Posts a contact log with ws_id and user_id and shows the loading dialog until the reply.
     * When the update field is true, it dials hp for a workshop or opens the detail dialog for a
     * ranger. Any other value, or a reply that is not JSON, shows an error toast. hp and type are
     * parameters that shadow the fields of the same names.
     */
    private void updateLog(final String hp, final String id, final String user_id, final String type, final int pos) { //update number of contacting
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                GlobalVariable.WORKSHOP_UPDATE_LOG_JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            hideLoadingDialog();
                            JSONObject jObj = new JSONObject(response);
                            // getString throws JSONException when update is missing, and the catch
                            // below handles it.
                            String responseSuccess = jObj.getString("update");
                            if (responseSuccess.equals("true")) { // check the response is success or not
                                if (type.contains("WS")) {  //WS
                                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                    callIntent.setData(Uri.parse("tel:" + hp));
                                    startActivity(callIntent);
                                } else //opent detail layout
                                    openMore(workShop, pos);
                            } else {
                                showErrorToast(getString(R.string.error_title), getString(R.string.error_message));
                            }
                        } catch (JSONException e) {
                            hideLoadingDialog();
                            //JSON error
                            showErrorToast(getString(R.string.error_title), getString(R.string.error_message));
                            return;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoadingDialog();
                        if (error instanceof NoConnectionError) {
                            showErrorToast(getString(R.string.no_connection_title), getString(R.string.no_connection_message));
                        } else if (error instanceof TimeoutError) {
                            showErrorToast(getString(R.string.time_out_title), getString(R.string.time_out_message));

                        } else if (error instanceof ServerError) {
                            showErrorToast(getString(R.string.error_title), getString(R.string.error_message));

                        } else if (error instanceof NetworkError) {
                            showErrorToast(getString(R.string.network_error_title), getString(R.string.network_error_message));

                        } else if (error instanceof ParseError) {
                            showErrorToast(getString(R.string.error_title), getString(R.string.error_message));

                        } else {
                            showErrorToast(getString(R.string.error_title), getString(R.string.error_message));
                        }
                    }


                }) {
            // Volley calls getParams when it builds the POST body and encodes these pairs as a
            // form.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Adding parameters to request
                Map<String, String> params = new HashMap<>();
                params.put("ws_id", id);
                params.put("user_id", user_id);
                //returning parameter
                return params;
            }


        };
        GlobalVariable.getInstance().addToRequestQueue(stringRequest);
        // Showing the dialog after queueing is safe to order this way: Volley delivers the reply
        // on the main thread, which cannot run it until this method returns.
        showLoadingDialog("");
    }

    /**
     * Asks for a star rating and an optional review for one workshop. rateValue is reset first so
     * a rating from an earlier dialog is not reused. The RatingBar value is cast to int, so 3.5
     * stars sends 3.
     */
    private void openRatingDialog(final String wsId, final String uid, String wsName) {
        // opent the rating dialog
        AlertDialog.Builder ratingDialogBuilder = new AlertDialog.Builder(VehicleListDetailActivity.this);
        View ratingInfoLayout = getLayoutInflater().inflate(R.layout.breakdown_support_rating_layout, null);
        ratingDialogBuilder.setView(ratingInfoLayout);

        //stored as variable
        TextView ratingLabel = ratingInfoLayout.findViewById(R.id.wsName);
        RatingBar ratingBar = ratingInfoLayout.findViewById(R.id.ratingBar);
        final EditText reviewInputText = ratingInfoLayout.findViewById(R.id.reviewInput);
        View rTitle = getLayoutInflater().inflate(R.layout.custom_breakdown_support_rating_title_layout, null);
        ratingDialogBuilder.setCustomTitle(rTitle);
        //set the ratinglabel as the workshop name
        ratingLabel.setText(wsName);
        rateValue = 0;
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                //store the rating
                rateValue = (int) ratingBar.getRating();
            }
        });

        ratingDialogBuilder.setCancelable(false);

        // The positive button gets its listener after show(), so submitting with no rating keeps
        // the dialog open and shows a centred toast.
        ratingDialogBuilder.setPositiveButton(getResources().getString(R.string.break_down_dialog_rating_pBtn), null);

        ratingDialogBuilder.setNegativeButton(getResources().getString(R.string.break_down_dialog_nBtn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        final AlertDialog alert = ratingDialogBuilder.create();
        alert.show();
        Button pBtn = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        Button nBtn = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        pBtn.setTextColor(Color.RED);
        nBtn.setTextColor(Color.GRAY);
        //trigger after positive button is clicked
        pBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rateValue != 0) {
                    //update
                    String review = reviewInputText.getText().toString();
                    updateRating(wsId, uid, rateValue, review);
                    alert.dismiss();
                } else {
                    Toast toast = Toast.makeText(VehicleListDetailActivity.this, getResources().getString(R.string.break_down_dialog_empty_rate), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    /**
     * Posts id, rate, review and user_id. A status of 1 shows a success dialog and 0 a warning
     * dialog. Any other value, or a reply that is not JSON, shows an error toast.
     */
    private void updateRating(final String wsId, final String uid, final int rate, final String review) { //update to server
        StringRequest strReq = new StringRequest(Request.Method.POST,
                GlobalVariable.WORKSHOP_UPDATE_RATING_JSON_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    hideLoadingDialog();
                    JSONObject jObj = new JSONObject(response);
                    int status = jObj.getInt("status");
                    if (status == 0) { //error
                        new AlertDialog.Builder(VehicleListDetailActivity.this)
                                .setTitle(VehicleListDetailActivity.this.getResources().getString(R.string.break_down_dialog_warning_title))
                                .setMessage(VehicleListDetailActivity.this.getResources().getString(R.string.break_down_dialog_warning_message))
                                .setIcon(R.drawable.ic_warning)
                                .setCancelable(false)
                                .setPositiveButton(VehicleListDetailActivity.this.getResources().getString(R.string.login_changed_dialog_pBtn), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .create().show();

                    } else if (status == 1) { //success
                        new AlertDialog.Builder(VehicleListDetailActivity.this)
                                .setTitle(VehicleListDetailActivity.this.getResources().getString(R.string.break_down_dialog_success_title))
                                .setMessage(VehicleListDetailActivity.this.getResources().getString(R.string.break_down_dialog_success_message))
                                .setIcon(R.drawable.ic_success)
                                .setCancelable(false)
                                .setPositiveButton(VehicleListDetailActivity.this.getResources().getString(R.string.login_changed_dialog_pBtn), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .create().show();

                    } else {
                        showErrorToast(getString(R.string.error_title), getString(R.string.error_message));

                    }

                } catch (JSONException e) {
                    hideLoadingDialog();
                    //JSON error
                    showErrorToast(getString(R.string.error_title), getString(R.string.error_message));

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingDialog();
                if (error instanceof NoConnectionError) {
                    showErrorToast(getString(R.string.no_connection_title), getString(R.string.no_connection_message));
                } else if (error instanceof TimeoutError) {
                    showErrorToast(getString(R.string.time_out_title), getString(R.string.time_out_message));

                } else if (error instanceof ServerError) {
                    showErrorToast(getString(R.string.error_title), getString(R.string.error_message));

                } else if (error instanceof NetworkError) {
                    showErrorToast(getString(R.string.network_error_title), getString(R.string.network_error_message));

                } else if (error instanceof ParseError) {
                    showErrorToast(getString(R.string.error_title), getString(R.string.error_message));

                } else {
                    showErrorToast(getString(R.string.error_title), getString(R.string.error_message));

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                //Adding parameters to request
                params.put("id", wsId);
                params.put("rate", String.valueOf(rate));
                params.put("review", review);
                params.put("user_id", uid);
                return params;
            }
        };
        GlobalVariable.getInstance().addToRequestQueue(strReq);
        showLoadingDialog("");
    }

    /**
     * Lets the user pick a POI by name and sends a Google Maps link to its coordinates. Code w
     * targets WhatsApp and any other code targets WhatsApp Business. Typing in the search box
     * filters the list.
     */
    private void sharePOI(String type){
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(VehicleListDetailActivity.this);
        final View mView = getLayoutInflater().inflate(R.layout.custom_access_link_period_poi, null);
        mBuilder.setView(mView);
        EditText searchPOI = (EditText) mView.findViewById(R.id.searchPOI);
        ListView listPOI = (ListView) mView.findViewById(R.id.poi_list);
        ArrayList<String> poiNames = new ArrayList<>();
        if (poiList!=null && poiList.size()>0) {
            for (int i = 0; i < poiList.size(); i++) {
                poiNames.add(poiList.get(i).name);
            }
        }
        // A case-insensitive sort puts apple before Banana, where a plain sort would put Banana
        // first.
        Collections.sort(poiNames, String.CASE_INSENSITIVE_ORDER);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(VehicleListDetailActivity.this,
                android.R.layout.simple_list_item_1, poiNames);
        listPOI.setAdapter(adapter);
        mBuilder.setTitle(getResources().getString(R.string.whatsApp_dialog_access_period_poi_subtitle));
        final AlertDialog dialog = mBuilder.create();
        dialog.show();

        listPOI.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // position refers to the filtered list, so the POI is found by its shown name.
                // With duplicate names, the first in poiList order is used.
                String item = parent.getItemAtPosition(position).toString();
                for (int i = 0; i < poiList.size(); i++) {
                    if (poiList.get(i).name.equals(item)) {
                        poi_lat = poiList.get(i).lat;
                        poi_lng = poiList.get(i).lng;
                        break;
                    }
                }
                if (type.equals("w")){//WhatsApp
                    try {
                        String poiUrl = "http://maps.google.com/maps?q=" + poi_lat + "," + poi_lng;
                        Intent whatsApp = new Intent();
                        whatsApp.setAction(Intent.ACTION_SEND);
                        whatsApp.putExtra(Intent.EXTRA_TEXT, poiUrl);
                        whatsApp.setType("text/plain"); //plain text
                        // Limiting the intent to one package makes startActivity throw when that
                        // app is not installed, and the catch turns that into the install dialog.
                        whatsApp.setPackage("com.whatsapp");
                        startActivity(whatsApp);
                    } catch (Exception e) {
                        installWhatsApp("w");
                    }
                }else {//WhatsApp Business
                    try {
                        String poiUrl = "http://maps.google.com/maps?q=" + poi_lat + "," + poi_lng;
                        Intent whatsApp = new Intent();
                        whatsApp.setAction(Intent.ACTION_SEND);
                        whatsApp.putExtra(Intent.EXTRA_TEXT, poiUrl);
                        whatsApp.setType("text/plain"); //plain text
                        whatsApp.setPackage("com.whatsapp.w4b");
                        startActivity(whatsApp);
                    } catch (Exception e) {
                        installWhatsApp("wb");
                    }
                }
                dialog.dismiss();
            }
        });

        searchPOI.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // ArrayAdapter filters in the background and then updates the list, so later
                // clicks use the filtered positions.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The same picker as sharePOI, but a choice moves the camera to zoom 13. It centres on the
     * POI, or, for any value other than poi, on the centre of the geofence's bounding box.
     */
    private void searchGeoFencePOI(String value){
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(VehicleListDetailActivity.this);
        final View mView = getLayoutInflater().inflate(R.layout.custom_access_link_period_poi, null);
        mBuilder.setView(mView);
        EditText searchPOI = (EditText) mView.findViewById(R.id.searchPOI);
        ListView listPOI = (ListView) mView.findViewById(R.id.poi_list);
        ArrayList<String> poiNames = new ArrayList<>();
        ArrayAdapter<String> adapter;

        if (value.equals("poi")) {
            for (int i = 0; i < poiList.size(); i++) {
                poiNames.add(poiList.get(i).name);
            }
            Collections.sort(poiNames, String.CASE_INSENSITIVE_ORDER);
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, poiNames);
            listPOI.setAdapter(adapter);
            mBuilder.setTitle(getResources().getString(R.string.whatsApp_dialog_access_period_poi_subtitle));
        }else {
            for (int i = 0; i < gfList.size(); i++) {
                poiNames.add(gfList.get(i).name);
            }
            Collections.sort(poiNames, String.CASE_INSENSITIVE_ORDER);
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, poiNames);
            listPOI.setAdapter(adapter);
            mBuilder.setTitle(getResources().getString(R.string.geofence_title));
        }

        final AlertDialog dialog = mBuilder.create();
        dialog.show();

        listPOI.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                String item = parent.getItemAtPosition(position).toString();
                if (value.equals("poi")) {
                    for (int i = 0; i < poiList.size(); i++) {
                        if (poiList.get(i).name.equals(item)) {
                            poi_lat = poiList.get(i).lat;
                            poi_lng = poiList.get(i).lng;
                            break;
                        }
                    }
                    CameraPosition camera_POI = new CameraPosition.Builder()
                            .target(new LatLng( Double.parseDouble(poi_lat),  Double.parseDouble(poi_lng)))
                            .zoom(13)
                            .build();

                    CameraUpdate cameraUpdate_POI = CameraUpdateFactory.newCameraPosition(camera_POI);
                    map.moveCamera(cameraUpdate_POI);

                }else {
                    // The names in the list come from gfList itself, so a match is found and
                    // coordinates holds that fence's points.
                    String coordinates = "";
                    for (int i = 0; i < gfList.size(); i++) {
                        if (gfList.get(i).name.equals(item)) {
                            coordinates = gfList.get(i).coordinates;
                            break;
                        }
                    }
                    LatLng centerPoint;
                    ArrayList<LatLng> listLatLng = new ArrayList<>();
                    String fenceCoordinates[];
                    if (coordinates!=null) {
                        // coordinates are "lat,lng" pairs separated by " | "
                        String[] newCoordinates = coordinates.split(" \\| ");
                        for (int i = 0; i < newCoordinates.length; i++) {
                            fenceCoordinates = newCoordinates[i].split(",");
                            listLatLng.add(new LatLng(Double.parseDouble(fenceCoordinates[0]), Double.parseDouble(fenceCoordinates[1])));
                        }
                        centerPoint = getPolygonCenterPoint(listLatLng);

                        CameraPosition camera_POI = new CameraPosition.Builder()
                                .target(centerPoint)
                                .zoom(13)
                                .build();

                        CameraUpdate cameraUpdate_POI = CameraUpdateFactory.newCameraPosition(camera_POI);
                        map.moveCamera(cameraUpdate_POI);
                    }
                }
                dialog.dismiss();
            }
        });

        searchPOI.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Shares a Google Maps link to the vehicle's stored coordinates. Code w selects WhatsApp and
     * any other code WhatsApp Business, and a missing app leads to the install dialog.
     */
    private void sendLocation(String type){
        if (type.equals("w")){//WhatsApp
            try {
                String poiUrl = "http://maps.google.com/maps?q=" + latitude + "," + longitude;
                Intent whatsApp = new Intent();
                whatsApp.setAction(Intent.ACTION_SEND);
                whatsApp.putExtra(Intent.EXTRA_TEXT, poiUrl);
                whatsApp.setType("text/plain"); //plain text
                whatsApp.setPackage("com.whatsapp");
                startActivity(whatsApp);
            } catch (Exception e) {
                installWhatsApp("w");
            }
        }else {//WhatsApp Business
            try {
                String poiUrl = "http://maps.google.com/maps?q=" + latitude + "," + longitude;
                Intent whatsApp = new Intent();
                whatsApp.setAction(Intent.ACTION_SEND);
                whatsApp.putExtra(Intent.EXTRA_TEXT, poiUrl);
                whatsApp.setType("text/plain"); //plain text
                whatsApp.setPackage("com.whatsapp.w4b");
                startActivity(whatsApp);
            } catch (Exception e) {
                installWhatsApp("wb");
            }
        }
    }

    /**
     * Opens the live-update link dialog. A tap in the period list sets the period and requests a
     * link at once. The POI and custom date buttons only record choices for that request, and the
     * hour button opens a custom period.
     */
    private void shareLocation(final String type){
        // Each dialog starts with no POI and no custom start, as its empty labels show, whatever
        // an earlier dialog closed without a link had chosen.
        poi_id = null;
        poi_lat_lng = null;
        startDateTime = null;
        sDate = "";
        sTime = "";
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(VehicleListDetailActivity.this);
        final View mView = getLayoutInflater().inflate(R.layout.custom_access_link_period, null);
        mBuilder.setView(mView);
        ListView listView = (ListView) mView.findViewById(R.id.access_period_list);
        AppCompatButton poiBtn = (AppCompatButton) mView.findViewById(R.id.poi_btn);
        // tv and tv2 are fields so getRequestLink can clear the shown choices once a link is made.
        tv = (TextView) mView.findViewById(R.id.poi_TV);
        AppCompatButton customDTBtn = (AppCompatButton) mView.findViewById(R.id.custom_date_time_input_btn);
        tv2 = (TextView) mView.findViewById(R.id.custom_date_time_TV);
        AppCompatButton hourBtn = (AppCompatButton) mView.findViewById(R.id.custom_hour_input_btn);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, getResources().
                getStringArray(R.array.whatsApp_dialog_access_period_array));
        listView.setAdapter(arrayAdapter);
        mBuilder.setTitle(getResources().getString(R.string.whatsApp_dialog_access_period_title));
        final AlertDialog dialog = mBuilder.create();
        dialog.show();

        poiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPOIDialog(tv);
            }
        });

        customDTBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPickerDialog(tv2);
            }
        });

        hourBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCustomInputDialog(type);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions map to hours: 0 to 5 give 1, 2, 3, 6, 9 and 12, 6 gives 24 and 7
                    // gives 48. The array resource must list the periods in this order.
                    switch (position){
                        case 0://1hour
                            range = 1;
                            getRequestLink(range,poi_id,poi_lat_lng,startDateTime,type);
                            break;
                        case 1://2hour
                            range = 2;
                            getRequestLink(range,poi_id,poi_lat_lng,startDateTime,type);
                            break;
                        case 2://3hour
                            range = 3;
                            getRequestLink(range,poi_id,poi_lat_lng,startDateTime,type);
                            break;
                        case 3://6hour
                            range = 6;
                            getRequestLink(range,poi_id,poi_lat_lng,startDateTime,type);
                            break;
                        case 4://9hour
                            range = 9;
                            getRequestLink(range,poi_id,poi_lat_lng,startDateTime,type);
                            break;
                        case 5://12hour
                            range = 12;
                            getRequestLink(range,poi_id,poi_lat_lng,startDateTime,type);
                            break;
                        case 6://1day
                            range = 24;
                            getRequestLink(range,poi_id,poi_lat_lng,startDateTime,type);
                            break;
                        case 7://2day
                            range = 48;
                            getRequestLink(range,poi_id,poi_lat_lng,startDateTime,type);
                            break;
                    }
                    // The dialog closes on any choice, and the link request carries on without it.
                    dialog.dismiss();
                }
        });
    }

    /**
     * Asks for a period in hours. The OK button and the keyboard's done action both go through
     * setCustomHour. The OK listener is attached after show(), so invalid input keeps the dialog
     * open.
     */
    private void openCustomInputDialog(final String type){

        AlertDialog.Builder builder = new AlertDialog.Builder(VehicleListDetailActivity.this);
        View view = getLayoutInflater().inflate(R.layout.custom_hour_input_dialog, null);
        builder.setView(view);
        final EditText hourInput = view.findViewById(R.id.hour_input);

        builder.setTitle(getResources().getString(R.string.whatsApp_dialog_access_period_custom_desc));
        builder.setCancelable(false);

        builder.setPositiveButton(getResources().getString(R.string.login_changed_dialog_pBtn), null);
        builder.setNegativeButton(getResources().getString(R.string.whatsApp_dialog_negative_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
        Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setCustomHour(hourInput,alert,type);
            }
        });

        hourInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both action ids submit the value. Any other action returns false and gets the
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_NONE ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    setCustomHour(hourInput,alert,type);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Accepts whole hours from 1 to 100. An entry of 48 dismisses the dialog and requests a link,
     * while 0, 150 or abc show the error toast and keep the dialog open. Empty input marks the
     * field with an error and focuses it.
     */
    private void setCustomHour(EditText editText, AlertDialog dialog, String type){

        String hourText = editText.getText().toString();//convert the EditText to string
        if (!TextUtils.isEmpty(hourText)) {
            try {
                range = Integer.parseInt(hourText);
            } catch (NumberFormatException e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.custom_hour_error), Toast.LENGTH_LONG).show();
                return;
            }
            if (range >= 1 && range <= 100) {
                dialog.dismiss();
                getRequestLink(range, poi_id, poi_lat_lng, startDateTime, type);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.custom_hour_error), Toast.LENGTH_LONG).show();
            }
        }else {
            editText.setError(getString(R.string.custom_hour_empty));
            editText.requestFocus();
        }
    }

    /**
     * Sends the plate, driver name, IC and phone as text, each label from resources followed by
     * its value. A missing driver name (null or a dash), IC or phone becomes N/A. The two branches
     * differ only in the target package.
     */
    private void shareDriverInfo(final String type){
        if (type.equals("w")){// WhatsApp
            try {
                String title = getResources().getString(R.string.whatsApp_driver_info_title);
                String truck = getResources().getString(R.string.whatsApp_truck_number);
                String name = getResources().getString(R.string.whatsApp_driver_name);
                String icLabel = getResources().getString(R.string.whatsApp_driver_ic);
                String contact = getResources().getString(R.string.whatsApp_driver_contact);

                String driverNameText;
                if(driverName != null && !driverName.equals("-")){
                    driverNameText = this.driverName;
                }else {
                    driverNameText = "N/A";
                }

                String hpText;
                if(hp != null && !hp.equals("")){
                    hpText = this.hp;
                }else {
                    hpText = "N/A";
                }

                String icText;
                if(ic != null && !ic.equals("")){
                    icText = this.ic;
                }else {
                    icText = "N/A";
                }

                String text = title + "\n" + "\n" +
                        truck +
                        plateNo + "\n" +
                        name +
                        driverNameText + "\n" +
                        icLabel +
                        icText + "\n" +
                        contact +
                        hpText;

                Intent whatsApp = new Intent();
                whatsApp.setAction(Intent.ACTION_SEND);
                whatsApp.putExtra(Intent.EXTRA_TEXT, text);
                whatsApp.setType("text/plain"); //plain text
                whatsApp.setPackage("com.whatsapp"); //send to WhatsApp only
                startActivity(whatsApp);
            } catch (Exception e) {
                installWhatsApp("w");
            }
        }else {//WhatsApp Business
            try {
                String title = getResources().getString(R.string.whatsApp_driver_info_title);
                String truck = getResources().getString(R.string.whatsApp_truck_number);
                String name = getResources().getString(R.string.whatsApp_driver_name);
                String icLabel = getResources().getString(R.string.whatsApp_driver_ic);
                String contact = getResources().getString(R.string.whatsApp_driver_contact);

                String driverNameText;
                if(driverName != null && !driverName.equals("-")){
                    driverNameText = this.driverName;
                }else {
                    driverNameText = "N/A";
                }

                String hpText;
                if(hp != null && !hp.equals("")){
                    hpText = this.hp;
                }else {
                    hpText = "N/A";
                }

                String icText;
                if(ic != null && !ic.equals("")){
                    icText = this.ic;
                }else {
                    icText = "N/A";
                }

                String text = title + "\n" + "\n" +
                        truck +
                        plateNo + "\n" +
                        name +
                        driverNameText + "\n" +
                        icLabel +
                        icText + "\n" +
                        contact +
                        hpText;

                Intent whatsApp = new Intent();
                whatsApp.setAction(Intent.ACTION_SEND);
                whatsApp.putExtra(Intent.EXTRA_TEXT, text);
                whatsApp.setType("text/plain"); //plain text
                whatsApp.setPackage("com.whatsapp.w4b"); //send to WhatsApp Business only
                startActivity(whatsApp);
            } catch (Exception e) {
                installWhatsApp("wb");
            }
        }
    }

    /**
     * POI picker for live-update links. Choosing a POI stores its id and its lat,lng text, for
     * example 3.1,101.6, and shows its name in the given view. An empty poiList gives an empty
     * list.
     */
    private void openPOIDialog(final TextView tv){
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(VehicleListDetailActivity.this);
        final View mView = getLayoutInflater().inflate(R.layout.custom_access_link_period_poi, null);
        mBuilder.setView(mView);
        EditText searchPOI = mView.findViewById(R.id.searchPOI);
        ListView listPOI = mView.findViewById(R.id.poi_list);
        ArrayList<String> poiNames = new ArrayList<>();

        if (poiList!=null && poiList.size()>0) {
            for (int i = 0; i < poiList.size(); i++) {
                poiNames.add(poiList.get(i).name);
            }
        }
        Collections.sort(poiNames, String.CASE_INSENSITIVE_ORDER);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, poiNames);
        listPOI.setAdapter(adapter);
        mBuilder.setTitle(getResources().getString(R.string.whatsApp_dialog_access_period_poi_subtitle));
        final AlertDialog dialog = mBuilder.create();
        dialog.show();

        listPOI.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                String item = parent.getItemAtPosition(position).toString();
                for (int i = 0; i < poiList.size(); i++) {
                    if (poiList.get(i).name.equals(item)) {
                        poi_id = poiList.get(i).id;
                        poi_lat_lng = poiList.get(i).lat + "," + poiList.get(i).lng;
                        tv.setText(poiList.get(i).name);
                        break;
                    }
                }
                dialog.dismiss();
            }
        });

        searchPOI.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    // Lets the user pick a start date and time and shows the result in the given view
    private void openPickerDialog(TextView tv) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_date_time_input_dialog, null);
        builder.setView(view);

        final AppCompatButton startDateBtn = view.findViewById(R.id.start_date_btn);
        // startDateTV and startTimeTV are fields because the picker listeners write the chosen
        // values into them.
        startDateTV = view.findViewById(R.id.start_date_TV);

        final AppCompatButton startTimeBtn = view.findViewById(R.id.start_time_btn);
        startTimeTV = view.findViewById(R.id.start_time_TV);

        // OK needs both a date and a time. If either is missing, both are cleared and a toast is
        // shown. Otherwise startDateTime becomes the yyyy-MM-dd date, a space and the time, such
        // as 2:05 PM, and is shown in the given view.
        builder.setPositiveButton(getResources().getString(R.string.whatsApp_dialog_access_period_pBtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (sDate.equals("") || sTime.equals("")) {
                    sDate = "";
                    sTime = "";
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.custom_date_time_error), Toast.LENGTH_LONG).show();
                } else {
                    startDateTime = sDate + " " + sTime;
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(startDateTime);
                }
            }
        });

        // Negative button on click listener
        builder.setNegativeButton(getResources().getString(R.string.whatsApp_dialog_access_period_nBtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();

        alertDialog.show();

        // Starting date picker on click
        startDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getFragmentManager returns the framework fragment manager, which is the one
                // these picker dialogs are shown with.
                DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(myFromDateListener, fromDateCal.get(Calendar.YEAR), fromDateCal.get(Calendar.MONTH), fromDateCal.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show(getFragmentManager(), "startDate");
            }
        });

        // Starting time picker on click
        startTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // false selects the 12-hour picker, which matches the h:mm a format used by the
                // listener.
                TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(myFromTimeListener, fromTimeCal.get(Calendar.HOUR_OF_DAY), fromTimeCal.get(Calendar.MINUTE), false);
                timePickerDialog.show(getFragmentManager(), "startTime");
            }
        });

    }

    /**
     * Requests a live-update share link and sends it to WhatsApp. Callers pass the POI id, the POI
     * lat,lng text and the start date-time as the second, third and fourth arguments, and the
     * share code as number. After the device id, the path holds the period, the two POI values,
     * the user id and then the start date-time.
     */
    private void getRequestLink(int period, String startDate, String startTime, String body, String number) {
        SharedPreferences preferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        String userId = preferences.getString("id", "");
        String api = GlobalVariable.LIVE_UPDATE_JSON_URL + deviceID + "/" + period + "/" + startDate + "/" + startTime + "/" + userId + "/" + body;

        // Only spaces are escaped, as %20, so a start of 2:05 PM becomes 2:05%20PM; other
        // characters go into the path unchanged.
        String encodedApi = api.replaceAll(" ", "%20");

        StringRequest stringRequest = new StringRequest(encodedApi, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String value = jsonObject.getString("v");
               
                    // A v of true resets the live-update choices so the next dialog starts empty.
                    // The reply must then carry link, or getString throws and the error toast is
                    // shown.
                    if (value.equals("true")) {
                        hideLoadingDialog();
                        poi_id = null;
                        poi_lat_lng = null;
                        startDateTime = null;
                        sDate = "";
                        sTime = "";
                        tv.setText("");
                        tv2.setText("");
                        tv2.setVisibility(View.GONE);

                        String link = jsonObject.getString("link");

                        // Code w shares through WhatsApp, and any other code through WhatsApp
                        // Business.
                        if (number.equals("w")) {
                            try {
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                                sendIntent.setType("text/plain");
                                sendIntent.setPackage("com.whatsapp");
                                startActivity(sendIntent);
                            } catch (Exception e) {
                                installWhatsApp("w");
                            }

                        } else {
                            try {
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                                sendIntent.setType("text/plain");
                                sendIntent.setPackage("com.whatsapp.w4b");
                                startActivity(sendIntent);
                            } catch (Exception e) {
                                installWhatsApp("wb");
                            }
                        }

                    } else {
                        hideLoadingDialog();
                        showErrorToast(getString(R.string.error_title), "Failed to share.");
                    }
                } catch (JSONException e) {
                    hideLoadingDialog();
                    showErrorToast(getString(R.string.error_title), "Failed to share.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingDialog();

                if (error instanceof NoConnectionError) {
                    showErrorToast(getString(R.string.no_connection_title), getString(R.string.no_connection_message));

                } else if (error instanceof TimeoutError) {
                    showErrorToast(getString(R.string.time_out_title), getString(R.string.time_out_message));

                } else if (error instanceof ServerError) {
                    showErrorToast(getString(R.string.error_title), getString(R.string.error_message));

                } else if (error instanceof NetworkError) {
                    showErrorToast(getString(R.string.network_error_title), getString(R.string.network_error_message));

                } else if (error instanceof ParseError) {
                    showErrorToast(getString(R.string.error_title), getString(R.string.error_message));

                } else {
                    showErrorToast(getString(R.string.error_title), getString(R.string.error_message));

                }
            }
        });

        GlobalVariable.getInstance().addToRequestQueue(stringRequest);
        showLoadingDialog("");
    }

    /**
     * Offers to install the missing app: w means WhatsApp and any other code WhatsApp Business.
     * The store app is tried first, and if no app handles its link scheme, the store web page
     * opens instead.
     */
    private void installWhatsApp(String msg) {
        if (msg.equals("w")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.whatsApp_dialog_title))
                    .setMessage(getResources().getString(R.string.whatsApp_dialog_message))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.whatsApp_dialog_positive_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=com.whatsapp"));
                                startActivity(intent);

                            } catch (Exception e) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp"));
                                startActivity(intent);
                            }
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.whatsApp_dialog_negative_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = builder.create();

            alertDialog.show();

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.whatsApp_dialog_title))
                    .setMessage(getResources().getString(R.string.whatsApp_business_dialog_message))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.whatsApp_dialog_positive_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id=com.whatsapp.w4b"));
                                startActivity(intent);

                            } catch (Exception e) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp.w4b"));
                                startActivity(intent);
                            }
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.whatsApp_dialog_negative_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = builder.create();

            alertDialog.show();
        }
    }

    /**
     * Confirms a recover or stop command with the user's password. recover maps to recover_engine
     * and any other type to stop_engine, and the username comes from the login file.
     */
    private void sendAlarm(String type) {
        SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        final String username = sharedPreferences.getString("username", "");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String aType;
        // Inflate layout
        LayoutInflater inflater = getLayoutInflater();
        View view1 = inflater.inflate(R.layout.send_alarm_dialog, null);
        builder.setView(view1);

        EditText passwordInput = view1.findViewById(R.id.password_input);
        final EditText finalPassword = passwordInput;

        String btnTitle = getResources().getString(R.string.whatsApp_dialog_negative_btn);
        String title, message, pBtn;
        if (type.equals("recover")) {
            title = getResources().getString(R.string.menu_recover_dialog_title);
            message = getResources().getString(R.string.menu_recover_dialog_message);
            pBtn = getResources().getString(R.string.recover_btn);

            aType = "recover_engine";

        } else {
            title = getResources().getString(R.string.menu_shut_down_dialog_title);
            message = getResources().getString(R.string.menu_shut_down_dialog_message);
            pBtn = getResources().getString(R.string.shut_down_btn);

            aType = "stop_engine";
        }

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(pBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A builder button closes the dialog after any click, so an empty password shows
                // the toast and the menu item must be chosen again.
                if (!TextUtils.isEmpty(finalPassword.getText().toString())) {
                    dialog.dismiss();
                    String password = finalPassword.getText().toString();
                    sendAlarmRequest(username, password, aType, vehicleID);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.menu_password_empty_message), Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton(btnTitle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The colour is set after show() because the button does not exist before that.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.RED);

    }

    /**
     * Posts the engine command as form parameters. The reply must carry "v", and on success an
     * "alarm" object. The "alarm" fields are read only after "v" is "true", so a failure reply
     * shows its own message.
     */
    private void sendAlarmRequest(String username, String password, String type, String vehicle) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, GlobalVariable.RECOVER_STOP_JSON_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                String message = "";
                try {
                    hideLoadingDialog();

                    JSONObject jsonObject = new JSONObject(response);
                    String value = jsonObject.getString("v");

                    if (value.equals("true")) {
                        JSONObject jsonObjectAlarm = jsonObject.getJSONObject("alarm");

                        // Stored so the alarm info menu item can open this command's record.
                        alarmId = jsonObjectAlarm.getString("Id");
                        String dateTime = jsonObjectAlarm.getString("Datetime");
                        String alarmType = jsonObjectAlarm.getString("type");
                        String plateNo = jsonObjectAlarm.getString("PlateNo");
                        String sent = jsonObjectAlarm.getString("Sent");
                        String completed = jsonObjectAlarm.getString("Completed");
                        // Display response
                        AlertDialog.Builder builder = new AlertDialog.Builder(VehicleListDetailActivity.this)
                                .setTitle(alarmType)
                                .setMessage("Plate No :" + plateNo + "\nDate :" + dateTime + "\nSent :" + sent + "\nCompleted :" + completed)
                                .setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alertDialog = builder.create();

                        alertDialog.show();
                    } else {
                        hideLoadingDialog();
                        // The message field is read for the toast. If it is missing, the catch
                        // shows the title with an empty message.
                        message = jsonObject.getString("message");
                        showErrorToast(getString(R.string.error_title), message);
                    }
                } catch (JSONException e) {
                    hideLoadingDialog();
                    showErrorToast(getString(R.string.error_title), message);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingDialog();

                if (error instanceof NoConnectionError) {
                    showErrorToast(getString(R.string.no_connection_title), getString(R.string.no_connection_message));

                } else if (error instanceof TimeoutError) {
                    showErrorToast(getString(R.string.time_out_title), getString(R.string.time_out_message));

                } else if (error instanceof ServerError) {
                    showErrorToast(getString(R.string.error_title), getString(R.string.error_message));

                } else if (error instanceof NetworkError) {
                    showErrorToast(getString(R.string.network_error_title), getString(R.string.network_error_message));

                } else if (error instanceof ParseError) {
                    showErrorToast(getString(R.string.error_title), getString(R.string.error_message));

                } else {
                    showErrorToast(getString(R.string.error_title), getString(R.string.error_message));

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("password", password);
                params.put("type", type);
                params.put("vehicle", vehicle);
                return params;
            }
        };

        GlobalVariable.getInstance().addToRequestQueue(stringRequest);
        // type is recover_engine or stop_engine here, which selects the matching loading title.
        showLoadingDialog(type);
    }

    /**
     * Appends a full stop to the title and to the message and joins them without a space, so
     * Timeout and Try again give Timeout.Try again.
     */
    private void showErrorToast(String t, String m) {
        String title = t + ".";
        String message = m + ".";
        Toast.makeText(this, title + message, Toast.LENGTH_LONG).show();
    }

    /**
     * Reuses the single loading dialog. recover_engine and stop_engine set their own titles, and
     * any other type shows Loading. The dialog cannot be cancelled and is only shown when not
     * already visible, so overlapping requests share one dialog, which the first reply closes.
     */
    private void showLoadingDialog(String type) {
        loadingDialog.getProgressHelper().setBarColor(ContextCompat.getColor(this, R.color.dialog));

        if (type.equals("recover_engine")) {
            loadingDialog.setTitleText("Recovering Engine...");

        } else if (type.equals("stop_engine")) {
            loadingDialog.setTitleText("Stopping Engine...");

        } else {
            loadingDialog.setTitleText("Loading...");

        }

        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        if (!loadingDialog.isShowing())
            loadingDialog.show();
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Runs before onCreate and wraps the base context in the saved language. English gives en,
     * Bahasa Melayu gives ms, any other non-empty value gives zh, and no value gives en. Resources
     * loaded later, including every getString call here, use that locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(newBase);
        String language = preference.getString("language_preference", "");

        if (language != null && !language.equals("")) {
            if (language.equals("English"))
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
            else if (language.equals("Bahasa Melayu"))
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "ms"));
            else
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "zh"));

        } else {
            super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
        }
    }

    /**
     * Stops location updates and the refresh loop, resets the refresh and search flags and closes
     * the dialogs before leaving. When playback opened this screen, it returns there with
     * CLEAR_TOP and SINGLE_TOP, which reuse a playback screen already in the task and close the
     * screens above it. Otherwise it finishes.
     */
    @Override
    public void onBackPressed() {
        if (locationCallback != null)
            fusedLocationClient.removeLocationUpdates(locationCallback);

        isRunning = false;
        isSearchEnabled = false;

        hideErrorDialog();
        hideLoadingDialog();

        if (handler != null)
            handler.removeCallbacks(mRunnable);

        if (type.equals("fromPlayback")) {
            Intent intent = new Intent(VehicleListDetailActivity.this, VehiclePlaybackActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);

        } else {
            finish();

        }
    }

    /**
     * Required by the listener interface. addGeoFence replaces the map's move listener, so this
     * method is no longer called once geofences are drawn.
     */
    @Override
    public void onCameraMove() {

    }

    /**
     * Registered in onMapReady, with nothing to do when a move is interrupted.
     */
    @Override
    public void onCameraMoveCanceled() {

    }

    /**
     * Registered in onMapReady, with nothing to do when the camera comes to rest.
     */
    @Override
    public void onCameraIdle() {

    }
}
