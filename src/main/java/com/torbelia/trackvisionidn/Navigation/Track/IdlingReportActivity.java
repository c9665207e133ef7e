/*
 * Builds an idling report for one vehicle: the user picks a period, the screen turns it into a
 * "from - to" string and fetches the report over HTTP with Volley. onCreate reads the device id
 * and plate from the intent, binds views, fills in default dates and times, and attaches the date
 * and time pickers. The period comes either from a preset spinner choice, which combines an offset
 * day with the fixed strings "12:00 am" and "11:59 pm", or from the custom date and time text
 * views. The search button runs displayIdlingReport, which calls getIdlingReport. A successful
 * response is parsed into the RecyclerView; a failure shows a tappable message that retries the
 * same request.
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class IdlingReportActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView toolBarTitle, fromDate, toDate;
    private TextView fromTime, toTime, errorTV, noDataTV;
    private LinearLayout customDateLL;
    private Spinner selectionSpinner;
    /**
     * fromDateCal and toDateCal hold the day each date picker opens at, and fromTimeCal and
     * toTimeCal hold the hour and minute each time picker opens at.
     */
    private Calendar fromDateCal, toDateCal, fromTimeCal;
    /**
     * The two fixed calendars are rebuilt on every preset search and only supply the offset day.
     */
    private Calendar toTimeCal, toFixedDateCal, fromFixedDateCal;
    /**
     * The time-of-day strings used by the preset periods; checkDateTime assigns them only when the
     * time views start out empty.
     */
    private String fromTimeString, toTimeString;
    /**
     * Scratch dates shared by checkDateTime and displayIdlingReport; each search overwrites them.
     */
    private Date newFromDate, newToDate;
    private String deviceID, encodedDevId, vehiclePlateNum;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private AVLoadingIndicatorView loadingView;

    /**
     * Replaced by the parser's result in showIdling, so after a successful load it is the list the
     * current adapter shows.
     */
    private ArrayList<IdlingReportDataModel> idlingList = new ArrayList<>();
    /**
     * Created empty with the no-arg constructor so that eventListener and the notifyDataSetChanged
     * calls have an adapter before the first response arrives.
     */
    private IdlingReportListAdapter mAdapter = new IdlingReportListAdapter();

    /*************** encode string **********************/
    private String encodedName = "";
    /**
     * Starts as "Today" so a search before any spinner callback uses today's range; the spinner
     * listener overwrites it.
     */
    private String dateType = "Today";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The order matters: views must be bound before the toolbar is installed or titled, and
        // the default calendars must exist before any picker can be opened.
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.img_app_bg);
        setContentView(R.layout.activity_idling_report);
        GlobalVariable.initializePath();

        // Runs before the toolbar title is set, because the title is the plate number read here.
        getIntentData();
        initializeView();
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        toolBarTitle.setText(vehiclePlateNum);
        setUpSpinner();
        // Creates the calendars the picker click handlers read, so it must run before the user can
        // tap a date or time.
        checkDateTime();
        setDateOnClickListener();
        setTimeOnClickListener();
        eventListener();

    }

    private void getIntentData()
    {
        // Assumes the launching intent carries extras; each value is kept only when present.
        if (getIntent().getExtras().getString("device_id") != null)
        {
            deviceID = getIntent().getExtras().getString("device_id");
            try
            {
                // The UTF-8 form of the device id; getIdlingReport appends deviceID as it was
                // received.
                encodedDevId = URLEncoder.encode(deviceID, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
        }

        if (getIntent().getExtras().getString("plate_no") != null)
        {
            vehiclePlateNum = getIntent().getExtras().getString("plate_no");
        }

    }

    private void initializeView()
    {
        View toolbarLayout = findViewById(R.id.idlingBar);
        mToolbar = (Toolbar)toolbarLayout.findViewById(R.id.toolbar);
        toolBarTitle = (TextView)toolbarLayout.findViewById(R.id.toolbar_title);

        customDateLL = (LinearLayout)findViewById(R.id.linearLayout);
        selectionSpinner = (Spinner)findViewById(R.id.period_selection_spinner);
        fromDate = (TextView)findViewById(R.id.fromDate);
        toDate = (TextView)findViewById(R.id.toDate);
        fromTime = (TextView)findViewById(R.id.fromTime);
        toTime = (TextView)findViewById(R.id.toTime);

        mRecyclerView = (RecyclerView)findViewById(R.id.idling_list);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        errorTV = (TextView)findViewById(R.id.errorTV);
        noDataTV = (TextView)findViewById(R.id.noDataTV);
        loadingView = (AVLoadingIndicatorView)findViewById(R.id.avi_progress_indicator);
        // Hidden at start to match the default "Today" period; only "Custom Date" shows it.
        customDateLL.setVisibility(View.GONE);

    }

    private void setUpSpinner()
    {
        final String[] items = getResources().getStringArray(R.array.playback_spinner);
        CustomSpinnerAdapter customSpinnerAdapter = new CustomSpinnerAdapter(this, items);

        selectionSpinner.setAdapter(customSpinnerAdapter);
        selectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Matches the item's text against English literals, so an item that matches none
                // of them leaves dateType and the custom panel as they were.
                String selectedItem = parent.getItemAtPosition(position).toString();

                if (selectedItem.equals("Today"))
                {
                    dateType = "Today";
                    customDateLL.setVisibility(View.GONE);
                }
                else if (selectedItem.equals("Yesterday"))
                {
                    dateType = "Yesterday";
                    customDateLL.setVisibility(View.GONE);
                }
                else if (selectedItem.equals("Last 2 days"))
                {
                    dateType = "Last 2 days";
                    customDateLL.setVisibility(View.GONE);
                }
                else if (selectedItem.equals("Last 3 days"))
                {
                    dateType = "Last 3 days";
                    customDateLL.setVisibility(View.GONE);
                }
                else if (selectedItem.equals("Custom Date"))
                {
                    dateType = "Custom Date";
                    // Only the custom choice reveals the date and time fields; displayIdlingReport
                    // reads those fields only for this dateType.
                    customDateLL.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    private void checkDateTime()
    {
        /*************** Set Default Date and Time **************/
        //set date
        if (fromDate.getText().toString().equals(""))
        {
            String fromDateValue;
            fromDateCal = Calendar.getInstance();

            // The date view text uses the same "MMMM dd, yyyy" English pattern that
            // displayIdlingReport later parses back, e.g. a full month name, a two-digit day and a
            // four-digit year.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
            fromDateValue = dateFormat.format(fromDateCal.getTime());
            fromDate.setText(fromDateValue);
        }

        if (toDate.getText().toString().equals(""))
        {
            String toDateValue;
            toDateCal = Calendar.getInstance();

            SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
            toDateValue = dateFormat.format(toDateCal.getTime());
            toDate.setText(toDateValue);
        }

        // set time
        if (fromTime.getText().toString().equals(""))
        {
            String fromTimeValue;
            // Also stored in the field so the preset periods can append it to their day.
            fromTimeString = "12:00 am";

            try
            {
                SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
                // Parsing a bare "h:mm a" string gives a Date on the epoch day at 00:00 in the
                // default zone; only its hour and minute are used, to seed fromTimeCal. Lowercase
                // "am" parses because SimpleDateFormat matches the marker case-insensitively.
                newFromDate = hourMinuteFormat.parse(fromTimeString);
            }
            catch (ParseException e)
            {
                // A failed parse of the start time shows a non-cancelable dialog whose button
                // closes the screen.
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.sa_dialog_server_error_title))
                        .setMessage(e.getLocalizedMessage() + e.toString())
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.playback_success_text2), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .create().show();
            }

            fromTimeCal = Calendar.getInstance();
            if (newFromDate != null)
            {
                fromTimeCal.setTime(newFromDate);

                //get from time as String format
                SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
                // Formatting prints the English marker in uppercase, so the view shows "12:00 AM"
                // while fromTimeString keeps "12:00 am".
                fromTimeValue = hourMinuteFormat.format(newFromDate);
                fromTime.setText(fromTimeValue);
            }
            else
            {
                // Without a parsed date the view shows "-" and fromTimeCal keeps the current time.
                fromTime.setText("-");
            }
        }

        if (toTime.getText().toString().equals(""))
        {
            String toTimeValue;
            toTimeString = "11:59 pm";

            try
            {
                SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
                newToDate = hourMinuteFormat.parse(toTimeString);
            }
            catch (ParseException e)
            {
                // Unlike the start time, a failed parse of the end time only logs; the view then
                // falls back to "-".
                e.printStackTrace();
            }

            toTimeCal = Calendar.getInstance();
            if (newToDate != null)
            {
                toTimeCal.setTime(newToDate);

                //get to time as String format
                SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
                toTimeValue = hourMinuteFormat.format(newToDate);
                toTime.setText(toTimeValue);
            }
            else
            {
                toTime.setText("-");
            }
        }

    }

    private void setDateOnClickListener()
    {
        fromDate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens the date picker at the day held in fromDateCal, with the month index
                // zero-based as in Calendar; this relies on checkDateTime having created that
                // calendar.
                com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(myFromDateListener,
                        fromDateCal.get(Calendar.YEAR), fromDateCal.get(Calendar.MONTH), fromDateCal.get(Calendar.DAY_OF_MONTH))
                        .show(getFragmentManager(), "fromDialog");
            }
        });

        toDate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Same as the start picker, but seeded from toDateCal and answered by
                // myToDateListener.
                com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(myToDateListener,
                        toDateCal.get(Calendar.YEAR), toDateCal.get(Calendar.MONTH), toDateCal.get(Calendar.DAY_OF_MONTH))
                        .show(getFragmentManager(), "toDialog");
            }
        });
    }

    private void setTimeOnClickListener()
    {
        fromTime.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Opens a 12-hour time picker (the false flag) at fromTimeCal's hour and minute;
                // it reuses the tag of the date dialog for the same end.
                TimePickerDialog.newInstance(myFromTimeListener,
                        fromTimeCal.get(Calendar.HOUR_OF_DAY), fromTimeCal.get(Calendar.MINUTE), false)
                        .show(getFragmentManager(), "fromDialog");
            }
        });

        toTime.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                TimePickerDialog.newInstance(myToTimeListener,
                        toTimeCal.get(Calendar.HOUR_OF_DAY), toTimeCal.get(Calendar.MINUTE), false)
                        .show(getFragmentManager(), "toDialog");
            }
        });
    }

    private com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener myFromDateListener = new com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth)
        {
            // Acts only while the dialog fragment reports itself visible, and hands the zero-based
            // month straight to showDate.
            if (view.isVisible())
            {
                showDate("from", year, monthOfYear, dayOfMonth);
            }
        }
    };

    private com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener myToDateListener = new com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth)
        {
            if (view.isVisible())
            {
                showDate("to", year, monthOfYear, dayOfMonth);
            }
        }
    };

    private TimePickerDialog.OnTimeSetListener myFromTimeListener = new TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second)
        {
            // The picker also passes seconds, which showTime stores even though the "h:mm a"
            // format does not display them.
            if (view.isVisible())
            {
                showTime("from", hourOfDay, minute, second);
            }
        }
    };

    private TimePickerDialog.OnTimeSetListener myToTimeListener = new TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second)
        {
            if (view.isVisible())
            {
                showTime("to", hourOfDay, minute, second);
            }
        }
    };

    private void showDate(String checkDate, int year, int month, int day)
    {
        if (checkDate.equals("from"))
        {
            String fromDatevalue;
            // Month is zero-based, so month 0 and day 5 display as "January 05" plus the year.
            fromDateCal.set(year, month, day);

            SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
            fromDatevalue = dateFormat.format(fromDateCal.getTime());
            fromDate.setText(fromDatevalue);
            // Afterwards the calendar is a fresh instance set to the chosen year, month and day
            // with the current time of day; only these date fields seed the next picker.
            fromDateCal = Calendar.getInstance();
            fromDateCal.set(year, month, day);
        }
        else if (checkDate.equals("to"))
        {
            String toDateValue;
            toDateCal.set(year, month, day);

            SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
            toDateValue = dateFormat.format(toDateCal.getTime());
            toDate.setText(toDateValue);
            toDateCal = Calendar.getInstance();
            toDateCal.set(year, month, day);
        }
    }

    private void showTime(String checkDate, int hourOfDay, int minute, int second)
    {
        if (checkDate.equals("from"))
        {
            String fromTimeValue;
            // Year 0, month 0 and day 0 are placeholders that a lenient Calendar rolls over; only
            // the hour and minute matter. For example, 14 and 5 display as "2:05 PM".
            fromTimeCal.set(0, 0, 0, hourOfDay, minute, second);

            SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
            fromTimeValue = dateFormat.format(fromTimeCal.getTime());
            fromTime.setText(fromTimeValue);
            // The chosen time affects only this text and the next picker's start; the custom
            // search reads the text, and the presets use fromTimeString instead.
            fromTimeCal.set(0, 0, 0, hourOfDay, minute, second);
        }
        else if (checkDate.equals("to"))
        {
            String toTimeValue;
            toTimeCal.set(0, 0, 0, hourOfDay, minute, second);

            SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
            toTimeValue = dateFormat.format(toTimeCal.getTime());
            toTime.setText(toTimeValue);

            // The end calendar is replaced by a fresh instance before the same fields are set; the
            // start calendar keeps its instance.
            toTimeCal = Calendar.getInstance();
            toTimeCal.set(0, 0, 0, hourOfDay, minute, second);
        }
    }

    /**
     * Public and takes a View, so the layout can bind it as a click handler; only btnSearch is
     * handled and any other id does nothing.
     */
    public void buttonOnClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btnSearch:
                displayIdlingReport();
                break;
        }
    }

    private void displayIdlingReport()
    {
        // Cleared only by the custom-date order check; when false, no request is sent.
        boolean okay = true;
        String finalFromDate = "", finalToDate = "", finalDatePeriod = "";
        // There are three formats: one for the date-only text in the views, one for the combined
        // date and time text, and the format the report request expects.
        SimpleDateFormat newDateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
        SimpleDateFormat newDateTimeFormat = new SimpleDateFormat("MMMM dd, yyyy h:mm a", Locale.ENGLISH);
        SimpleDateFormat apiDateFormat = new SimpleDateFormat("yyyy/MM/dd h:mm a", Locale.ENGLISH);

        // Each branch fills newFromDate and newToDate and then formats them as "yyyy/MM/dd h:mm a"
        // for the request.
        switch (dateType)
        {
            case "Custom Date":
                // Joins the visible date and time, e.g. the date text plus " 2:05 PM", so it fits
                // newDateTimeFormat.
                String customFormatFromDate = fromDate.getText().toString().trim() + " " + fromTime.getText().toString().trim();
                String customFormatToDate = toDate.getText().toString().trim() + " " + toTime.getText().toString().trim();

                try
                {
                    newFromDate = newDateTimeFormat.parse(customFormatFromDate);
                    newToDate = newDateTimeFormat.parse(customFormatToDate);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
                finalFromDate = apiDateFormat.format(newFromDate);
                finalToDate = apiDateFormat.format(newToDate);

                /** Validate from date to date */
                Calendar calendarFrom = Calendar.getInstance();
                Calendar calendarTo = Calendar.getInstance();
                calendarFrom.setTime(newFromDate);
                calendarTo.setTime(newToDate);

                // The start must be strictly earlier than the end. Equal instants, such as 2:05 PM
                // to 2:05 PM on the same day, are rejected with a dialog and no request.
                if (!calendarFrom.before(calendarTo))
                {
                    new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.date_input_validate_title))
                            .setMessage(getResources().getString(R.string.date_input_validate_msg))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.playback_success_text2), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                    okay = false;
                }
                break;

            // A preset takes the day only from a calendar and the time only from the fixed
            // strings. For "Today" this gives "yyyy/MM/dd 12:00 AM - yyyy/MM/dd 11:59 PM" for the
            // current day.
            case "Today":
                fromFixedDateCal = Calendar.getInstance();
                toFixedDateCal = Calendar.getInstance();

                String fixedFromDate = newDateFormat.format(fromFixedDateCal.getTime());
                String fixedToDate = newDateFormat.format(toFixedDateCal.getTime());

                String fixedFromDateTime = fixedFromDate + " " + fromTimeString;
                String fixedToDateTime = fixedToDate + " " + toTimeString;

                try
                {
                    newFromDate = newDateTimeFormat.parse(fixedFromDateTime);
                    newToDate = newDateTimeFormat.parse(fixedToDateTime);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
                finalFromDate = apiDateFormat.format(newFromDate);
                finalToDate = apiDateFormat.format(newToDate);
                break;

            case "Yesterday":
                fromFixedDateCal = Calendar.getInstance();
                toFixedDateCal = Calendar.getInstance();
                // Both ends move back one day, so the range runs from midnight to 11:59 pm of the
                // previous day.
                fromFixedDateCal.add(Calendar.DATE, -1);
                toFixedDateCal.add(Calendar.DATE, -1);

                String fixedYestFromDate = newDateFormat.format(fromFixedDateCal.getTime());
                String fixedYestToDate = newDateFormat.format(toFixedDateCal.getTime());

                String fixedYestFromDateTime = fixedYestFromDate + " " + fromTimeString;
                String fixedYestToDateTime = fixedYestToDate + " " + toTimeString;

                try
                {
                    newFromDate = newDateTimeFormat.parse(fixedYestFromDateTime);
                    newToDate = newDateTimeFormat.parse(fixedYestToDateTime);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
                finalFromDate = apiDateFormat.format(newFromDate);
                finalToDate = apiDateFormat.format(newToDate);
                break;

            case "Last 2 days":
                fromFixedDateCal = Calendar.getInstance();
                toFixedDateCal = Calendar.getInstance();
                // Both ends move back by the same two days, so if today is day 10, the range
                // covers only day 8, from 12:00 AM to 11:59 PM.
                fromFixedDateCal.add(Calendar.DATE, -2);
                toFixedDateCal.add(Calendar.DATE, -2);

                String fixedFromDate2 = newDateFormat.format(fromFixedDateCal.getTime());
                String fixedToDate2 = newDateFormat.format(toFixedDateCal.getTime());

                String fixedFromDateTime2 = fixedFromDate2 + " " + fromTimeString;
                String fixedToDateTime2 = fixedToDate2 + " " + toTimeString;

                try
                {
                    newFromDate = newDateTimeFormat.parse(fixedFromDateTime2);
                    newToDate = newDateTimeFormat.parse(fixedToDateTime2);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
                finalFromDate = apiDateFormat.format(newFromDate);
                finalToDate = apiDateFormat.format(newToDate);
                break;

            case "Last 3 days":
                fromFixedDateCal = Calendar.getInstance();
                toFixedDateCal = Calendar.getInstance();
                // As above with three days: if today is day 10, both ends fall on day 7.
                fromFixedDateCal.add(Calendar.DATE, -3);
                toFixedDateCal.add(Calendar.DATE, -3);

                String fixedFromDate3 = newDateFormat.format(fromFixedDateCal.getTime());
                String fixedToDate3 = newDateFormat.format(toFixedDateCal.getTime());

                String fixedFromDateTime3 = fixedFromDate3 + " " + fromTimeString;
                String fixedToDateTime3 = fixedToDate3 + " " + toTimeString;

                try
                {
                    newFromDate = newDateTimeFormat.parse(fixedFromDateTime3);
                    newToDate = newDateTimeFormat.parse(fixedToDateTime3);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
                finalFromDate = apiDateFormat.format(newFromDate);
                finalToDate = apiDateFormat.format(newToDate);
                break;
        }

        if (okay)
        {
            // The two formatted instants are joined with " - " into the single date parameter the
            // request sends.
            finalDatePeriod = finalFromDate + " - " + finalToDate;
            getIdlingReport(finalDatePeriod, deviceID);
        }
    }

    // method to get idling report
    private void getIdlingReport(String reportDate, String deviceID)
    {
        // Empties the shown rows before loading, so stale results are not visible while the
        // spinner runs.
        idlingList.clear();
        mAdapter.notifyDataSetChanged();

        loadingView.show();
        loadingView.setVisibility(View.VISIBLE);
        noDataTV.setVisibility(View.GONE);
        errorTV.setVisibility(View.GONE);
        // The username comes from the private "login" preferences and defaults to "" when it has
        // never been saved.
        SharedPreferences loginPref = getSharedPreferences("login", Context.MODE_PRIVATE);
        String name = loginPref.getString("username", "");

        try
        {
            // URLEncoder turns spaces into '+', so the replaceAll below affects only spaces in the
            // unencoded parts, such as the date period.
            encodedName = URLEncoder.encode(name, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        // The encoded name is appended directly after the base URL constant, while the vehicle id
        // and date follow as named parameters.
        String parameter = encodedName + "&vehicle_id=" + deviceID + "&date=" + reportDate;
        // Spaces in the period, e.g. "… 12:00 AM - … 11:59 PM", become %20 so the URL stays valid.
        final String url = (GlobalVariable.IDLING_REPORT_JSON_URL + parameter).replaceAll(" ", "%20");

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String responses)
            {
                // Wraps the response text in a stream so it can be read with the platform's
                // streaming JsonReader instead of being parsed in one piece.
                InputStream inputStream = new ByteArrayInputStream(responses.getBytes());
                JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
                showIdling(reader);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Each error class picks the title and message strings; server, parse and any
                // other errors share the same idling-report message.
                if (error instanceof NoConnectionError)
                {
                    // All error paths pass on the same period and device id so that the retry from
                    // showErrorMessage repeats this exact request.
                    showErrorMessage(getString(R.string.no_connection_title), getString(R.string.no_connection_message), deviceID, reportDate);
                }
                else if (error instanceof TimeoutError)
                {
                    showErrorMessage(getString(R.string.time_out_title), getString(R.string.time_out_message), deviceID, reportDate);
                }
                else if (error instanceof ServerError)
                {
                    showErrorMessage(getString(R.string.error_title), getString(R.string.error_idling_message), deviceID, reportDate);
                }
                else if (error instanceof NetworkError)
                {
                    showErrorMessage(getString(R.string.network_error_title), getString(R.string.network_error_message), deviceID, reportDate);
                }
                else if (error instanceof ParseError)
                {
                    showErrorMessage(getString(R.string.error_title), getString(R.string.error_idling_message), deviceID, reportDate);
                }
                else
                {
                    showErrorMessage(getString(R.string.error_title), getString(R.string.error_idling_message), deviceID, reportDate);
                }
            }
        });
        // Queued through GlobalVariable's report queue; Volley delivers both callbacks on the main
        // thread, so they can touch views directly.
        GlobalVariable.getInstance().addToRequestQueueReport(stringRequest);
    }

    private void showIdling(JsonReader reader)
    {


        ParseJsonVehicleList parseJson = new ParseJsonVehicleList();
        // The parsed list replaces idlingList, and a new adapter is built from it below instead of
        // updating the old one.
        idlingList = parseJson.getIdlingReport(reader);

        // A null or empty result hides the loader and shows only the no-data text.
        if (idlingList == null || idlingList.size() == 0)
        {
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
            noDataTV.setVisibility(View.GONE);
            errorTV.setVisibility(View.GONE);
            noDataTV.setVisibility(View.VISIBLE);
        }
        else
        {
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
            noDataTV.setVisibility(View.GONE);
            errorTV.setVisibility(View.GONE);
            mAdapter = new IdlingReportListAdapter(idlingList, this);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    private void showErrorMessage(final String title, final String message, final String deviceID, final String reportDate)
    {
        idlingList.clear();
        mAdapter.notifyDataSetChanged();

        loadingView.hide();
        loadingView.setVisibility(View.GONE);
        noDataTV.setVisibility(View.GONE);
        errorTV.setVisibility(View.VISIBLE);
        // Fills the refresh label's format arguments with the title and message, so the text
        // itself is the retry target.
        errorTV.setText(getResources().getString(R.string.refresh_list_label, title, message));
        errorTV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping hides the message and reissues the request with the stored period, so
                // "Today" is not recomputed even if the day has changed.
                errorTV.setVisibility(View.GONE);
                getIdlingReport(reportDate, deviceID);
            }
        });
    }

    private void eventListener()
    {
        // Registers the row click handler on the adapter instance held when onCreate runs.
        mAdapter.setOnRecyclerViewItemClickListener(new IdlingReportListAdapter.ItemListener()
        {
            @Override
            public void onItemClicked(View v, int position)
            {
                switch (v.getId())
                {
                    case R.id.addressTV:
                        // Only taps on a row's address view are handled; they look up that row's
                        // data by position.
                        IdlingReportDataModel idlingReport = (IdlingReportDataModel) mAdapter.getItem(position);

                        if (idlingReport.url != null)
                        {
                            String mapURLString = idlingReport.url;
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapURLString));
                            // Limits the view intent to the Google Maps app package, so the link
                            // does not open in another app.
                            intent.setPackage("com.google.android.apps.maps");
                            startActivity(intent);
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        String language;
        // Runs before onCreate and reads the default preferences from the raw base context, since
        // the activity's own context does not exist yet.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(base);
        String loginOption = prefs.getString("language_preference", "");

        // A missing or empty preference falls back to English. Any non-empty value other than
        // "English" or "Bahasa Melayu" selects Chinese.
        if (loginOption != null && !loginOption.equals(""))
        {
            if (loginOption.equals("English"))
            {
                language = "en"; //English language therefore uses en as language code
                // Each branch wraps the base context before passing it to super, so every resource
                // lookup on this screen uses the chosen locale.
                super.attachBaseContext(LanguageContextWrapper.wrap(base, language));
            }
            else if (loginOption.equals("Bahasa Melayu"))
            {
                language = "ms"; //Malay language therefore uses ms as language code
                super.attachBaseContext(LanguageContextWrapper.wrap(base, language));
            }
            else
            {
                language = "zh"; // Chinese language therefore uses zh as language code
                super.attachBaseContext(LanguageContextWrapper.wrap(base, language));
            }
        }
        else
        {
            // Set English language as default
            language = "en"; //English language therefore uses en as language code
            super.attachBaseContext(LanguageContextWrapper.wrap(base, language));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fuel_consumption_report, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The home item is the up arrow enabled in onCreate; it acts as back and returns to the
        // previous screen.
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        // Any other item is left to the default handling.
        return super.onOptionsItemSelected(item);
    }



}
