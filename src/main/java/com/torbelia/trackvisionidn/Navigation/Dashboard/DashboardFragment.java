/*
 * Shows the signed-in user's fleet dashboard: active and inactive vehicle counts, a period picker,
 * fuel-consumption and idling-time lists, a utilization chart, and a combined mileage and fuel
 * chart. onCreate URL-encodes the stored username, and initViews binds the views and requests the
 * vehicle counts. A successful count reply installs the period spinner once, and its selection
 * requests a period report. showData parses that report into the lists and both charts. State
 * shared across callbacks: encodedEmail, appended to every request URL; vehicleDetailList, reused
 * when a later count refresh fails; and one loading dialog and one error dialog, reused for every
 * request.
 */
package com.torbelia.trackvisionidn.Navigation.Dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.JsonReader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.highsoft.highcharts.Common.HIChartsClasses.HIAreaspline;
import com.highsoft.highcharts.Common.HIChartsClasses.HIChart;
import com.highsoft.highcharts.Common.HIChartsClasses.HICredits;
import com.highsoft.highcharts.Common.HIChartsClasses.HIExporting;
import com.highsoft.highcharts.Common.HIChartsClasses.HILabels;
import com.highsoft.highcharts.Common.HIChartsClasses.HILegend;
import com.highsoft.highcharts.Common.HIChartsClasses.HIOptions;
import com.highsoft.highcharts.Common.HIChartsClasses.HIPlotOptions;
import com.highsoft.highcharts.Common.HIChartsClasses.HISeries;
import com.highsoft.highcharts.Common.HIChartsClasses.HIStyle;
import com.highsoft.highcharts.Common.HIChartsClasses.HITitle;
import com.highsoft.highcharts.Common.HIChartsClasses.HITooltip;
import com.highsoft.highcharts.Common.HIChartsClasses.HIXAxis;
import com.highsoft.highcharts.Common.HIChartsClasses.HIYAxis;
import com.highsoft.highcharts.Common.HIColor;
import com.highsoft.highcharts.Core.HIChartView;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.R;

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

public class DashboardFragment extends Fragment {

    /**
     * Host context saved in onAttach, which the fragment lifecycle runs before onCreate and
     * onCreateView; initViews builds layout managers and dialogs from it, and the dialog show
     * methods display only when it is a non-finishing Activity.
     */
    private Context context;

    /**
     * uHC plots vehicles utilized per day, and mfHC plots mileage and fuel usage against shared
     * date axes.
     */
    private HIChartView uHC, mfHC;
    private Spinner selectionSpinner;
    private TextView activeVehicleTV, inActiveVehicleTV, fcTitle, itTitle;
    private CardView newNotification, vehUtilization;

    private RecyclerView fuelConsumpRecyclerView;
    private RecyclerView.LayoutManager fuelConsumpLayoutManager;
    private RecyclerView idilingTimeRecylerView;
    private RecyclerView.LayoutManager idlingTimeLayoutManager;
    private IdlingTimeListAdapter idlingTimeAdapter;
    private FuelConsumptionListAdapter fuelConsumpAdapter;
    /**
     * Each of these lists is replaced wholesale by the parser's result on each reply, so a
     * reference kept elsewhere would go stale; the parser may also return null, which every use
     * below checks for.
     */
    public ArrayList<FuelConsumptionListDataModel> fuelCompList = new ArrayList<>();
    public ArrayList<IdlingTimeListDataModel> idlingTimeList = new ArrayList<>();
    public ArrayList<ChartUtilizationDataModel> chartUtilizationList = new ArrayList<>();
    public ArrayList<ChartMileageFUDataModel> chartMList = new ArrayList<>();
    public ArrayList<ChartMileageFUDataModel> chartFUList = new ArrayList<>();
    /**
     * Holds the active count at index 0 and the total count at index 1 from the last successful
     * count reply. The count error listener falls back to it, so a failed refresh still shows the
     * previous figures.
     */
    public ArrayList<String> vehicleDetailList = new ArrayList<>();

