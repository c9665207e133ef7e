package com.torbelia.trackvisionidn.Navigation.Track;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torbelia.trackvisionidn.AsyncTask.LiveMapAsyncTask;
import com.torbelia.trackvisionidn.GeofencePOI.GeofenceDataModel;
import com.torbelia.trackvisionidn.GeofencePOI.POIDataModel;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Navigation.LiveMap.VehicleLocationDataModel;
import com.torbelia.trackvisionidn.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Shows one vehicle's details from the launching intent over a map. It has a floating action menu
 * for calling, sending the location, live updates, navigation and sharing driver info, and a
 * handler loop that refreshes the details.
 */
public class VehicleListDetailActivity extends AppCompatActivity implements OnMapReadyCallback, LiveMapAsyncTask.AsyncResponse,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnInfoWindowClickListener {

    private GoogleMap map;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    private FloatingActionButton fab, fab1, fab2, fab3, fab4, fab5;
    private LinearLayout fab1LL, fab2LL, fab3LL, fab4LL, fab5LL;
    private TextView fab1CallTV, fab2LocationTV, fab3LiveTV, fab4NavTV, fab5DriverTV;
    private Animation fab_open, fab_close, fab_clock, fab_anti_clock;
    boolean isFabOpen = false;
    private TextView toolBarTitle, tv, tv2, mPlate, mGroup, mDriver, mDriverContact,
            mFirstDrive, mDateTime, mSpeed, mMileage, mFuel, mLocation;
    private ImageButton arrowBtn;
    private RelativeLayout detailsRL;
    private Toolbar mToolbar;
    private AlertDialog mapTypeDialog;
    private CharSequence values[] = {"Map", "Hybrid", "Satellite", "Terrain"};
    boolean isRunning = false;
    private Handler handler;
    private String type = "", deviceID, vehicleID, poi_id = null, poi_lat_lng = null, poi_lat = null, poi_lng = null,
            startDateTime = null, plateNo, driverName, firstDrive, dateTime, speed, mile, totalMile, fuel, fuelPercent,
            location, lat, log, geofenceName, ic, hp, group, latitude, longitude;
    private String encodedEmail = "";
    public static final int CURRENT_LOCATION_PERMISSION_REQUEST_CODE = 1;
    private String alarmId = "";

    Marker marker, marker2, routeMarker, startMarker, endMarker, locationMarker, addressMarker, wsMarker, poiMarker, polyMarker;
    private int range = 1, rateValue;
    CameraUpdate cu;
    boolean isLocationShow = false, isSearchEnabled = false;
    private String sDate = "", sTime = "";
    private TextView startDateTV, startTimeTV;
    private Calendar fromDateCal, fromTimeCal;
    private SharedPreferences sharedPref;
    private SweetAlertDialog loadingDialog, errorDialog;

    private LatLngBounds.Builder builder;
    private ArrayList<VehicleLocationDataModel> vdList = new ArrayList<>();
    private ArrayList<VehicleLocationDataModel> latestList = new ArrayList<>();
    private ArrayList<VehicleLocationDataModel> findTruckResults = new ArrayList<>();
    public ArrayList<VehicleLocationDataModel> workShop = new ArrayList<>();
    private ArrayList<String> checkedItemList = new ArrayList<>();
    private List<Marker> markers = new ArrayList<>();
    private ArrayList<GeofenceDataModel> gfList = new ArrayList<>();
    private ArrayList<POIDataModel> poiList = new ArrayList<>();
    private ArrayList<Marker> wsMarkerList = new ArrayList<>();
    private ArrayList<Marker> poiMarkerList = new ArrayList<>();
    private ArrayList<Marker> gfMarkerList = new ArrayList<>();
    private ArrayList<Polygon> gfPolygonList = new ArrayList<>();
    private ArrayList<Marker> markerList = new ArrayList<>();
    private ArrayList<Marker> routeMarkerList = new ArrayList<>();
    private ArrayList<LatLng> markerTapPoints = new ArrayList<>();
    private ArrayList<Polyline> rPoly = new ArrayList<>();
    private Polyline rPolyline;
    private Polygon polygon;
    private final float anchorU = 0.6f;
    private final float anchorV = 0.6f;
    /**
     * strokeColor and fillColor are parallel arrays, and index i of one pairs with index i of the
     * other. Each fill uses the same RGB as its stroke with alpha 0x80, which is 128/255 or about
     * 50% opacity.
     */
    private final String strokeColor[] = {"#2a4a96", "#ff5a1e", "#168418"};
    private final String fillColor[] = {"#802A4A96", "#80FF5A1E", "#80168418"};

