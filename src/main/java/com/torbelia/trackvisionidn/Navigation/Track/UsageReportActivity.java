/*
 * Shows a vehicle's usage report for a chosen period: the user picks a preset period or a custom
 * from/to date and time, and a search turns that choice into a "yyyy/MM/dd h:mm a - yyyy/MM/dd
 * h:mm a" range, which is sent with the URL-encoded device id to the report endpoint through a
 * Volley request queue. onCreate reads the intent extras, binds views, fills default dates and
 * times, and wires the spinner, the pickers and list clicks. checkDateTime must run before any
 * picker is opened, because the picker handlers read the calendars it creates. A successful JSON
 * reply is parsed into rows shown in the RecyclerView together with the POI list from the intent.
 * An empty result shows the no-data label, and a failed request shows a tappable error label that
 * repeats the same request.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.JsonReader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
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
import com.torbelia.trackvisionidn.GeofencePOI.POIDataModel;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Main.LanguageContextWrapper;
import com.torbelia.trackvisionidn.Navigation.Dashboard.CustomSpinnerAdapter;
import com.torbelia.trackvisionidn.R;
import com.wang.avi.AVLoadingIndicatorView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The period fields are shared between the picker callbacks, the spinner listener and
 * displayUsageReport. The pickers update calendars and TextViews, and a search reads dateType plus
 * either the fixed time strings or the TextView contents.
 */
