/*
 * Lets the user pick a reporting period for one vehicle, fetches temperature readings for it and
 * draws them as a two-line chart. onCreate reads the vehicle id and plate from the intent, builds
 * the views and fills default dates and times. The spinner sets dateType, and the pickers update
 * the date and time fields and their calendars. A search goes searchChart → getChartData →
 * showChart, or → showErrorMessage on failure. The chart points are kept in the shared
 * GlobalVariable.globalChartTPList, and onBackPressed empties that list when the screen is left.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import androidx.cardview.widget.CardView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.highsoft.highcharts.Common.HIChartsClasses.HIArea;
import com.highsoft.highcharts.Common.HIChartsClasses.HIChart;
import com.highsoft.highcharts.Common.HIChartsClasses.HIExporting;
import com.highsoft.highcharts.Common.HIChartsClasses.HILabels;
import com.highsoft.highcharts.Common.HIChartsClasses.HILegend;
import com.highsoft.highcharts.Common.HIChartsClasses.HILine;
import com.highsoft.highcharts.Common.HIChartsClasses.HIOptions;
import com.highsoft.highcharts.Common.HIChartsClasses.HIPlotOptions;
import com.highsoft.highcharts.Common.HIChartsClasses.HISeries;
import com.highsoft.highcharts.Common.HIChartsClasses.HISpline;
import com.highsoft.highcharts.Common.HIChartsClasses.HISubtitle;
import com.highsoft.highcharts.Common.HIChartsClasses.HITitle;
import com.highsoft.highcharts.Common.HIChartsClasses.HITooltip;
import com.highsoft.highcharts.Common.HIChartsClasses.HIXAxis;
import com.highsoft.highcharts.Common.HIChartsClasses.HIYAxis;
import com.highsoft.highcharts.Common.HIColor;
import com.highsoft.highcharts.Core.HIChartView;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TemperatureReportActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView toolBarTitle;
    private LinearLayout customDateLL, footerBtnLL;
    private CardView chartCardView;
    private Spinner selectionSpinner;
    private TextView fromDate;
    private TextView toDate;
    private TextView fromTime;
    private TextView toTime;
    private TextView errorTV, noDataTV;
    private HIChartView tempChartView;
    private AVLoadingIndicatorView loadingView;

    /**
     * Replaced on each successful response by the parsed report, then passed to showChart, which
     * reads only entries whose tempChart list is non-empty.
     */
    private ArrayList<TemperatureReportDataModel> tempList = new ArrayList<TemperatureReportDataModel>();

    private String encodedName = "";
    private String encodedVehId;
    private String vehiclePlateNum = "";
    private String vehID;
    /**
     * Holds the spinner label that searchChart switches on. It starts as "Today" so a search
     * before any selection still falls into a case of that switch.
     */
    private String dateType = "Today";
    /**
     * Set only when showChart draws a chart, to the "from - to" range text. Until then it is
     * empty, and the chart button in buttonOnClick passes that empty value on.
     */
    private String dateStr = "";

    /**
     * Back the date pickers. They are created in checkDateTime, so the date listeners registered
     * after it can read YEAR, MONTH and DAY_OF_MONTH from them.
     */
    private Calendar fromDateCal;
    private Calendar toDateCal;
    /**
     * Scratch calendars used only inside searchChart for the fixed periods. Each search creates
     * them again from the current time.
     */
    private Calendar fromFixedDateCal;
    private Calendar toFixedDateCal;
    /**
     * Hold the hour and minute shown by the time pickers. Only their time-of-day fields are
     * meaningful, because showTime sets their date part to zeros.
     */
    private Calendar fromTimeCal;
    private Calendar toTimeCal;

    /**
     * Shared by checkDateTime (a parsed time of day) and searchChart (the full parsed bounds).
     * searchChart overwrites both before it formats them.
     */
    private Date newFromDate;
    private Date newToDate;
    /**
     * Set once in checkDateTime to "12:00 am" and "11:59 pm". The fixed periods in searchChart
     * append these texts, and showTime never changes them.
     */
    private String fromTimeText, toTimeText;

    /**
     * initializeView must run before setSupportActionBar and setText because it is what assigns
     * mToolbar and toolBarTitle. getIntentData runs first so vehiclePlateNum is ready for the
     * title.
     */
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(R.drawable.img_app_bg);
        setContentView(R.layout.activity_temperature_report);

        GlobalVariable.initializePath();

        getIntentData();
        initializeView();

        setSupportActionBar(mToolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }
        toolBarTitle.setText(vehiclePlateNum);

        // checkDateTime must come before the listener setup. The date and time click handlers read
        // fromDateCal, toDateCal, fromTimeCal and toTimeCal, which checkDateTime creates.
        setUpSpinner();
        checkDateTime();
        setDateOnClickListener();
        setTimeOnClickListener();
    }

    /**
     * Copies the "vehicle_id" and "plate_no" extras into fields, reading each only if it is
     * present. A missing extra leaves vehID null and vehiclePlateNum empty. The id is also
     * URL-encoded as UTF-8 into encodedVehId.
     */
    private void getIntentData() {
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("vehicle_id") != null) {
                vehID = getIntent().getExtras().getString("vehicle_id");
                try {
                    encodedVehId = URLEncoder.encode(vehID, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            if (getIntent().getExtras().getString("plate_no") != null) {
                vehiclePlateNum = getIntent().getExtras().getString("plate_no");
            }
        }
    }

    /**
     * Looks up the toolbar and its title inside the included tempBar layout, then the remaining
     * views from the activity layout.
     */
    private void initializeView() {
        View toolBarLayout = findViewById(R.id.tempBar);

        mToolbar = toolBarLayout.findViewById(R.id.toolbar);
        toolBarTitle = toolBarLayout.findViewById(R.id.toolbar_title);

        customDateLL = findViewById(R.id.linearLayout);
        footerBtnLL = findViewById(R.id.linearLayoutFooter);
        chartCardView = findViewById(R.id.card_view_temperature);

        selectionSpinner = findViewById(R.id.period_selection_spinner);
        tempChartView = findViewById(R.id.tempHC);
        fromDate = findViewById(R.id.fromDate);
        toDate = findViewById(R.id.toDate);
        fromTime = findViewById(R.id.fromTime);
        toTime = findViewById(R.id.toTime);
        errorTV = findViewById(R.id.errorTV);
        noDataTV = findViewById(R.id.noDataTV);
        loadingView = findViewById(R.id.avi_progress_indicator);

        // The custom date and time row starts hidden. The spinner listener shows it only for
        // "Custom Date".
        customDateLL.setVisibility(View.GONE);
    }

    /**
     * The labels come from the playback_spinner string array. The listener compares them with
     * fixed English strings.
     */
    private void setUpSpinner() {
        String[] periodList = getResources().getStringArray(R.array.playback_spinner);

        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(this, periodList);
        selectionSpinner.setAdapter(adapter);

        selectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the custom period shows the date and time inputs
                String selectedItem = parent.getItemAtPosition(position).toString();

                // Exact string matching: a label that matches none of the five branches leaves
                // both dateType and the custom row's visibility unchanged.
                if (selectedItem.equals("Today")) {
                    dateType = "Today";
                    customDateLL.setVisibility(View.GONE);
                } else if (selectedItem.equals("Yesterday")) {
                    dateType = "Yesterday";
                    customDateLL.setVisibility(View.GONE);
                } else if (selectedItem.equals("Last 2 days")) {
                    dateType = "Last 2 days";
                    customDateLL.setVisibility(View.GONE);
                } else if (selectedItem.equals("Last 3 days")) {
                    dateType = "Last 3 days";
                    customDateLL.setVisibility(View.GONE);
                } else if (selectedItem.equals("Custom Date")) {
                    dateType = "Custom Date";
                    customDateLL.setVisibility(View.VISIBLE);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });
    }

    /**
     * Fills in any date or time field whose text is still empty, so it only supplies defaults. The
     * date fields get today in "MMMM dd, yyyy" form and fresh calendars. The time fields get 12:00
     * am and 11:59 pm.
     */
    private void checkDateTime() {
        if (fromDate.getText().toString().equals("")) {
            fromDateCal = Calendar.getInstance();

            SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
            String newDateText = formatter.format(fromDateCal.getTime());
            fromDate.setText(newDateText);
        }

        if (toDate.getText().toString().equals("")) {
            toDateCal = Calendar.getInstance();

            SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
            String newDateText = formatter.format(toDateCal.getTime());
            toDate.setText(newDateText);
        }

        if (fromTime.getText().toString().equals("")) {
            // Parsing a bare "h:mm a" string gives a Date on the epoch day with only the time set.
            // fromTimeCal therefore carries hour 0 and minute 0 for the time picker.
            fromTimeText = "12:00 am";
            try {
                newFromDate = new SimpleDateFormat("h:mm a", Locale.ENGLISH).parse(fromTimeText);
            } catch (ParseException e) {
                // A from-time parse failure shows its message in a non-cancelable dialog whose
                // button also finishes the activity. Execution still continues below, and the
                // field gets "-".
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.sa_dialog_server_error_title))
                        .setMessage(e.getLocalizedMessage() + e.toString())
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.playback_success_text2),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                })
                        .create()
                        .show();
            }

            // The calendar is created even when parsing failed, so the time picker always has a
            // calendar to read, starting at the current time.
            fromTimeCal = Calendar.getInstance();
            if (newFromDate != null) {
                fromTimeCal.setTime(newFromDate);
                SimpleDateFormat formatter = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
                String newTimeText = formatter.format(newFromDate);
                fromTime.setText(newTimeText);
            } else {
                fromTime.setText("-");
            }
        }

        if (toTime.getText().toString().equals("")) {
            // Unlike the from-time branch, a parse failure here is only logged. The field shows
            // "-" and toTimeCal keeps the current time.
            toTimeText = "11:59 pm";
            try {
                newToDate = new SimpleDateFormat("h:mm a", Locale.ENGLISH).parse(toTimeText);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            toTimeCal = Calendar.getInstance();
            if (newToDate != null) {
                toTimeCal.setTime(newToDate);
                SimpleDateFormat formatter = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
                String newTimeText = formatter.format(newToDate);
                toTime.setText(newTimeText);
            } else {
                toTime.setText("-");
            }
        }
    }

    /**
     * Each picker opens on the date held by its calendar, so a chosen date is offered again the
     * next time the picker opens.
     */
    private void setDateOnClickListener() {
        fromDate.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                DatePickerDialog.newInstance(
                        myFromDateListener,
                        fromDateCal.get(Calendar.YEAR),
                        fromDateCal.get(Calendar.MONTH),
                        fromDateCal.get(Calendar.DAY_OF_MONTH)).show(getFragmentManager(), "fromDialog");
            }
        });

        toDate.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                DatePickerDialog.newInstance(
                        myToDateListener,
                        toDateCal.get(Calendar.YEAR),
                        toDateCal.get(Calendar.MONTH),
                        toDateCal.get(Calendar.DAY_OF_MONTH)).show(getFragmentManager(), "toDialog");
            }
        });
    }

    /**
     * The false flag opens the pickers in 12-hour mode, matching the "h:mm a" text in the fields.
     */
    private void setTimeOnClickListener() {
        fromTime.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                TimePickerDialog.newInstance(
                        myFromTimeListener,
                        fromTimeCal.get(Calendar.HOUR_OF_DAY),
                        fromTimeCal.get(Calendar.MINUTE), false).show(getFragmentManager(), "fromDialog");
            }
        });

        toTime.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                TimePickerDialog.newInstance(
                        myToTimeListener,
                        toTimeCal.get(Calendar.HOUR_OF_DAY),
                        toTimeCal.get(Calendar.MINUTE), false).show(getFragmentManager(), "toDialog");
            }
        });
    }

    /**
     * The picker reports a zero-based month. It is shifted to one-based here, and showDate
     * subtracts the one again before Calendar.set.
     */
    private DatePickerDialog.OnDateSetListener myFromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int syear, int smonth,
                              int sday) {
            // The result is applied only while the dialog is showing.
            if (view.isVisible()) {
                showDate("from", syear, smonth+1, sday);
            }
        }
    };

    private DatePickerDialog.OnDateSetListener myToDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePickerDialog view, int syear, int smonth,
                              int sday) {
            if (view.isVisible()) {
                showDate("to", syear, smonth+1, sday);
            }
        }
    };

    private TimePickerDialog.OnTimeSetListener myFromTimeListener = new TimePickerDialog.OnTimeSetListener(){
        @Override
        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int millisecond){
            if (view.isVisible()) {
                showTime("from", hourOfDay, minute, millisecond);
            }
        }
    };

    private TimePickerDialog.OnTimeSetListener myToTimeListener = new TimePickerDialog.OnTimeSetListener(){
        @Override
        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int millisecond){
            if (view.isVisible()) {
                showTime("to", hourOfDay, minute, millisecond);
            }
        }
    };

    /**
     * Formats the chosen date into the matching field, then replaces that calendar with a fresh
     * instance set to the same day. The replacement has the current time of day. For example,
     * "from" with (year, 3, 7) sets MONTH 2, and the field reads "March 07, " followed by the
     * year.
     */
    private void showDate(String type, int year, int month, int day) {
        if (type.equals("from")) {
            fromDateCal.set(year, month-1, day);

            SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
            String newDateText = formatter.format(fromDateCal.getTime());
            fromDate.setText(newDateText);

            fromDateCal = Calendar.getInstance();
            fromDateCal.set(year, month-1, day);
        } else if (type.equals("to")) {
            toDateCal.set(year, month-1, day);

            SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
            String newDateText = formatter.format(toDateCal.getTime());
            toDate.setText(newDateText);

            toDateCal = Calendar.getInstance();
            toDateCal.set(year, month-1, day);
        }
    }

    /**
     * Sets only hour, minute and second on a calendar whose year, month and day fields are zeroed,
     * then shows the time as "h:mm a". Hour 14 and minute 5 display as "2:05 PM".
     */
    private void showTime(String type, int hour, int minute, int millisecond){
        if (type.equals("from")) {
            fromTimeCal.set(0, 0, 0, hour, minute, millisecond);

            SimpleDateFormat formatter = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
            String newTimeText = formatter.format(fromTimeCal.getTime());
            fromTime.setText(newTimeText);

            fromTimeCal.set(0, 0, 0, hour, minute, millisecond);
        } else if (type.equals("to")) {
            toTimeCal.set(0, 0, 0, hour, minute, millisecond);

            SimpleDateFormat formatter = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
            String newTimeText = formatter.format(toTimeCal.getTime());
            toTime.setText(newTimeText);

            toTimeCal = Calendar.getInstance();
            toTimeCal.set(0, 0, 0, hour, minute, millisecond);
        }
    }

    /**
     * Public with a View parameter so it can serve as a click handler. It branches on the clicked
     * view's id. Search runs searchChart, view-data opens the list screen with the plate, and any
     * other id opens the chart screen with dateStr and the plate.
     */
    public void buttonOnClick(View v) {
        if (v.getId() == R.id.btnSearch) {
            searchChart();
        } else if (v.getId() == R.id.btnViewData) {
            Intent i = new Intent(this, TemperatureListActivity.class);
            Bundle b = new Bundle();
            b.putString("plate_no", vehiclePlateNum);
            i.putExtras(b);
            startActivity(i);
        } else {
            Intent i = new Intent(this, TemperatureChartActivity.class);
            Bundle b = new Bundle();
            b.putString("date", dateStr);
            b.putString("plate_no", vehiclePlateNum);
            i.putExtras(b);
            startActivity(i);
        }
    }

    /**
     * Turns the selected period into a "from - to" range, with both ends formatted as "yyyy-MM-dd
     * h:mm a", and requests chart data for it. Only the custom period is checked for order, and a
     * failed check shows a dialog instead of requesting data.
     */
    private void searchChart() {
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
        SimpleDateFormat formatterTime = new SimpleDateFormat("MMMM dd, yyyy h:mm a", Locale.ENGLISH);
        // This format gives the text that is sent. Under Locale.ENGLISH the marker prints
        // upper-case, so the default from bound ends in " 12:00 AM" and the to bound in " 11:59
        // PM".
        SimpleDateFormat formatterFinal = new SimpleDateFormat("yyyy-MM-dd h:mm a", Locale.ENGLISH);

        String finalFromDate = "";
        String finalToDate = "";

        String selectedDates = "";

        Boolean isValid = true;

        // The fixed periods use the current day's date plus fromTimeText and toTimeText. The
        // custom period reads the four visible fields instead.
        switch (dateType) {
            case "Today":
                fromFixedDateCal = Calendar.getInstance();
                toFixedDateCal = Calendar.getInstance();

                String now = formatter.format(fromFixedDateCal.getTime());
                String now2 = formatter.format(toFixedDateCal.getTime());

                now = now + " " + fromTimeText;
                now2 = now2 + " " + toTimeText;

                try {
                    newFromDate = formatterTime.parse(now);
                    newToDate = formatterTime.parse(now2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                finalFromDate = formatterFinal.format(newFromDate);
                finalToDate = formatterFinal.format(newToDate);
                break;
            case "Yesterday":
                fromFixedDateCal = Calendar.getInstance();
                toFixedDateCal = Calendar.getInstance();
                // Both bounds move back by the same one day, so from and to fall on yesterday's
                // date, 12:00 am through 11:59 pm with the default times.
                fromFixedDateCal.add(Calendar.DATE, -1);
                toFixedDateCal.add(Calendar.DATE, -1);

                String yester = formatter.format(fromFixedDateCal.getTime());
                String yester2 = formatter.format(toFixedDateCal.getTime());

                yester = yester + " " + fromTimeText;
                yester2 = yester2 + " " + toTimeText;

                try {
                    newFromDate = formatterTime.parse(yester);
                    newToDate = formatterTime.parse(yester2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                finalFromDate = formatterFinal.format(newFromDate);
                finalToDate = formatterFinal.format(newToDate);
                break;
            case "Last 2 days":
                fromFixedDateCal = Calendar.getInstance();
                toFixedDateCal = Calendar.getInstance();
                // Both bounds shift by −2 days, so the range lies within the single calendar day
                // two days before today.
                fromFixedDateCal.add(Calendar.DATE, -2);
                toFixedDateCal.add(Calendar.DATE, -2);

                String lastTwo = formatter.format(fromFixedDateCal.getTime());
                String lastTwo2 = formatter.format(toFixedDateCal.getTime());

                lastTwo = lastTwo + " " + fromTimeText;
                lastTwo2 = lastTwo2 + " " + toTimeText;

                try {
                    newFromDate = formatterTime.parse(lastTwo);
                    newToDate = formatterTime.parse(lastTwo2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                finalFromDate = formatterFinal.format(newFromDate);
                finalToDate = formatterFinal.format(newToDate);
                break;
            case "Last 3 days":
                fromFixedDateCal = Calendar.getInstance();
                toFixedDateCal = Calendar.getInstance();
                // As with the other fixed periods, both ends shift by the same −3 days, giving one
                // day three days back.
                fromFixedDateCal.add(Calendar.DATE, -3);
                toFixedDateCal.add(Calendar.DATE, -3);

                String lastThree = formatter.format(fromFixedDateCal.getTime());
                String lastThree2 = formatter.format(toFixedDateCal.getTime());

                lastThree = lastThree + " " + fromTimeText;
                lastThree2 = lastThree2 + " " + toTimeText;

                try {
                    newFromDate = formatterTime.parse(lastThree);
                    newToDate = formatterTime.parse(lastThree2);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                finalFromDate = formatterFinal.format(newFromDate);
                finalToDate = formatterFinal.format(newToDate);
                break;
            case "Custom Date":
                // Joins each field's date text and time text with a space, for the "MMMM dd, yyyy
                // h:mm a" parser. A field showing "-" makes that parse fail.
                String fromDateStr = fromDate.getText().toString().trim() + " " + fromTime.getText().toString().trim();
                String toDateStr = toDate.getText().toString().trim() + " " + toTime.getText().toString().trim();

                try {
                    newFromDate = formatterTime.parse(fromDateStr);
                    newToDate = formatterTime.parse(toDateStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                finalFromDate = formatterFinal.format(newFromDate);
                finalToDate = formatterFinal.format(newToDate);

                Calendar fromCal = Calendar.getInstance();
                Calendar toCal = Calendar.getInstance();

                fromCal.setTime(newFromDate);
                toCal.setTime(newToDate);

                // before() is strict, so equal from and to instants are rejected as well as
                // reversed ones.
                if (fromCal.before(toCal)) {
                    isValid = true;
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.date_input_validate_title))
                            .setMessage(getResources().getString(R.string.date_input_validate_msg))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.playback_success_text2), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create()
                            .show();
                    isValid = false;
                }
                break;
        }

        // For example, the default "Today" gives the today's date at "12:00 AM", then " - ", then
        // the same date at "11:59 PM".
        selectedDates = finalFromDate + " - " + finalToDate;

        if (isValid) {
            getChartData(selectedDates, vehID);
        }

    }

    /**
     * Switches the screen to its loading state, hiding the no-data, error, chart and footer views,
     * then queues a GET. Success goes to showChart and any failure to showErrorMessage, so one of
     * the three end states always replaces the loader.
     */
    private void getChartData(String selectedDates, String vehID) {
        loadingView.show();
        loadingView.setVisibility(View.VISIBLE);
        noDataTV.setVisibility(View.GONE);
        errorTV.setVisibility(View.GONE);
        chartCardView.setVisibility(View.GONE);
        footerBtnLL.setVisibility(View.GONE);

        // The raw vehID and the range are appended as query values.
        String reportURL = GlobalVariable.TEMPERATURE_REPORT_JSON_URL + "?vehicle_id=" + vehID + "&date=" + selectedDates;

        // Only spaces are escaped. The range text holds several of them, around the times, the
        // markers and the dash.
        reportURL = reportURL.replaceAll(" ", "%20");

        StringRequest stringRequest = new StringRequest(reportURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body is read back as a byte stream so the android.util.JsonReader
                        // can parse it through ParseJsonVehicleList.
                        ByteArrayInputStream in = new ByteArrayInputStream(response.getBytes());
                        JsonReader reader = new JsonReader(new InputStreamReader(in));
                        ParseJsonVehicleList j = new ParseJsonVehicleList();

                        // The parsed list replaces the field before being charted.
                        tempList = j.getTemperatureReport(reader);
                        showChart(tempList, selectedDates);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Each Volley error type chooses a title and message pair. Server, parse
                        // and any other error share the same generic pair. Every branch passes the
                        // same vehicle and range along so that a retry can repeat the request.
                        if(error instanceof NoConnectionError) {
                            showErrorMessage(getString(R.string.no_connection_title), getString(R.string.no_connection_message), vehID, selectedDates);
                        } else if (error instanceof TimeoutError) {
                            showErrorMessage(getString(R.string.time_out_title), getString(R.string.time_out_message), vehID, selectedDates);
                        } else if (error instanceof ServerError) {
                            showErrorMessage(getString(R.string.error_title), getString(R.string.error_idling_message), vehID, selectedDates);
                        } else if (error instanceof NetworkError) {
                            showErrorMessage(getString(R.string.network_error_title), getString(R.string.network_error_message), vehID, selectedDates);
                        } else if (error instanceof ParseError) {
                            showErrorMessage(getString(R.string.error_title), getString(R.string.error_idling_message), vehID, selectedDates);
                        } else {
                            showErrorMessage(getString(R.string.error_title), getString(R.string.error_idling_message), vehID, selectedDates);
                        }
                    }
                });
        // Queued on the shared report queue held by GlobalVariable.
        GlobalVariable.getInstance().addToRequestQueueReport(stringRequest);

    }

    /**
     * With a non-empty list it shows the chart and footer and plots the readings. With a null or
     * empty list it shows only the no-data text. The chart title is the requested range.
     */
    private void showChart(ArrayList<TemperatureReportDataModel> tempList, String selectedDates) {
        if (tempList != null && tempList.size() > 0) {
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
            noDataTV.setVisibility(View.GONE);
            errorTV.setVisibility(View.GONE);

            chartCardView.setVisibility(View.VISIBLE);
            footerBtnLL.setVisibility(View.VISIBLE);

            // The shared list is reset, then pointed at a tempChart list from the response. It is
            // the same object, so removals below change the parsed data too.
            GlobalVariable.globalChartTPList = new ArrayList<>();
            dateStr = selectedDates;
            // The loop keeps going after a match, so the last entry with a non-empty tempChart
            // wins.
            for (int j = 0; j < tempList.size(); j++) {
                if (tempList.get(j).tempChart != null && !tempList.get(j).tempChart.isEmpty() && tempList.get(j).tempChart.size() > 0) {
                    GlobalVariable.globalChartTPList = tempList.get(j).tempChart;
                }
            }

            ArrayList<Number[]> temp = new ArrayList<Number[]>();
            ArrayList<Number[]> temp2 = new ArrayList<Number[]>();

            try {
                if (GlobalVariable.globalChartTPList != null) {
                    ArrayList<TempChartDataModel> tempChartTPList = GlobalVariable.globalChartTPList;

                    //remove chart duplicate
                    for (int i = 0; i < tempChartTPList.size(); i++) {
                        // Removes later entries whose dateTime equals the one at i. The k-- makes
                        // the next pass re-check the slot that the removal shifted down. For
                        // example, times [a, b, a, a] become [a, b].
                        for (int k = i + 1; k < tempChartTPList.size(); k++) {
                            if (tempChartTPList.get(i).dateTime.equals(tempChartTPList.get(k).dateTime)) {
                                tempChartTPList.remove(k);
                                k--;
                            }
                        }
                    }

                    // Each reading yields one point for each series at the same x value, so the
                    // two lines share timestamps and the shared tooltip lines them up.
                    for (int i = 0; i < tempChartTPList.size(); i++) {
                        String dateTime = tempChartTPList.get(i).dateTime;

                        long convertedTime = convertDateTimeMS(dateTime);

                        // Readings whose time cannot be parsed are dropped from both series.
                        if (convertedTime != -1) {
                            Number[] dataSet = new Number[]{convertedTime, null};

                            // The texts "undefined", empty, "255" and "0" leave the y value null.
                            // Because connectNulls is off, these show as gaps rather than points.
                            if (!tempChartTPList.get(i).temperature.equals("undefined") &&
                                    !tempChartTPList.get(i).temperature.equals("") &&
                                    !tempChartTPList.get(i).temperature.equals("255") &&
                                    !tempChartTPList.get(i).temperature.equals("0")) {
                                // Rounds to one decimal through a US-formatted string. "23.46"
                                // becomes "23.5", which parses to 23.5.
                                String value = String.format(Locale.US, "%.1f", Double.parseDouble(tempChartTPList.get(i).temperature));
                                double doubleValue = Double.parseDouble(value);

                                dataSet[1] = doubleValue;
                            }

                            Number[] dataSet2 = new Number[]{convertedTime, null};

                            // temperature2 may be null and is then treated like an excluded value.
                            if (tempChartTPList.get(i).temperature2 != null &&
                                    !tempChartTPList.get(i).temperature2.equals("undefined") &&
                                    !tempChartTPList.get(i).temperature2.equals("") &&
                                    !tempChartTPList.get(i).temperature2.equals("255") &&
                                    !tempChartTPList.get(i).temperature2.equals("0")) {
                                String value = String.format(Locale.US, "%.1f", Double.parseDouble(tempChartTPList.get(i).temperature2));
                                double doubleValue = Double.parseDouble(value);

                                dataSet2[1] = doubleValue;
                            }

                            temp.add(dataSet);
                            temp2.add(dataSet2);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, such as a non-numeric temperature, stops the loop. The points
                // gathered so far are still charted below.
                e.printStackTrace();
            }

            final HIOptions options = new HIOptions();

            HITitle title = new HITitle();
            title.setText(selectedDates);
            options.setTitle(title);

            HISubtitle subtitle = new HISubtitle();
            subtitle.setText(getResources().getString(R.string.chart_subtitle, vehiclePlateNum));
            options.setSubtitle(subtitle);

            HIExporting exporting = new HIExporting();
            exporting.setEnabled(false);
            options.setExporting(exporting);

            HIChart chart = new HIChart();
            // Allows drag-zooming on both axes.
            chart.setZoomType("xy");
            options.setChart(chart);

            HIPlotOptions plotOptions = new HIPlotOptions();
            plotOptions.setLine(new HILine());
            // Nulls are not bridged for line, area or spline types.
            plotOptions.getLine().setConnectNulls(false);

            plotOptions.setArea(new HIArea());
            plotOptions.getArea().setStacking("normal");
            plotOptions.getArea().setConnectNulls(false);

            plotOptions.setSpline(new HISpline());
            plotOptions.getSpline().setStacking("normal");
            plotOptions.getSpline().setConnectNulls(false);

            options.setPlotOptions(plotOptions);

            HILegend legend = new HILegend();
            legend.setLayout("vertical");
            legend.setMargin(10);
            legend.setAlign("left");
            legend.setVerticalAlign("bottom");
            legend.setX(70);
            legend.setY(-5);
            legend.setFloating(true);
            options.setLegend(legend);

            final HIXAxis xaxis = new HIXAxis();
            xaxis.setType("datetime");

            options.setXAxis(new ArrayList<HIXAxis>() {
                {
                    add(xaxis);
                }
            });

            // Both y axes have a fixed range from −30 to 60. Readings outside it lie beyond the
            // visible range.
            final HIYAxis yaxis = new HIYAxis();
            yaxis.setLabels(new HILabels());
            yaxis.getLabels().setFormat("{value} °C");
            yaxis.setTitle(new HITitle());
            yaxis.getTitle().setText("Temperature");
            yaxis.setMin(-30);
            yaxis.setMax(60);
            yaxis.setOpposite(false);

            final HIYAxis yaxis2 = new HIYAxis();
            yaxis2.setLabels(new HILabels());
            yaxis2.getLabels().setFormat("{value} °C");
            yaxis2.setTitle(new HITitle());
            yaxis2.getTitle().setText("Temperature 2");
            yaxis2.setMin(-30);
            yaxis2.setMax(60);
            yaxis2.setOpposite(true);

            // List order fixes the axis indexes: 0 is the left axis and 1 is the right axis, which
            // setYAxis on each series refers to.
            options.setYAxis(new ArrayList<HIYAxis>(Arrays.asList(yaxis, yaxis2)));

            HITooltip tooltip = new HITooltip();
            tooltip.setShared(true);
            options.setTooltip(tooltip);

            final HISeries series = new HISeries();
            series.setName("Temperature");
            series.setType("spline");
            // Plotted against the left axis, index 0.
            series.setYAxis(0);
            series.setTooltip(new HITooltip());
            series.getTooltip().setValueSuffix("°C");
            series.setColor(HIColor.initWithHexValue("63cfdb"));

            final HISeries series2 = new HISeries();
            series2.setName("Temperature 2");
            series2.setType("spline");
            series2.setYAxis(1);
            series2.setTooltip(new HITooltip());
            series2.getTooltip().setValueSuffix("°C");
            series2.setColor(HIColor.initWithHexValue("0098d9"));

            series.setData(temp);
            series2.setData(temp2);

            options.setSeries(new ArrayList<HISeries>(Arrays.asList(series, series2)));

            // The new options take effect through reload.
            this.tempChartView.setOptions(options);
            tempChartView.reload();
        } else {
            // Empty or missing data state: only the no-data text remains visible.
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
            noDataTV.setVisibility(View.VISIBLE);
            errorTV.setVisibility(View.GONE);
            chartCardView.setVisibility(View.GONE);
            footerBtnLL.setVisibility(View.GONE);
        }
    }


    /**
     * Converts a "yyyy-MM-dd HH:mm:ss" text to epoch milliseconds for the datetime x axis. Text in
     * any other form returns -1.
     */
    private long convertDateTimeMS(String date) {
        Date parsedDate;
        // Server timestamps are parsed in UTC+8 and the device's locale. Any parse failure
        // returns -1, which the caller skips.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

        try {
            parsedDate = format.parse(date);
        } catch (ParseException e) {
            return -1;
        }

        Calendar cal = Calendar.getInstance();
        if (parsedDate != null) {
            cal.setTime(parsedDate);
            long time = cal.getTimeInMillis();
            // Every parsed instant is moved forward by a fixed 28,800,000 ms (8 hours), so a
            // reading stamped 08:00:00 becomes the instant 08:00:00 UTC of the same day.
            long time2 = time + 28800000;

            return time2;
        } else {
            return -1;
        }
    }

    /**
     * Shows the error text in place of the chart and footer, using the refresh_list_label string
     * to combine the title and message. Tapping it hides it and repeats getChartData with the same
     * vehicle and range.
     */
    private void showErrorMessage(String title, String message, String vehID, String selectedDates) {
        loadingView.hide();
        loadingView.setVisibility(View.GONE);
        noDataTV.setVisibility(View.GONE);
        errorTV.setVisibility(View.VISIBLE);
        chartCardView.setVisibility(View.GONE);
        footerBtnLL.setVisibility(View.GONE);
        errorTV.setText(getResources().getString(R.string.refresh_list_label, title, message));
        // The listener is set again on each error, replacing the earlier one, so a tap always
        // retries the most recent request.
        errorTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorTV.setVisibility(View.GONE);
                getChartData(selectedDates, vehID);
            }
        });
    }

    //Language Context Wrapper
    @Override
    protected void attachBaseContext(Context newBase) {

        // The locale is chosen before the activity's resources load, so strings and the spinner
        // labels come from the stored language.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(newBase);

        String lang = sp.getString("language_preference", "");

        // A missing or empty "language_preference" falls back to "en".
        if (lang != null && !lang.equals("")) {
            if (lang.equals("English")) {
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
            } else if (lang.equals("Bahasa Melayu")) {
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "ms"));
            } else {
                // Any stored value other than "English" or "Bahasa Melayu" is mapped to "zh".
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
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Home/Up button goes back
        switch(item.getItemId()) {
            // The toolbar's Up arrow goes through onBackPressed so the shared chart list is also
            // cleared.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Empties the shared chart list before leaving. Because it is the same list object that
     * showChart took from the response, the parsed entry's tempChart is emptied too.
     */
    @Override
    public void onBackPressed() {

        if (GlobalVariable.globalChartTPList != null && GlobalVariable.globalChartTPList.size() > 0) {
            GlobalVariable.globalChartTPList.clear();
        }

        super.onBackPressed();
    }
}