    public VehicleListDetailActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_list_detail);
        // getIntentData must run before the toolbar title is set, because the title comes from
        // plateNo.
        GlobalVariable.initializePath();
        getIntentData();
        // initializeView assigns mToolbar and toolBarTitle, so it has to run before
        // setSupportActionBar and setText below.
        initializeView();

        setSupportActionBar(mToolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowHomeEnabled(true);
        }
        toolBarTitle.setText(plateNo);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.detailsMap);
        // The map is delivered asynchronously to this activity's OnMapReadyCallback after onCreate
        // returns, so nothing in onCreate can draw on it.
        mapFragment.getMapAsync(this);

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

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
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_clock = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_rotate_clock);
        fab_anti_clock = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_rotate_anticlock);

        loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
        fromDateCal = Calendar.getInstance();
        fromTimeCal = Calendar.getInstance();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // This local variable shadows the field. It reads the "login" file, not the default
        // preferences held in the field.
        SharedPreferences sharedPref = this.getSharedPreferences("login", Context.MODE_PRIVATE);
        boolean checkCustomer = sharedPref.getBoolean("customer", false);
        // Customer accounts get no floating action menu, because every action button opens only
        // from fab.
        if (checkCustomer) {
            fab.hide();
        }

        View v = findViewById(R.id.iconArrow);
        // translationZ exists only from API 21, so older devices draw the arrow without the extra
        // lift.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            v.setTranslationZ(6.0f);
            v.invalidate();
        }
    }

    private void getIntentData() {
        SharedPreferences sharedPref = this.getSharedPreferences("login", Context.MODE_PRIVATE);
        final String userName = sharedPref.getString("username", "");
        try {
            // The stored username is URL-encoded for later use in request parameters. For example,
            // "a b@c" becomes "a+b%40c". If encoding fails, encodedEmail keeps its initial "".
            encodedEmail = URLEncoder.encode(userName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Bundle bd = getIntent().getExtras();
        // A field is overwritten only when its key is present. Absent keys leave the field null,
        // except type, which keeps "".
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
     * This toggles the floating menu between open and closed. The animations only move the views
     * and do not change hit-testing, so setClickable keeps the hidden items from taking taps.
     * isFabOpen must stay in step with what is on screen.
     */
    public void openFAB(View v) {
        if (isFabOpen) {
            fab1LL.startAnimation(fab_close);
            fab2LL.startAnimation(fab_close);
            fab3LL.startAnimation(fab_close);
            fab4LL.startAnimation(fab_close);
            fab5LL.startAnimation(fab_close);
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

    public void openContact(View v) {
        // An empty or null number shows a message instead of opening the dialer.
        if (hp == null || hp.equals("")) {
            Toast.makeText(this, getResources().getString(R.string.fab_contact_message), Toast.LENGTH_LONG).show();
        } else {
            // ACTION_DIAL only fills in the dialer and needs no call permission.
            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            dialIntent.setData(Uri.parse("tel:" + hp));
            startActivity(dialIntent);
        }
    }

    public void openDriverInfo(View v) {
        final CharSequence[] items = {getResources().getString(R.string.whatsApp_option),
                getResources().getString(R.string.whatsApp_business_option)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.whatsApp_menu_share_driver_info));
        // The index follows the order of items: 0 is the plain WhatsApp option ("w") and 1 is the
        // business option ("wb").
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

    public void openWhatsApp(View v) {
        final CharSequence[] items = {getResources().getString(R.string.whatsApp_option),
                getResources().getString(R.string.whatsApp_business_option)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.whatsApp_menu_send_current_location));
        // The index follows the order of items: 0 sends with "w" and 1 sends with "wb".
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

    public void openLiveUpdate(View v) {
        showLiveUpdateBottomSheet();
    }

    private void showLiveUpdateBottomSheet() {

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(R.layout.live_update_bottom_sheet);

        LinearLayout shareLiveUpdate = bottomSheetDialog.findViewById(R.id.shareLiveUpdate);
        LinearLayout manageLiveUpdate = bottomSheetDialog.findViewById(R.id.manageLiveUpdate);

        // The choice dialog is built on the activity, not on the sheet, so it stays on screen
        // after the sheet is dismissed below.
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

    public void openGoogleMap(View v) {
        // The query uses the latitude and longitude fields, not lat and log from the intent.
        String loc = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(loc));
        // The intent is pinned to the Google Maps app package, so no app chooser is shown.
        intent.setPackage("com.google.android.apps.maps");
        startActivity(intent);
    }

    public void changeArrow(View v) {

        // The arrow points up while the details panel is hidden and down while it is shown.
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

            // isRunning is set only after displayFirstData returns, so the initial data is shown
            // exactly once per run of this loop.
            if (!isRunning) {
                displayFirstData();
                isRunning = true;
            } else {
                getJsonVehDetail();
            }

            // The runnable reposts itself on every tick, so it keeps running until its callbacks
            // are removed from the handler. The delay is read from refreshSpeed() each time, so a
            // changed rate applies from the next tick.
            handler.postDelayed(this, refreshSpeed());
        }
    };

    private DatePickerDialog.OnDateSetListener myFromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
            // The picker can still call back after it has left the screen, so a date is only
            // accepted while the dialog is visible. monthOfYear is zero-based, so 0 becomes "01"
            // in the formatted text.
            if (dialog.isVisible()) {
                fromDateCal.set(year, monthOfYear, dayOfMonth);
                sDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(fromDateCal.getTime());
                startDateTV.setText(sDate);
                // The calendar is rebuilt from a fresh instance so it carries the picked date with
                // the current time of day, not fields left from the previous pick.
                fromDateCal = Calendar.getInstance();
                fromDateCal.set(year, monthOfYear, dayOfMonth);
            }
        }
    };

    private TimePickerDialog.OnTimeSetListener myFromTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePickerDialog dialog, int hourOfDay, int minute, int second) {
            if (dialog.isVisible()) {
                // Year, month and day are set to 0 because only the time fields are shown. With
                // the "h:mm a" pattern, hourOfDay 14 and minute 5 format as "2:05 PM".
                fromTimeCal.set(0, 0, 0, hourOfDay, minute, second);
                // Locale.ENGLISH keeps ASCII digits and the AM/PM marker whatever the device
                // language is.
                sTime = new SimpleDateFormat("h:mm a", Locale.ENGLISH).format(fromTimeCal.getTime());
                startTimeTV.setText(sTime);
                // The calendar is rebuilt and only the time fields are set again, so the next pick
                // starts from a fresh instance.
                fromTimeCal = Calendar.getInstance();
                fromTimeCal.set(0, 0, 0, hourOfDay, minute, second);
            }
        }
    };
}