public class UsageReportActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    private TextView toolBarTitle;
    private String deviceID;
    /**
     * Holds the device_id extra after URLEncoder.encode with UTF-8, and is the value appended to
     * the request URL; it stays null when the extra is absent.
     */
    private String encodedDevId;
    private String vehiclePlateNum;

    //From and To Date for Date Picker
    private Date newFromDate;
    /**
     * Reused for two things: checkDateTime stores only the parsed default times in these two
     * fields, and each search overwrites them with the full start and end instants.
     */
    private Date newToDate;
    private Calendar fromDateCal;
    /**
     * Rebuilt from the current time on every preset search, then shifted back by whole days.
     */
    private Calendar fromFixedDateCal;
    private Calendar toDateCal;
    private Calendar toFixedDateCal;
    /**
     * Time-of-day source for the time pickers; only HOUR_OF_DAY and MINUTE are read from it.
     */
    private Calendar fromTimeCal;
    private Calendar toTimeCal;

    //Period Selection
    private LinearLayout customDateLL;
    private Spinner selectionSpinner;
    private TextView fromDate;
    private TextView toDate;
    private TextView fromTime;
    private TextView toTime;
    /**
     * Assigned only in checkDateTime, and only when the matching TextView is empty. The preset
     * periods read these strings instead of the time TextViews, so picking a time affects only
     * Custom Date.
     */
    private String fromTimeValue;
    private String toTimeValue;
    //RecyclerView
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Starts as an empty adapter so getUsageReport and showErrorMessage can notify it before any
     * data arrives; showUsage later replaces the field with a filled adapter.
     */
    private UsageReportListAdapter mAdapter = new UsageReportListAdapter();
    private ArrayList<UsageReportDataModel> usageList = new ArrayList<>();
    /**
     * Replaced by the parcelable list from the intent when that extra is present, otherwise kept
     * empty; handed to each adapter that showUsage builds.
     */
    private ArrayList<POIDataModel> poiList = new ArrayList<>();
    /**
     * Period key matched in displayUsageReport; it stays Today until the spinner reports one of
     * the five recognised labels.
     */
    private String dateType="Today";
    //Error and Loading View
    private TextView errorTV;
    private TextView noDataTV;
    private AVLoadingIndicatorView loadingView;

    //--Initialize DatePickerDialog Listener
    private DatePickerDialog.OnDateSetListener myFromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Acts only while the dialog fragment is still visible. monthOfYear is zero-based like
        // Calendar.MONTH, so it passes to showDate unchanged.
        if(view.isVisible()) {
            showDate("from",year, monthOfYear , dayOfMonth);
        }
        }
    };
    private DatePickerDialog.OnDateSetListener myToDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            if(view.isVisible()) {
            showDate("to",year, monthOfYear , dayOfMonth);
            }
        }
    };
    private TimePickerDialog.OnTimeSetListener myFromTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // hourOfDay arrives in the 0 to 23 range; showTime renders it in 12-hour form.
        if(view.isVisible()) {
            showTime("from",hourOfDay,minute,second);
        }
        }
    };
    private TimePickerDialog.OnTimeSetListener myToTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
            if(view.isVisible()) {
            showTime("to",hourOfDay,minute,second);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: views must be bound before the toolbar and spinner are configured,
        // and checkDateTime must create the calendars before any date or time view is tapped.
        super.onCreate(savedInstanceState);
        //Set Background
        Window mywindow = this.getWindow();
        mywindow.setBackgroundDrawableResource(R.drawable.img_app_bg);
        setContentView(R.layout.activity_usage_report);
        GlobalVariable.initializePath();
        //Initialize Ulitility
        getIntentData();
        initializeView();
        //Setup Toolbar and Enable up button
        setSupportActionBar(mToolbar);
        ActionBar changeMToolbar = getSupportActionBar();
        // getSupportActionBar can return null, so the title and up-button settings are applied
        // only when a bar exists. The plate number goes into the custom title view instead of the
        // bar title.
        if(changeMToolbar !=null){
            changeMToolbar.setDisplayShowTitleEnabled(false);
            changeMToolbar.setDisplayHomeAsUpEnabled(true);
            changeMToolbar.setDisplayShowHomeEnabled(true);
        }
        toolBarTitle.setText(vehiclePlateNum);
        setUpSpinner();
        checkDateTime();
        //Set Date On Click Listener
        setDateOnClickListener();
        //Set Time on Listener
        setTimeOnClickListener();
        //Item Event Listener
        eventListener();
    }
    //Get Device ID From Intent
    private void getIntentData(){
        // Each extra is read only when present; a missing device_id leaves deviceID and
        // encodedDevId null.
        if(getIntent().getExtras().getString("device_id")!=null){
            deviceID = getIntent().getExtras().getString("device_id");
            try {
                // Escapes reserved characters in the id before it goes into the query string;
                // URLEncoder turns spaces into plus signs.
                encodedDevId = URLEncoder.encode(deviceID, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if(getIntent().getExtras().getString("plate_no") != null){
            vehiclePlateNum = getIntent().getExtras().getString("plate_no");
        }
        // Without the poiList extra the field keeps its initial empty list.
        if(getIntent().getExtras().containsKey("poiList")){
            poiList = getIntent().getExtras().getParcelableArrayList("poiList");
        }
    }
    private void initializeView(){
        View toolbarLayout = findViewById(R.id.usageBar);
        mToolbar = toolbarLayout.findViewById(R.id.toolbar);
        toolBarTitle = toolbarLayout.findViewById(R.id.toolbar_title);
        //Period Selection
        customDateLL = findViewById(R.id.linearLayout);
        selectionSpinner = findViewById(R.id.period_selection_spinner);
        fromDate = findViewById(R.id.fromDate);
        toDate = findViewById(R.id.toDate);
        fromTime = findViewById(R.id.fromTime);
        toTime = findViewById(R.id.toTime);
        //RecyclerView List
        mRecyclerView = findViewById(R.id.usage_list);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        //Error and Loading View bind its IDs
        errorTV = findViewById(R.id.errorTV);
        noDataTV = findViewById(R.id.noDataTV);
        loadingView = findViewById(R.id.avi_progress_indicator);
        // The custom date row starts hidden; the spinner listener shows it only for Custom Date.
        customDateLL.setVisibility(View.GONE);
    }
    private void setUpSpinner(){
        String[] periodArray = getResources().getStringArray(R.array.playback_spinner);
        CustomSpinnerAdapter spinnerArrayAdapter = new CustomSpinnerAdapter(this,periodArray);
        selectionSpinner.setAdapter(spinnerArrayAdapter);
        selectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // item selected by the the position
                String selectedItem = adapterView.getItemAtPosition(i).toString();
                // Labels are compared as literal English strings. Any other text, such as a
                // translated label, leaves dateType and the row visibility unchanged.
                if(selectedItem.equals("Today")){
                    dateType = "Today";
                    customDateLL.setVisibility(View.GONE);

                }else if(selectedItem.equals("Yesterday")){
                    dateType = "Yesterday";
                    customDateLL.setVisibility(View.GONE);
                }
                else if(selectedItem.equals("Last 2 days")){
                    dateType = "Last 2 days";
                    customDateLL.setVisibility(View.GONE);
                }
                else if(selectedItem.equals("Last 3 days")){
                    dateType = "Last 3 days";
                    customDateLL.setVisibility(View.GONE);
                }
                else if(selectedItem.equals("Custom Date")){
                    dateType = "Custom Date";
                    customDateLL.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
    private void checkDateTime(){
        //Check if From Date is empty
        if(fromDate.getText().toString().equals("")){
            // Both date fields default to the current day formatted as "MMMM dd, yyyy" in English.
            // That is the same pattern displayUsageReport later parses, and the calendars created
            // here seed the date pickers.
            fromDateCal = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
            String date = simpleDateFormat.format(fromDateCal.getTime());
            fromDate.setText(date);
        }
        //Check if To Date is empty
        if(toDate.getText().toString().equals("")){
            toDateCal = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
            String date = simpleDateFormat.format(toDateCal.getTime());
            toDate.setText(date);
        }
        //Check if From Time is empty
        if(fromTime.getText().toString().equals("")){
            // Parsing "12:00 am" with h:mm a gives midnight on the epoch day in the default time
            // zone, so fromTimeCal gets HOUR_OF_DAY 0 and MINUTE 0 and the view shows "12:00 AM".
            // Lowercase am is accepted because text fields parse case-insensitively, while
            // formatting writes uppercase.
            fromTimeValue = "12:00 am";
            try {
                /*--Since the time is in am/pm format,
                       we need to set the format to h:mm a
                 */
                newFromDate = new SimpleDateFormat("h:mm a", Locale.ENGLISH).parse(fromTimeValue);
            } catch (ParseException e) {
                // A failed parse of the start time shows an error dialog whose only button closes
                // the activity.
                new AlertDialog.Builder(UsageReportActivity.this)
                        .setTitle(getResources().getString(R.string.sa_dialog_server_error_title))
                        .setMessage(e.getLocalizedMessage() + e.toString())
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.playback_success_text2), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                UsageReportActivity.this.finish();
                            }
                        }).create().show();
            }
            fromTimeCal = Calendar.getInstance();
            // set the calendar to the parsed time
            if (newFromDate != null){
                fromTimeCal.setTime(newFromDate);
                String strDt = new SimpleDateFormat("h:mm a", Locale.ENGLISH).format(newFromDate);
                fromTime.setText(strDt);
            }else{
                // The dash appears only when parsing failed and newFromDate is still null.
                fromTime.setText("-");
            }
        }
        //Check if To Time is empty
        if(toTime.getText().toString().equals("")){
            // For "11:59 pm" toTimeCal gets HOUR_OF_DAY 23 and MINUTE 59. A parse failure here is
            // only logged, and the view then shows a dash.
            toTimeValue = "11:59 pm";
            try {
                /*--Since the time is in am/pm format,
                       we need to set the format to h:mm a
                 */
                newToDate = new SimpleDateFormat("h:mm a", Locale.ENGLISH).parse(toTimeValue);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            toTimeCal = Calendar.getInstance();
            // set the calendar to the parsed time
            if (newToDate != null){
                toTimeCal.setTime(newToDate);
                String strDt = new SimpleDateFormat("h:mm a", Locale.ENGLISH).format(newToDate);
                toTime.setText(strDt);
            }else{
                toTime.setText("-");
            }
        }
    }

    private void setDateOnClickListener(){
        //Set From Date
        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker at the date held in fromDateCal, so checkDateTime or showDate
                // must have created that calendar.
                DatePickerDialog.newInstance(myFromDateListener, fromDateCal.get(Calendar.YEAR), fromDateCal.get(Calendar.MONTH), fromDateCal.get(Calendar.DAY_OF_MONTH)).show(getFragmentManager(), "fromDialog");

            }
        });
        //Set To Date
        toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog.newInstance(myToDateListener, toDateCal.get(Calendar.YEAR), toDateCal.get(Calendar.MONTH), toDateCal.get(Calendar.DAY_OF_MONTH)).show(getFragmentManager(), "toDialog");

            }
        });
    }
    private void setTimeOnClickListener(){
        //Set From Time
        fromTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The false argument selects 12-hour mode; the picker starts from the hour and
                // minute in fromTimeCal.
                TimePickerDialog.newInstance(myFromTimeListener, fromTimeCal.get(Calendar.HOUR_OF_DAY), fromTimeCal.get(Calendar.MINUTE), false).show(getFragmentManager(), "fromDialog");
            }
        });
        //Set To Time
        toTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerDialog.newInstance(myToTimeListener, toTimeCal.get(Calendar.HOUR_OF_DAY), toTimeCal.get(Calendar.MINUTE), false).show(getFragmentManager(), "toDialog");
            }
        });
    }
    //Show Date On defined TextView
    private void showDate(String from,int year, int monthOfMonth, int day) {
        // Writes the chosen day into the calendar and shows it as MMMM dd, yyyy. It then swaps in
        // a fresh calendar holding the same day with the current time of day, so the next picker
        // opens on the chosen date. Example: monthOfMonth 0 and day 5 show as "January 05, "
        // followed by the year.
        if(from.equals("from")){
            fromDateCal.set(year, monthOfMonth, day);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
            String date = simpleDateFormat.format(fromDateCal.getTime());
            fromDate.setText(date);
            fromDateCal = Calendar.getInstance();
            fromDateCal.set(year,monthOfMonth,day);
        }else if(from.equals("to")){
            toDateCal.set(year, monthOfMonth, day);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
            String date = simpleDateFormat.format(toDateCal.getTime());
            toDate.setText(date);
            toDateCal = Calendar.getInstance();
            toDateCal.set(year,monthOfMonth,day);
        }

    }
    //Show Time On defined TextView
    private void showTime(String from,int hourOfDay, int minute, int second) {
        if(from.equals("from")){
            // Only hour, minute and second matter, because the text uses h:mm a and the year,
            // month and day passed as 0 do not reach it. Example: hourOfDay 13 with minute 5 shows
            // "1:05 PM", and hourOfDay 0 with minute 0 shows "12:00 AM".
            fromTimeCal.set(0,0,0,hourOfDay,minute,second);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
            String time = simpleDateFormat.format(fromTimeCal.getTime());
            fromTime.setText(time);
            fromTimeCal.set(0,0,0,hourOfDay,minute,second);
        }else if(from.equals("to")){
            toTimeCal.set(0,0,0,hourOfDay,minute,second);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
            String time = simpleDateFormat.format(toTimeCal.getTime());
            toTime.setText(time);
            // The to branch rebuilds toTimeCal and then sets the same fields again, so the next
            // to-time picker opens at the chosen hour and minute.
            toTimeCal = Calendar.getInstance();
            toTimeCal.set(0,0,0,hourOfDay,minute,second);
        }

    }

    public void buttonOnClick(View view){
        // Only the view with id btnSearch starts a search; any other view passed in is ignored.
        if(view.getId() == R.id.btnSearch){
            displayUsageReport();
        }
    }

    private void displayUsageReport(){
        //--Format the Start and End Date for the Request URL
        String validateFromDate="";
        String validateToDate="";
        // sdf1 renders a calendar day, sdf2 parses that day joined with an am/pm time, and sdf3
        // produces the yyyy/MM/dd h:mm a form used in the request.
        SimpleDateFormat sdf1 = new SimpleDateFormat("MMMM dd, yyyy",Locale.ENGLISH);
        SimpleDateFormat sdf2 = new SimpleDateFormat("MMMM dd, yyyy h:mm a",Locale.ENGLISH);
        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd h:mm a", Locale.ENGLISH);
        //Check Spinner Type
        boolean validate = true;
        switch (dateType) {
            // Preset periods take the day from the current time and use fromTimeValue and
            // toTimeValue, not the time views. For Today the range runs from today at 12:00 am to
            // today at 11:59 pm, which sdf3 renders as yyyy/MM/dd 12:00 AM and yyyy/MM/dd 11:59
            // PM.
            case "Today": {
                fromFixedDateCal = Calendar.getInstance();
                toFixedDateCal = Calendar.getInstance();
                String fdate = sdf1.format(fromFixedDateCal.getTime());
                String tdate = sdf1.format(toFixedDateCal.getTime());
                String fullFromDate = fdate + " " + fromTimeValue;
                String fullToDate = tdate + " " + toTimeValue;
                try {
                    newFromDate = sdf2.parse(fullFromDate);
                    newToDate = sdf2.parse(fullToDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                validateFromDate = sdf3.format(newFromDate);
                validateToDate = sdf3.format(newToDate);
                break;
            }
            case "Yesterday": {
                fromFixedDateCal = Calendar.getInstance();
                toFixedDateCal = Calendar.getInstance();
                // Both ends move back one day, so Yesterday covers that single calendar day.
                fromFixedDateCal.add(Calendar.DATE, -1);
                toFixedDateCal.add(Calendar.DATE, -1);
                String fdate = sdf1.format(fromFixedDateCal.getTime());
                String tdate = sdf1.format(toFixedDateCal.getTime());
                String fullFromDate = fdate + " " + fromTimeValue;
                String fullToDate = tdate + " " + toTimeValue;
                try {
                    newFromDate = sdf2.parse(fullFromDate);
                    newToDate = sdf2.parse(fullToDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                validateFromDate = sdf3.format(newFromDate);
                validateToDate = sdf3.format(newToDate);
                break;
            }
            case "Last 2 days": {
                fromFixedDateCal = Calendar.getInstance();
                toFixedDateCal = Calendar.getInstance();
                // Both ends move back two days, so the range covers the one calendar day two days
                // before today.
                fromFixedDateCal.add(Calendar.DATE, -2);
                toFixedDateCal.add(Calendar.DATE, -2);
                String fdate = sdf1.format(fromFixedDateCal.getTime());
                String tdate = sdf1.format(toFixedDateCal.getTime());
                String fullFromDate = fdate + " " + fromTimeValue;
                String fullToDate = tdate + " " + toTimeValue;
                try {
                    newFromDate = sdf2.parse(fullFromDate);
                    newToDate = sdf2.parse(fullToDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                validateFromDate = sdf3.format(newFromDate);
                validateToDate = sdf3.format(newToDate);
                break;
            }
            case "Last 3 days": {
                fromFixedDateCal = Calendar.getInstance();
                toFixedDateCal = Calendar.getInstance();
                // Both ends move back three days, so the range covers the one calendar day three
                // days before today.
                fromFixedDateCal.add(Calendar.DATE, -3);
                toFixedDateCal.add(Calendar.DATE, -3);
                String fdate = sdf1.format(fromFixedDateCal.getTime());
                String tdate = sdf1.format(toFixedDateCal.getTime());
                String fullFromDate = fdate + " " + fromTimeValue;
                String fullToDate = tdate + " " + toTimeValue;
                try {
                    newFromDate = sdf2.parse(fullFromDate);
                    newToDate = sdf2.parse(fullToDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                validateFromDate = sdf3.format(newFromDate);
                validateToDate = sdf3.format(newToDate);
                break;
            }
            case "Custom Date": {
                //Merge Date and Time From TextView
                String fullFromDate = fromDate.getText().toString().trim() + " " + fromTime.getText().toString().trim();
                String fullToDate = toDate.getText().toString().trim() + " " + toTime.getText().toString().trim();
                try {
                    newFromDate = sdf2.parse(fullFromDate);
                    newToDate = sdf2.parse(fullToDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                //Validate the From Date and To Date
                validateFromDate = sdf3.format(newFromDate);
                validateToDate = sdf3.format(newToDate);
                Calendar myFromDate = Calendar.getInstance();
                Calendar myToDate = Calendar.getInstance();
                myFromDate.setTime(newFromDate);
                myToDate.setTime(newToDate);
                // The start must be strictly before the end. Equal instants, such as both ends on
                // the same day at 12:00 AM, also fail: they show the dialog and skip the request.
                if (!myFromDate.before(myToDate)) {
                    //Alert Dialog For Date Validate
                    validate = false;
                    new AlertDialog.Builder(UsageReportActivity.this).setTitle(getResources().getString(R.string.date_input_validate_title)).setMessage(getResources().getString(R.string.date_input_validate_msg)).setCancelable(false).setPositiveButton(getResources().getString(R.string.playback_success_text2), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).create().show();
                }
                break;
            }
        }
            //Request the usage report
            if (validate) {
                // Both ends joined with " - " form the date parameter, for example yyyy/MM/dd
                // 12:00 AM - yyyy/MM/dd 11:59 PM.
                String stringDate = validateFromDate + " - " + validateToDate;
                getUsageReport(stringDate,encodedDevId);
            }

    }
    private void getUsageReport(String stringDate,String devID) {
        //Clear the Array List and Update the Adapter
        usageList.clear();
        mAdapter.notifyDataSetChanged();
        loadingView.show();
        loadingView.setVisibility(View.VISIBLE);
        noDataTV.setVisibility(View.GONE);
        errorTV.setVisibility(View.GONE);
            String finalStringDate = stringDate;
            String finalStringDate1 = stringDate;
            // The device id is appended straight after the base URL constant. Every space in the
            // whole URL, mostly those in the date range, becomes %20, while the slashes, colons
            // and dash are left as they are.
            String usageUrlRequest = (GlobalVariable.USAGE_REPORT_JSON_URL + devID + "&date=" + finalStringDate).replaceAll(" ", "%20");
            // This StringRequest constructor issues a GET. Volley delivers both callbacks on the
            // main thread, so they can update views directly.
            StringRequest usageReq = new StringRequest(usageUrlRequest, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // getBytes and InputStreamReader both use the platform default charset, so the
                    // text round-trips before JsonReader streams it to the parser.
                    ByteArrayInputStream bais = new ByteArrayInputStream(response.getBytes());
                    JsonReader reader = new JsonReader(new InputStreamReader(bais));
                    showUsage(reader);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // In Volley NoConnectionError is a subclass of NetworkError, so it must be
                    // tested first to get its own message; server, parse and other errors share
                    // the generic usage message. Each branch passes the same device id and date,
                    // so a retry repeats this exact request.
                    if (error instanceof NoConnectionError) {
                        showErrorMessage(getString(R.string.no_connection_title), getString(R.string.no_connection_message), devID, finalStringDate);
                    } else if (error instanceof TimeoutError) {
                        showErrorMessage(getString(R.string.time_out_title), getString(R.string.time_out_message), devID, finalStringDate);
                    } else if (error instanceof ServerError) {
                        showErrorMessage(getString(R.string.error_title), getString(R.string.error_usage_message), devID, finalStringDate);
                    } else if (error instanceof NetworkError) {
                        showErrorMessage(getString(R.string.network_error_title), getString(R.string.network_error_message), devID, finalStringDate);
                    } else if (error instanceof ParseError) {
                        showErrorMessage(getString(R.string.error_title), getString(R.string.error_usage_message), devID, finalStringDate);
                    } else {
                        showErrorMessage(getString(R.string.error_title), getString(R.string.error_usage_message), devID, finalStringDate1);
                    }
                }
            });
            // The request is queued on the shared request queue held by GlobalVariable.
            GlobalVariable.getInstance().addToRequestQueueReport(usageReq);

        }

    private void showUsage(JsonReader reader){
        // ParseJsonVehicleList consumes the reader. A null or empty result hides the loader and
        // shows only the no-data label.
        ParseJsonVehicleList obtainReportInfo = new ParseJsonVehicleList();
        usageList = obtainReportInfo.getUsageReport(reader);
        if(usageList != null && usageList.size() != 0){
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
            noDataTV.setVisibility(View.GONE);
            errorTV.setVisibility(View.GONE);
            // A new adapter is built from the parsed rows and the POI list and set on the
            // RecyclerView, replacing the instance previously held in mAdapter.
            mAdapter = new UsageReportListAdapter(usageList,this,poiList);
            mRecyclerView.setAdapter(mAdapter);
        }else{
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
            errorTV.setVisibility(View.GONE);
            noDataTV.setVisibility(View.VISIBLE);
        }
    }
    /**
     * The label text comes from refresh_list_label, with the title and message as format
     * arguments. Tapping the label hides it and calls getUsageReport with the already formatted
     * range, so a retry of a preset period reuses the original day rather than recalculating it.
     */
    private void showErrorMessage(String errorTitle,String errorMsg,String devId,String date){
        usageList.clear();
        mAdapter.notifyDataSetChanged();
        loadingView.hide();
        loadingView.setVisibility(View.GONE);
        noDataTV.setVisibility(View.GONE);
        errorTV.setVisibility(View.VISIBLE);
        errorTV.setText(getResources().getString(R.string.refresh_list_label,errorTitle,errorMsg));
        errorTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorTV.setVisibility(View.GONE);
                getUsageReport(date,devId);
            }
        });
    }

    private void eventListener (){
        // Registers on the adapter instance held in mAdapter at this point. Only taps on the
        // address view react, and only when that row's link is non-null; the link is opened with
        // ACTION_VIEW, limited to the Google Maps app package.
        mAdapter.setOnRecyclerViewItemClickListener(new UsageReportListAdapter.ItemListener() {
            @Override
            public void onItemClicked(View view, int position) {
                if(view.getId() == R.id.addressTV){
                    UsageReportDataModel  model = (UsageReportDataModel) mAdapter.getItem(position);
                    if(model.link!=null){
                        String googleWazeUrl = model.link;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googleWazeUrl));
                        intent.setPackage("com.google.android.apps.maps");
                        startActivity(intent);
                    }
                }
            }

        });
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the locale is fixed before the layout and strings load. English
        // maps to en, Bahasa Melayu to ms, any other non-empty value to zh, and a missing or empty
        // preference to en.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        String language = sharedPreferences.getString("language_preference","");
        if(language!=null && !language.equals("")){
            if(language.equals("English")){
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase,"en"));
            }
            else if(language.equals("Bahasa Melayu")){
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase,"ms"));
            }
            else{
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase,"zh"));
            }
        }else{
            super.attachBaseContext(LanguageContextWrapper.wrap(newBase,"en"));
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fuel_consumption_report, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow behaves like the back button and is consumed; other items go to
            // the superclass.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