    /**
     * Built once in initViews and reused for every request, so each show call rewrites their text
     * and listeners instead of creating new dialogs.
     */
    private SweetAlertDialog loadingDialog, errorDialog;

    /**
     * Appended unchanged to the base of every request URL; it stays empty if encoding fails.
     */
    private String encodedEmail = "";
    private String count = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every creation reads the stored username, a recreation from saved state too: the field
        // is not saved with the state.
        SharedPreferences sharedpreferences = requireActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        // With no stored username the default empty string is encoded, giving an empty suffix on
        // every request URL.
        String x = sharedpreferences.getString("username", "");
        try {
            // URL-encoding escapes characters such as '@' and '+' in the username so it can form
            // the tail of a query URL.
            encodedEmail = URLEncoder.encode(x, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_dashboard, container, false);

        // Runs before the view is returned, so the count request and loading dialog start as soon
        // as the view is created.
        initViews(v);

        return v;
    }

    private void initViews(View v) {

        uHC = v.findViewById(R.id.utilizationHC);
        mfHC = v.findViewById(R.id.mfHC);

        // One empty options object is shared by both charts so they render blank until showData
        // gives each its own options.
        HIOptions setHCOption = new HIOptions();

        uHC.setOptions(setHCOption);

        mfHC.setOptions(setHCOption);

        vehUtilization = v.findViewById(R.id.card_view);

        selectionSpinner = v.findViewById(R.id.period_selection_spinner);

        activeVehicleTV = v.findViewById(R.id.activeVehicle);

        inActiveVehicleTV = v.findViewById(R.id.inActiveVehicle);

        fcTitle = v.findViewById(R.id.fcTitle);

        itTitle = v.findViewById(R.id.itTitle);

        fuelConsumpRecyclerView = v.findViewById(R.id.fuel_consumption_list);

        idilingTimeRecylerView = v.findViewById(R.id.idling_time_list);

        // Relies on context having been set by onAttach; each RecyclerView needs its own
        // LayoutManager, since one cannot serve two views.
        fuelConsumpLayoutManager = new LinearLayoutManager(context);

        idlingTimeLayoutManager = new LinearLayoutManager(context);

        fuelConsumpRecyclerView.setLayoutManager(fuelConsumpLayoutManager);

        idilingTimeRecylerView.setLayoutManager(idlingTimeLayoutManager);

        // Created here rather than in onCreate because context is only guaranteed from onAttach;
        // the hide methods null-check them in case onDestroy runs without a view having been
        // created.
        loadingDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);

        errorDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE);

        // Enqueues the count request first and then shows the loading dialog, which the report
        // reply or a count failure later dismisses.
        getJsonVehUtil();

        showVehUtilization();

    }

    private void showVehUtilization()
    {
        // Tapping the utilization card opens VehicleUtilizeActivity with no extras.
        vehUtilization.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VehicleUtilizeActivity.class);
                startActivity(intent);
            }
        });
    }

    private void getJsonVehUtil()
    {
        // A GET request, the default for this StringRequest constructor, to the vehicle-count
        // endpoint with the encoded username appended.
        StringRequest stringREQ = new StringRequest(GlobalVariable.Vehicle_Util_JSON_URL + encodedEmail,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // A reply that comes after the fragment left its activity is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        // getBytes and InputStreamReader both use the platform default charset, so
                        // the text decodes back to the same characters before JsonReader parses
                        // it.
                        ByteArrayInputStream vehUtil = new ByteArrayInputStream(response.getBytes());
                        JsonReader vehUtilData = new JsonReader(new InputStreamReader(vehUtil));
                        showVehDetails(vehUtilData);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }

                // A failed refresh after an earlier success redraws the cached counts and leaves
                // the loading dialog up for a period report to dismiss.
                if (vehicleDetailList != null && vehicleDetailList.size() != 0)
                {
                    // Both cached entries must be integer strings, or parseInt throws; with "12"
                    // and "20", this shows 12 active and 8 inactive.
                    int active = Integer.parseInt(vehicleDetailList.get(0));
                    int all = Integer.parseInt(vehicleDetailList.get(1));
                    int inactive = all - active;

                    activeVehicleTV.setText(String.valueOf(active));

                    inActiveVehicleTV.setText(String.valueOf(inactive));

                    setUpSpinner();

                }
                else
                {
                    // With no counts cached there is nothing to show, so the dialog is closed here
                    // and both counters read "-".
                    hideLoadingDialog();
                    activeVehicleTV.setText("-");
                    inActiveVehicleTV.setText("-");
                }

            }
        });

        GlobalVariable.getInstance().addToRequestQueue(stringREQ);

        showLoadingDialog();
    }

    private void showVehDetails(JsonReader vd)
    {
        ParseJsonReport getVehDetails = new ParseJsonReport();

        // Overwrites the cache even with a null or empty result, which removes the fallback for
        // later count failures.
        vehicleDetailList = getVehDetails.getVehicleDetails(vd);

        if (vehicleDetailList != null && vehicleDetailList.size() != 0) {
            // Same rule as the fallback: index 0 is active and index 1 is total, so inactive is
            // the difference, e.g. 5 of 9 gives 4 inactive.
            int active = Integer.parseInt(vehicleDetailList.get(0));
            int all = Integer.parseInt(vehicleDetailList.get(1));
            int inactive = all - active;

            activeVehicleTV.setText(String.valueOf(active));

            inActiveVehicleTV.setText(String.valueOf(inactive));

            // On first success this installs the spinner, whose initial selection triggers the
            // first report; the loading dialog stays until that report's reply.
            setUpSpinner();
        }
        else
        {
            hideLoadingDialog();
            activeVehicleTV.setText("-");
            inActiveVehicleTV.setText("-");
        }
    }

    private void setUpSpinner()
    {
        // Set up once. A later count refresh (Retry) keeps the chosen period, whose report Retry
        // requests itself; a new adapter would reset the spinner to the first period and load it.
        if (selectionSpinner.getAdapter() != null) {
            return;
        }
        // The array entries must read exactly as the labels tested in onItemSelected, or selecting
        // them requests nothing.
        String[] str = getResources().getStringArray(R.array.dashboard_spinner);
        CustomSpinnerAdapter customAdap = new CustomSpinnerAdapter(context, str);
        selectionSpinner.setAdapter(customAdap);
        selectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The label is taken from the adapter's item text, so this depends on
                // CustomSpinnerAdapter returning the label string from getItemAtPosition.
                String optSelected = parent.getItemAtPosition(position).toString();

                // Each of the five known labels requests the report of the same name; any other
                // text is ignored and leaves the current data on screen.
                if (optSelected.equals("Yesterday")) {
                    getReport("Yesterday");
                } else if (optSelected.equals("Last 7 days")) {
                    getReport("Last 7 days");
                } else if (optSelected.equals("This Week")) {
                    getReport("This Week");
                } else if (optSelected.equals("Last 30 days")) {
                    getReport("Last 30 days");
                } else if (optSelected.equals("This Month")) {
                    getReport("This Month");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void getReport(final String type)
    {
        // Each of the five known labels maps to its own endpoint, with the encoded username
        // appended as for the count request.
        String url = "";

        if (type.equals("Yesterday"))
        {
            url = GlobalVariable.DashBoard_Yesterday_JSON_URL + encodedEmail;
        }
        else if (type.equals("Last 7 days"))
        {
            url = GlobalVariable.DashBoard_L7_JSON_URL + encodedEmail;
        }
        else if (type.equals("This Week"))
        {
            url = GlobalVariable.DashBoard_Week_JSON_URL + encodedEmail;
        }
        else if (type.equals("Last 30 days"))
        {
            url = GlobalVariable.DashBoard_L30_JSON_URL + encodedEmail;
        }
        else if (type.equals("This Month"))
        {
            url = GlobalVariable.DashBoard_Month_JSON_URL + encodedEmail;
        }

        StringRequest stringREQ = new StringRequest(url,
                new Response.Listener<String>() {
                    // Both dialogs close before parsing, so a Retry that succeeds also clears any
                    // error left open.
                    @Override
                    public void onResponse(String response) {

                        hideLoadingDialog();
                        hideErrorDialog();

                        // The raw bytes are passed on so showData can build a separate reader for
                        // each section it parses.
                        showData(response.getBytes());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A reply that arrives after the fragment has left its activity is dropped,
                // because getString needs an attached fragment.
                if (!isAdded()) {
                    return;
                }
                hideLoadingDialog();
                hideErrorDialog();

                // The order of these tests matters: Volley's NoConnectionError is a subclass of
                // NetworkError, so testing NetworkError first would give a lost connection the
                // generic network message.
                if(error instanceof NoConnectionError) {
                    String Title = getString(R.string.no_connection_title);
                    String Message = getString(R.string.no_connection_message);

                    showErrorDialog(Title, Message, type);

                } else if(error instanceof TimeoutError) {
                    String Title = getString(R.string.time_out_title);
                    String Message = getString(R.string.time_out_message);

                    showErrorDialog(Title, Message, type);

                } else if(error instanceof ServerError) {
                    // Server errors, parse errors and any other failure all share one generic
                    // title and message; each keeps the period so Retry can request it again.
                    String Title = getString(R.string.splash_title);
                    String Message = getString(R.string.pb_error_msg);

                    showErrorDialog(Title, Message, type);

                } else if(error instanceof NetworkError) {
                    String Title = getString(R.string.network_error_title);
                    String Message = getString(R.string.network_error_message);

                    showErrorDialog(Title, Message, type);

                } else if(error instanceof ParseError) {
                    String Title = getString(R.string.splash_title);
                    String Message = getString(R.string.pb_error_msg);

                    showErrorDialog(Title, Message, type);

                } else {
                    String Title = getString(R.string.splash_title);
                    String Message = getString(R.string.pb_error_msg);

                    showErrorDialog(Title, Message, type);
                }
            }
        });

        // Report requests go through a separate queue method from the count request.
        GlobalVariable.getInstance().addToRequestQueueReport(stringREQ);
    }

    /**
     * Fills both lists and both charts from one report reply; each section checks its own result,
     * so one missing section does not stop the others.
     */
    private void showData(byte[] data)
    {
        ParseJsonReport parseJsonReport = new ParseJsonReport();

        // A JsonReader reads forward only and is used up by one parse, so each of the five
        // sections wraps the same bytes in a new stream and reader.
        ByteArrayInputStream fuelCompdata = new ByteArrayInputStream(data);
        JsonReader jsonReader1 = new JsonReader(new InputStreamReader(fuelCompdata));
        fuelCompList = parseJsonReport.getFuelConsumptionData(jsonReader1);

        if (fuelCompList != null && fuelCompList.size() != 0)
        {
            fcTitle.setVisibility(View.VISIBLE);

            // A new adapter is made for each reply rather than updating the old one, so the list
            // always shows exactly the latest parse.
            fuelConsumpAdapter = new FuelConsumptionListAdapter(fuelCompList, context);

            fuelConsumpRecyclerView.setAdapter(fuelConsumpAdapter);

            fuelConsumpAdapter.notifyDataSetChanged();
        }
        else
        {
            // With no rows only the heading is hidden; no new adapter is set.
            fcTitle.setVisibility(View.GONE);
        }

        ByteArrayInputStream idlingdata = new ByteArrayInputStream(data);
        JsonReader jsonReader2 = new JsonReader(new InputStreamReader(idlingdata));
        idlingTimeList = parseJsonReport.getIdlingTimeData(jsonReader2);

        // Same pattern as the fuel list: the heading is shown only when idling rows exist.
        if (idlingTimeList != null && idlingTimeList.size() != 0)
        {
            itTitle.setVisibility(View.VISIBLE);

            idlingTimeAdapter = new IdlingTimeListAdapter(idlingTimeList, context);

            idilingTimeRecylerView.setAdapter(idlingTimeAdapter);

            idlingTimeAdapter.notifyDataSetChanged();
        }
        else
        {
            itTitle.setVisibility(View.GONE);
        }

        ByteArrayInputStream chartUtility = new ByteArrayInputStream(data);
        JsonReader jsonReader3 = new JsonReader(new InputStreamReader(chartUtility));
        chartUtilizationList = parseJsonReport.getChartUtilizationData(jsonReader3);

        // A null or empty utilization result leaves uHC with whatever options it last received.
        if (chartUtilizationList != null && chartUtilizationList.size() != 0)
        {

            ArrayList<Number[]> dataList = new ArrayList<>();

            // The try wraps the whole loop, so the first exception, such as a non-numeric vehicle
            // count, ends the loop and the chart is drawn from the points collected so far.
            try {
                for (int i = 0; i < chartUtilizationList.size(); i++)
                {
                    long dateTime = 0;
                    // "u" selects the dd-MM-yyyy pattern; entries whose date fails to parse come
                    // back as -1 and are left out of the series.
                    dateTime = convertDateTimeMS(chartUtilizationList.get(i).dateTime, "u");
                    if (dateTime != -1)
                    {
                        // Each point is {UTC-midnight milliseconds, vehicle count}; an entry with
                        // count "7" becomes one point at height 7 on that day.
                        dataList.add(new Number[]{dateTime, Integer.parseInt(chartUtilizationList.get(i).noOfVehicle)});
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // A fresh options object replaces the shared empty one, and reload below redraws the
            // chart from it.
            HIOptions uHCStyle = new HIOptions();
            HITitle utitle = new HITitle();
            utitle.setText("");
            uHCStyle.setTitle(utitle);

            HIChart uchart = new HIChart();
            uchart.setZoomType("areaspline");
            uHCStyle.setChart(uchart);

            HIExporting uExporting = new HIExporting();
            uExporting.setEnabled(false);
            uHCStyle.setExporting(uExporting);

            HIPlotOptions uPlotOptions = new HIPlotOptions();
            uPlotOptions.setAreaspline(new HIAreaspline());
            // A null threshold lets the filled area start from the axis minimum rather than from
            // zero, with fill opacity set to half.
            uPlotOptions.getAreaspline().setThreshold(null);
            uPlotOptions.getAreaspline().setFillOpacity(0.5);
            uHCStyle.setPlotOptions(uPlotOptions);

            HILegend uLegend = new HILegend();
            uLegend.setLayout("vertical");
            uLegend.setAlign("left");
            uLegend.setVerticalAlign("top");
            // The legend floats over the plot, offset 80 px right and 10 px down from the top-left
            // corner, so it takes no space from the plot area.
            uLegend.setX(80);
            uLegend.setY(10);
            uLegend.setFloating(true);
            uLegend.setBackgroundColor(HIColor.initWithHexValue("FFFFFF"));
            uHCStyle.setLegend(uLegend);

            final HIXAxis uXAxis = new HIXAxis();
            // A datetime axis reads each point's first value as epoch milliseconds, which is why
            // dates are converted to milliseconds.
            uXAxis.setType("datetime");
            uHCStyle.setXAxis(new ArrayList<HIXAxis>() {{
                add(uXAxis);
            }});


            final HIYAxis uYAxis = new HIYAxis();
            uYAxis.setLabels(new HILabels());
            uYAxis.getLabels().setFormat("{value}");
            uYAxis.setTitle(new HITitle());
            uYAxis.getTitle().setText("No. of Vehicles");
            uHCStyle.setYAxis(new ArrayList<HIYAxis>() {{
                add(uYAxis);
            }});

            HITooltip uTooltip = new HITooltip();
            // A shared tooltip shows every series' value for the hovered x position in one box.
            uTooltip.setShared(true);
            uHCStyle.setTooltip(uTooltip);

            HICredits uCredits = new HICredits();
            uCredits.setEnabled(false);
            uHCStyle.setCredits(uCredits);

            HISeries uS1 = new HISeries();
            uS1.setName("Utilized Vehicles");
            uS1.setType("area");

            HITooltip uS1Tooltip = new HITooltip();
            // Appended after each value in this series' tooltip, e.g. "7 units".
            uS1Tooltip.setValueSuffix(" units");
            uS1.setTooltip(uS1Tooltip);

            uS1.setColor(HIColor.initWithHexValue("ffcc00"));
            uS1.setData(dataList);

            HISeries[] uhiSeriesArray = {uS1};
            ArrayList<HISeries> uhiSeries = new ArrayList<HISeries>(Arrays.asList(uhiSeriesArray));
            uHCStyle.setSeries(uhiSeries);

            // setOptions alone does not redraw the chart; reload renders the new options.
            uHC.setOptions(uHCStyle);

            uHC.reload();
        }

        ByteArrayInputStream chartMileage = new ByteArrayInputStream(data);
        JsonReader jsonReader4 = new JsonReader(new InputStreamReader(chartMileage));
        // Mileage and fuel usage come from two separate parses of the same bytes and are paired by
        // list position, not by date.
        chartMList = parseJsonReport.getChartMileageData(jsonReader4);

        ByteArrayInputStream chartFU = new ByteArrayInputStream(data);
        JsonReader jsonReader5 = new JsonReader(new InputStreamReader(chartFU));
        chartFUList = parseJsonReport.getChartFUData(jsonReader5);

        ArrayList<Number[]> dataListM = new ArrayList<>();
        ArrayList<Number[]> dataListF = new ArrayList<>();
        ArrayList<Long> dateTimeCrossMandF = new ArrayList<>();

        long dateTime1 = 0;

        // Both lists must be non-empty; if either is missing, mfHC keeps its previous options.
        if (chartMList != null && chartMList.size() != 0 && chartFUList != null && chartFUList.size() != 0)
        {
            // The "m" conversion uses yyyy-MM-dd; all results, including -1 failures, are kept so
            // that index i here matches index i in both lists.
            for (int i = 0; i < chartMList.size(); i++)
            {
                dateTime1 = convertDateTimeMS(chartMList.get(i).date, "m");
                dateTimeCrossMandF.add(dateTime1);
            }

            for (int i = 0; i < dateTimeCrossMandF.size(); i++)
            {
                // A failed date drops the pair at that index from both series together, so the two
                // series always have the same number of points.
                if (dateTimeCrossMandF.get(i) != -1)
                {
                    // The mileage string is parsed as a long and then divided with integer
                    // division, so "12345" becomes 12, the remainder being cut off.
                    dataListM.add(new Number[]{dateTimeCrossMandF.get(i), Long.parseLong(chartMList.get(i).mileage)/1000});
                    // chartFUList must have an entry at every index where the mileage date parsed,
                    // or get throws; the liters keep their fraction as a double.
                    dataListF.add(new Number[]{dateTimeCrossMandF.get(i), Double.parseDouble(chartFUList.get(i).liter)});
                }
            }

            HIOptions mmfHCStyle = new HIOptions();
            HITitle mmftitle = new HITitle();
            mmftitle.setText("");
            mmfHCStyle.setTitle(mmftitle);

            HIChart mmfchart = new HIChart();
            // "xy" lets the user zoom along both axes of this chart.
            mmfchart.setZoomType("xy");
            mmfHCStyle.setChart(mmfchart);

            HIExporting mmfExporting = new HIExporting();
            mmfExporting.setEnabled(false);
            mmfHCStyle.setExporting(mmfExporting);

            HILegend mmfLegend = new HILegend();
            mmfLegend.setLayout("vertical");
            mmfLegend.setAlign("left");
            mmfLegend.setVerticalAlign("top");
            mmfLegend.setX(80);
            mmfLegend.setY(10);
            mmfLegend.setFloating(true);
            mmfLegend.setBackgroundColor(HIColor.initWithHexValue("FFFFFF"));
            mmfHCStyle.setLegend(mmfLegend);

            final HIXAxis mmfXAxis = new HIXAxis();
            mmfXAxis.setType("datetime");
            mmfHCStyle.setXAxis(new ArrayList<HIXAxis>() {{
                add(mmfXAxis);
            }});

            // Added first, so this becomes y-axis index 0 on the left, labelled in km for the
            // mileage series.
            final HIYAxis mmfsubYAxis = new HIYAxis();
            mmfsubYAxis.setLabels(new HILabels());
            mmfsubYAxis.getLabels().setFormat("{value} km");
            mmfsubYAxis.getLabels().setStyle(new HIStyle());
            mmfsubYAxis.getLabels().getStyle().setColor("ffc066");
            mmfsubYAxis.setTitle(new HITitle());
            mmfsubYAxis.getTitle().setText("Mileage");
            mmfsubYAxis.getTitle().setStyle(new HIStyle());
            mmfsubYAxis.getTitle().getStyle().setColor("ffc066");

            // Added second, so this becomes y-axis index 1; setOpposite places it on the right
            // edge.
            final HIYAxis mmfYAxis = new HIYAxis();
            mmfYAxis.setLabels(new HILabels());
            mmfYAxis.getLabels().setFormat("{value} L");
            mmfYAxis.getLabels().setStyle(new HIStyle());
            mmfYAxis.getLabels().getStyle().setColor("4B5F71");
            mmfYAxis.setTitle(new HITitle());
            mmfYAxis.getTitle().setText("Liter");
            mmfYAxis.getTitle().setStyle(new HIStyle());
            mmfYAxis.getTitle().getStyle().setColor("4B5F71");
            mmfYAxis.setOpposite(true);

            // The list order fixes the axis indexes that the series refer to below.
            mmfHCStyle.setYAxis(new ArrayList<>(Arrays.asList(mmfsubYAxis, mmfYAxis)));

            HITooltip mmfTooltip = new HITooltip();
            mmfTooltip.setShared(true);
            mmfHCStyle.setTooltip(mmfTooltip);

            HICredits mmfCredits = new HICredits();
            mmfCredits.setEnabled(false);
            mmfHCStyle.setCredits(mmfCredits);

            //Fuel Consump
            HISeries mmfS1 = new HISeries();
            mmfS1.setName("Fuel Usage");
            mmfS1.setType("column");
            // Binds the fuel columns to axis index 1, the liter axis; without it they would be
            // scaled against the km axis.
            mmfS1.setYAxis(1);
            mmfS1.setColor(HIColor.initWithHexValue("ffc066"));

            HITooltip mmfS1Tooltip = new HITooltip();
            mmfS1Tooltip.setValueSuffix(" liters");
            mmfS1.setTooltip(mmfS1Tooltip);

            mmfS1.setData(dataListF);

            //Mileage

            HISeries mmfS2 = new HISeries();
            // No setYAxis here, so the mileage line uses the default axis index 0, the km axis.
            mmfS2.setName("Mileage");
            mmfS2.setType("spline");
            mmfS2.setColor(HIColor.initWithHexValue("4B5F71"));

            HITooltip mmfS2Tooltip = new HITooltip();
            mmfS2Tooltip.setValueSuffix(" km");
            mmfS2.setTooltip(mmfS2Tooltip);

            mmfS2.setData(dataListM);

            // The array order is the series order, so fuel columns come first in the legend and
            // the shared tooltip.
            HISeries[] mmfhiSeriesArray = {mmfS1, mmfS2};

            ArrayList<HISeries> mmfhiSeries = new ArrayList<HISeries>(Arrays.asList(mmfhiSeriesArray));

            mmfHCStyle.setSeries(mmfhiSeries);

            mfHC.setOptions(mmfHCStyle);

            mfHC.reload();
        }
    }

    /**
     * Turns a date-only string into epoch milliseconds at midnight UTC of that date, or -1 if it
     * cannot be parsed. Since such results are always whole multiples of 86,400,000 ms, -1 cannot
     * be mistaken for a real date.
     */
    private long convertDateTimeMS(String dateTime, String chart)
    {
        long timeMS = 0;

        String pattern = "";

        // Only "u" selects day-first order; any other value, including "m", selects year-first.
        if (chart.equals("u"))
        {
            pattern = "dd-MM-yyyy";
        }
        else
        {
            pattern = "yyyy-MM-dd";
        }

        // SimpleDateFormat is lenient by default, so an out-of-range day such as 32 rolls into the
        // next month instead of failing.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        // The parsed calendar date is read as midnight in UTC+8, the offset that the adjustment
        // below undoes.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

        Date date = null;

        try {
            // DateFormat.parse(String) does not need to consume the whole string, so trailing text
            // after the date, such as a time, is ignored.
            date = formatter.parse(dateTime);
        } catch (ParseException e) {
            // Only text that does not begin with a matching date throws here; callers test for -1
            // to skip that entry.
            return -1;
        }

        // The Calendar's own time zone does not matter, because getTimeInMillis returns the same
        // instant that setTime was given.
        Calendar c = Calendar.getInstance();

        c.setTime(date);

        assert date != null;
        // Adds a fixed 8 hours (8*60*60*1000 = 28,800,000 ms) to the parsed instant. Because c was
        // set from date, c.getTimeInMillis() equals date.getTime(), so the method returns the
        // parsed UTC+8 midnight plus 28,800,000 ms, which is midnight UTC.
        timeMS = date.getTime() + (8*60*60*1000);

        return c.getTimeInMillis() + (timeMS - date.getTime());
    }

    private void showLoadingDialog() {
        // Style, title and the non-cancelable flags are reapplied on every show; because it cannot
        // be cancelled, only hideLoadingDialog removes it.
        loadingDialog.getProgressHelper().setBarColor(ContextCompat.getColor(context, R.color.dialog));
        loadingDialog.setTitleText(getString(R.string.loading_text));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        // Showing a dialog on a finishing activity would fail to attach a window, so it is shown
        // only while the host is still active.
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                loadingDialog.show();
            }
        }
    }

    private void hideLoadingDialog() {
        // Null before initViews has run, as when the fragment is destroyed without a view ever
        // being created.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    private void showErrorDialog(String Title, String Message, final String type) {
        // The single error dialog is rewritten on each failure, so its text and Retry target
        // always belong to the latest failed period.
        errorDialog.setTitleText(Title);
        errorDialog.setContentText(Message);
        errorDialog.setConfirmText(getResources().getString(R.string.pb_retry_text));
        errorDialog.setCancelable(false);
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setCancelText(getResources().getString(R.string.sa_dialog_cancel_msg));
        errorDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                // Retry refreshes the counts first, which shows the loading dialog, and then
                // requests the failed period again; with the spinner already set up, the count
                // refresh does not request a report itself.
                getJsonVehUtil();

                if (type.equals("Yesterday")) {
                    getReport("Yesterday");
                } else if (type.equals("Last 7 days")) {
                    getReport("Last 7 days");
                } else if (type.equals("This Week")) {
                    getReport("This Week");
                } else if (type.equals("Last 30 days")) {
                    getReport("Last 30 days");
                } else if (type.equals("This Month")) {
                    getReport("This Month");
                }

                // The error dialog is dismissed only after both requests are queued; the replies
                // arrive later and close the loading dialog.
                sDialog.dismiss();
            }
        });

        errorDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                // Cancel only closes the dialog and sends nothing, so the screen keeps the data
                // from the last successful reply.
                sDialog.dismiss();
            }
        });

        // Same guard as the loading dialog: no dialog is shown on a missing or finishing host.
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                errorDialog.show();
            }
        }
    }

    private void hideErrorDialog() {
        if (errorDialog != null) {
            if (errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
        }
    }

    /**
     * Both dialogs are closed here so neither is left attached to the activity window after the
     * fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        hideLoadingDialog();
        hideErrorDialog();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The saved context is the host, normally an Activity, which the instanceof checks in both
        // show methods rely on.
        this.context = context;
    }

    /**
     * These callbacks add nothing beyond the base class; queued requests are not cancelled, so
     * replies can arrive afterwards, which the isAdded tests in the count listeners and the report
     * error listener handle.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
