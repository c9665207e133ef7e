/*
 * Shows a geofence report for one vehicle: the user picks a period from a spinner, or a custom
 * date and time range, presses search, and the rows the server returns are listed, optionally
 * narrowed to geofence names chosen in a filter dialog. onCreate reads the login name and intent
 * extras, starts a background fetch of the user's geofence names for the filter dialog, then binds
 * views and listeners. A search turns the period into a "from - to" string and sends it with the
 * device id in a Volley request. The response is parsed into rows, or an error text with
 * tap-to-retry is shown. Report rows and chosen names live in fields shared by the search, the
 * dialog and the list, and the list is rebuilt from both whenever either changes.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.JsonReader;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torbelia.trackvisionidn.GeofencePOI.GeofenceDataModel;
import com.torbelia.trackvisionidn.GeofencePOI.ParseGeofence;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Main.LanguageContextWrapper;
import com.torbelia.trackvisionidn.Navigation.Dashboard.CustomSpinnerAdapter;
import com.torbelia.trackvisionidn.R;
import com.wang.avi.AVLoadingIndicatorView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GeoFenceReportActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView toolBarTitle;
    private LinearLayout customDateLL;
    private EditText filterInput;
    private Spinner selectionSpinner;
    private TextView fromDate, toDate;
    private TextView fromTime, toTime;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    private TextView errorTV;
    private TextView noDataTV;
    private AVLoadingIndicatorView loadingView;

    /**
     * Rows from the last report response; cleared at the start of each search and on error, and
     * replaced as a whole when a response is parsed.
     */
    private ArrayList<GeoFenceReportDataModel> geoFenceList = new ArrayList<>();
    /**
     * The adapter shown in the list; showFilteredGeoFence swaps in a new instance on each redraw.
     */
    private GeoFenceReportListAdapter mAdapter = new GeoFenceReportListAdapter();
    /**
     * All geofences of the logged-in user, filled asynchronously by loadGeoFence; the filter
     * dialog takes its names from here, so it lists none until that reply arrives.
     */
    private ArrayList<GeofenceDataModel> gfList = new ArrayList<>();
    Map<Integer, Boolean> checkedCheckBoxValues = new HashMap<Integer, Boolean>();
    /**
     * Geofence names chosen in the filter dialog. Empty means no filtering; otherwise only rows
     * whose geofence name is in here are listed. The dialog adds to it while searching and
     * restores it on Cancel.
     */
    private ArrayList<String> selectedChipData = new ArrayList<>();

    /**
     * Scratch values written both by checkDateTime and by each search; a search formats them right
     * after parsing, so they hold the last parsed range.
     */
    private Date newFromDate, newToDate;
    /**
     * The DateCal pair backs the custom-date pickers; the FixedDateCal pair is rebuilt from the
     * current time on every preset search.
     */
    private Calendar fromDateCal, fromFixedDateCal, toDateCal, toFixedDateCal;
    /**
     * Seeds for the two time pickers; only hour of day and minute are read from them.
     */
    private Calendar fromTimeCal, toTimeCal;
    /**
     * Times of day joined to the preset periods' dates; set by checkDateTime when the time fields
     * start empty, to 12:00 am and 11:59 pm.
     */
    private String defaultFromTime, defaultToTime;
    /**
     * URL-encoded login name, appended to the geofence list URL.
     */
    private String encodedUsername="";

    private String vehiclePlateNum;
    /**
     * URL-encoded device id from the intent, sent with every report request and retry.
     */
    private String encodedDevId="";
    /**
     * Current period choice; it must equal one of the strings matched in setUpSpinner, since
     * displayGeoFenceReport switches on the exact text. Starting at Today means a search before
     * any spinner event uses today's range.
     */
    private String dateType = "Today";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.img_app_bg);
        setContentView(R.layout.activity_geofence_report);

        // Runs first, ahead of every request this screen builds from GlobalVariable URL constants.
        GlobalVariable.initializePath();
        // Must come before loadGeoFence, which appends encodedUsername to its URL; that request
        // then completes in the background while the rest of onCreate binds the views.
        getIntentData();
        loadGeoFence();
        // Finds every view field; all later steps read these fields, so this has to come before
        // them.
        initializeView();

        // mToolbar is only set once initializeView has run.
        setSupportActionBar(mToolbar);

        // get the support action bar
        ActionBar supportActionBar = getSupportActionBar();

        if (supportActionBar != null) {
            supportActionBar.setDisplayShowTitleEnabled(false);
            // The up arrow shown here is handled in onOptionsItemSelected as a back press.
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }

        // The title shows the vehicle plate number taken from the intent.
        toolBarTitle.setText(vehiclePlateNum);

        // Order matters below: checkDateTime creates the calendars that the date and time click
        // listeners read when tapped.
        setUpSpinner();
        checkDateTime();
        setDateOnClickListener();
        setTimeOnClickListener();
        eventListener();

    }

    private void getIntentData() {
        // The login name comes from the private "login" preferences and defaults to empty when
        // none is stored.
        SharedPreferences preferences = getSharedPreferences("login", Context.MODE_PRIVATE);
        String username = preferences.getString("username","");

        try {
            // Encoding makes the name usable as a query value, e.g. a space becomes + and @
            // becomes %40. UTF-8 is always supported, so the catch is not expected to run.
            encodedUsername = URLEncoder.encode(username, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Each extra is read only when present; without device_id, encodedDevId keeps its initial
        // value, and without plate_no vehiclePlateNum stays null.
        if (getIntent().getExtras().getString("device_id") != null) {
            String deviceId = getIntent().getExtras().getString("device_id");
            try {
                encodedDevId = URLEncoder.encode(deviceId, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (getIntent().getExtras().getString("plate_no") != null) {
            vehiclePlateNum = getIntent().getExtras().getString("plate_no");
        }

    }

    private void initializeView() {
        // The toolbar and its title live inside the included bar layout, so they are looked up
        // through it rather than through the activity root.
        View geoFenceBar = findViewById(R.id.geoFenceBar);
        mToolbar = (Toolbar) geoFenceBar.findViewById(R.id.toolbar);
        toolBarTitle = (TextView) geoFenceBar.findViewById(R.id.toolbar_title);
        customDateLL = findViewById(R.id.linearLayout);
        filterInput = findViewById(R.id.filterInput);
        selectionSpinner = findViewById(R.id.period_selection_spinner);
        fromDate = findViewById(R.id.fromDate);
        toDate = findViewById(R.id.toDate);
        fromTime = findViewById(R.id.fromTime);
        toTime = findViewById(R.id.toTime);
        mRecyclerView =  findViewById(R.id.geoFence_list);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        errorTV = findViewById(R.id.errorTV);
        noDataTV= findViewById(R.id.noDataTV);
        loadingView = findViewById(R.id.avi_progress_indicator);

        // The custom date and time row starts hidden; the spinner shows it only for Custom Date.
        customDateLL.setVisibility(View.GONE);
    }

    /**
     * Fills the period spinner from the playback_spinner string array and keeps dateType in step
     * with the chosen item. The item text is compared with fixed English strings; any other text
     * leaves dateType and the custom row as they were. Only Custom Date reveals the row of date
     * and time fields, which displayGeoFenceReport reads for that case alone.
     */
    private void setUpSpinner() {
        String[] playbackSpinner = getResources().getStringArray(R.array.playback_spinner);
        CustomSpinnerAdapter spinnerAdapter = new CustomSpinnerAdapter(this, playbackSpinner);
        selectionSpinner.setAdapter(spinnerAdapter);
        selectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String text = adapterView.getItemAtPosition(i).toString();

                if (text.equals("Today")) {
                    dateType = "Today";
                    customDateLL.setVisibility(View.GONE);
                } else if (text.equals("Yesterday")) {
                    dateType = "Yesterday";
                    customDateLL.setVisibility(View.GONE);
                } else if (text.equals("Last 2 days")) {
                    dateType = "Last 2 days";
                    customDateLL.setVisibility(View.GONE);
                } else if (text.equals("Last 3 days")) {
                    dateType = "Last 3 days";
                    customDateLL.setVisibility(View.GONE);
                } else if (text.equals("Custom Date")) {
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
     * Fills each date and time field that is still empty with a default and sets the calendar its
     * picker will open on. Dates default to now, shown as full month name, two-digit day and
     * four-digit year. Times default to 12:00 am and 11:59 pm, which also become defaultFromTime
     * and defaultToTime for the preset periods. Fields that already hold text are left alone, and
     * so are their calendars.
     */
    private void checkDateTime() {

        if(fromDate.getText().toString().equals("")) {
            fromDateCal = Calendar.getInstance();
            String myFormat = "MMMM dd, yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
            String dateNow = sdf.format(fromDateCal.getTime());
            fromDate.setText(dateNow);
        }

        if(toDate.getText().toString().equals("")) {
            toDateCal = Calendar.getInstance();
            String myFormat = "MMMM dd, yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
            String dateNow = sdf.format(toDateCal.getTime());
            toDate.setText(dateNow);
        }

        if(fromTime.getText().toString().equals("")) {
            // The fixed string fits the h:mm a pattern, so parsing is not expected to fail; if it
            // did, the dialog below ends the screen.
            defaultFromTime = "12:00 am";
            try {
                String dateFormat = "h:mm a";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
                newFromDate = simpleDateFormat.parse(defaultFromTime);
            } catch (ParseException e) {
                // On parse failure an error dialog appears whose only button closes it and
                // finishes the activity.
                AlertDialog.Builder gpsAlertDialog = new AlertDialog.Builder(GeoFenceReportActivity.this);
                gpsAlertDialog.setTitle(getResources().getString(R.string.sa_dialog_server_error_title))
                        .setMessage(e.getLocalizedMessage() + e.toString())
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.playback_success_text2), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.dismiss();
                                finish();
                            }
                        }).create().show();
            }

            // fromTimeCal seeds the from-time picker: 12:00 am gives hour of day 0 and minute 0.
            // Reformatting with the same pattern shows the time in the formatter's own form, 12:00
            // AM.
            fromTimeCal = Calendar.getInstance();
            if(newFromDate!=null) {
                fromTimeCal.setTime(newFromDate);
                String dateFormat = "h:mm a";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
                fromTime.setText(simpleDateFormat.format(newFromDate));
            } else {
                // Without a parsed time the field shows a dash, which a Custom Date search would
                // then fail to parse.
                fromTime.setText("-");
            }
        }

        if(toTime.getText().toString().equals("")) {
            // 11:59 pm parses to hour of day 23 and minute 59; unlike the from time, a failure
            // here is only logged.
            defaultToTime = "11:59 pm";
            try {
                String dateFormat = "h:mm a";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
                newToDate = simpleDateFormat.parse(defaultToTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            toTimeCal = Calendar.getInstance();
            if(newToDate!=null) {
                toTimeCal.setTime(newToDate);
                String dateFormat = "h:mm a";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
                toTime.setText(simpleDateFormat.format(newToDate));
            } else {
                toTime.setText("-");
            }
        }

    }

    /**
     * Each date field opens the library date picker on its own calendar's year, month and day.
     * Calendar months are zero-based; they are passed to the picker unchanged and come back the
     * same way into showDate, which hands them straight to Calendar.set.
     */
    private void setDateOnClickListener() {

        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog fromDateDialog = DatePickerDialog.newInstance(myFromDateListener,
                        fromDateCal.get(Calendar.YEAR),
                        fromDateCal.get(Calendar.MONTH),
                        fromDateCal.get(Calendar.DAY_OF_MONTH));
                fromDateDialog.show(GeoFenceReportActivity.this.getFragmentManager(),"fromDialog");
            }
        });

        toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog toDateDialog = DatePickerDialog.newInstance(myToDateListener,
                        toDateCal.get(Calendar.YEAR),
                        toDateCal.get(Calendar.MONTH),
                        toDateCal.get(Calendar.DAY_OF_MONTH));
                toDateDialog.show(GeoFenceReportActivity.this.getFragmentManager(),"toDialog");
            }
        });

    }

    /**
     * Each time field opens the library time picker on its calendar's hour of day and minute; the
     * final false asks for 12-hour mode, matching the h:mm a text. The time pickers reuse the tags
     * of the date pickers.
     */
    private void setTimeOnClickListener() {

        fromTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerDialog fromTDialog = TimePickerDialog.newInstance(myFromTimeListener,
                        fromTimeCal.get(Calendar.HOUR_OF_DAY),
                        fromTimeCal.get(Calendar.MINUTE),
                        false);
                fromTDialog.show(GeoFenceReportActivity.this.getFragmentManager(),"fromDialog");
            }
        });

        toTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerDialog toDateDialog = TimePickerDialog.newInstance(myToTimeListener,
                        toTimeCal.get(Calendar.HOUR_OF_DAY),
                        toTimeCal.get(Calendar.MINUTE),
                        false);
                toDateDialog.show(GeoFenceReportActivity.this.getFragmentManager(),"toDialog");
            }
        });

    }

    /**
     * The date and time callbacks apply a pick only while the picker fragment is still visible,
     * then pass the values on with a from or to key.
     */
    private DatePickerDialog.OnDateSetListener myFromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            if(view.isVisible()) {
                showDate("from", year, monthOfYear, dayOfMonth);
            }
        }
    };

    private DatePickerDialog.OnDateSetListener myToDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            if(view.isVisible()) {
                showDate("to", year, monthOfYear, dayOfMonth);
            }
        }
    };

    private TimePickerDialog.OnTimeSetListener myFromTimeListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
            if(view.isVisible()) {
                showTime("from", hourOfDay, minute, second);
            }
        }

    };

    private TimePickerDialog.OnTimeSetListener myToTimeListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
            if(view.isVisible()) {
                showTime("to", hourOfDay, minute, second);
            }
        }

    };

    /**
     * Writes the picked day into the matching calendar and shows it as MMMM dd, yyyy text, then
     * replaces that calendar with a fresh one set to the same day, whose time of day is the
     * current time. The text is what a Custom Date search later parses; the calendar only
     * positions the next picker. A type other than from or to does nothing.
     */
    private void showDate(String type, int year, int month, int day) {
        if(type.equals("from")) {
            fromDateCal.set(year, month, day);
            String myFormat = "MMMM dd, yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
            fromDate.setText(sdf.format(fromDateCal.getTime()));

            fromDateCal = Calendar.getInstance();
            fromDateCal.set(year, month, day);

        } else if (type.equals("to")) {
            toDateCal.set(year, month, day);
            String myFormat = "MMMM dd, yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
            toDate.setText(sdf.format(toDateCal.getTime()));

            toDateCal = Calendar.getInstance();
            toDateCal.set(year, month, day);
        }

    }

    /**
     * Year, month and day are forced to 0 and the text uses h:mm a, so only the clock part shows,
     * e.g. hour 14, minute 5 appears as 2:05 PM. The text is read back by a Custom Date search;
     * the calendar reopens the picker at that time. The from branch keeps its calendar, while the
     * to branch replaces it with a fresh one holding the same clock values.
     */
    private void showTime(String type, int hour, int minute, int second) {
        if(type.equals("from")) {
            fromTimeCal.set(0, 0, 0, hour, minute, second);
            String dateFormat = "h:mm a";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
            fromTime.setText(simpleDateFormat.format(fromTimeCal.getTime()));

            fromTimeCal.set(0, 0, 0, hour, minute, second);
        }
        else if (type.equals("to")) {
            toTimeCal.set(0, 0, 0, hour, minute, second);
            String dateFormat = "h:mm a";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.ENGLISH);
            toTime.setText(simpleDateFormat.format(toTimeCal.getTime()));

            toTimeCal = Calendar.getInstance();
            toTimeCal.set(0, 0, 0, hour, minute, second);
        }
    }

    /**
     * Requests the user's geofences with the encoded login name appended to the URL and, when the
     * reply arrives on the main thread, parses its JSON into gfList. An error leaves gfList as it
     * was. Queuing returns at once, so gfList can still be empty if the filter dialog opens before
     * the reply.
     */
    private void loadGeoFence() {
        String url = GlobalVariable.GEOFENCE_JSON_URL + encodedUsername;

        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // getBytes and InputStreamReader both use the platform default charset, which on
                // Android is UTF-8, so the bytes round-trip unchanged.
                InputStream inputStream = new ByteArrayInputStream(response.getBytes());
                JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream));
                ParseGeofence geofence = new ParseGeofence();

                gfList = geofence.getGeofence(jsonReader);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        GlobalVariable.getInstance().addToRequestQueue(request);
    }

    /**
     * Click handler for the search button; it is public and takes a single View, the shape a
     * layout onClick attribute needs. Other view ids are ignored.
     */
    public void buttonOnClick(View view) {
        if (view.getId() == R.id.btnSearch) {
            displayGeoFenceReport();
        }
    }

    /**
     * Turns the chosen period into a "from - to" string in yyyy/MM/dd h:mm a form and starts the
     * report request. Each preset builds both ends from the same shifted day, today or 1, 2 or 3
     * days back, joined with defaultFromTime and defaultToTime, so each preset covers one calendar
     * day from 12:00 AM to 11:59 PM. Custom Date instead parses the on-screen date and time texts
     * and stops with a dialog unless the start is strictly before the end.
     */
    private void displayGeoFenceReport() {
        // The first format matches the date text, the second the date plus time text, and the
        // third the form sent to the server.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MMMM dd, yyyy h:mm a", Locale.ENGLISH);
        SimpleDateFormat simpleDateFormat3 = new SimpleDateFormat("yyyy/MM/dd h:mm a", Locale.ENGLISH);

        String sFromDate = "";
        String sToDate = "";

        switch (dateType) {
            case "Today": {
                fromFixedDateCal = Calendar.getInstance();
                toFixedDateCal = Calendar.getInstance();

                String fDate = simpleDateFormat.format(fromFixedDateCal.getTime());
                String tDate = simpleDateFormat.format(toFixedDateCal.getTime());

                // Example: today's date text plus " 12:00 am" parses as midnight and plus " 11:59
                // pm" as one minute before the next midnight; the third format then prints both
                // with the year first and AM or PM.
                String fFinalDate = fDate + " " + defaultFromTime;
                String tFinalDate = tDate + " " + defaultToTime;

                // On ParseException only a stack trace is printed, and the earlier newFromDate and
                // newToDate are formatted instead.
                try {
                    newFromDate = simpleDateFormat2.parse(fFinalDate);
                    newToDate = simpleDateFormat2.parse(tFinalDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                sFromDate = simpleDateFormat3.format(newFromDate);
                sToDate = simpleDateFormat3.format(newToDate);

                break;
            }
            case "Yesterday": {

                fromFixedDateCal = Calendar.getInstance();
                toFixedDateCal = Calendar.getInstance();

                // Both calendars step back one day; DAY_OF_MONTH arithmetic rolls over month and
                // year ends, e.g. the 1st becomes the last day of the previous month.
                fromFixedDateCal.add(Calendar.DAY_OF_MONTH, -1);
                toFixedDateCal.add(Calendar.DAY_OF_MONTH, -1);

                String fDate = simpleDateFormat.format(fromFixedDateCal.getTime());
                String tDate = simpleDateFormat.format(toFixedDateCal.getTime());

                String fFinalDate = fDate + " " + defaultFromTime;
                String tFinalDate = tDate + " " + defaultToTime;

                try {
                    newFromDate = simpleDateFormat2.parse(fFinalDate);
                    newToDate = simpleDateFormat2.parse(tFinalDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                sFromDate = simpleDateFormat3.format(newFromDate);
                sToDate = simpleDateFormat3.format(newToDate);
                break;
            }
            case "Last 2 days": {

                fromFixedDateCal = Calendar.getInstance();
                toFixedDateCal = Calendar.getInstance();

                // As for Yesterday, but two days back; Last 3 days below steps back three.
                fromFixedDateCal.add(Calendar.DAY_OF_MONTH, -2);
                toFixedDateCal.add(Calendar.DAY_OF_MONTH, -2);

                String fDate = simpleDateFormat.format(fromFixedDateCal.getTime());
                String tDate = simpleDateFormat.format(toFixedDateCal.getTime());

                String fFinalDate = fDate + " " + defaultFromTime;
                String tFinalDate = tDate + " " + defaultToTime;

                try {
                    newFromDate = simpleDateFormat2.parse(fFinalDate);
                    newToDate = simpleDateFormat2.parse(tFinalDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                sFromDate = simpleDateFormat3.format(newFromDate);
                sToDate = simpleDateFormat3.format(newToDate);
                break;
            }
            case "Last 3 days": {

                fromFixedDateCal = Calendar.getInstance();
                toFixedDateCal = Calendar.getInstance();

                fromFixedDateCal.add(Calendar.DAY_OF_MONTH, -3);
                toFixedDateCal.add(Calendar.DAY_OF_MONTH, -3);

                String fDate = simpleDateFormat.format(fromFixedDateCal.getTime());
                String tDate = simpleDateFormat.format(toFixedDateCal.getTime());

                String fFinalDate = fDate + " " + defaultFromTime;
                String tFinalDate = tDate + " " + defaultToTime;

                try {
                    newFromDate = simpleDateFormat2.parse(fFinalDate);
                    newToDate = simpleDateFormat2.parse(tFinalDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                sFromDate = simpleDateFormat3.format(newFromDate);
                sToDate = simpleDateFormat3.format(newToDate);
                break;
            }
            case "Custom Date": {

                // The texts are read as shown; they fit the second format because checkDateTime,
                // showDate and showTime wrote them with the same patterns.
                String fDate = fromDate.getText().toString().trim();
                String tDate = toDate.getText().toString().trim();

                String fTime = fromTime.getText().toString().trim();
                String tTime = toTime.getText().toString().trim();

                String fFinalDate = fDate + " " + fTime;
                String tFinalDate = tDate + " " + tTime;

                try {
                    newFromDate = simpleDateFormat2.parse(fFinalDate);
                    newToDate = simpleDateFormat2.parse(tFinalDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                sFromDate = simpleDateFormat3.format(newFromDate);
                sToDate = simpleDateFormat3.format(newToDate);


                Calendar startCal = Calendar.getInstance();
                Calendar endCal = Calendar.getInstance();

                startCal.setTime(newFromDate);
                endCal.setTime(newToDate);

                // Equal start and end also fail since before is strict, so 9:00 AM to 9:00 AM on
                // one day is rejected. Returning skips the request and leaves the current list
                // untouched.
                if (!startCal.before(endCal)) {

                    AlertDialog.Builder gpsAlertDialog = new AlertDialog.Builder(this);
                    gpsAlertDialog.setTitle(getResources().getString(R.string.date_input_validate_title))
                            .setMessage(getResources().getString(R.string.date_input_validate_msg))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.playback_success_text2), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.dismiss();
                                }
                            }).create().show();

                    return;
                }
                break;
            }
        }

        // The range sent looks like "yyyy/MM/dd 12:00 AM - yyyy/MM/dd 11:59 PM" with the actual
        // values filled in.
        getGeoFenceReport(sFromDate + " - " + sToDate, encodedDevId);

    }

    /**
     * Clears the list, shows the loading indicator and queues the report request. The range is not
     * URL-encoded: only its spaces become %20, so slashes, colons and the dash pass as they are.
     * The same dateTime and device id are handed to showErrorMessage for its retry.
     */
    private void getGeoFenceReport(final String dateTime, final String encodedDevId) {
        geoFenceList.clear();
        // Redrawing with the emptied list removes old rows while the request runs.
        showFilteredGeoFence();

        loadingView.show();
        loadingView.setVisibility(View.VISIBLE);
        noDataTV.setVisibility(View.GONE);
        errorTV.setVisibility(View.GONE);

        String url = GlobalVariable.GEOFENCE_REPORT_JSON_URL + encodedDevId + "&date=" + dateTime;
        // replaceAll takes a regular expression, but a single space has no special meaning there.
        url = url.replaceAll(" ", "%20");

        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                InputStream inputStream = new ByteArrayInputStream(response.getBytes());
                JsonReader jsonReader = new JsonReader(new InputStreamReader(inputStream));

                showGeoFence(jsonReader);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // In Volley NoConnectionError is a subclass of NetworkError, so it has to be
                // tested first or it would get the network message. Server, parse and any other
                // errors share the generic title and message.
                if (error instanceof NoConnectionError)
                    showErrorMessage(getString(R.string.no_connection_title), getString(R.string.no_connection_message), encodedDevId, dateTime);
                else if (error instanceof TimeoutError)
                    showErrorMessage(getString(R.string.time_out_title), getString(R.string.time_out_message), encodedDevId, dateTime);
                else if (error instanceof ServerError)
                    showErrorMessage(getString(R.string.error_title), getString(R.string.error_gf_message), encodedDevId, dateTime);
                else if (error instanceof NetworkError)
                    showErrorMessage(getString(R.string.network_error_title), getString(R.string.network_error_message), encodedDevId, dateTime);
                else if (error instanceof ParseError)
                    showErrorMessage(getString(R.string.error_title), getString(R.string.error_gf_message), encodedDevId, dateTime);
                else
                    showErrorMessage(getString(R.string.error_title), getString(R.string.error_gf_message), encodedDevId, dateTime);
            }
        });

        GlobalVariable.getInstance().addToRequestQueueReport(request);
    }

    /**
     * Parses the report rows and replaces geoFenceList with them. A null or empty result shows the
     * no-data text; otherwise the rows are drawn through the current name filter. The loading
     * indicator is hidden on both paths.
     */
    private void showGeoFence(JsonReader jsonReader) {
        ParseJsonVehicleList geofenceList = new ParseJsonVehicleList();
        geoFenceList = geofenceList.getGeoFenceReport(jsonReader);

        if (geoFenceList == null || geoFenceList.size() == 0) {
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
            errorTV.setVisibility(View.GONE);
            noDataTV.setVisibility(View.VISIBLE);
        } else {
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
            noDataTV.setVisibility(View.GONE);
            errorTV.setVisibility(View.GONE);

            showFilteredGeoFence();

        }
    }

    /** Shows the loaded rows whose geofence is among the names kept by the filter, or all when none is. */
    private void showFilteredGeoFence() {
        ArrayList<GeoFenceReportDataModel> filteredList = new ArrayList<>();
        for (GeoFenceReportDataModel model : geoFenceList) {
            if (selectedChipData.isEmpty() || selectedChipData.contains(model.geofenceName)) {
                filteredList.add(model);
            }
        }
        // A new adapter is built on each redraw, so a changed filter or an emptied list shows at
        // once.
        mAdapter = new GeoFenceReportListAdapter(filteredList,this);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Empties the list, hides the indicator and shows errorTV with the title and message placed
     * into the refresh_list_label string. Tapping the text hides it and repeats the same request;
     * each call replaces the earlier tap listener.
     */
    private void showErrorMessage(String errTitle, String errMsg, final String encodedDevId, final String dateTime) {
        geoFenceList.clear();
        showFilteredGeoFence();
        loadingView.hide();
        loadingView.setVisibility(View.GONE);
        noDataTV.setVisibility(View.GONE);
        errorTV.setVisibility(View.VISIBLE);

        errorTV.setText(getResources().getString(R.string.refresh_list_label, errTitle, errMsg));
        errorTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorTV.setVisibility(View.GONE);
                getGeoFenceReport(dateTime,encodedDevId);
            }
        });
    }

    /**
     * Wires row clicks and the filter field. A click on a row's address text opens that row's url
     * in a view intent; rows without a url do nothing. Tapping the filter field opens the geofence
     * name dialog.
     */
    private void eventListener() {
        mAdapter.setOnRecyclerViewItemClickListener(new GeoFenceReportListAdapter.ItemListener() {
            @Override
            public void onItemClicked(View view, int pos) {
                if (view.getId() == R.id.addressTV) {
                    GeoFenceReportDataModel model = (GeoFenceReportDataModel) mAdapter.getItem(pos);

                    if (model.url != null) {
                        String urlLink = model.url;

                        Uri gmmIntentUri = Uri.parse(urlLink);
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // setPackage restricts the intent to that one map app rather than letting
                        // the system choose a handler.
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                    }
                }
            }
        });


        filterInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGeoFenceDialog();
            }
        });

    }

    /**
     * Builds a multi-choice list of every geofence name, with a search box and select and
     * deselect-all buttons, in a dialog that closes only through OK or Cancel. Checks are tracked
     * by row position, which shifts when the search filters the list, so checked names are copied
     * into selectedChipData before each filter and re-checked by name after it. OK folds the shown
     * rows into selectedChipData, updates the field text and redraws the report list.
     */
    private void openGeoFenceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Inflated with a null parent because the dialog supplies its own container.
        final View dialogView = getLayoutInflater().inflate(R.layout.custom_geofence_name_list, null);
        builder.setView(dialogView);

        EditText searchInput = (EditText) dialogView.findViewById(R.id.searchGeoFence);
        AppCompatButton geoFenceBtnSelectAll = (AppCompatButton) dialogView.findViewById(R.id.geoFence_select_all);
        AppCompatButton geoFenceBtnDeselectAll = (AppCompatButton) dialogView.findViewById(R.id.geoFence_deselect_all);
        final ListView geofence_listView = (ListView) dialogView.findViewById(R.id.geoFence_list);
        final ArrayList<String> gStringList = new ArrayList<>();

        // gfList can still be empty if its request has not answered, which gives an empty name
        // list.
        if(gfList != null && gfList.size()>0) {
            for (int i = 0; i < gfList.size(); i++) {
                gStringList.add(gfList.get(i).name);
            }
        }

        // Sorted ignoring case, e.g. beta, Alpha, gamma become Alpha, beta, gamma; row positions
        // follow this order.
        Collections.sort(gStringList, String.CASE_INSENSITIVE_ORDER);

        // Filtering this adapter matches names against the search text and changes which rows, and
        // so which positions, the list shows.
        final ArrayAdapter adapter = new ArrayAdapter<>(this,android.R.layout.simple_list_item_multiple_choice, gStringList);

        geofence_listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        geofence_listView.setAdapter(adapter);
        // The names kept by an earlier OK start checked; Cancel puts them back.
        final ArrayList<String> keptChipData = new ArrayList<>(selectedChipData);
        for (int i = 0; i < gStringList.size(); i++) {
            geofence_listView.setItemChecked(i, selectedChipData.contains(gStringList.get(i)));
        }

        builder.setTitle(getResources().getString(R.string.filter_by));
        // Not cancelable, so Back or a tap outside cannot close it and skip Cancel's restore.
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.login_changed_dialog_pBtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The rows the search shows decide their names; names it hides keep their choice.
                SparseBooleanArray checkedItems = geofence_listView.getCheckedItemPositions();
                for (int j = 0; j < geofence_listView.getCount(); j++) {
                    String selectedItem = geofence_listView.getAdapter().getItem(j).toString();
                    // Example: kept [A, C], the search shows A and B, A unchecked and B checked; A
                    // is removed and B added, giving [C, B] and field text "C, B".
                    selectedChipData.remove(selectedItem);
                    if (checkedItems.get(j)) {
                        selectedChipData.add(selectedItem);
                    }
                }
                filterInput.setText(TextUtils.join(", ", selectedChipData));
                showFilteredGeoFence();
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.whatsApp_dialog_negative_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Names added while searching are dropped by restoring the copy taken when the
                // dialog opened.
                selectedChipData.clear();
                selectedChipData.addAll(keptChipData);
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();


        // Select all and Deselect all touch only the rows the search currently shows; their names
        // reach selectedChipData at the next search edit or at OK.
        geoFenceBtnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < geofence_listView.getCount(); i++) {
                    geofence_listView.setItemChecked(i, true);
                }
            }
        });

        geoFenceBtnDeselectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < geofence_listView.getCount(); i++) {
                    geofence_listView.setItemChecked(i, false);
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // This runs before the filter changes the rows, so the checked positions still
                // match the rows on screen. Their names are copied into selectedChipData. Names
                // are only ever added here; only OK removes one, for an unchecked row it shows.
                SparseBooleanArray checkedItems = geofence_listView.getCheckedItemPositions();
                for (int j = 0; j < gStringList.size(); j++) {
                    if (checkedItems.get(j)) {
                        String selectedItem = geofence_listView.getAdapter().getItem(j).toString();
                        if(!selectedChipData.contains(selectedItem)) {
                            selectedChipData.add(selectedItem);
                        }
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The filter runs off the main thread, and the list's rows change only once its
                // results are published.
                adapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // All checks are cleared first because the old positions no longer line up with
                // the rows the filter will show.
                for (int i = 0; i < geofence_listView.getCount(); i++) {
                    geofence_listView.setItemChecked(i, false);
                }

                // This second filter pass carries a listener, which is how the code learns when
                // the new rows are in place; only then can names be matched to positions.
                adapter.getFilter().filter(editable, new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        adapter.notifyDataSetChanged();

                        // Each shown row is checked when its name was kept, e.g. searching "ga"
                        // shows gamma at position 0 and checks it if gamma was chosen before.
                        for (int k = 0; k < adapter.getCount(); k++) {
                            String selectedItem = geofence_listView.getAdapter().getItem(k).toString();
                            if(selectedChipData.contains(selectedItem)) {
                                geofence_listView.setItemChecked(k, true);
                            } else {
                                geofence_listView.setItemChecked(k, false);
                            }
                        }

                    }
                });

            }
        });

    }

    /**
     * Wraps the base context in the chosen language before any resource is loaded: English gives
     * en, Bahasa Melayu gives ms, any other stored value gives zh, and a missing or empty
     * preference gives en. It runs before onCreate, so every string this screen reads follows that
     * choice.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        String language = preferences.getString("language_preference", "");

        if (language != null && !language.equals("")) {
            if (language.equals("English")) {
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
            } else if (language.equals("Bahasa Melayu")) {
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "ms"));
            } else {
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "zh"));
            }
        } else {
            super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fuel_consumption_report, menu);
        // Returning true lets the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // android.R.id.home is the up arrow enabled in onCreate, and it acts as the back button;
        // any other item goes to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
