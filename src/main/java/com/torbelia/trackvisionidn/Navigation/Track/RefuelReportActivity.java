/*
 * Shows a refuel report for one vehicle that the intent passes in. The user picks a period from a
 * spinner, or two custom dates through date pickers, then taps search. The activity builds a GET
 * URL from the logged-in username, the vehicle id and a "from - to" date range, and sends it with
 * Volley. The response is parsed into RefuelReportDataModel rows, which fill a RecyclerView
 * through RefuelReportListAdapter, while the totals fill a summary grid. A failure shows a
 * tappable error line that resends the same request. The steps share dateType, the two calendars
 * and refuelList; onCreate must run getIntentData and initializeView before the spinner, date and
 * listener setup that use those fields.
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
import androidx.gridlayout.widget.GridLayout;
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

public class RefuelReportActivity extends AppCompatActivity {
    private Toolbar mToolbar;
    private TextView toolBarTitle;
    private LinearLayout customDateLL;
    private Spinner selectionSpinner;
    private TextView fromDate, toDate;
    /**
     * Back the two date pickers, which open on these calendars' dates; displayReport overwrites
     * both for the preset periods.
     */
    private Calendar fromDateCal, toDateCal;
    /**
     * Parsed custom dates, set only in the Custom Date branch of displayReport.
     */
    private Date newFromDate, newToDate;
    /**
     * Period key that the spinner listener sets and displayReport's switch reads; it starts as
     * Today, so a search before any selection asks for the current day.
     */
    private String dateType = "Today";
    /**
     * URL-encoded vehicle id from the intent and username from the login prefs, joined into the
     * report URL.
     */
    private String encodedVehId, encodedName = "";
    private String vehicleId, vehiclePlateNum;
    private TextView totalBillRM, totalBillLiter, totalAutoRefuel, totalAutoRefuelRM, totalPlusMinus;

    /**
     * Latest parsed rows; replaced on each successful response and cleared on an empty or failed
     * result, so the adapter holds no rows from an earlier search.
     */
    public ArrayList<RefuelReportDataModel> refuelList = new ArrayList<>();

    private AVLoadingIndicatorView loadingView;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Starts as an empty placeholder so eventListener can register the row-click listener during
     * onCreate; showReport replaces it with an adapter backed by the list.
     */
    private RefuelReportListAdapter mAdapter = new RefuelReportListAdapter();

    private TextView errorTV, noDataTV;
    private GridLayout contentGL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.img_app_bg);
        setContentView(R.layout.activity_refuel_report);
        // Runs before any request builds its URL from GlobalVariable.
        GlobalVariable.initializePath();

        // Intent data and views must exist first: the toolbar title uses vehiclePlateNum, and the
        // setup calls after it use the views found here.
        getIntentData();
        initializeView();
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        toolBarTitle.setText(vehiclePlateNum);
        setUpSpinner();
        // Fills empty date fields with today and creates the calendars the pickers open on, so it
        // must run before setDateOnClickListener's pickers can be opened.
        checkDateTime();
        setDateOnClickListener();
        eventListener();
    }

    /**
     * Reads the vehicle_id and plate_no extras; a missing key leaves its field unchanged. The id
     * is URL-encoded once here and reused by every request.
     */
    private void getIntentData() {
        if (getIntent().getExtras().getString("vehicle_id") != null) {
            vehicleId = getIntent().getExtras().getString("vehicle_id");
            try {
                // UTF-8 is a charset every Java platform must support, so the catch only logs.
                encodedVehId = URLEncoder.encode(vehicleId, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (getIntent().getExtras().getString("plate_no") != null) {
            vehiclePlateNum = getIntent().getExtras().getString("plate_no");
        }
    }

    /**
     * Looks up all views; the toolbar and its title come from inside the included refuelBar view.
     * The custom date row and the result grid start hidden until a Custom Date choice or a
     * non-empty report shows them.
     */
    private void initializeView() {
        View toolbar = findViewById(R.id.refuelBar);
        mToolbar = (Toolbar) toolbar.findViewById(R.id.toolbar);
        toolBarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        customDateLL = (LinearLayout) findViewById(R.id.linearLayout);
        selectionSpinner = (Spinner) findViewById(R.id.period_selection_spinner);
        fromDate = (TextView) findViewById(R.id.fromDate);
        toDate = (TextView) findViewById(R.id.toDate);
        totalBillRM = (TextView) findViewById(R.id.total_bill_rm_text);
        totalBillLiter = (TextView) findViewById(R.id.total_bill_l_text);
        totalAutoRefuel = (TextView) findViewById(R.id.total_auto_refuel_text);
        totalAutoRefuelRM = (TextView) findViewById(R.id.total_auto_refuel_rm_text);
        totalPlusMinus = (TextView) findViewById(R.id.total_plus_minus_text);
        mRecyclerView = (RecyclerView) findViewById(R.id.refuel_list);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        errorTV = (TextView) findViewById(R.id.errorTV);
        noDataTV = (TextView) findViewById(R.id.noDataTV);
        customDateLL.setVisibility(View.GONE);
        contentGL = (GridLayout) findViewById(R.id.mainGrid);
        contentGL.setVisibility(View.GONE);
        loadingView = (AVLoadingIndicatorView) findViewById(R.id.avi_progress_indicator);
    }

    /**
     * Fills the spinner from the playback_spinner array and maps the chosen label to dateType.
     * Labels are compared with English literals, so a label matching none of the five leaves
     * dateType and the custom row as they were. Only Custom Date shows the from/to row.
     */
    private void setUpSpinner() {
        String[] playbackList = getResources().getStringArray(R.array.playback_spinner);
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(this, playbackList);
        selectionSpinner.setAdapter(adapter);

        selectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String dateValue = parent.getItemAtPosition(position).toString();
                if (dateValue.equals("Today")) {
                    dateType = "Today";
                    customDateLL.setVisibility(View.GONE);
                } else if (dateValue.equals("Yesterday")) {
                    dateType = "Yesterday";
                    customDateLL.setVisibility(View.GONE);
                } else if (dateValue.equals("Last 2 days")) {
                    dateType = "Last 2 days";
                    customDateLL.setVisibility(View.GONE);
                } else if (dateValue.equals("Last 3 days")) {
                    dateType = "Last 3 days";
                    customDateLL.setVisibility(View.GONE);
                } else if (dateValue.equals("Custom Date")) {
                    dateType = "Custom Date";
                    customDateLL.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Sets each empty date field to today's date as yyyy-MM-dd; each calendar is created only when
     * its field is empty, together with that text.
     */
    private void checkDateTime() {
        if (fromDate.getText().toString().equals("")) {
            fromDateCal = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String dateString = format.format(fromDateCal.getTime());
            fromDate.setText(dateString);
        }
        if (toDate.getText().toString().equals("")) {
            toDateCal = Calendar.getInstance();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String dateString = format.format(toDateCal.getTime());
            toDate.setText(dateString);
        }
    }

    /**
     * Opens a picker from each date field, preset from the matching calendar, so it relies on
     * checkDateTime having created them.
     */
    private void setDateOnClickListener() {
        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog fromPdp = DatePickerDialog.newInstance(myFromDateListener,
                        fromDateCal.get(Calendar.YEAR),
                        fromDateCal.get(Calendar.MONTH),
                        fromDateCal.get(Calendar.DAY_OF_MONTH));
                fromPdp.show(getFragmentManager(), "fromDialog");
            }
        });
        toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog toPdp = DatePickerDialog.newInstance(myToDateListener,
                        toDateCal.get(Calendar.YEAR),
                        toDateCal.get(Calendar.MONTH),
                        toDateCal.get(Calendar.DAY_OF_MONTH));
                toPdp.show(getFragmentManager(), "toDialog");
            }
        });
    }

    /**
     * Passes the picked from date on only while the dialog is still visible.
     */
    private DatePickerDialog.OnDateSetListener myFromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            if (view.isVisible()) {
                showDate("from", year, monthOfYear, dayOfMonth);
            }
        }
    };

    /**
     * Same as the from listener, for the to field.
     */
    private DatePickerDialog.OnDateSetListener myToDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            if (view.isVisible()) {
                showDate("to", year, monthOfYear, dayOfMonth);
            }
        }
    };

    /**
     * Writes the picked date into its text field as yyyy-MM-dd and keeps the calendar on that
     * date, so the next picker opens there. The calendar is rebuilt from Calendar.getInstance, so
     * it holds the current time of day with the picked date. The month is zero-based as Calendar
     * expects, so month index 0 shows as -01.
     */
    private void showDate(String type, int year, int monthOfYear, int dayOfMonth) {
        if (type.equals("from")) {
            fromDateCal.set(year, monthOfYear, dayOfMonth);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String date = format.format(fromDateCal.getTime());
            fromDate.setText(date);
            fromDateCal = Calendar.getInstance();
            fromDateCal.set(year, monthOfYear, dayOfMonth);
        } else if (type.equals("to")) {
            toDateCal.set(year, monthOfYear, dayOfMonth);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String date = format.format(toDateCal.getTime());
            toDate.setText(date);
            toDateCal = Calendar.getInstance();
            toDateCal.set(year, monthOfYear, dayOfMonth);
        }
    }

    //Button Onclick
    public void buttonOnClick(View view) {
        // Only btnSearch is handled; any other id falls through with no effect.
        switch (view.getId()) {
            case R.id.btnSearch:
                // Old rows, totals and messages are cleared before the new request so they don't
                // show while it loads.
                mRecyclerView.setAdapter(null);
                contentGL.setVisibility(View.GONE);
                errorTV.setVisibility(View.GONE);
                noDataTV.setVisibility(View.GONE);
                displayReport();
                break;
        }
    }

    /**
     * Turns dateType into a yyyy-MM-dd from/to pair and starts the request unless the custom range
     * is rejected. Presets shift both ends by the same day count, so each covers one day: if today
     * is the 10th, Last 2 days sends the 8th as both from and to.
     */
    private void displayReport() {
        String fromDateStr = "", toDateStr = "";
        boolean datAllow = true;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        switch (dateType) {
            case "Today":
                fromDateCal = Calendar.getInstance();
                toDateCal = Calendar.getInstance();
                fromDateStr = dateFormat.format(fromDateCal.getTime());
                toDateStr = dateFormat.format(toDateCal.getTime());
                break;
            case "Yesterday":
                fromDateCal = Calendar.getInstance();
                toDateCal = Calendar.getInstance();
                fromDateCal.add(Calendar.DATE, -1);
                toDateCal.add(Calendar.DATE, -1);
                fromDateStr = dateFormat.format(fromDateCal.getTime());
                toDateStr = dateFormat.format(toDateCal.getTime());
                break;
            case "Last 2 days":
                fromDateCal = Calendar.getInstance();
                toDateCal = Calendar.getInstance();
                fromDateCal.add(Calendar.DATE, -2);
                toDateCal.add(Calendar.DATE, -2);
                fromDateStr = dateFormat.format(fromDateCal.getTime());
                toDateStr = dateFormat.format(toDateCal.getTime());
                break;
            case "Last 3 days":
                fromDateCal = Calendar.getInstance();
                toDateCal = Calendar.getInstance();
                fromDateCal.add(Calendar.DATE, -3);
                toDateCal.add(Calendar.DATE, -3);
                fromDateStr = dateFormat.format(fromDateCal.getTime());
                toDateStr = dateFormat.format(toDateCal.getTime());
                break;
            case "Custom Date":
                try {
                    // Custom dates are parsed again from the text fields, so the text the pickers
                    // wrote is what gets sent.
                    newFromDate = dateFormat.parse(fromDate.getText().toString().trim());
                    newToDate = dateFormat.parse(toDate.getText().toString().trim());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                fromDateStr = dateFormat.format(newFromDate);
                toDateStr = dateFormat.format(newToDate);
                Calendar startCal = Calendar.getInstance();
                Calendar endCal = Calendar.getInstance();
                startCal.setTime(newFromDate);
                endCal.setTime(newToDate);
                // A start after the end shows a validation dialog and blocks the request; equal
                // dates, a one-day range, pass.
                if (!(startCal.before(endCal) || startCal.equals(endCal))) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.date_input_validate_title))
                            .setMessage(getResources().getString(R.string.date_input_validate_msg))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.playback_success_text2), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    alertDialog.show();
                    // Stops the getRefuelReport call below; the user must change the dates and
                    // search again.
                    datAllow = false;
                }
                break;
        }
        if (datAllow) {
            getRefuelReport(fromDateStr, toDateStr);
        }
    }

    /**
     * Builds the report URL, shows the loader and queues a Volley string request. The from/to
     * strings are final so the error path can resend the same range.
     */
    private void getRefuelReport(final String fromDateStr, final String toDateStr) {
        SharedPreferences prefs = this.getSharedPreferences("login", Context.MODE_PRIVATE);
        // Read again on every call; an absent username becomes an empty string, which encodes to
        // empty.
        String username = prefs.getString("username", "");
        try {
            encodedName = URLEncoder.encode(username, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        loadingView.show();
        loadingView.setVisibility(View.VISIBLE);

        // The encoded username follows the base URL value directly, then vehicle_id and a date
        // value of the form "from - to". Spaces are then replaced with %20 across the whole URL,
        // so dates a and b give date=a%20-%20b.
        String reportURL = (GlobalVariable.REFUEL_REPORT_JSON_URL + encodedName + "&vehicle_id=" + encodedVehId + "&date=" + fromDateStr + " - " + toDateStr).replaceAll(" ", "%20");
        StringRequest refuelReq = new StringRequest(reportURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response string is read back through a JsonReader and parsed by
                // ParseJsonVehicleList; the result replaces refuelList before showReport renders
                // it.
                InputStream is = new ByteArrayInputStream(response.getBytes());
                JsonReader reader = new JsonReader(new InputStreamReader(is));
                ParseJsonVehicleList jsonParser = new ParseJsonVehicleList();
                refuelList = jsonParser.getRefuelReport(reader);
                showReport(refuelList);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // In Volley, NoConnectionError is a subclass of NetworkError, so it is tested
                // first; otherwise it would get the general network message. Server, parse and all
                // other errors share the refuel error text.
                if (error instanceof NoConnectionError) {
                    showErrorMessage(getString(R.string.no_connection_title), getString(R.string.no_connection_message), fromDateStr, toDateStr);
                } else if (error instanceof TimeoutError) {
                    showErrorMessage(getString(R.string.time_out_title), getString(R.string.time_out_message), fromDateStr, toDateStr);
                } else if (error instanceof ServerError) {
                    showErrorMessage(getString(R.string.error_title), getString(R.string.error_refuel_message), fromDateStr, toDateStr);
                } else if (error instanceof NetworkError) {
                    showErrorMessage(getString(R.string.network_error_title), getString(R.string.network_error_message), fromDateStr, toDateStr);
                } else if (error instanceof ParseError) {
                    showErrorMessage(getString(R.string.error_title), getString(R.string.error_refuel_message), fromDateStr, toDateStr);
                } else {
                    showErrorMessage(getString(R.string.error_title), getString(R.string.error_refuel_message), fromDateStr, toDateStr);
                }
            }
        });
        // Volley delivers both callbacks on the main thread, so they can update views directly.
        GlobalVariable.getInstance().addToRequestQueueReport(refuelReq);
    }

    /**
     * Renders a parse result: null or empty shows the no-data text and hides the grid; otherwise
     * it shows the grid, the totals and the list.
     */
    private void showReport(ArrayList<RefuelReportDataModel> refuelList) {
        if (refuelList == null || refuelList.size() == 0) {
            // Clears the field list rather than the argument, so an adapter built on it shows no
            // rows after the notify.
            this.refuelList.clear();
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
            errorTV.setVisibility(View.GONE);
            noDataTV.setVisibility(View.VISIBLE);
            contentGL.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        } else {
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
            noDataTV.setVisibility(View.GONE);
            errorTV.setVisibility(View.GONE);
            contentGL.setVisibility(View.VISIBLE);
            // Reset to a new empty list each time a report is shown.
            GlobalVariable.globalChartList = new ArrayList<>();
            String totalBillRM = "", totalBillLiter = "", totalAutoRefuel = "", totalAutoRefuelRM = "", totalPlusMinus = "";
            // Totals are taken from the last row, since each row carries report-wide totals: with
            // 3 rows, the values of index 2 end up on screen. The loop only overwrites; it sums
            // nothing.
            for (int i = 0; i < refuelList.size(); i++) {
                totalBillRM = refuelList.get(i).totalBillRM;
                totalBillLiter = refuelList.get(i).totalBillLiter;
                totalAutoRefuel = refuelList.get(i).totalAutoRefuel;
                totalAutoRefuelRM = refuelList.get(i).totalAutoRefuelRM;
                totalPlusMinus = refuelList.get(i).totalPlusMinus;
            }
            this.totalBillRM.setText(totalBillRM);
            this.totalBillLiter.setText(totalBillLiter);
            this.totalAutoRefuel.setText(totalAutoRefuel);
            this.totalAutoRefuelRM.setText(totalAutoRefuelRM);
            this.totalPlusMinus.setText(totalPlusMinus);
            // specify an adapter
            mAdapter = new RefuelReportListAdapter(this.refuelList, this);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the rows, hides the loader and the no-data text, and shows title and message through
     * the refresh_list_label format. Tapping the error hides it and resends with the same from/to
     * strings, so a retry never reads the spinner or date fields again.
     */
    private void showErrorMessage(String title, String message, final String fromDateStr, final String toDateStr) {
        refuelList.clear();
        mAdapter.notifyDataSetChanged();
        loadingView.hide();
        loadingView.setVisibility(View.GONE);
        noDataTV.setVisibility(View.GONE);
        errorTV.setVisibility(View.VISIBLE);
        errorTV.setText(getResources().getString(R.string.refresh_list_label, title, message));
        errorTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorTV.setVisibility(View.GONE);
                getRefuelReport(fromDateStr, toDateStr);
            }
        });
    }

    /**
     * Registers the row click handler once, in onCreate. Because mListener is static on the
     * adapter class, it stays in force after showReport swaps in a new adapter. The item is looked
     * up through the current mAdapter, the one showing the rows, and its url is opened in the
     * Google Maps app.
     */
    private void eventListener() {
        mAdapter.setOnRecyclerViewItemClickListener(new RefuelReportListAdapter.ItemListener() {
            @Override
            public void onItemClicked(View view, int position) {
                switch (view.getId()) {
                    case R.id.addressTV:
                        RefuelReportDataModel mRefuelModel = (RefuelReportDataModel) mAdapter.getItem(position);
                        if (mRefuelModel.url != null) {
                            String url = mRefuelModel.url;
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setPackage("com.google.android.apps.maps");
                            startActivity(intent);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Inflates the report menu; onOptionsItemSelected handles only the Up arrow itself.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fuel_consumption_report, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up arrow acts like Back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with a locale from the language_preference setting before the
        // activity uses it. A missing or empty value, or English, gives en; Bahasa Melayu gives
        // ms; any other stored value gives zh.
        String mLocale;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        mLocale = preferences.getString("language_preference", "");
        if (mLocale == null || mLocale.equals("")) {
            super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
        } else {
            if (mLocale.equals("English"))
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
            else if (mLocale.equals("Bahasa Melayu"))
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "ms"));
            else
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "zh"));
        }
    }
}
