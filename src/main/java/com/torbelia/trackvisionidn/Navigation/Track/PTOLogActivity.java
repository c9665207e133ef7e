/*
 * Lets the user pick a reporting period for one vehicle, fetches that vehicle's PTO log entries
 * over HTTP through Volley and lists them in a RecyclerView. The device id and plate number arrive
 * as intent extras. The spinner sets dateType, and choosing "Custom Date" reveals date and time
 * fields whose pickers write into shared Calendar fields and TextViews. The search button calls
 * displayLog, which turns the period into a "yyyy/MM/dd h:mm a - yyyy/MM/dd h:mm a" string and
 * hands it to getPTO. The response is parsed into PTOLogDataModel rows and shown; on failure an
 * error text appears that retries the same request when tapped.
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

public class PTOLogActivity extends AppCompatActivity {

    /**
     * device_ID is the raw id from the intent and is what displayLog passes to getPTO;
     * encodedDevId holds its UTF-8 URL-encoded form.
     */
    private String device_ID,plate_Num, encodedDevId;
    private Toolbar toolbar;
    private TextView toolBarTitle, fromDate, toDate, fromTime, toTime, errorTV, noDataTV;
    private LinearLayout customDayLL;
    private RecyclerView mRecyclerView;
    /**
     * Rows of the current result. getPTO empties it before each request and showPTO replaces it
     * with the parsed list.
     */
    private ArrayList<PTOLogDataModel> ptoList = new ArrayList<>();
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Starts as an empty adapter so mAdapter is never null before the first result; showPTO swaps
     * in a new instance holding the parsed rows.
     */
    private PTOLogAdapter mAdapter = new PTOLogAdapter();
    private Spinner selectionSpinner;
    /**
     * Selected period label, starting as "Today". It is only ever assigned one of the five labels
     * the spinner handler matches, and displayLog switches on it.
     */
    private String dateType = "Today";
    /**
     * fromDateCal/toDateCal and fromTimeCal/toTimeCal hold the custom pickers' current values and
     * seed the pickers when they reopen. fromFixedDateCal/toFixedDateCal are rebuilt on each
     * search for the fixed periods.
     */
    private Calendar fromDateCal, toDateCal, fromTimeCal, toTimeCal, fromFixedDateCal, toFixedDateCal;
    /**
     * Default times for the fixed periods, set once in checkDateTime to 12:00 am and 11:59 pm. The
     * time pickers change only the TextViews, never these strings.
     */
    private String fromTimeText, toTimeText;
    /**
     * Last parsed range ends. displayLog reuses these fields, so a failed parse leaves the
     * previous values in place.
     */
    private Date newFromDate, newToDate;
    private AVLoadingIndicatorView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(R.drawable.img_app_bg);
        setContentView(R.layout.activity_ptolog);
        GlobalVariable.initializePath();

        // Must run before the title is set, because the title text uses plate_Num.
        getIntentData();
        // Looks up every view, including the toolbar, so it has to come before
        // setSupportActionBar.
        initializeView();
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The built-in title is hidden because toolBarTitle in the custom toolbar layout shows
            // the text.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // The string resource takes two format arguments, a fixed label and the plate number. A
        // missing plate_no extra leaves plate_Num null, and it then prints as "null".
        toolBarTitle.setText(getResources().getString(
                R.string.title_activity_pto_log, "PTO Logs", plate_Num));

        setUpSpinner();
        // Fills the default dates and times and creates the Calendar fields. The date and time
        // click handlers registered next read those calendars, so this order is required.
        checkDateTime();
        setDateOnClickListener();
        setTimeOnClickListener();
        // Registers the row tap handler on the adapter held in mAdapter at this point.
        eventListener();
    }

    /**
     * Reads the device id and plate number from the launching intent. getExtras() is dereferenced
     * directly, so the activity expects to be started with extras; a missing key leaves the
     * matching field null.
     */
    private void getIntentData()
    {
        String objectId;

        if (getIntent().getExtras().getString("device_id") != null) {
            objectId = getIntent().getExtras().getString("device_id");
            device_ID = objectId;
            try {
                // Every Java platform must support UTF-8, so this catch is not expected to run.
                encodedDevId = URLEncoder.encode(objectId, "UTF-8");
            } catch (UnsupportedEncodingException exception) {
                exception.printStackTrace();
            }
        }

        if (getIntent().getExtras().getString("plate_no") != null) {
            objectId = getIntent().getExtras().getString("plate_no");
            plate_Num = objectId;
        }
    }

    /**
     * Binds the views. The toolbar and its title are looked up inside the included ptoLogBar
     * layout, not the activity root.
     */
    private void initializeView()
    {
        View ptoLogBar = findViewById(R.id.ptoLogBar);
        toolbar = (Toolbar) ptoLogBar.findViewById(R.id.toolbar);
        toolBarTitle = (TextView) ptoLogBar.findViewById(R.id.toolbar_title);
        customDayLL = (LinearLayout) findViewById(R.id.linearLayout);
        selectionSpinner = (Spinner) findViewById(R.id.period_selection_spinner);
        fromDate = (TextView) findViewById(R.id.fromDate);
        toDate = (TextView) findViewById(R.id.toDate);
        fromTime = (TextView) findViewById(R.id.fromTime);
        toTime = (TextView) findViewById(R.id.toTime);
        mRecyclerView = (RecyclerView) findViewById(R.id.pto_list);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        errorTV = (TextView) findViewById(R.id.errorTV);
        noDataTV = (TextView) findViewById(R.id.noDataTV);
        loadingView = (AVLoadingIndicatorView) findViewById(R.id.avi_progress_indicator);

        // The custom date/time row stays hidden until the spinner selects "Custom Date".
        customDayLL.setVisibility(View.GONE);
    }

    /**
     * Fills the period spinner from the playback_spinner array and maps the chosen label to
     * dateType and to the visibility of the custom row.
     */
    private void setUpSpinner()
    {
        String[] periodList = getResources().getStringArray(R.array.playback_spinner);
        CustomSpinnerAdapter spinnerArrayAdapter = new CustomSpinnerAdapter(this,
                periodList);
        selectionSpinner.setAdapter(spinnerArrayAdapter);

        selectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Matching is done on the item's text, so labels must equal these English literals
                // exactly. A label that matches none leaves both dateType and the row visibility
                // unchanged.
                String textID = parent.getItemAtPosition(position).toString();

                if(textID.equals("Today")){
                    dateType = "Today";
                    customDayLL.setVisibility(View.GONE);
                } else if(textID.equals("Yesterday")){
                    dateType = "Yesterday";
                    customDayLL.setVisibility(View.GONE);
                } else if(textID.equals("Last 2 days")){
                    dateType = "Last 2 days";
                    customDayLL.setVisibility(View.GONE);
                } else if(textID.equals("Last 3 days")){
                    dateType = "Last 3 days";
                    customDayLL.setVisibility(View.GONE);
                } else if(textID.equals("Custom Date")){
                    dateType = "Custom Date";
                    customDayLL.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Fills any empty date or time view with a default and creates the calendar fields the pickers
     * read. Each part runs only when its view's text is empty, so a view that already has text
     * leaves its calendar unset.
     */
    private void checkDateTime()
    {
        if(fromDate.getText().toString().equals("")){
            // Both dates default to today, formatted as "MMMM dd, yyyy".
            fromDateCal = Calendar.getInstance();
            String getDate = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH)
                    .format(fromDateCal.getTime());
            fromDate.setText(getDate);
        }
        if(toDate.getText().toString().equals("")){
            toDateCal = Calendar.getInstance();
            String getDate = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH)
                    .format(toDateCal.getTime());
            toDate.setText(getDate);
        }

        if(fromTime.getText().toString().equals("")){
            fromTimeText = "12:00 am";
            try {
                // Parsing "12:00 am" with "h:mm a" yields a Date at midnight on the epoch day.
                // Only its hour and minute matter later.
                newFromDate = new SimpleDateFormat("h:mm a", Locale.ENGLISH).parse(fromTimeText);
            } catch (ParseException e) {
                // A failed parse shows the exception text and closes the activity when the button
                // is pressed.
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.sa_dialog_server_error_title))
                        .setMessage(e.getLocalizedMessage()+e.toString())
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.playback_success_text2),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                }).create().show();
            }

            fromTimeCal = Calendar.getInstance();

            if(newFromDate!=null){
                // Formatting back with "h:mm a" in the English locale writes the marker in upper
                // case, so the view reads "12:00 AM".
                fromTimeCal.setTime(newFromDate);
                String getTime = new SimpleDateFormat("h:mm a", Locale.ENGLISH)
                        .format(newFromDate);
                fromTime.setText(getTime);
            } else{
                // A dash marks a time that could not be parsed.
                fromTime.setText("-");
            }
        }

        if(toTime.getText().toString().equals("")){
            toTimeText = "11:59 pm";
            try {
                // Works like the start time, with "11:59 pm" as the end default; a failure here is
                // only logged.
                newToDate = new SimpleDateFormat("h:mm a", Locale.ENGLISH).parse(toTimeText);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            toTimeCal = Calendar.getInstance();

            if(newToDate!=null){
                toTimeCal.setTime(newToDate);
                String getTime = new SimpleDateFormat("h:mm a", Locale.ENGLISH)
                        .format(newToDate);
                toTime.setText(getTime);
            } else{
                toTime.setText("-");
            }
        }
    }

    /**
     * Opens a date picker preset to the current from or to calendar, so a reopened picker starts
     * at the last chosen day.
     */
    private void setDateOnClickListener()
    {
        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calendar.MONTH is zero-based and is passed unchanged, which matches the
                // zero-based month the listener gets back.
                DatePickerDialog dpd = DatePickerDialog.newInstance(myFromDateListener,
                        fromDateCal.get(Calendar.YEAR),
                        fromDateCal.get(Calendar.MONTH),
                        fromDateCal.get(Calendar.DAY_OF_MONTH));

                dpd.show(getFragmentManager(), "fromDialog");
            }
        });

        toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog dpd = DatePickerDialog.newInstance(myToDateListener,
                        toDateCal.get(Calendar.YEAR),
                        toDateCal.get(Calendar.MONTH),
                        toDateCal.get(Calendar.DAY_OF_MONTH));

                dpd.show(getFragmentManager(), "toDialog");
            }
        });
    }

    /**
     * Forwards the picked date only while the dialog reports itself visible.
     */
    private DatePickerDialog.OnDateSetListener myFromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog datePickerDialog, int yearFrom, int monthFrom, int dayFrom) {
            if (datePickerDialog.isVisible()) {
                showDate("from", yearFrom, monthFrom, dayFrom);
            }
        }
    };

    private DatePickerDialog.OnDateSetListener myToDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog datePickerDialog, int yearTo, int monthTo, int dayTo) {
            if (datePickerDialog.isVisible()) {
                showDate("to", yearTo, monthTo, dayTo);
            }
        }
    };

    /**
     * Opens the time picker in 12-hour mode (the false argument), preset from the hour and minute
     * of the current from or to time calendar.
     */
    private void setTimeOnClickListener()
    {
        fromTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerDialog tpd = TimePickerDialog.newInstance(myFromTimeListener,
                        fromTimeCal.get(Calendar.HOUR_OF_DAY),
                        fromTimeCal.get(Calendar.MINUTE),
                        false);

                tpd.show(getFragmentManager(), "fromDialog");
            }
        });

        toTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerDialog tpd = TimePickerDialog.newInstance(myToTimeListener,
                        toTimeCal.get(Calendar.HOUR_OF_DAY),
                        toTimeCal.get(Calendar.MINUTE),
                        false);

                tpd.show(getFragmentManager(), "toDialog");
            }
        });
    }

    /**
     * The library's callback also passes seconds, and they go to showTime unchanged.
     */
    private TimePickerDialog.OnTimeSetListener myFromTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePickerDialog timePickerDialog, int hourOfDayFrom, int minuteFrom, int secondFrom) {
            if (timePickerDialog.isVisible()) {
                showTime("from", hourOfDayFrom, minuteFrom, secondFrom);
            }
        }
    };

    private TimePickerDialog.OnTimeSetListener myToTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePickerDialog timePickerDialog, int hourOfDayTo, int minuteTo, int secondTo) {
            if (timePickerDialog.isVisible()) {
                showTime("to", hourOfDayTo, minuteTo, secondTo);
            }
        }
    };

    /**
     * Stores a picked date in the matching calendar and shows it as "MMMM dd, yyyy". It then
     * replaces the calendar with a fresh instance set to the same day, whose time-of-day fields
     * come from the current clock. Any type other than "from" or "to" does nothing.
     */
    private void showDate(String type, int year, int month, int day) {
        if(type.equals("from")){
            fromDateCal.set(year, month, day);
            String getDate = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH)
                    .format(fromDateCal.getTime());
            fromDate.setText(getDate);

            fromDateCal = Calendar.getInstance();
            fromDateCal.set(year, month, day);
        } else if (type.equals("to")){
            toDateCal.set(year, month, day);
            String getDate = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH)
                    .format(toDateCal.getTime());
            toDate.setText(getDate);

            toDateCal = Calendar.getInstance();
            toDateCal.set(year, month, day);
        }
    }

    /**
     * Stores a picked time in the matching calendar and shows it as "h:mm a"; for example, hour 14
     * and minute 5 display as "2:05 PM". Year, month and day are set to zero, and the lenient
     * Calendar rolls them to a valid date that nothing reads, because the pickers use only hour
     * and minute.
     */
    private void showTime(String type, int hour, int min, int sec) {
        if(type.equals("from")){
            fromTimeCal.set(0, 0, 0, hour, min, sec);
            String getTime = new SimpleDateFormat("h:mm a", Locale.ENGLISH)
                    .format(fromTimeCal.getTime());
            fromTime.setText(getTime);

            fromTimeCal.set(0, 0, 0, hour, min, sec);
        } else if (type.equals("to")){
            toTimeCal.set(0, 0, 0, hour, min, sec);
            String getTime = new SimpleDateFormat("h:mm a", Locale.ENGLISH)
                    .format(toTimeCal.getTime());
            toTime.setText(getTime);

            // The to-time calendar is recreated before the second set, while the from branch above
            // sets the same calendar again.
            toTimeCal = Calendar.getInstance();
            toTimeCal.set(0, 0, 0, hour, min, sec);
        }
    }

    /**
     * Has the public (View) shape that a layout onClick attribute needs. Only the search button id
     * acts; any other view is ignored.
     */
    public void buttonOnClick(View v)
    {
        if (v.getId() == R.id.btnSearch) {
            displayLog();
        }
    }

    /**
     * Builds the "from - to" query string for the selected period and starts the request, unless
     * the custom range fails validation.
     */
    private void displayLog()
    {
        boolean isInsert = true;
        String getFromDate = "", getToDate="";
        SimpleDateFormat formatDate = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
        // formatTime parses the shown date plus time, and finalFormat is the form sent to the
        // server. For example, a 12:00 AM start becomes "yyyy/MM/dd 12:00 AM" with the numeric
        // date filled in.
        SimpleDateFormat formatTime = new SimpleDateFormat("MMMM dd, yyyy h:mm a", Locale.ENGLISH);
        SimpleDateFormat finalFormat = new SimpleDateFormat("yyyy/MM/dd h:mm a", Locale.ENGLISH);

        String generateDate= "";
        String toFormat;
        switch (dateType) {
            // Both ends are today, joined with the default start and end times, so the range runs
            // from 12:00 am to 11:59 pm.
            case "Today":
                fromFixedDateCal = Calendar.getInstance();
                toFixedDateCal = Calendar.getInstance();
                getFromDate = formatDate.format(fromFixedDateCal.getTime());
                getToDate = formatDate.format(toFixedDateCal.getTime());
                generateDate = getFromDate+" "+fromTimeText;
                toFormat = getToDate+" "+toTimeText;
                try {
                    // If either parse fails, the exception is only logged and the field keeps its
                    // earlier value before being formatted.
                    newFromDate = formatTime.parse(generateDate);
                    newToDate = formatTime.parse(toFormat);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                generateDate = finalFormat.format(newFromDate);
                toFormat = finalFormat.format(newToDate);
                break;
            case "Yesterday":
                fromFixedDateCal = Calendar.getInstance();
                toFixedDateCal = Calendar.getInstance();
                // Both ends move back one day, which gives the whole of yesterday.
                fromFixedDateCal.add(Calendar.DATE, -1);
                toFixedDateCal.add(Calendar.DATE, -1);
                getFromDate = formatDate.format(fromFixedDateCal.getTime());
                getToDate = formatDate.format(toFixedDateCal.getTime());
                generateDate = getFromDate+" "+fromTimeText;
                toFormat = getToDate+" "+toTimeText;
                try {
                    newFromDate = formatTime.parse(generateDate);
                    newToDate = formatTime.parse(toFormat);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                generateDate = finalFormat.format(newFromDate);
                toFormat = finalFormat.format(newToDate);
                break;
            case "Last 2 days":
                fromFixedDateCal = Calendar.getInstance();
                toFixedDateCal = Calendar.getInstance();
                // Both ends move back two days, so the range is that single day, from 12:00 am to
                // 11:59 pm.
                fromFixedDateCal.add(Calendar.DATE, -2);
                toFixedDateCal.add(Calendar.DATE, -2);
                getFromDate = formatDate.format(fromFixedDateCal.getTime());
                getToDate = formatDate.format(toFixedDateCal.getTime());
                generateDate = getFromDate+" "+fromTimeText;
                toFormat = getToDate+" "+toTimeText;
                try {
                    newFromDate = formatTime.parse(generateDate);
                    newToDate = formatTime.parse(toFormat);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                generateDate = finalFormat.format(newFromDate);
                toFormat = finalFormat.format(newToDate);
                break;
            case "Last 3 days":
                fromFixedDateCal = Calendar.getInstance();
                toFixedDateCal = Calendar.getInstance();
                // Both ends move back three days, so the range is that single day, from 12:00 am
                // to 11:59 pm.
                fromFixedDateCal.add(Calendar.DATE, -3);
                toFixedDateCal.add(Calendar.DATE, -3);
                getFromDate = formatDate.format(fromFixedDateCal.getTime());
                getToDate = formatDate.format(toFixedDateCal.getTime());
                generateDate = getFromDate+" "+fromTimeText;
                toFormat = getToDate+" "+toTimeText;
                try {
                    newFromDate = formatTime.parse(generateDate);
                    newToDate = formatTime.parse(toFormat);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                generateDate = finalFormat.format(newFromDate);
                toFormat = finalFormat.format(newToDate);
                break;
            case "Custom Date":
                // Uses the texts shown in the custom fields, such as "<date> 2:05 PM", which
                // formatTime parses. A field showing "-" fails to parse.
                generateDate = fromDate.getText().toString().trim()
                        +" "+fromTime.getText().toString().trim();

                toFormat = toDate.getText().toString().trim()+" "+
                        toTime.getText().toString().trim();
                try {
                    newFromDate = formatTime.parse(generateDate);
                    newToDate = formatTime.parse(toFormat);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                generateDate = finalFormat.format(newFromDate);
                toFormat = finalFormat.format(newToDate);

                Calendar fromCal = Calendar.getInstance();
                Calendar toCal = Calendar.getInstance();
                fromCal.setTime(newFromDate);
                toCal.setTime(newToDate);

                // The start must be strictly earlier than the end. Equal values, such as 9:00 AM
                // to 9:00 AM on the same day, are rejected with a dialog and no request is sent.
                if(!fromCal.before(toCal)) {
                    new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(
                                    R.string.date_input_validate_title))
                            .setMessage(
                                    getResources().getString(
                                            R.string.date_input_validate_msg))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(
                                    R.string.playback_success_text2),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                    isInsert = false;
                }
                break;
            // dateType only ever holds one of the five labels above, so the shown code never
            // reaches this branch. If it did, the query would be just " - ".
            default:
                toFormat = "";
                break;
        }

        if(isInsert){
            // The two ends are joined with " - ", for example "<from> 12:00 AM - <to> 11:59 PM".
            getPTO(generateDate+" - "+toFormat, device_ID);
        }
    }

    /**
     * Clears the list and shows the loader, then sends a GET through the shared Volley queue held
     * by GlobalVariable. Success goes to showPTO, and failure goes to showErrorMessage with the
     * same arguments so it can retry.
     */
    private void getPTO(final String getDate, final  String getDevId)
    {
        ptoList.clear();
        mAdapter.notifyDataSetChanged();
        loadingView.show();
        loadingView.setVisibility(View.VISIBLE);
        noDataTV.setVisibility(View.GONE);

        // Only spaces are escaped, so "12:00 AM" becomes "12:00%20AM". The slashes and colons of
        // the date and the device id are appended as they are.
        String url = (GlobalVariable.PTO_LOG_JSON_URL+getDevId+
                "&date="+getDate).replaceAll(" ", "%20");

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body is turned back into bytes with the platform default charset and
                        // wrapped in a JsonReader for the parser.
                        ByteArrayInputStream inputStream = new ByteArrayInputStream(
                                response.getBytes());
                        JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
                        showPTO(reader);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested
                // first; otherwise the generic network message would be shown.
                if (error instanceof NoConnectionError) {
                    showErrorMessage(getString(R.string.no_connection_title),
                            getString(R.string.no_connection_message), getDevId, getDate);
                }
                else if (error instanceof TimeoutError) {
                    showErrorMessage(getString(R.string.time_out_title),
                            getString(R.string.time_out_message), getDevId, getDate);
                }
                else if (error instanceof ServerError) {
                    // Server, parse and all other errors share the same title and PTO-specific
                    // message.
                    showErrorMessage(getString(R.string.error_title),
                            getString(R.string.error_pto_message), getDevId, getDate);
                }
                else if (error instanceof NetworkError) {
                    showErrorMessage(getString(R.string.network_error_title),
                            getString(R.string.network_error_message), getDevId, getDate);
                }
                else if (error instanceof ParseError) {
                    showErrorMessage(getString(R.string.error_title),
                            getString(R.string.error_pto_message), getDevId, getDate);
                }
                else{
                    showErrorMessage(getString(R.string.error_title),
                            getString(R.string.error_pto_message), getDevId, getDate);
                }
            }
        });
        GlobalVariable.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Parses the rows with ParseJsonVehicleList.getPTOLog and shows either a new adapter with them
     * or the no-data text. A null result and an empty result both count as no data.
     */
    private void showPTO(JsonReader reader)
    {
        ParseJsonVehicleList parseJsonList = new ParseJsonVehicleList();
        ptoList = parseJsonList.getPTOLog(reader);

        if(ptoList != null && ptoList.size() != 0) {
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
            noDataTV.setVisibility(View.GONE);
            errorTV.setVisibility(View.GONE);
            // A new adapter instance is set on the RecyclerView each time, so mAdapter always
            // points at the latest rows.
            mAdapter = new PTOLogAdapter(ptoList, this);
            mRecyclerView.setAdapter(mAdapter);
        }
        else{
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
            errorTV.setVisibility(View.GONE);
            noDataTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empties the list, hides the loader and the no-data text, and shows the error.
     * refresh_list_label takes the title and message as format arguments.
     */
    private void showErrorMessage(String title, String message,
                                  final String devID, final String date)
    {
        ptoList.clear();
        mAdapter.notifyDataSetChanged();
        loadingView.hide();
        loadingView.setVisibility(View.GONE);
        noDataTV.setVisibility(View.GONE);
        errorTV.setVisibility(View.VISIBLE);
        errorTV.setText(getResources().getString(
                R.string.refresh_list_label, title, message));
        // Tapping the error text hides it and repeats getPTO with the same date string and device
        // id. Each failure sets a fresh listener carrying that call's values.
        errorTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorTV.setVisibility(View.GONE);
                getPTO(date, devID);
            }
        });
    }

    /**
     * Handles taps inside list rows. Only taps on the address view act, opening the row's link in
     * the Google Maps app.
     */
    private void eventListener()
    {
        mAdapter.setOnRecyclerViewItemClickListener(new PTOLogAdapter.ItemListener() {
            @Override
            public void onItemClicked(View v, int position) {

                if(v.getId() == R.id.addressTV){
                    // The item is cast to PTOLogDataModel; rows without a link do nothing.
                    PTOLogDataModel dataModel = (PTOLogDataModel) mAdapter.getItem(position);

                    if(dataModel.link!=null) {
                        String strAddress = dataModel.link;
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strAddress));
                        // Setting the package limits the VIEW intent to that one app, so no other
                        // viewer is offered.
                        mapIntent.setPackage("com.google.android.apps.maps");
                        startActivity(mapIntent);
                    }
                }
            }
        });
    }

    /**
     * Wraps the base context in the language chosen in preferences before the activity uses it.
     * "English" gives en, "Bahasa Melayu" gives ms, any other non-empty value gives zh, and a
     * missing or empty value falls back to en. Each branch calls super exactly once.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(newBase);
        String mValue = myPrefs.getString("language_preference","");
        Context context;

        if(mValue!=null && !mValue.equals("")){
            if(mValue.equals("English")){
                context = LanguageContextWrapper.wrap(newBase, "en");
                super.attachBaseContext(context);
            }
            else if(mValue.equals("Bahasa Melayu")){
                context = LanguageContextWrapper.wrap(newBase, "ms");
                super.attachBaseContext(context);
            }
            else{
                context = LanguageContextWrapper.wrap(newBase, "zh");
                super.attachBaseContext(context);
            }
        }
        else{
            context = LanguageContextWrapper.wrap(newBase, "en");
            super.attachBaseContext(context);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_pto_log, menu);
        return true;
    }

    /**
     * The toolbar's up arrow carries the android.R.id.home id and is handled as a back press;
     * other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
