/*
 * Replays a vehicle's recorded GPS history on a Google Map. The user picks a preset day or a
 * custom from/to range of at most 24 hours, the range is posted with Volley, and the parsed points
 * are drawn as a full track with start, end, idling and parking markers. The full-track button
 * then starts an animated playback: PlaybackTask steps a shared index i through GPSpoint on a
 * background thread and publishes each point to the main thread, which moves one marker and
 * updates the speed, mileage, time and address labels. The volatile start, pause and stop flags,
 * the index i and THREAD_SPEED are the state shared between the button handlers, the two seek bars
 * and that loop. Once the map is ready, the logged-in user's geofence polygons and POI markers are
 * fetched separately; the options menu toggles them and keeps the choice in the login preferences.
 */
package com.torbelia.trackvisionidn.Navigation.Playback;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.JsonReader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import com.android.volley.toolbox.StringRequest;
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
import com.google.maps.android.ui.IconGenerator;
import com.torbelia.trackvisionidn.GeofencePOI.GeofenceDataModel;
import com.torbelia.trackvisionidn.GeofencePOI.POIDataModel;
import com.torbelia.trackvisionidn.GeofencePOI.ParseGeofence;
import com.torbelia.trackvisionidn.GeofencePOI.ParsePOI;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Main.LanguageContextWrapper;
import com.torbelia.trackvisionidn.Main.SplashScreenActivity;
import com.torbelia.trackvisionidn.Navigation.Dashboard.CustomSpinnerAdapter;
import com.torbelia.trackvisionidn.Navigation.Track.VehicleListDetailActivity;
import com.torbelia.trackvisionidn.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VehiclePlaybackActivity extends AppCompatActivity implements OnMapReadyCallback,GoogleMap.OnMarkerClickListener {

    /**
     * Set in onMapReady. Every drawing method reads it, so none of them may run before that
     * callback has fired.
     */
    private GoogleMap mMap;

    private CameraPosition cameraPosition;
    private Polygon polygon;
    /**
     * marker is the one marker that playback moves and the progress bar drags; in full-track mode
     * it is reassigned to each marker drawn. marker2, poiMarker and polyMarker hold only the
     * latest marker of their kind; the lists below own the markers for removal.
     */
    private Marker marker,marker2,poiMarker,polyMarker;
    private Polyline polyline;
    /**
     * poly, markerList and marker2List hold the track overlays that removeAllPolyMarker clears
     * before each redraw. markerList can hold the same marker several times, because the moving
     * marker is appended again on every step.
     */
    private ArrayList<Polyline> poly = new ArrayList<>();
    /**
     * Points from the last successful history response, replaced wholesale by each response. The
     * index i walks it during playback and the progress bar indexes it directly.
     */
    private ArrayList<GPSPosition> GPSpoint = new ArrayList<>();
    private ArrayList<GeofenceDataModel> gfList = new ArrayList<>();
    private ArrayList<POIDataModel> poiList = new ArrayList<>();
    private ArrayList<Marker> markerList = new ArrayList<>();
    private ArrayList<Marker> marker2List = new ArrayList<>();
    /**
     * POI markers, each tagged with its data model so onMarkerClick can find the name. Only
     * removePOIMarker clears them.
     */
    private ArrayList<Marker> poiMarkerList = new ArrayList<>();
    /**
     * Geofence polygons and their name labels. removeGeoFence clears them and removeAllPolyMarker
     * does not, so they survive every track redraw.
     */
    private ArrayList<Marker> gfMarkerList = new ArrayList<>();
    private ArrayList<Polygon> gfPolygonList = new ArrayList<>();
    private boolean bound;
    /**
     * Mileage of the first point divided by 1000. It is subtracted from each later point's value
     * so the label shows distance since playback start; e.g. raw values 152340 and then 158590
     * give 158.59 - 152.34 = 6.25 km.
     */
    private double iniMileage;
    /**
     * Holds one of the five spinner labels; startPlayBack switches on it to build the request
     * range.
     */
    private String dateType = "Today";
    /**
     * Delay in milliseconds before each playback step. updateSpeed sets it between 1200 and 50,
     * and the background loop reads it on every step.
     */
    private int THREAD_SPEED = 500;
    /**
     * Index of the next point to publish. Each new PlaybackTask resets it to 0, the background
     * loop advances it, and onStopTrackingTouch overwrites it so playback resumes from the dragged
     * position.
     */
    private int i;

    /**
     * The last camera update built. The map-loaded callbacks in loadMap read it when they fire, so
     * they use whatever it holds at that moment.
     */
    private CameraUpdate cu;
    private SimpleDateFormat dateTimeFormat,dateFormat;
    /**
     * The date and time calendars seed the pickers' initial values; startPlayBack rebuilds the
     * FixedDate pair for each preset range.
     */
    private Calendar fromDateCal,toDateCal,fromTimeCal,toTimeCal,fromFixedDateCal,toFixedDateCal;
    private Date newFromDate,newToDate;
    /**
     * Minutes between the custom from and to instants, as returned by diff_minutes.
     */
    private long diff;
    public final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

    private Toolbar mToolbar;
    private TextView toolBarTitle,fromDate,toDate,fromTime,toTime,seekBarText,speedSeekBarText,curSpeed,curMileage,curDateTime,curLocation;
    private Spinner selectionSpinner;
    private LinearLayout customDateLL;
    private SeekBar speedSeekBar, progressSeekBar;
    private ImageButton btnStartPlayback,btnStopPlayback,btnShowFullPath;
    private SweetAlertDialog invalidDateDialog,invalidTimeDialog;
    /**
     * f and t are the fixed day-start and day-end times that checkDateTime sets and every preset
     * range uses. encodedVehId is the URL-encoded vehicle id appended to the history URL.
     */
    private String f,t,encodedVehId,vehiclePlateNum;
    /**
     * URL-encoded login name appended to the geofence and POI URLs; it is empty when no username
     * is stored.
     */
    private String encodedEmail = "";
    /**
     * Intent extra that onBackPressed reads to decide where back navigation goes.
     */
    private String type = "";
    private SweetAlertDialog errorDialog;
    private SweetAlertDialog loadingDialog;

    /**
     * Playback control flags, polled by PlaybackTask.doInBackground on its own thread. Clearing
     * start ends the loop, pause skips stepping while the loop keeps checking, and stop clears
     * start on the next pass. They are volatile so that the paused loop, which calls nothing,
     * still sees the changes made on the main thread.
     */
    volatile boolean start       = false;
    volatile boolean pause       = false;
    volatile boolean stop        = false;

    /**
     * addGeoFence indexes these by geofence mode; the stroke and fill entries at the same index
     * form one pair.
     */
    private final String[] strokeColor = {"#2a4a96", "#ff5a1e", "#168418"};
    private final String[] fillColor = {"#802A4A96", "#80FF5A1E", "#80168418"};

    /**
     * Order matters. Views are looked up before anything touches them, and checkDateTime fills the
     * calendars that the picker listeners read when tapped. The login name is encoded before
     * getMapAsync, so onMapReady can build the geofence and POI URLs. getExtras() is assumed
     * non-null: a start without extras throws here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_playback);

        GlobalVariable.initializePath();
        initializeView();

        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        // The id is URL-encoded because it is appended directly to the history URL. If encoding
        // fails, encodedVehId stays null.
        if(getIntent().getExtras().getString("vehicle_id") != null){
            String vehId = getIntent().getExtras().getString("vehicle_id");
            try {
                encodedVehId = URLEncoder.encode(vehId, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if(getIntent().getExtras().getString("plate_no") != null){
            vehiclePlateNum = getIntent().getExtras().getString("plate_no");
        }

        if(getIntent().getExtras().getString("type") != null){
            type = getIntent().getExtras().getString("type");
        }

        // The stored login name, defaulting to empty, keys the geofence and POI requests.
        SharedPreferences pref = getSharedPreferences("login",MODE_PRIVATE);
        String email = pref.getString("username","");
        try {
            encodedEmail = URLEncoder.encode(email,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        toolBarTitle.setText(vehiclePlateNum);

        checkDateTime();
        setDateOnClickListener();
        setTimeOnClickListener();
        btnStatusOnStart();
        // btnStatusOnStart has just disabled both seek bars; they are enabled only when a playback
        // runs. A speed change takes effect on the next step through THREAD_SPEED.
        speedSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
        progressSeekBar.setOnSeekBarChangeListener(progressSeekBarChangeListener);
        // The map loads asynchronously; onMapReady sets mMap and starts the geofence and POI
        // requests.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapContainer);
        mapFragment.getMapAsync(this);
        setUpSpinner();
    }

    /**
     * The loading dialog is dismissed when the screen pauses. A history response that arrives
     * later still calls hideLoadingDialog, which does nothing when no dialog is showing.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideLoadingDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Binds every view field and builds the reusable loading dialog, which cannot be cancelled. It
     * must run before anything reads these fields. The four info labels show "-" until the first
     * point is displayed.
     */
    private void initializeView(){
        View toolbar = findViewById(R.id.playbackToolbar);
        mToolbar = toolbar.findViewById(R.id.toolbar);
        toolBarTitle = toolbar.findViewById(R.id.toolbar_title);
        customDateLL = findViewById(R.id.linearLayout);
        selectionSpinner = findViewById(R.id.period_selection_spinner);
        fromDate = findViewById(R.id.fromDate);
        toDate = findViewById(R.id.toDate);
        fromTime = findViewById(R.id.fromTime);
        toTime = findViewById(R.id.toTime);
        curDateTime = findViewById(R.id.current_datetime); curDateTime.setText("-");
        curMileage = findViewById(R.id.current_mileage); curMileage.setText("-");
        curSpeed = findViewById(R.id.current_speed); curSpeed.setText("-");
        curLocation = findViewById(R.id.current_location); curLocation.setText("-");
        btnStartPlayback = findViewById(R.id.btnStart);
        progressSeekBar = findViewById(R.id.seek_bar2);
        seekBarText = findViewById(R.id.seek_bar2_desc);
        speedSeekBar = findViewById(R.id.seek_bar);
        speedSeekBarText = findViewById(R.id.seekBar_value);
        btnStopPlayback = findViewById(R.id.btnStop);
        btnShowFullPath = findViewById(R.id.btnFullTrack);

        loadingDialog = new SweetAlertDialog(this,SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.getProgressHelper().setBarColor(ContextCompat.getColor(this,R.color.dialog));
        loadingDialog.setTitleText(getResources().getString(R.string.playback_loading_title));
        loadingDialog.setContentText(getResources().getString(R.string.playback_loading_message));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Maps the selected spinner label to dateType, and shows the custom date/time row only for
     * Custom Date.
     */
    private void setUpSpinner(){

        String[] mySpinner = getResources().getStringArray(R.array.playback_spinner);
        CustomSpinnerAdapter spinnerArrayAdapter = new CustomSpinnerAdapter(this, mySpinner);
        selectionSpinner.setAdapter(spinnerArrayAdapter);

        //spinner listener
        selectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // Items are matched by their text against English labels. An item whose text
                // matches none of the five leaves dateType and the custom row as they were.
                String item = adapter.getItemAtPosition(position).toString();

                if(item.equals("Today"))
                {
                    dateType = "Today";
                    customDateLL.setVisibility(View.GONE);
                }
                else if(item.equals("Yesterday"))
                {
                    dateType = "Yesterday";
                    customDateLL.setVisibility(View.GONE);
                }
                else if(item.equals("Last 2 days"))
                {
                    dateType = "Last 2 days";
                    customDateLL.setVisibility(View.GONE);
                }
                else if(item.equals("Last 3 days")) {
                    dateType = "Last 3 days";
                    customDateLL.setVisibility(View.GONE);
                }
                else if(item.equals("Custom Date"))
                {
                    dateType = "Custom Date";
                    customDateLL.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Fills any empty date field with today, and any empty time field with a fixed start or end of
     * day. It also seeds the calendars the pickers open on. Fields that already hold text are left
     * alone, and so are their calendars.
     */
    private void checkDateTime(){

        if(fromDate.getText().toString().equals("")){
            fromDateCal = Calendar.getInstance();
            dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
            String currentDate = dateFormat.format(fromDateCal.getTime());
            fromDate.setText(currentDate);
        }

        if(toDate.getText().toString().equals("")){
            toDateCal = Calendar.getInstance();
            dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
            String currentDate1 = dateFormat.format(toDateCal.getTime());
            toDate.setText(currentDate1);
        }

        if(fromTime.getText().toString().equals("")){
            // The time string is parsed with "h:mm a" alone, so the resulting Date carries only
            // hour and minute; fromTimeCal takes it and the picker opens at 0:00. f keeps the text
            // for the preset ranges in startPlayBack.
            f = "12:00 am";
            try {
                dateFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
                newFromDate = dateFormat.parse(f);
            } catch (ParseException e) {
                // If this fixed text fails to parse, the activity ends after the user confirms;
                // the to-time below only logs its failure.
                new AlertDialog.Builder(VehiclePlaybackActivity.this)
                        .setTitle(getResources().getString(R.string.sa_dialog_server_error_title))
                        .setMessage(e.getLocalizedMessage()+e.toString())
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.playback_success_text2), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                finish();
                            }
                        })
                        .create().show();
            }

            fromTimeCal = Calendar.getInstance();
            // If parsing failed, the field shows "-" instead of a time.
            if(newFromDate != null){
                fromTimeCal.setTime(newFromDate);
                dateFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
                String fromDateTime = dateFormat.format(newFromDate);
                fromTime.setText(fromDateTime);
            }else{
                fromTime.setText("-");
            }
        }

        if(toTime.getText().toString().equals("")){
            // Parsed as 23:59, the end of the day that every preset range uses.
            t = "11:59 pm";
            try {
                dateFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
                newToDate = dateFormat.parse(t);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            toTimeCal = Calendar.getInstance();
            if(newToDate != null){
                toTimeCal.setTime(newToDate);
                dateFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
                String toDateTime = dateFormat.format(newToDate);
                toTime.setText(toDateTime);
            }else{
                toTime.setText("-");
            }
        }
    }

    /**
     * Both date listeners ignore callbacks that arrive when their dialog is no longer visible;
     * otherwise they pass the picked date to showDate. The month is zero-based, as Calendar
     * expects.
     */
    private final DatePickerDialog.OnDateSetListener myFromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
            if (datePickerDialog.isVisible()) {
                showDate("from",year, month, day);
            }
        }
    };

    private final DatePickerDialog.OnDateSetListener myToDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
            if (datePickerDialog.isVisible()) {
                showDate("to",year, month, day);
            }
        }
    };

    /**
     * Each tap opens a fresh picker seeded from the matching calendar, so checkDateTime must have
     * set the calendars before a field is tapped.
     */
    private void setDateOnClickListener(){

        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.newInstance(
                        myFromDateListener  ,
                        fromDateCal.get(Calendar.YEAR),
                        fromDateCal.get(Calendar.MONTH),
                        fromDateCal.get(Calendar.DAY_OF_MONTH)
                ).show(getFragmentManager(),"fromDialog");
            }
        });

        toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.newInstance(
                        myToDateListener  ,
                        toDateCal.get(Calendar.YEAR),
                        toDateCal.get(Calendar.MONTH),
                        toDateCal.get(Calendar.DAY_OF_MONTH)
                ).show(getFragmentManager(),"toDialog");
            }
        });
    }

    /**
     * Same visibility guard as the date listeners. The seconds value is passed on, although the
     * displayed format drops it.
     */
    private final TimePickerDialog.OnTimeSetListener myFromTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePickerDialog timePickerDialog, int hourOfDay, int minute, int second) {
            if (timePickerDialog.isVisible()) {
                showTime("from",hourOfDay, minute, second);
            }
        }
    };

    private final TimePickerDialog.OnTimeSetListener myToTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePickerDialog timePickerDialog, int hourOfDay, int minute, int second) {
            if (timePickerDialog.isVisible()) {
                showTime("to",hourOfDay, minute, second);
            }
        }
    };

    /**
     * The pickers open in 12-hour mode (false) at the calendar's hour and minute.
     */
    private void setTimeOnClickListener(){

        fromTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog.newInstance(
                        myFromTimeListener  ,
                        fromTimeCal.get(Calendar.HOUR_OF_DAY),
                        fromTimeCal.get(Calendar.MINUTE),
                        false
                ).show(getFragmentManager(),"fromDialog");
            }
        });

        toTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog.newInstance(
                        myToTimeListener  ,
                        toTimeCal.get(Calendar.HOUR_OF_DAY),
                        toTimeCal.get(Calendar.MINUTE),
                        false
                ).show(getFragmentManager(),"toDialog");
            }
        });
    }

    /**
     * Writes the picked date into the field as "MMMM dd, yyyy" text, which startPlayBack later
     * parses back. The calendar is then rebuilt from the current instant with only year, month and
     * day replaced, so the next picker opens on the chosen day.
     */
    private void showDate(String type,int year, int month, int day) {

        if(type.equals("from")){
            fromDateCal.set(year, month, day);
            dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
            String fromDateString = dateFormat.format(fromDateCal.getTime());
            fromDate.setText(fromDateString);
            fromDateCal = Calendar.getInstance();
            fromDateCal.set(year, month, day);
        }else if(type.equals("to")){
            toDateCal.set(year, month, day);
            dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
            String toDateString = dateFormat.format(toDateCal.getTime());
            toDate.setText(toDateString);
            toDateCal = Calendar.getInstance();
            toDateCal.set(year, month, day);
        }
    }

    /**
     * Sets hour, minute and second on a calendar whose year, month and day are forced to 0. Only
     * the time part matters, because the field shows "h:mm a"; e.g. hour 14, minute 30 gives "2:30
     * PM". The from calendar is reused, while the to calendar is replaced by a fresh one holding
     * the same time.
     */
    private void showTime(String type,int hour,int minute,int second){

        if(type.equals("from")){
            fromTimeCal.set(0, 0, 0, hour, minute,second);
            dateFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
            String fromTimeString = dateFormat.format(fromTimeCal.getTime());
            fromTime.setText(fromTimeString);
            fromTimeCal.set(0, 0, 0, hour, minute, second);
        }else if(type.equals("to")){
            toTimeCal.set(0, 0, 0, hour, minute,second);
            dateFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
            String toTimeString = dateFormat.format(toTimeCal.getTime());
            toTime.setText(toTimeString);
            toTimeCal = Calendar.getInstance();
            toTimeCal.set(0, 0, 0, hour, minute, second);
        }
    }

    /**
     * Sets the button's background to match the enabled state and returns that state, so callers
     * can write setEnabled(btnColorChange(...)) in one step. All three buttons share one
     * background when disabled; when enabled, each has its own. An unknown name changes nothing
     * but still returns the flag.
     */
    private boolean btnColorChange(String btn,boolean enabled){
        if(!enabled){
            if(btn.equals("start")){
                btnStartPlayback.setBackgroundResource(R.drawable.bg_customize_btn_2);
            }else if(btn.equals("stop")){
                btnStopPlayback.setBackgroundResource(R.drawable.bg_customize_btn_2);
            }else if(btn.equals("full")){
                btnShowFullPath.setBackgroundResource(R.drawable.bg_customize_btn_2);
            }
        }else{
            if(btn.equals("start")){
                btnStartPlayback.setBackgroundResource(R.drawable.bg_customize_btn_4);
            }else if(btn.equals("stop")){
                btnStopPlayback.setBackgroundResource(R.drawable.bg_customize_btn_5);
            }else if(btn.equals("full")){
                btnShowFullPath.setBackgroundResource(R.drawable.bg_customize_btn_3);
            }
        }
        return enabled;
    }

    /**
     * Idle state before any data is loaded: only the start button is usable, and pressing it
     * triggers the first fetch.
     */
    private void btnStatusOnStart(){
        btnStartPlayback.setEnabled(btnColorChange("start",true));
        btnStopPlayback.setEnabled(btnColorChange("stop",false));
        btnShowFullPath.setEnabled(btnColorChange("full",false));
        speedSeekBar.setEnabled(false);
        progressSeekBar.setEnabled(false);
    }

    /**
     * Click handler for the three playback buttons, wired from the layout. Each branch decides
     * what to do from the icon currently on the button, so the icon doubles as the button's mode.
     * Every branch must therefore set the icon to keep that mode consistent.
     */
    public void buttonOnClick(View v){

        switch (v.getId()){

            case R.id.btnFullTrack:
                // Full-track button. Showing ic_visibility means a playback is on screen, so this
                // branch stops the loop by clearing start and pause and redraws the whole track.
                // Showing ic_visibility_off means the full track is on screen, so the next branch
                // enables the playback controls and launches a new PlaybackTask.
                if(btnShowFullPath.getDrawable().getConstantState() != null){
                    if(btnShowFullPath.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.ic_visibility).getConstantState())){
                        btnStartPlayback.setEnabled(btnColorChange("start",false));
                        btnStopPlayback.setEnabled(btnColorChange("stop",false));
                        speedSeekBar.setEnabled(false);
                        progressSeekBar.setEnabled(false);
                        selectionSpinner.setEnabled(true);
                        btnShowFullPath.setImageResource(R.drawable.ic_visibility_off);
                        start = false;
                        pause = false;
                        fromDate.setEnabled(true);
                        toDate.setEnabled(true);
                        fromTime.setEnabled(true);
                        toTime.setEnabled(true);
                        loadMap("fullTrack");
                    } else if(btnShowFullPath.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.ic_visibility_off).getConstantState())){
                        // The start button gets the pause icon because playback begins running at
                        // once. start must be true before loadMap, since the new task's loop exits
                        // immediately when it is false.
                        btnStartPlayback.setEnabled(btnColorChange("start",true));
                        btnStartPlayback.setImageResource(R.drawable.ic_pause);
                        btnStopPlayback.setEnabled(btnColorChange("stop",true));
                        btnShowFullPath.setImageResource(R.drawable.ic_visibility);
                        speedSeekBar.setEnabled(true);
                        progressSeekBar.setEnabled(true);
                        start = true;
                        loadMap("playBack");
                    }
                }
                break;

            case R.id.btnStart:
                // Start button with the play icon: start is false before any fetch and after a run
                // ends or is stopped, so a new fetch begins; a true start means a paused run,
                // which resumes by clearing pause. With the pause icon, it sets pause and the loop
                // keeps cycling without stepping.
                if(btnStartPlayback.getDrawable().getConstantState() != null){
                    if(btnStartPlayback.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.ic_play).getConstantState())){
                        if(!start){
                            startPlayBack();
                        }else{
                            pause = false;
                            btnStartPlayback.setEnabled(btnColorChange("start",true));
                            btnStartPlayback.setImageResource(R.drawable.ic_pause);
                        }
                    }else if(btnStartPlayback.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.ic_pause).getConstantState())){
                        pause = true;
                        btnStartPlayback.setImageResource(R.drawable.ic_play);
                        btnStartPlayback.setEnabled(btnColorChange("start",true));
                    }
                }
                break;

            // Stop only raises the stop flag. The background loop sees it on its next pass and
            // clears start, so onPostExecute skips its finished branch unless i had already passed
            // the last point. stop stays true until the next non-empty response resets it in
            // showHistoryPlayback.
            case R.id.btnStop:
                stop = true;
                fromDate.setEnabled(true);
                toDate.setEnabled(true);
                fromTime.setEnabled(true);
                toTime.setEnabled(true);
                btnStartPlayback.setEnabled(btnColorChange("start",true));
                btnStartPlayback.setImageResource(R.drawable.ic_play);
                btnStopPlayback.setEnabled(btnColorChange("stop",false));
                btnShowFullPath.setEnabled(btnColorChange("full",false));
                btnShowFullPath.setImageResource(R.drawable.ic_visibility_off);
                speedSeekBar.setEnabled(false);
                progressSeekBar.setEnabled(false);
                selectionSpinner.setEnabled(true);
                break;
        }
    }

    /**
     * Turns the selected period into the two request strings and sends them with getJsonGPS,
     * unless the custom range fails validation. Preset ranges take the day from a calendar shifted
     * 0 to 3 days back and the times from f and t, so each covers one whole day; e.g. Yesterday
     * gives that day from 00:00 to 23:59.
     */
    private void startPlayBack(){

        DateFormat sdfDate = new SimpleDateFormat("MMMM dd, yyyy",Locale.ENGLISH);
        DateFormat strTime = new SimpleDateFormat("MMMM dd, yyyy h:mm a",Locale.ENGLISH);
        // The request format writes the seconds as the literal text "00.00"; e.g. a time of 2:30
        // pm becomes "T14:30:00.00" after the yyyy-MM-dd part.
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:'00.00'", Locale.ENGLISH);
        String fromDate = "", fromTime = "";
        String toDate = "", toTime = "";
        // Only a failed custom-range check clears this, which stops the request from being sent.
        boolean next = true;

        switch (dateType) {
            case "Today":
                fromFixedDateCal = Calendar.getInstance();
                toFixedDateCal = Calendar.getInstance();

                fromDate = sdfDate.format(fromFixedDateCal.getTime());
                toDate = sdfDate.format(toFixedDateCal.getTime());

                fromTime = fromDate + " " + f;
                toTime = toDate + " " + t;

                try {
                    newFromDate = strTime.parse(fromTime);
                    newToDate = strTime.parse(toTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                fromTime = dateTimeFormat.format(newFromDate);
                toTime = dateTimeFormat.format(newToDate);
                break;

            case "Yesterday":
                fromFixedDateCal = Calendar.getInstance();
                toFixedDateCal = Calendar.getInstance();

                fromFixedDateCal.add(Calendar.DATE, -1);
                toFixedDateCal.add(Calendar.DATE, -1);

                fromDate = sdfDate.format(fromFixedDateCal.getTime());
                toDate = sdfDate.format(toFixedDateCal.getTime());

                fromTime = fromDate + " " + f;
                toTime = toDate + " " + t;

                try {
                    newFromDate = strTime.parse(fromTime);
                    newToDate = strTime.parse(toTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                fromTime = dateTimeFormat.format(newFromDate);
                toTime = dateTimeFormat.format(newToDate);
                break;

            // Both ends move back two days, so this range is the single day two days ago, from f
            // to t. Last 3 days below does the same with three days.
            case "Last 2 days":
                fromFixedDateCal = Calendar.getInstance();
                toFixedDateCal = Calendar.getInstance();

                fromFixedDateCal.add(Calendar.DATE, -2);
                toFixedDateCal.add(Calendar.DATE, -2);

                fromDate = sdfDate.format(fromFixedDateCal.getTime());
                toDate = sdfDate.format(toFixedDateCal.getTime());

                fromTime = fromDate + " " + f;
                toTime = toDate + " " + t;

                try {
                    newFromDate = strTime.parse(fromTime);
                    newToDate = strTime.parse(toTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                fromTime = dateTimeFormat.format(newFromDate);
                toTime = dateTimeFormat.format(newToDate);
                break;

            case "Last 3 days":
                fromFixedDateCal = Calendar.getInstance();
                toFixedDateCal = Calendar.getInstance();

                fromFixedDateCal.add(Calendar.DATE, -3);
                toFixedDateCal.add(Calendar.DATE, -3);

                fromDate = sdfDate.format(fromFixedDateCal.getTime());
                toDate = sdfDate.format(toFixedDateCal.getTime());

                fromTime = fromDate + " " + f;
                toTime = toDate + " " + t;

                try {
                    newFromDate = strTime.parse(fromTime);
                    newToDate = strTime.parse(toTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                fromTime = dateTimeFormat.format(newFromDate);
                toTime = dateTimeFormat.format(newToDate);
                break;

            // The custom range is read back from the four text views, joined as date text, a space
            // and time text. It is parsed with the same "MMMM dd, yyyy h:mm a" pattern the pickers
            // write.
            case "Custom Date":

                fromDate = this.fromDate.getText().toString().trim() + " " + this.fromTime.getText().toString().trim();
                toDate = this.toDate.getText().toString().trim() + " " + this.toTime.getText().toString().trim();

                try {
                    newFromDate = strTime.parse(fromDate);
                    newToDate = strTime.parse(toDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                fromTime = dateTimeFormat.format(newFromDate);
                toTime = dateTimeFormat.format(newToDate);

                Calendar from = Calendar.getInstance();
                Calendar to = Calendar.getInstance();
                from.setTime(newFromDate);
                to.setTime(newToDate);
                // Rejects a range whose start is not before its end, then one longer than 24
                // hours. E.g. 00:00 on one day to 00:01 the next is 1441 minutes and is refused,
                // while exactly 1440 passes.
                diff = diff_minutes(newFromDate, newToDate);

                if (!from.before(to)) {
                    invalidDateDialog = new SweetAlertDialog(VehiclePlaybackActivity.this, SweetAlertDialog.WARNING_TYPE);
                    invalidDateDialog.setTitleText(getResources().getString(R.string.date_input_validate_title));
                    invalidDateDialog.setContentText(getResources().getString(R.string.date_input_validate_msg));
                    invalidDateDialog.setConfirmText(getResources().getString(R.string.playback_success_text2));
                    invalidDateDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    });
                    if (!invalidDateDialog.isShowing()) {
                        invalidDateDialog.show();
                    }
                    next = false;
                } else if (diff > 24 * 60) {
                    invalidTimeDialog = new SweetAlertDialog(VehiclePlaybackActivity.this, SweetAlertDialog.WARNING_TYPE);
                    invalidTimeDialog.setTitleText(getResources().getString(R.string.date_input_validate_title_2));
                    invalidTimeDialog.setContentText(getResources().getString(R.string.date_input_validate_msg_2));
                    invalidTimeDialog.setConfirmText(getResources().getString(R.string.playback_success_text2));
                    invalidTimeDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    });
                    if (!invalidTimeDialog.isShowing()) {
                        invalidTimeDialog.show();
                    }
                    next = false;
                }
                break;

            default:
                break;
        }

        if (next) {
            getJsonGPS(fromTime, toTime);
        }
    }

    /**
     * Returns the absolute gap in whole minutes, truncating leftover seconds at each division.
     * E.g. 08:00 to 10:30 gives -9,000,000 ms, then -9000 s, then -150 min, so 150. The field
     * keeps the signed value until startPlayBack assigns the returned one.
     */
    private long diff_minutes(Date from, Date to) {
        diff = (from.getTime() - to.getTime()) / 1000;
        diff = diff / 60;
        return Math.abs(Math.round(diff));
    }

    /**
     * Posts the range to this vehicle's history URL and then shows the loading dialog. On success,
     * the body is parsed into a new GPSpoint list and passed to showHistoryPlayback. On failure,
     * both dialogs are cleared and a retry dialog names the kind of error.
     */
    private void getJsonGPS(final String dateFrom, final String dateTo) {

        StringRequest postJSONRequest = new StringRequest(Request.Method.POST, GlobalVariable.HP_JSON_URL + encodedVehId,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The whole body is read through an in-memory stream; both getBytes and
                    // InputStreamReader use the platform default charset.
                    InputStream stream = new ByteArrayInputStream(response.getBytes());
                    JsonReader readerGF = new JsonReader(new InputStreamReader(stream));
                    ParseJsonHP parser = new ParseJsonHP();
                    GPSpoint = parser.getHP(readerGF);
                    showHistoryPlayback(GPSpoint);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    hideLoadingDialog();
                    hideErrorDialog();

                    // Order matters: in Volley, NoConnectionError is a subclass of NetworkError,
                    // so it must be tested first to get its own message. Any other error type
                    // falls through to the generic playback message.
                    if (error instanceof NoConnectionError) {
                        showErrorDialog(dateFrom,dateTo,getString(R.string.no_connection_title),getString(R.string.no_connection_message));
                    } else if (error instanceof TimeoutError) {
                        showErrorDialog(dateFrom,dateTo,getString(R.string.time_out_title),getString(R.string.time_out_message));
                    } else if (error instanceof ServerError) {
                        showErrorDialog(dateFrom,dateTo,getString(R.string.server_error_title),getString(R.string.server_error_message));
                    } else if (error instanceof NetworkError) {
                        showErrorDialog(dateFrom,dateTo,getString(R.string.network_error_title),getString(R.string.network_error_message));
                    } else if (error instanceof ParseError) {
                        showErrorDialog(dateFrom,dateTo,getString(R.string.parse_error_title),getString(R.string.parse_error_message));
                    }else  {
                        showErrorDialog(dateFrom,dateTo,getString(R.string.playback_error_title),getString(R.string.playback_error_message));
                    }
                }
            }
        ) {
            // Volley sends these as form-encoded fields in the POST body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("dateFrom", dateFrom);
                params.put("dateTo", dateTo);
                return params;
            }
        };

        // The request is queued before the dialog shows. Volley delivers the result later on the
        // main thread, so the dialog is already up when a handler hides it.
        GlobalVariable.getInstance().addToRequestQueueReport(postJSONRequest);
        showLoadingDialog();
    }

    /**
     * Entry point for fresh data. A non-empty list resets the flags, locks the date inputs and the
     * spinner, and leaves only the full-track button enabled. It also sizes the progress bar to
     * the point count and draws the full track; the full-track button then starts playback. An
     * empty or null list shows a failure dialog and changes nothing else.
     */
    private void showHistoryPlayback(ArrayList<GPSPosition> gps) {

        if (gps != null && gps.size() > 0) {

            hideLoadingDialog();
            hideErrorDialog();

            // start is raised before any task exists: the start button's handler reads it, and the
            // next task's loop needs it true. This is the only place where stop is cleared after a
            // stop.
            start = true;
            pause = false;
            stop = false;
            fromDate.setEnabled(false);
            toDate.setEnabled(false);
            fromTime.setEnabled(false);
            toTime.setEnabled(false);
            btnStartPlayback.setEnabled(btnColorChange("start",false));
            btnStopPlayback.setEnabled(btnColorChange("stop",false));
            btnShowFullPath.setEnabled(btnColorChange("full",true));
            speedSeekBar.setEnabled(false);
            progressSeekBar.setEnabled(false);
            selectionSpinner.setEnabled(false);
            // The bar's range is 0 to size, one more than the last index; the seek listener skips
            // the value equal to size.
            progressSeekBar.setMax(gps.size());
            curSpeed.setText("-");
            curDateTime.setText("-");
            curLocation.setText("-");
            curMileage.setText("-");
            loadMap("fullTrack");
        } else {
            hideLoadingDialog();
            hideErrorDialog();
            errorDialog = new SweetAlertDialog(this,SweetAlertDialog.ERROR_TYPE);
            errorDialog.setTitleText(getResources().getString(R.string.pb_failed_title));
            errorDialog.setContentText(getResources().getString(R.string.pb_invalid_msg));
            errorDialog.setConfirmText(getString(android.R.string.ok));
            errorDialog.setCancelable(false);
            errorDialog.setCanceledOnTouchOutside(false);
            errorDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            });
            if (!errorDialog.isShowing()) {
                errorDialog.show();
            }
        }
    }

    /**
     * Animates the loaded track. The constructor runs on the main thread, because it touches the
     * map, and draws the overlays. doInBackground steps through GPSpoint with a sleep before each
     * point, and onProgressUpdate moves the marker on the main thread. onPostExecute restores the
     * controls only when the end was reached.
     */
    private class PlaybackTask extends AsyncTask<String, Object, Void> {

        /**
         * Point count taken once at construction; the loop ends when i reaches it.
         */
        int list;
        PolylineOptions lineOptions;
        ArrayList<LatLng> points;

        private PlaybackTask() {
            // GPSpoint.size() is read before the null check below, so the list must already be
            // non-null here.
            list        =  GPSpoint.size();
            lineOptions = new PolylineOptions();
            points      = new ArrayList<>();

            // Each new task restarts from the first point.
            i = 0;

            if(GPSpoint != null){
                if(GPSpoint.size() > 0){
                    for (int j = 0; j < GPSpoint.size(); j++) {
                        // First point: a plain red marker becomes the moving marker field, and the
                        // camera jumps there at zoom 13. A start marker showing the point's time
                        // is placed above it.
                        if(j == 0){
                            marker = mMap.addMarker(new MarkerOptions()
                                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                                    .position(new LatLng(Double.parseDouble(GPSpoint.get(j).lat),Double.parseDouble(GPSpoint.get(j).log)))
                                    .anchor(0.5f, 0.5f));

                            cameraPosition = new CameraPosition.Builder()
                                    .target(new LatLng(Double.parseDouble(GPSpoint.get(j).lat),Double.parseDouble(GPSpoint.get(j).log)))
                                    .zoom(13)
                                    .build();

                            cu = CameraUpdateFactory.newCameraPosition(cameraPosition);

                            mMap.moveCamera(cu);

                            Marker startMarker = mMap.addMarker(new MarkerOptions()
                                    .icon(GetVehIcon(0,"start"))
                                    .position(new LatLng(Double.parseDouble(GPSpoint.get(j).lat),Double.parseDouble(GPSpoint.get(j).log)))
                                    .title(getResources().getString(R.string.start))
                                    .snippet(GPSpoint.get(j).dateTime)
                                    .zIndex(1));
                            startMarker.showInfoWindow();
                            markerList.add(startMarker);
                        }else if (j == list - 1){
                            Marker endMarker = mMap.addMarker(new MarkerOptions()
                                    .icon(GetVehIcon(0,"end"))
                                    .position(new LatLng(Double.parseDouble(GPSpoint.get(j).lat),Double.parseDouble(GPSpoint.get(j).log)))
                                    .title(getResources().getString(R.string.end))
                                    .snippet(GPSpoint.get(j).dateTime)
                                    .zIndex(1));
                            endMarker.showInfoWindow();
                            markerList.add(endMarker);
                        }else{
                            marker2 = mMap.addMarker(new MarkerOptions()
                                    .icon(GetVehIcon(0,"latlng"))
                                    .position(new LatLng(Double.parseDouble(GPSpoint.get(j).lat),Double.parseDouble(GPSpoint.get(j).log)))
                                    .anchor(0.5f, 0.5f));

                            marker2List.add(marker2);

                            if(GPSpoint.get(j).idling != null){
                                if(!GPSpoint.get(j).idling.equals("-")){
                                    Marker idlingMarker = mMap.addMarker(new MarkerOptions()
                                            .icon(GetVehIcon(0,"idling"))
                                            .position(new LatLng(Double.parseDouble(GPSpoint.get(j).lat),Double.parseDouble(GPSpoint.get(j).log)))
                                            .title(getResources().getString(R.string.info_window_parking_idling_time,GPSpoint.get(j).idling))
                                            .snippet(GPSpoint.get(j).dateTime));
                                    idlingMarker.showInfoWindow();
                                    markerList.add(idlingMarker);
                                }
                            }

                            if(GPSpoint.get(j).parking != null){
                                if(!GPSpoint.get(j).parking.equals("-")){
                                    Marker parkingMarker = mMap.addMarker(new MarkerOptions()
                                            .icon(GetVehIcon(0,"parking"))
                                            .position(new LatLng(Double.parseDouble(GPSpoint.get(j).lat),Double.parseDouble(GPSpoint.get(j).log)))
                                            .title(getResources().getString(R.string.info_window_parking_idling_time,GPSpoint.get(j).parking))
                                            .snippet(GPSpoint.get(j).dateTime));
                                    parkingMarker.showInfoWindow();
                                    markerList.add(parkingMarker);
                                }
                            }
                        }
                        LatLng point = new LatLng(Double.parseDouble(GPSpoint.get(j).lat),Double.parseDouble(GPSpoint.get(j).log));
                        points.add(point);
                        // The moving marker is appended for every point so that
                        // removeAllPolyMarker takes it down along with the rest.
                        markerList.add(marker);
                    }
                    // All points, including start and end, form one geodesic polyline 5 px wide in
                    // the primary color.
                    lineOptions.addAll(points);
                    lineOptions.width(5);
                    lineOptions.geodesic(true);
                    lineOptions.color(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                    polyline = mMap.addPolyline(lineOptions);
                    poly.add(polyline);
                }
            }
        }

        /**
         * Runs off the main thread until start is false. While paused, it keeps looping without
         * sleeping and re-reads the volatile flags; stop is checked on every pass, paused or not.
         * Each step sleeps THREAD_SPEED ms, publishes the point at i and advances i. When i
         * reaches list, the loop ends by itself.
         */
        @Override
        protected Void doInBackground(String... text) {
            while(start){
                // Recomputed whenever i is 0, so seeking back to the start also resets the mileage
                // base.
                if(i == 0){
                    iniMileage = GPSpoint.get(i).mileage / 1000.0;
                }
                if(!pause){
                    try{
                        if(i < list) {
                            Thread.sleep(THREAD_SPEED);
                            LatLng newPosition = new LatLng(Double.parseDouble(GPSpoint.get(i).lat),Double.parseDouble(GPSpoint.get(i).log));
                            // Nine values in a fixed order that onProgressUpdate casts back by
                            // position: position, address, idling, parking, direction, time,
                            // speed, km since start, index. A change on one side must be matched
                            // on the other.
                            publishProgress(newPosition,GPSpoint.get(i).address,GPSpoint.get(i).idling,GPSpoint.get(i).parking,GPSpoint.get(i).direction,GPSpoint.get(i).dateTime,GPSpoint.get(i).speed,GPSpoint.get(i).mileage / 1000.0 - iniMileage,i);
                            i++;
                        }else{
                            start = false;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if(stop){
                    start = false;
                }
            }
            return null;
        }

        /**
         * Runs on the main thread for each published point. It moves the marker, turns its icon to
         * the heading and updates the labels; a null time, speed or address keeps that label's
         * previous text.
         */
        @Override
        protected void onProgressUpdate(Object... value) {
            try{
                LatLng newPosition = (LatLng) value[0];
                String address = (String) value[1];
                String idling = ((String) value[2]);
                String parking = ((String) value[3]);
                int direction = ((int) value[4]);
                String dateTime = ((String) value[5]);
                String speed = ((String) value[6]);
                // distance in km since the start of the playback
                double mileage = (double) value[7];
                int i = ((int) value[8]);

                progressSeekBar.setProgress(i);
                marker.setPosition(newPosition);
                marker.setIcon(GetVehIcon(direction,""));
                marker.setAnchor(0.5f, 0.5f);
                marker.setZIndex(1);
                markerList.add(marker);

                if(dateTime != null){
                    curDateTime.setText(dateTime);
                }
                if(speed != null){
                    curSpeed.setText(speed+"km/h");
                }
                if(address != null){
                    curLocation.setText(address);
                }

                curMileage.setText(String.format(Locale.getDefault(),"%.2f",mileage)+"km");

                // The camera moves only when the point has left the visible area, so the user's
                // zoom and pan are kept while the vehicle stays in view.
                bound = mMap.getProjection().getVisibleRegion().latLngBounds.contains(newPosition);
                if (!bound) {
                    cu = CameraUpdateFactory.newLatLng(newPosition);
                    mMap.moveCamera(cu);
                }
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        /**
         * Runs after the loop ends for any reason. The controls are reset and the completion
         * dialog shown only when every point was played, that is when i reached list. A stop or a
         * switch to full track leaves the UI as their handlers set it.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if(i >= list){
                fromDate.setEnabled(true);
                toDate.setEnabled(true);
                fromTime.setEnabled(true);
                toTime.setEnabled(true);
                btnStartPlayback.setEnabled(btnColorChange("start",true));
                btnStopPlayback.setEnabled(btnColorChange("stop",false));
                btnShowFullPath.setEnabled(btnColorChange("full",false));
                btnStartPlayback.setImageResource(R.drawable.ic_play);
                btnShowFullPath.setImageResource(R.drawable.ic_visibility_off);
                selectionSpinner.setEnabled(true);
                speedSeekBar.setEnabled(false);
                progressSeekBar.setProgress(0);
                progressSeekBar.setEnabled(false);

                SweetAlertDialog completeDialog = new SweetAlertDialog(VehiclePlaybackActivity.this,SweetAlertDialog.NORMAL_TYPE);
                completeDialog.setTitleText(getResources().getString(R.string.playback_success_text));
                completeDialog.setContentText(getResources().getString(R.string.playback_success_text1));
                completeDialog.setConfirmText(getResources().getString(R.string.playback_success_text2));
                completeDialog.setCancelable(false);
                completeDialog.setCanceledOnTouchOutside(false);
                if(!isFinishing()) {
                    completeDialog.show();
                }
            }
        }
    }

    /**
     * Removes the track overlays (the markers in markerList and marker2List, and the polylines),
     * then empties those lists. Geofence and POI overlays live in other lists and are kept.
     */
    private void removeAllPolyMarker() {

        if (markerList != null && markerList.size() != 0) {
            for (Marker entry : markerList) {
                entry.remove();
            }
            markerList.clear();
        }

        if (marker2List != null && marker2List.size() != 0) {
            for (Marker entry : marker2List) {
                entry.remove();
            }
            marker2List.clear();
        }

        if (poly != null && poly.size() != 0) {
            for (Polyline entry : poly) {
                entry.remove();
            }
            poly.clear();
        }
    }

    /**
     * Picks a marker bitmap from GlobalVariable.resizedImage. Named types take fixed slots;
     * otherwise the heading in degrees picks one of sixteen sectors. The ranges cover 10 to 350
     * without gaps for whole numbers, and anything else, such as 5 or 355, falls to slot 15. E.g.
     * 90 lies in 81..99 and gives slot 3; 200 lies in 190..215 and gives slot 8.
     */
    private BitmapDescriptor GetVehIcon(int dir,String type) {
        try{
            if (type.equals("idling")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(16));
            } else if (type.equals("parking")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(17));
            } else if (type.equals("start")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(51));
            } else if (type.equals("end")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(52));
            } else if (type.equals("latlng")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(53));
            } else if (dir >= 10 && dir <= 35) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(0));
            } else if (dir > 35 && dir < 55) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(1));
            } else if (dir >= 55 && dir <= 80) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(2));
            } else if (dir > 80 && dir < 100) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(3));
            } else if (dir >= 100 && dir <= 125) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(4));
            } else if (dir > 125 && dir < 145) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(5));
            } else if (dir >= 145 && dir <= 170) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(6));
            } else if (dir > 170 && dir < 190) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(7));
            } else if (dir >= 190 && dir <= 215) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(8));
            } else if (dir > 215 && dir < 235) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(9));
            } else if (dir >= 235 && dir <= 260) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(10));
            } else if (dir > 260 && dir < 280) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(11));
            } else if (dir >= 280 && dir <= 305) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(12));
            } else if (dir > 305 && dir < 325) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(13));
            } else if (dir >= 325 && dir <= 350) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(14));
            } else {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(15));
            }
        }
        catch(NullPointerException e) {
            // If the bitmap list is missing, it is rebuilt through SplashScreenActivity's resize
            // methods and the lookup is retried.
            SplashScreenActivity.resizeDrawable(this);
            SplashScreenActivity.resizeDrawable2(this);
            SplashScreenActivity.resizeMarker(this);
            return GetVehIcon(dir,type);
        }
    }

    /**
     * Clears the track overlays, then either starts a PlaybackTask, which draws its own overlays,
     * or draws the whole track at once. Any other type value only clears. Full track needs a
     * non-empty GPSpoint, since building bounds from no points throws.
     */
    private void loadMap(String type) {

        removeAllPolyMarker();

        if (type.equals("playBack")) {
            PlaybackTask task = new PlaybackTask();
            task.execute();
        } else if (type.equals("fullTrack")) {

            ArrayList<LatLng> points = new ArrayList<>();
            PolylineOptions lineOptions = new PolylineOptions();

            // Start and end markers go on the first and last points. Idling and parking markers go
            // on any point whose value is present and not "-", the start and end included.
            for (int j = 0; j < GPSpoint.size(); j++) {

                if (j == 0) {

                    marker = mMap.addMarker(new MarkerOptions()
                            .icon(GetVehIcon(0,"start"))
                            .position(new LatLng(Double.parseDouble(GPSpoint.get(j).lat),Double.parseDouble(GPSpoint.get(j).log)))
                            .title(getResources().getString(R.string.start))
                            .snippet(GPSpoint.get(j).dateTime)
                            .zIndex(1));
                    // Recorded here too: a stop marker at the same point takes the marker field
                    // before the loop's own add below.
                    markerList.add(marker);

                } else if (j == GPSpoint.size() - 1) {

                    marker = mMap.addMarker(new MarkerOptions()
                            .icon(GetVehIcon(0,"end"))
                            .position(new LatLng(Double.parseDouble(GPSpoint.get(GPSpoint.size() - 1).lat),Double.parseDouble(GPSpoint.get(GPSpoint.size() - 1).log)))
                            .title(getResources().getString(R.string.end))
                            .snippet(GPSpoint.get(j).dateTime)
                            .zIndex(1));
                    markerList.add(marker);
                }

                if(GPSpoint.get(j).idling != null){
                    if(!GPSpoint.get(j).idling.equals("-")){
                        marker = mMap.addMarker(new MarkerOptions()
                                .icon(GetVehIcon(0, "idling"))
                                .position(new LatLng(Double.parseDouble(GPSpoint.get(j).lat),Double.parseDouble(GPSpoint.get(j).log)))
                                .title(getResources().getString(R.string.info_window_parking_idling_time,GPSpoint.get(j).idling))
                                .snippet(GPSpoint.get(j).dateTime));
                        markerList.add(marker);
                    }
                }

                if(GPSpoint.get(j).parking != null){
                    if(!GPSpoint.get(j).parking.equals("-")){
                        // The parking marker is not added here; the loop's add below records it,
                        // because it is the last value written to marker in this pass.
                        marker = mMap.addMarker(new MarkerOptions()
                                .icon(GetVehIcon(0, "parking"))
                                .position(new LatLng(Double.parseDouble(GPSpoint.get(j).lat),Double.parseDouble(GPSpoint.get(j).log)))
                                .title(getResources().getString(R.string.info_window_parking_idling_time,GPSpoint.get(j).parking))
                                .snippet(GPSpoint.get(j).dateTime));
                    }
                }
                //add to polyline
                LatLng point = new LatLng(Double.parseDouble(GPSpoint.get(j).lat),Double.parseDouble(GPSpoint.get(j).log));
                points.add(point);
                markerList.add(marker);
            }

            lineOptions.addAll(points);
            lineOptions.width(5);
            lineOptions.geodesic(true);
            lineOptions.color(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            polyline = mMap.addPolyline(lineOptions);
            poly.add(polyline);

            // The camera is fitted to every track point with 200 px padding, but only once the map
            // reports that it has loaded.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng point : points) {
                builder.include(point);
            }

            cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 200);

            mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    try {
                        mMap.animateCamera(cu);
                    } catch (Exception e) {

                        // If the bounds update fails, it is rebuilt with the screen size and 10%
                        // of the width as padding, e.g. 108 px on a screen 1080 px wide. It is
                        // then applied on the next loaded callback.
                        int width = getResources().getDisplayMetrics().widthPixels;
                        int height = getResources().getDisplayMetrics().heightPixels;
                        int padding = (int) (width * 0.10); //10%
                        LatLngBounds bounds;

                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                        for (LatLng point : points) {
                            builder.include(point);
                        }
                        bounds = builder.build();
                        cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                            @Override
                            public void onMapLoaded() {
                                mMap.animateCamera(cu);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Dragging the progress bar shows the chosen point: a floating label follows the thumb with
     * that point's time, and the marker, labels and camera update as in onProgressUpdate. Changes
     * not made by the user (fromUser false) do nothing here. A track must have been drawn so that
     * marker is set.
     */
    private final SeekBar.OnSeekBarChangeListener progressSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(marker != null){
                if (fromUser) {
                    // Progress can equal the max, which is the point count; no point has that
                    // index, so the value is skipped.
                    if(progress < GPSpoint.size()){
                        seekBarText.setText(GPSpoint.get(progress).dateTime);
                        // Places the label under the thumb at left padding + track width ×
                        // progress / max. E.g. width 600 with 20 px padding on each side and
                        // progress 25 of 100 gives 20 + 560 × 25 / 100 = 160; half the label's
                        // measured width is then subtracted to center it.
                        int textLeft = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) *
                                seekBar.getProgress() / seekBar.getMax();
                        seekBarText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                        int seekBarWidth = seekBarText.getMeasuredWidth() / 2;
                        seekBarText.setX(seekBar.getX() + textLeft - seekBarWidth);

                        LatLng newPosition = new LatLng(Double.parseDouble(GPSpoint.get(progress).lat),Double.parseDouble(GPSpoint.get(progress).log));

                        // Mileage is measured from the iniMileage set by the last pass through
                        // point 0; only dragging to 0 resets it here.
                        if(progress == 0){
                            iniMileage = GPSpoint.get(progress).mileage/1000.0;
                        }

                        marker.setPosition(newPosition);
                        marker.setIcon(GetVehIcon(GPSpoint.get(progress).direction,""));
                        marker.setAnchor(0.5f, 0.5f);
                        marker.setZIndex(1);
                        markerList.add(marker);

                        if(GPSpoint.get(progress).dateTime != null){
                            curDateTime.setText(GPSpoint.get(progress).dateTime);
                        }
                        if(GPSpoint.get(progress).speed != null){
                            curSpeed.setText(GPSpoint.get(progress).speed+"km/h");
                        }
                        if(GPSpoint.get(progress).address != null){
                            curLocation.setText(GPSpoint.get(progress).address);
                        }
                        curMileage.setText(String.format(Locale.getDefault(),"%.2f",GPSpoint.get(progress).mileage/1000.0 - iniMileage)+"km");

                        bound = mMap.getProjection().getVisibleRegion().latLngBounds.contains(newPosition);
                        if (!bound) {
                            cu = CameraUpdateFactory.newLatLng(newPosition);
                            mMap.moveCamera(cu);
                        }
                    }
                }
            }
        }

        // Touching the bar pauses the loop and flips the start button to play, so the user resumes
        // explicitly after seeking.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            pause = true;
            btnStartPlayback.setImageResource(R.drawable.ic_play);
            btnStartPlayback.setEnabled(btnColorChange("start",true));
            seekBarText.setVisibility(View.VISIBLE);
        }

        // Releasing the bar hands its position to the background loop through the shared index, so
        // a resumed playback continues from the dragged point.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            i = seekBar.getProgress();
            seekBarText.setVisibility(View.GONE);
        }
    };

    /**
     * Any change, whether made by the user or not, applies the new speed immediately.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            updateSpeed(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Maps speed levels 0..4 to step delays of 1200, 1000, 500, 200 and 50 ms, shown as 1..5; e.g.
     * level 3 steps every 200 ms, five points a second. Any other value leaves the speed
     * unchanged.
     */
    private void updateSpeed(int progress) {
        if(progress == 0){
            THREAD_SPEED = 1200;
            speedSeekBarText.setText("1");
        }else if(progress == 1){
            THREAD_SPEED = 1000;
            speedSeekBarText.setText("2");
        }else if(progress == 2){
            THREAD_SPEED = 500;
            speedSeekBarText.setText("3");
        }else if(progress == 3){
            THREAD_SPEED = 200;
            speedSeekBarText.setText("4");
        }else if(progress == 4){
            THREAD_SPEED = 50;
            speedSeekBarText.setText("5");
        }
    }

    /**
     * Stores the map, clears it and applies the saved map type and gesture settings. Only then
     * does it start the geofence and POI requests, whose handlers draw on mMap. A long press opens
     * StreetViewActivity at the pressed point.
     */
    @Override

    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;

        mMap.clear();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String mapType = prefs.getString("map_type_preference", "");

        // A stored value other than these four names, including the empty default, keeps the map's
        // default type.
        if(mapType.equals("Map")){
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }else if(mapType.equals("Hybrid")){
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        }else if(mapType.equals("Satellite")){
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }else if(mapType.equals("Terrain")){
            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        }

        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setScrollGesturesEnabled(true);
        mMap.getUiSettings().setTiltGesturesEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(true);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {

                Intent intent = new Intent(VehiclePlaybackActivity.this,StreetViewActivity.class);
                Bundle extras = new Bundle();
                extras.putDouble("lat",latLng.latitude);
                extras.putDouble("log",latLng.longitude);
                extras.putString("plate_no",vehiclePlateNum);
                intent.putExtras(extras);
                startActivity(intent);

            }
        });
        loadGeoFence();
        loadPOI();
    }

    /**
     * Fetches this user's geofences. A failed request is ignored, so no geofences appear.
     */
    private void loadGeoFence(){

        StringRequest postJSONRequest = new StringRequest(Request.Method.GET, GlobalVariable.GEOFENCE_JSON_URL + encodedEmail,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        InputStream stream = new ByteArrayInputStream(response.getBytes());
                        JsonReader readerGF = new JsonReader(new InputStreamReader(stream));
                        ParseGeofence parser = new ParseGeofence();
                        gfList = parser.getGeofence(readerGF);
                        showGeoFencePolyGon();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );

        GlobalVariable.getInstance().addToRequestQueue(postJSONRequest);
    }

    /**
     * Always clears the drawn geofences first, so a reload does not duplicate them, then redraws
     * only if the load_geofence setting (default on) allows it.
     */
    private void showGeoFencePolyGon(){

        removeGeoFence();

        boolean show = getSharedPreferences("login",MODE_PRIVATE).getBoolean("load_geofence",true);

        if(show){
            addGeoFence();
        }
    }

    /**
     * Draws each geofence that has coordinates as a clickable polygon below the track (z-index
     * -1), with a name label at its bounding-box center. Each label marker is tagged with its data
     * model for onMarkerClick. An empty list draws nothing and sets no camera listener.
     */
    private void addGeoFence(){

        if(gfList != null && gfList.size() != 0)
        {
            for(int i = 0; i < gfList.size(); i++) {

                String color = "", fillcolor = "";
                // The mode picks a stroke/fill pair from the arrays; any other mode uses the first
                // pair.
                switch (gfList.get(i).mode) {
                    case "80":
                        color = strokeColor[0];
                        fillcolor = fillColor[0];
                        break;
                    case "81":
                        color = strokeColor[1];
                        fillcolor = fillColor[1];
                        break;
                    case "82":
                        color = strokeColor[2];
                        fillcolor = fillColor[2];
                        break;
                    default:
                        color = strokeColor[0];
                        fillcolor = fillColor[0];
                        break;
                }

                String latLongs = gfList.get(i).coordinates;
                ArrayList<LatLng> latLngList = new ArrayList<>();

                if (latLongs != null) {
                    // Coordinates are "lat,lng" pairs separated by " | "; e.g. "1.5,2.5 | 1.6,2.6"
                    // gives two points.
                    String[] latLng = latLongs.split(" \\| ");
                    for (int n = 0; n < latLng.length; n++) {
                        String[] latlng = latLng[n].split(",");
                        latLngList.add(new LatLng(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1])));
                    }

                    polygon = mMap.addPolygon(new PolygonOptions()
                            .strokeColor(Color.parseColor(color))
                            .fillColor(Color.parseColor(fillcolor))
                            .zIndex(-1)
                            .addAll(latLngList)
                            .clickable(true));

                    LatLng centerLL = getPolygonCenterPoint(latLngList);
                    IconGenerator iconFactory = new IconGenerator(getApplicationContext());
                    iconFactory.setTextAppearance(R.style.CustomGFIconColor);
                    iconFactory.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.custom_gf_icon_bg));
                    iconFactory.setContentPadding(5, 5, 5, 5);
                    polyMarker = mMap.addMarker(new MarkerOptions()
                            .position(centerLL)
                            .icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(gfList.get(i).name)))
                            .anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV())
                            .title(gfList.get(i).name));
                    polyMarker.setTag(gfList.get(i));
                    gfPolygonList.add(polygon);
                    gfMarkerList.add(polyMarker);
                }
            }

            // This listener replaces any earlier one each time geofences are drawn. On every
            // camera move it sets the visibility of every label in gfMarkerList.
            mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                @Override
                public void onCameraMove() {
                    // Below zoom 12 the geofence labels are hidden. At 12 and above they are
                    // shown.
                    for (Marker label : gfMarkerList) {
                        label.setVisible(mMap.getCameraPosition().zoom >= 12);
                    }
                }
            });
        }
    }

    /**
     * Removes the geofence polygons and labels, clearing each label's tag first, and empties both
     * lists.
     */
    private void removeGeoFence(){

        if(gfPolygonList != null){
            if(gfPolygonList.size() != 0){
                for (Polygon entry:gfPolygonList) {
                    entry.remove();
                }
                gfPolygonList.clear();
            }
        }

        if(gfMarkerList != null){
            if(gfMarkerList.size() != 0){
                for (Marker entry:gfMarkerList) {
                    entry.setTag(null);
                    entry.remove();
                }
                gfMarkerList.clear();
            }
        }
    }

    /**
     * Returns the center of the points' bounding box, not the polygon's centroid; e.g. corners
     * (1,2) and (3,6) give (2,4). The list must hold at least one point.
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
     * Fetches this user's points of interest, following the same pattern as loadGeoFence; errors
     * are ignored.
     */
    private void loadPOI(){

        StringRequest postJSONRequest = new StringRequest(Request.Method.GET, GlobalVariable.POI_JSON_URL + encodedEmail,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        InputStream stream = new ByteArrayInputStream(response.getBytes());
                        JsonReader readerGF = new JsonReader(new InputStreamReader(stream));
                        ParsePOI parser = new ParsePOI();
                        poiList = parser.getPOI(readerGF);
                        showPOIMarker();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        );

        GlobalVariable.getInstance().addToRequestQueue(postJSONRequest);
    }

    /**
     * Clears the POI markers, then redraws them if the load_poi setting (default on) allows it.
     */
    private void showPOIMarker(){

        removePOIMarker();

        boolean show = getSharedPreferences("login",MODE_PRIVATE).getBoolean("load_poi",true);
        if(show){
            addPOIMarker();
        }
    }

    /**
     * Adds one marker per POI, with the icon GetIcon picks from its icon file name, tagged with
     * its data model.
     */
    private void addPOIMarker(){

        if(poiList != null && poiList.size() != 0)
        {
            for(int i = 0; i < poiList.size(); i++) {

                poiMarker = mMap.addMarker(new MarkerOptions()
                        .icon(GetIcon(poiList.get(i).icon))
                        .position(new LatLng(Double.parseDouble(poiList.get(i).lat),Double.parseDouble(poiList.get(i).lng))));

                poiMarker.setTag(poiList.get(i));
                poiMarkerList.add(poiMarker);
            }
        }
    }

    private void removePOIMarker(){

        if(poiMarkerList != null){
            if(poiMarkerList.size() != 0){
                for (Marker entry:poiMarkerList) {
                    entry.setTag(null);
                    entry.remove();
                }
                poiMarkerList.clear();
            }
        }
    }

    /**
     * Maps a POI icon file name to a fixed slot in GlobalVariable.resizedImage; an unknown name
     * falls back to slot 45. A missing bitmap list is handled the same way as in GetVehIcon.
     */
    private BitmapDescriptor GetIcon(String name) {

        try{
            if (name.equals("building1.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(18));
            } else if (name.equals("building2.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(19));
            }else if (name.equals("building3.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(20));
            }else if (name.equals("building4.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(21));
            }else if (name.equals("building5.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(22));
            }else if (name.equals("building6.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(23));
            }else if (name.equals("factory1.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(24));
            }else if (name.equals("factory2.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(25));
            }else if (name.equals("factory3.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(26));
            }else if (name.equals("mechanic1.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(27));
            }else if (name.equals("mechanic2.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(28));
            }else if (name.equals("mechanic3.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(29));
            }else if (name.equals("money1.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(30));
            }else if (name.equals("money2.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(31));
            }else if (name.equals("petrol1.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(32));
            }else if (name.equals("petrol2.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(33));
            }else if (name.equals("bank.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(34));
            }else if (name.equals("computer.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(35));
            }else if (name.equals("dart.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(36));
            }else if (name.equals("group.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(37));
            }else if (name.equals("mail.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(38));
            }else if (name.equals("office.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(39));
            }else if (name.equals("person.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(40));
            }else if (name.equals("phone.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(41));
            }else if (name.equals("up.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(42));
            }else if (name.equals("down.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(43));
            }else if (name.equals("left.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(44));
            }else if (name.equals("one_gps_1.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(48));
            }else if (name.equals("one_gps_2.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(49));
            }else if (name.equals("one_gps_3.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(50));
            } else {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(45));
            }
        }
        catch(NullPointerException e) {
            SplashScreenActivity.resizeDrawable(this);
            SplashScreenActivity.resizeDrawable2(this);
            SplashScreenActivity.resizeMarker(this);
            return GetIcon(name);
        }
    }

    /**
     * Matches the tapped marker's tag by identity against the POI list, then the geofence list,
     * and shows the matching name in a toast. Returning true consumes the tap. Track markers match
     * nothing and return false, so the map's default handling, such as the info window, runs.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        if(poiList != null && poiList.size() != 0){
            for(int i = 0; i < poiList.size(); i++) {
                if(marker.getTag() == poiList.get(i)){
                    Toast.makeText(this,poiList.get(i).name,Toast.LENGTH_LONG).show();
                    return true;
                }
            }
        }

        if(gfList != null && gfList.size() != 0){
            for(int i = 0; i < gfList.size(); i++) {
                if(marker.getTag() == gfList.get(i)){
                    Toast.makeText(this,gfList.get(i).name,Toast.LENGTH_LONG).show();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The guard keeps the dialog from being shown twice, e.g. when a retry sends the request
     * again.
     */
    private void showLoadingDialog() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Retry dialog for a failed history request. Retry sends the same from/to strings again, which
     * shows the loading dialog again; Cancel only closes it. Each call replaces errorDialog with a
     * new dialog, so hideErrorDialog reaches only the newest one.
     */
    private void showErrorDialog(final String dateFrom,final String dateTo,String title,String message) {
        errorDialog = new SweetAlertDialog(this,SweetAlertDialog.ERROR_TYPE);
        errorDialog.setTitleText(title);
        errorDialog.setContentText(message);
        errorDialog.setConfirmText(getResources().getString(R.string.pb_retry_text));
        errorDialog.setCancelable(false);
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setCancelText(getResources().getString(R.string.sa_dialog_cancel_msg));
        errorDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                getJsonGPS(dateFrom,dateTo);
                sweetAlertDialog.dismiss();
            }
        });
        errorDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        });
        if (!errorDialog.isShowing()) {
            errorDialog.show();
        }
    }

    private void hideErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    /**
     * Syncs the two checkable items with the stored load_geofence and load_poi settings, both of
     * which default to on.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gf = menu.findItem(R.id.action_show_geofence);
        SharedPreferences pref = getSharedPreferences("login",MODE_PRIVATE);
        boolean showGF = pref.getBoolean("load_geofence",true);
        if(showGF){
            gf.setChecked(true);
        }else{
            gf.setChecked(false);
        }

        MenuItem poi = menu.findItem(R.id.action_show_poi);
        boolean showPOI = pref.getBoolean("load_poi",true);
        if(showPOI){
            poi.setChecked(true);
        }else{
            poi.setChecked(false);
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_vehicle_playback, menu);
        return true;
    }

    /**
     * Handles up navigation, the two overlay toggles and the link to the vehicle detail screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        String deviceId = "",vehicleId = "",vNum = "",driver = "",firstDrive = "",dateTime = "",currSpeed = "",currMile = "",currTotalMile = "",fuel = "",fuelPercent = "",currAddress = "",geofenceName = "";
        Intent intent;
        Bundle extras;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return  true;
            case R.id.action_show_geofence:
                SharedPreferences.Editor editor = getSharedPreferences("login",MODE_PRIVATE).edit();
                // The toggle flips the item, stores the new state, and removes or adds the
                // overlays at once; commit writes synchronously. Adding reuses the lists from the
                // last response, so no request is made.
                if(item.isChecked()){
                    item.setChecked(false);
                    editor.putBoolean("load_geofence",false);
                    removeGeoFence();
                }else{
                    item.setChecked(true);
                    editor.putBoolean("load_geofence",true);
                    addGeoFence();
                }
                editor.commit();
                return true;
            case R.id.action_show_poi:
                SharedPreferences.Editor editor2 = getSharedPreferences("login",MODE_PRIVATE).edit();
                if(item.isChecked()){
                    item.setChecked(false);
                    editor2.putBoolean("load_poi",false);
                    removePOIMarker();
                }else{
                    item.setChecked(true);
                    editor2.putBoolean("load_poi",true);
                    addPOIMarker();
                }
                editor2.commit();
                return true;
            case R.id.action_track_detail:
                if(GlobalVariable.globalTrackingList != null){
                    if(GlobalVariable.globalTrackingList.size() != 0){
                        for (int i = 0; i < GlobalVariable.globalTrackingList.size(); i++) {
                            // Finds the vehicle by comparing against the URL-encoded id, and the
                            // first match fills the extras. If nothing matches, the detail screen
                            // opens with empty strings; an empty or missing list shows a toast
                            // instead.
                            if(GlobalVariable.globalTrackingList.get(i).vehicleId.equals(encodedVehId)){
                                deviceId = GlobalVariable.globalTrackingList.get(i).deviceId;
                                vehicleId = GlobalVariable.globalTrackingList.get(i).vehicleId;
                                vNum = GlobalVariable.globalTrackingList.get(i).vNum;
                                driver = GlobalVariable.globalTrackingList.get(i).driver;
                                firstDrive = GlobalVariable.globalTrackingList.get(i).firstDrive;
                                dateTime = GlobalVariable.globalTrackingList.get(i).dateTime;
                                currSpeed = GlobalVariable.globalTrackingList.get(i).currSpeed;
                                currMile = GlobalVariable.globalTrackingList.get(i).currMile;
                                currTotalMile = GlobalVariable.globalTrackingList.get(i).currTotalMile;
                                fuel = GlobalVariable.globalTrackingList.get(i).fuel;
                                fuelPercent = GlobalVariable.globalTrackingList.get(i).fuelPercent;
                                currAddress = GlobalVariable.globalTrackingList.get(i).currAddress;
                                geofenceName = GlobalVariable.globalTrackingList.get(i).geofenceName;
                                break;
                            }
                        }
                        intent = new Intent(this,VehicleListDetailActivity.class);
                        extras = new Bundle();
                        extras.putString("device_id",deviceId);
                        extras.putString("vehicle_id",vehicleId);
                        extras.putString("plate_no",vNum);
                        extras.putString("driver_name",driver);
                        extras.putString("first_drive",firstDrive);
                        extras.putString("date_time",dateTime);
                        extras.putString("speed",currSpeed);
                        extras.putString("mile",currMile);
                        extras.putString("total_mile",currTotalMile);
                        extras.putString("fuel",fuel);
                        extras.putString("fuelPercent",fuelPercent);
                        extras.putString("address",currAddress);
                        extras.putString("geofenceName",geofenceName);
                        extras.putString("type","fromPlayback");
                        intent.putExtras(extras);
                        startActivity(intent);
                    }else{
                        Toast.makeText(this,getResources().getString(R.string.track_vehicle_error),Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(this,getResources().getString(R.string.track_vehicle_error),Toast.LENGTH_LONG).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Wraps the base context in the saved language before it is attached. English maps to en,
     * Bahasa Melayu to ms, any other non-empty name to zh, and an empty or missing value to en.
     */
    @Override
    protected void attachBaseContext(Context newBase) {

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(newBase);
        String lang = sharedPref.getString("language_preference","");

        if(lang != null){
            if(!lang.equals("")){
                if(lang.equals("English")){
                    super.attachBaseContext(LanguageContextWrapper.wrap(newBase,"en"));
                }else if(lang.equals("Bahasa Melayu")){
                    super.attachBaseContext(LanguageContextWrapper.wrap(newBase,"ms"));
                }else{
                    super.attachBaseContext(LanguageContextWrapper.wrap(newBase,"zh"));
                }
            }else{
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase,"en"));
            }
        }else{
            super.attachBaseContext(LanguageContextWrapper.wrap(newBase,"en"));
        }
    }

    /**
     * Clearing start lets a running playback loop end, and both dialogs are closed. When the
     * screen was opened from the detail screen, back relaunches that screen with CLEAR_TOP and
     * SINGLE_TOP: an existing instance in the task is reused, and the activities above it, this
     * one included, are closed. Otherwise this activity just finishes.
     */
    @Override
    public void onBackPressed() {
        start = false;
        hideErrorDialog();
        hideLoadingDialog();
        if(type.equals("fromDetail")){
            Intent intent = new Intent(VehiclePlaybackActivity.this, VehicleListDetailActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }else{
            finish();
        }
    }
}
