/*
 * Shows a fuel consumption report for one vehicle over a period chosen from a spinner or from two
 * date pickers. onCreate reads the vehicle id and plate from the intent extras, binds the views,
 * and fills the two date texts and their Calendar fields with today. A search turns the period
 * into a pair of yyyy-MM-dd strings and sends them, with the URL-encoded vehicle id, in a Volley
 * request. The parsed list goes to showReport, which fills the totals and the row adapter. The
 * chart screen gets the device type, plate and maximum fuel level as extras, and reads its points
 * from the static GlobalVariable.globalChartList, which leaving this screen clears.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Main.LanguageContextWrapper;
import com.torbelia.trackvisionidn.Navigation.Dashboard.CustomSpinnerAdapter;
import com.torbelia.trackvisionidn.R;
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
import java.util.Objects;

public class FuelConsumptionReportActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView toolBarTitle;
    private LinearLayout customDateLL;
    private Spinner selectionSpinner;
    private TextView fromDate;
    private TextView toDate;
    /**
     * Wraps the totals and the row list; hidden at start, hidden again before each search, and
     * shown only when a non-empty report arrives.
     */
    private RelativeLayout contentRL;
    private TextView totalUsage;
    private TextView totalRefuel;
    private TextView totalMileage;
    private TextView averageFuel;
    private TextView totalCost;
    private TextView idlingTime;
    private TextView noDataTV;
    private TextView errorTV;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private FuelConsumptionListAdapter mAdapter;
    private SweetAlertDialog loadingDialog;
    private Button btnViewChart;

    /**
     * Entries parsed from the last response; showReport reads the totals and nested lists from
     * them.
     */
    private ArrayList<FuelConsumptionReportDataModel> fuelList = new ArrayList<>();
    /**
     * Per-row data of the last entry in the response, handed to the list adapter.
     */
    private ArrayList<FuelReportDataModel> fuelReportList = new ArrayList<>();

    /**
     * Hold the day each date picker opens on; created in checkDateTime, then replaced on every
     * pick and by the preset periods in displayReport.
     */
    private Calendar fromDateCal;
    private Calendar toDateCal;
    /**
     * Set only for Custom Date, by parsing the two date texts.
     */
    private Date newFromDate;
    private Date newToDate;

    /**
     * deviceType and maxFuelLevel come from the last report entry and are passed on to the chart
     * screen; they stay null until a report has arrived.
     */
    private String encodedVehId, vehiclePlateNum, vehicleId, deviceType, maxFuelLevel;
    /**
     * Period used by displayReport; stays Today until the spinner selects one of the recognised
     * labels.
     */
    private String dateType = "Today";

    //-----------------------------------------------------------------------------------------------------------------

    private DatePickerDialog.OnDateSetListener myFromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            // The picked date is applied only while the picker fragment is still visible.
            if(view.isVisible()){
                showDate("from",year, monthOfYear, dayOfMonth);
            }
        }
    };

    private DatePickerDialog.OnDateSetListener myToDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
            if(view.isVisible()){
                showDate("to",year, monthOfYear, dayOfMonth);
            }
        }
    };

    /**
     * Writes the picked day into the matching Calendar and shows it as yyyy-MM-dd in the date
     * text; any calType other than from or to does nothing. month is zero-based as Calendar
     * expects, so month index 2 is shown as -03-.
     */
    private void showDate(String calType, int year, int month, int day) {
        if(calType.equals("from")){
            fromDateCal.set(year,month,day);
            SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String chosenDateCal = SDF.format(fromDateCal.getTime());
            fromDate.setText(chosenDateCal);

            // The field is then replaced by a fresh Calendar holding the same year, month and day
            // with the current time of day; the picker reads back only those three fields.
            fromDateCal = Calendar.getInstance();
            fromDateCal.set(year,month,day);
        }else if(calType.equals("to")){

            toDateCal.set(year,month,day);
            SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
            String chosenDateCal = SDF.format(toDateCal.getTime());
            toDate.setText(chosenDateCal);

            toDateCal = Calendar.getInstance();
            toDateCal.set(year,month,day);
        }
    }

    //-----------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.img_app_bg);
        setContentView(R.layout.activity_fuel_consumption_report);

        GlobalVariable.initializePath();

        // Order matters here: the views must exist before the toolbar is set and the title filled,
        // and checkDateTime must create the Calendar fields before the date click listeners read
        // them.
        getIntentData();
        initializeView();
        setSupportActionBar(mToolbar);

        ActionBar supportActionBar = getSupportActionBar();
        if(supportActionBar != null){
            supportActionBar.setDisplayShowTitleEnabled(false);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(true);
        }

        toolBarTitle.setText(vehiclePlateNum);

        setUpSpinner();
        checkDateTime();
        setDateOnClickListener();
    }

    private void getIntentData() {
        // requireNonNull throws if the activity was started without extras; a missing vehicle_id
        // leaves vehicleId and encodedVehId null.
        if(Objects.requireNonNull(getIntent().getExtras()).getString("vehicle_id")!=null){
            vehicleId = getIntent().getExtras().getString("vehicle_id");
            try {
                // The id is URL-encoded because getJsonReport pastes it straight into the query
                // string.
                encodedVehId = URLEncoder.encode(vehicleId,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if(getIntent().getExtras().getString("plate_no")!=null){
            vehiclePlateNum = getIntent().getExtras().getString("plate_no");
        }
    }

    private void initializeView() {
        View customBar = findViewById(R.id.fuelConsumptionBar);
        mToolbar = customBar.findViewById(R.id.toolbar);
        toolBarTitle = customBar.findViewById(R.id.toolbar_title);

        customDateLL = findViewById(R.id.linearLayout);
        selectionSpinner = findViewById(R.id.period_selection_spinner);
        fromDate = findViewById(R.id.fromDate);
        toDate = findViewById(R.id.toDate);

        contentRL = findViewById(R.id.relativeLayout);
        totalUsage = findViewById(R.id.total_usage_text);
        totalRefuel = findViewById(R.id.total_refuel_text);
        totalMileage = findViewById(R.id.total_mileage_text);
        averageFuel = findViewById(R.id.average_fuel__text);
        totalCost = findViewById(R.id.total_cost_text);
        idlingTime = findViewById(R.id.idling_time_text);

        mRecyclerView = findViewById(R.id.fuelConsumptionList);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        errorTV = findViewById(R.id.errorTV);
        noDataTV = findViewById(R.id.noDataTV);

        // The custom-date row and the results start hidden; the spinner and a successful search
        // reveal them.
        customDateLL.setVisibility(View.GONE);
        contentRL.setVisibility(View.GONE);

        btnViewChart = findViewById(R.id.btnViewChart);
    }

    private void setUpSpinner() {
        String[] spinnerOptions;
        spinnerOptions = getResources().getStringArray(R.array.playback_spinner);

        CustomSpinnerAdapter timeSpinnerAdapter = new CustomSpinnerAdapter(this,
                spinnerOptions);

        selectionSpinner.setAdapter(timeSpinnerAdapter);

        selectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The match is on the item's displayed text, so only these exact English labels
                // change dateType; any other text keeps the previous period and leaves the custom
                // row as it was.
                String spinnerText = parent.getItemAtPosition(position).toString();

                if(spinnerText.equals("Today")){
                    dateType = "Today";
                    customDateLL.setVisibility(View.GONE);
                }else if(spinnerText.equals("Yesterday")){
                    dateType = "Yesterday";
                    customDateLL.setVisibility(View.GONE);
                }else if(spinnerText.equals("Last 2 days")){
                    dateType = "Last 2 days";
                    customDateLL.setVisibility(View.GONE);
                }else if(spinnerText.equals("Last 3 days")){
                    dateType = "Last 3 days";
                    customDateLL.setVisibility(View.GONE);
                }else if(spinnerText.equals("Custom Date")){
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
     * Fills each empty date text with today and creates the Calendar behind it; a text that
     * already holds something leaves its Calendar field as it was.
     */
    private void checkDateTime() {
        if(fromDate.getText().toString().equals("")){
            fromDateCal = Calendar.getInstance();
            SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String chosenDateCal = SDF.format(fromDateCal.getTime());
            fromDate.setText(chosenDateCal);
        }

        if(toDate.getText().toString().equals("")){
            toDateCal = Calendar.getInstance();
            SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
            String chosenDateCal = SDF.format(toDateCal.getTime());
            toDate.setText(chosenDateCal);
        }
    }
    private void setDateOnClickListener() {
        fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each picker opens on the day held by its Calendar field, which is the last pick
                // or today.
                DatePickerDialog fromDateDialog = DatePickerDialog.newInstance(myFromDateListener,
                        fromDateCal.get(Calendar.YEAR), fromDateCal.get(Calendar.MONTH),
                        fromDateCal.get(Calendar.DAY_OF_MONTH));
                fromDateDialog.show(getFragmentManager(),"fromDialog");

            }
        });
        toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog toDateDialog = DatePickerDialog.newInstance(myToDateListener,
                        toDateCal.get(Calendar.YEAR), toDateCal.get(Calendar.MONTH),
                        toDateCal.get(Calendar.DAY_OF_MONTH));
                toDateDialog.show(getFragmentManager(),"toDialog");
            }
        });
    }

    /**
     * Dispatches on the clicked view's id; any other id does nothing.
     */
    public void buttonOnClick(View view) {
        switch (view.getId()){
            // Hides the previous results, error and no-data text before a new request, so a failed
            // or empty search does not leave old totals on screen.
            case R.id.btnSearch:
                contentRL.setVisibility(View.GONE);
                errorTV.setVisibility(View.GONE);
                noDataTV.setVisibility(View.GONE);
                displayReport();
                break;
            case R.id.btnViewChart:
                // The chart points are not put in the bundle; the chart screen takes them from
                // GlobalVariable.globalChartList, which showReport fills.
                Intent chartIntent = new Intent(this, FuelChartActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("device_type", deviceType);
                bundle.putString("plate_no", vehiclePlateNum);
                bundle.putString("max_fuel_level", maxFuelLevel);
                chartIntent.putExtras(bundle);
                startActivity(chartIntent);
                break;
        }
    }

    /**
     * Turns dateType into a from/to pair of yyyy-MM-dd strings and requests the report, unless the
     * custom range fails its check.
     */
    private void displayReport() {
        String fromDateString = "";
        String toDateString = "";

        boolean validate = true;

        SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        switch (dateType){
            case "Custom Date":
                try{
                    // Custom Date reads the range back from the two date texts rather than from
                    // the Calendar fields.
                    newFromDate = SDF.parse(fromDate.getText().toString().trim());
                    newToDate = SDF.parse(toDate.getText().toString().trim());
                }catch(ParseException e){
                    e.printStackTrace();
                }

                fromDateString = SDF.format(newFromDate);
                toDateString = SDF.format(newToDate);

                Calendar sCalendar = Calendar.getInstance();
                Calendar eCalendar = Calendar.getInstance();
                sCalendar.setTime(newFromDate);
                eCalendar.setTime(newToDate);

                // The dialog blocks the request only when from is strictly later than to: from the
                // 12th with to the 10th is rejected, while the same day on both sides passes
                // because both parse to midnight and compare equal.
                if(!sCalendar.before(eCalendar) && !sCalendar.equals(eCalendar)) {
                    new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.date_input_validate_title))
                            .setMessage(getResources().getString(R.string.date_input_validate_msg))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.playback_success_text2), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                    validate = false;
                }
                break;
            case "Today":
                // Today uses the current day for both ends.
                fromDateCal = Calendar.getInstance();
                toDateCal = Calendar.getInstance();

                fromDateString = SDF.format(fromDateCal.getTime());
                toDateString = SDF.format(toDateCal.getTime());
                break;
            case "Yesterday":
                fromDateCal = Calendar.getInstance();
                toDateCal = Calendar.getInstance();

                // Both ends move back by the same single day, so the request covers one day: run
                // on the 10th, both strings name the 9th.
                fromDateCal.add(Calendar.DATE, -1);
                toDateCal.add(Calendar.DATE, -1);

                fromDateString = SDF.format(fromDateCal.getTime());
                toDateString = SDF.format(toDateCal.getTime());

                break;
            case "Last 2 days":
                fromDateCal = Calendar.getInstance();
                toDateCal = Calendar.getInstance();

                // As with Yesterday, both ends shift together: run on the 10th, both strings name
                // the 8th.
                fromDateCal.add(Calendar.DATE, -2);
                toDateCal.add(Calendar.DATE, -2);

                fromDateString = SDF.format(fromDateCal.getTime());
                toDateString = SDF.format(toDateCal.getTime());

                break;
            case "Last 3 days":
                fromDateCal = Calendar.getInstance();
                toDateCal = Calendar.getInstance();

                // Both ends shift by three days together: run on the 10th, both strings name the
                // 7th.
                fromDateCal.add(Calendar.DATE, -3);
                toDateCal.add(Calendar.DATE, -3);

                fromDateString = SDF.format(fromDateCal.getTime());
                toDateString = SDF.format(toDateCal.getTime());
                break;
        }

        // validate is cleared only by the Custom Date range check.
        if(validate){
            getJsonReport(fromDateString, toDateString);
        }

    }

    private void getJsonReport(String fromDateString, String toDateString) {
        // The date parameter is from, a spaced hyphen, then to; each space is then escaped, so a
        // parameter of d1 - d2 is sent as d1%20-%20d2.
        String urlString = GlobalVariable.FUEL_CONSUMPTION_REPORT_JSON_URL + "?vehicle_id=" + encodedVehId + "&date=" +
                fromDateString + " - " + toDateString;
        urlString = urlString.replaceAll(" ","%20");

        StringRequest request = new StringRequest(urlString, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response string is wrapped in a stream so android.util.JsonReader can read
                // it; ParseJsonVehicleList turns it into report entries.
                InputStream is = new ByteArrayInputStream(response.getBytes());
                JsonReader reader = new JsonReader(new InputStreamReader(is));
                ParseJsonVehicleList parse = new ParseJsonVehicleList();
                fuelList = parse.getFuelConsumptionChart(reader);
                showReport(fuelList);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the loading dialog closes and the error text becomes a retry button,
                // which repeats the request with the same date strings and then hides itself.
                hideLoadingDialog();
                errorTV.setVisibility(View.VISIBLE);
                errorTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getJsonReport(fromDateString, toDateString);
                        errorTV.setVisibility(View.GONE);
                    }
                });
            }
        });
        // The loading dialog is shown after queueing; Volley delivers the result on the main
        // thread later, so showReport or the error path runs after this and closes it.
        GlobalVariable.getInstance().addToRequestQueueReport(request);
        showLoadingDialog();
    }

    /**
     * An empty list shows only the no-data text. Otherwise the totals shown are those of the last
     * entry, because each pass of the loop overwrites every text and field.
     */
    private void showReport(ArrayList<FuelConsumptionReportDataModel> dataList) {

        if(dataList.size()==0){
            hideLoadingDialog();
            noDataTV.setVisibility(View.VISIBLE);
        }else{
            hideLoadingDialog();
            contentRL.setVisibility(View.VISIBLE);
            btnViewChart.setVisibility(View.VISIBLE);
            String totalUsageText = "", totalRefuelText = "", totalMileageText = "", averageFuelText = "0", totalCostText = "", idlingTimeText = "";
            double usage=0.0, mileage=0.0, fuelUsed=0.0;
            // The shared chart list is reset for each report, so a previous report's points do not
            // reach the chart screen when this report has none.
            GlobalVariable.globalChartList = new ArrayList<>();

            for(int i=0; i<dataList.size(); i++){
                double totalFuel = Double.parseDouble(dataList.get(i).totalFuelFC);
                totalUsageText = String.format(Locale.getDefault(), "%.1f",totalFuel);
                // Fuel used is rounded to one decimal with Locale.US so the text has a dot and
                // parses back; a default locale that writes a comma would make parseDouble throw.
                fuelUsed = Double.parseDouble(String.format(Locale.US, "%.1f",totalFuel));
                double totalRefuel = Double.parseDouble(dataList.get(i).totalRefuelFC);
                totalRefuelText = String.format(Locale.getDefault(), "%.1f",totalRefuel);
                mileage = Double.parseDouble(dataList.get(i).totalMileageFC);
                // Mileage arrives in metres and is shown in kilometres: 15300 becomes 15.3.
                totalMileageText = String.format(Locale.getDefault(), "%.1f",mileage/1000);
                double totalCost = Double.parseDouble(dataList.get(i).totalFuelCostFC);
                totalCostText = String.format(Locale.getDefault(), "%.2f",totalCost);
                idlingTimeText = dataList.get(i).idlingDurationFC;

                // The chart button, made visible above, is hidden when an entry has a null or
                // empty chart list; a later entry that has points replaces the shared chart list
                // but does not show the button again.
                if(dataList.get(i).fuelChart!=null){
                    if(!dataList.get(i).fuelChart.isEmpty()){
                        if(dataList.get(i).fuelChart.size()>0){
                            GlobalVariable.globalChartList = dataList.get(i).fuelChart;
                        }
                    }else{
                        btnViewChart.setVisibility(View.GONE);
                    }
                }else{
                    btnViewChart.setVisibility(View.GONE);
                }
                fuelReportList = dataList.get(i).fuelReport;
                deviceType = dataList.get(i).deviceTypeFC;
                maxFuelLevel = dataList.get(i).maxFuelLevelFC;
            }
            totalUsage.setText(totalUsageText);
            totalRefuel.setText(totalRefuelText);
            // Under one kilometre is shown as 0, so 850 metres reads 0 instead of 0.9.
            if(mileage/1000<1){
                totalMileageText = "0";
            }
            totalMileage.setText(totalMileageText);

            // kilometres per unit of fuel used
            usage = (mileage/1000)/fuelUsed;
            // Example: 15300 m with 12.34 used gives 15.3 / 12.3 = 1.24…, shown as 1.2. Zero fuel
            // gives infinity, or NaN with zero distance as well, and the text then keeps its
            // default 0.
            if(!Double.isNaN(usage) && !Double.isInfinite(usage)){
                averageFuelText = String.format(Locale.getDefault(), "%.1f",usage);
            }
            averageFuel.setText(averageFuelText);

            if(!totalCostText.equals("0")){
                totalCost.setText(totalCostText);
            }else{
                totalCost.setText("0.00");
            }


            idlingTime.setText(idlingTimeText);

            // The adapter is rebuilt for each report from the last entry's fuelReport rows.
            mAdapter = new FuelConsumptionListAdapter(fuelReportList, this);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * The settings are reapplied on every call, and the isShowing check keeps a retry from showing
     * the dialog a second time.
     */
    private void showLoadingDialog() {
        loadingDialog.getProgressHelper().setBarColor(ContextCompat.getColor(this, R.color.dialog));
        loadingDialog.setTitleText(getString(R.string.loading_fc_text));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }
    }

    /**
     * Does nothing when the dialog is not showing, so both the success and the error path can call
     * it.
     */
    private void hideLoadingDialog() {
        if(loadingDialog!=null){
            if(loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }
    }

    //-----------------------------------------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fuel_consumption_report, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The toolbar's up arrow goes through onBackPressed, so the shared chart list is cleared
        // on that path too.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Maps the stored language name to a locale code before the activity's resources load:
        // English gives en, Bahasa Melayu gives ms, any other non-empty name gives zh, and an
        // empty or missing setting gives en.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(base);
        String language = sp.getString("language_preference", "");
        if(language != null && !language.equals("")){
            if(language.equals("English")){
                super.attachBaseContext(LanguageContextWrapper.wrap(base, "en"));
            }else if(language.equals("Bahasa Melayu")){
                super.attachBaseContext(LanguageContextWrapper.wrap(base, "ms"));
            }else{
                super.attachBaseContext(LanguageContextWrapper.wrap(base, "zh"));
            }
        }else{
            super.attachBaseContext(LanguageContextWrapper.wrap(base, "en"));
        }
    }

    @Override
    public void onBackPressed() {
        // Clearing empties the list object itself, which is also the list the last report entry
        // holds, so no stale points remain in the shared field once this screen closes.
        if (GlobalVariable.globalChartList != null && GlobalVariable.globalChartList.size() > 0) {
            GlobalVariable.globalChartList.clear();
        }
        super.onBackPressed();
    }
}
