/*
 * Draws a two-line temperature chart for one vehicle from the readings in
 * GlobalVariable.globalChartTPList. onCreate reads the date and plate number from the intent and
 * binds the toolbar. initViews then removes repeated timestamps from the shared list in place,
 * turns each reading into a [time, value] pair per sensor, and hands both series to a Highcharts
 * view with one Y axis per sensor. Readings whose time cannot be parsed are skipped, and excluded
 * temperature values become gaps. The screen language comes from a stored preference applied when
 * the base context is attached.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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
import com.torbelia.trackvisionidn.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TemperatureChartActivity extends AppCompatActivity {

    /**
     * Shown as the chart title. It stays empty when the intent carries no "date" extra.
     */
    private String dateString = "";
    private String vehiclePlateNum;

    private HIChartView tempChartLView;
    private Toolbar mToolbar;
    private TextView toolBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.img_app_bg);
        setContentView(R.layout.activity_temperature_chart);
        // Runs before the toolbar and chart are set up, because both read the plate number and the
        // chart also reads dateString.
        getIntentData();

        initializeView();
        // setSupportActionBar needs mToolbar, which initializeView assigns just above.
        setSupportActionBar(mToolbar);
        ActionBar bar = getSupportActionBar();

        if (bar != null) {
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowHomeEnabled(true);

        }
        toolBarTitle.setText(vehiclePlateNum);
        initViews();
    }

    private void getIntentData() {
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("date") != null) {
            dateString = getIntent().getExtras().getString("date");
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("plate_no") != null) {
            vehiclePlateNum = getIntent().getExtras().getString("plate_no");
        }
    }

    private void initializeView() {
        // The toolbar and its title are looked up inside the included bar layout, not across the
        // whole window.
        View mToolBar = findViewById(R.id.tempChartLandscapeBar);
        mToolbar = mToolBar.findViewById(R.id.toolbar);
        toolBarTitle = mToolBar.findViewById(R.id.toolbar_title);
        tempChartLView = findViewById(R.id.tempLandscapeHC);
    }

    private void initViews() {
        // Prepare the data
        ArrayList<TempChartDataModel> tempChartList;
        ArrayList<Number[]> tempArray = new ArrayList<>();
        ArrayList<Number[]> temp2Array = new ArrayList<>();

        try {
            if (GlobalVariable.globalChartTPList != null) {
                // Remove duplicate
                tempChartList = GlobalVariable.globalChartTPList;

                // Keeps the first reading of each timestamp. When an equal one is removed, period
                // steps back so the item that slides into the freed slot is checked too. For
                // example, times A, A, B, A become A, B after the pass for A.
                for (int z = 0; z < tempChartList.size(); z++) {
                    int period = z + 1;
                    while (period < tempChartList.size()) {
                        if (tempChartList.get(z).dateTime.equals(tempChartList.get(period).dateTime)) {
                            tempChartList.remove(period);
                            period--;
                        }
                        period++;
                    }
                }
                //get date & temp
                for (int i = 0; i < tempChartList.size(); i++) {
                    // A result of -1 marks a time that could not be parsed, and that reading gets
                    // no point in either series.
                    long tp4 = convertDateTimeMS(tempChartList.get(i).dateTime);

                    if (tp4 != -1) {
                        Number[] tempBC = new Number[2];
                        Number[] temp2BC = new Number[2];

                        tempBC[0] = tp4;
                        // Text equal to "undefined", "", "255" or "0" leaves the y slot null. With
                        // connectNulls off, the spline breaks there instead of joining across.
                        if (!tempChartList.get(i).temperature.equals("undefined") &&
                                !tempChartList.get(i).temperature.equals("") &&
                                !tempChartList.get(i).temperature.equals("255") &&
                                !tempChartList.get(i).temperature.equals("0")) {
                            // Rounds to one decimal by way of text: "23.46" formats as "23.5" and
                            // parses back to 23.5. Locale.US keeps the decimal separator a dot, so
                            // the reparse works under any device locale.
                            Double temperature = Double.parseDouble(tempChartList.get(i).temperature);
                            String formattedCurrent = String.format(Locale.US, "%.1f", temperature);
                            tempBC[1] = Double.parseDouble(formattedCurrent);
                        }

                        temp2BC[0] = tp4;
                        // A null second temperature is also treated as missing and leaves a gap.
                        if (tempChartList.get(i).temperature2 != null &&
                                !tempChartList.get(i).temperature2.equals("undefined") &&
                                !tempChartList.get(i).temperature2.equals("") &&
                                !tempChartList.get(i).temperature2.equals("255") &&
                                !tempChartList.get(i).temperature2.equals("0")) {
                            Double temperature2 = Double.parseDouble(tempChartList.get(i).temperature2);
                            String formattedAvg = String.format(Locale.US, "%.1f", temperature2);
                            temp2BC[1] = Double.parseDouble(formattedAvg);
                        }

                        tempArray.add(tempBC);
                        temp2Array.add(temp2BC);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Initialize the data
        HIOptions options = new HIOptions();

        //Title
        HITitle title = new HITitle();
        title.setText(dateString);
        options.setTitle(title);

        //Sub title
        HISubtitle subtitle = new HISubtitle();
        subtitle.setText(getResources().getString(R.string.chart_subtitle, vehiclePlateNum));
        options.setSubtitle(subtitle);

        //Exporting
        HIExporting exporting = new HIExporting();
        exporting.setEnabled(false);
        options.setExporting(exporting);

        HIChart chart = new HIChart();
        chart.setZoomType("xy");
        options.setChart(chart);

        HIPlotOptions plotOptions = new HIPlotOptions();

        plotOptions.setLine(new HILine());
        // connectNulls false is what turns the null y values from the loop into visible breaks.
        // The series below are splines, so the spline options apply to them.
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
        legend.setAlign("left");
        legend.setVerticalAlign("top");
        legend.setX(70);
        legend.setY(-5);
        legend.setFloating(true);
        options.setLegend(legend);

        HIXAxis xAxis = new HIXAxis();
        xAxis.setType("datetime");
        // The double-brace form builds an anonymous ArrayList subclass whose initializer adds the
        // single datetime axis. Point x values are epoch milliseconds.
        options.setXAxis(new ArrayList<HIXAxis>() {{
            add(xAxis);
        }});

        HIYAxis yAxis = new HIYAxis();
        yAxis.setLabels(new HILabels());
        yAxis.getLabels().setFormat("{value} °C");
        yAxis.setTitle(new HITitle());
        yAxis.getTitle().setText("Temperature");
        // Both axes are fixed to the range -30 to 60 °C, so the two sensors read against the same
        // scale.
        yAxis.setMin(-30);
        yAxis.setMax(60);
        yAxis.setOpposite(false);

        HIYAxis temp2Axis = new HIYAxis();
        temp2Axis.setLabels(new HILabels());
        temp2Axis.getLabels().setFormat("{value} °C");
        temp2Axis.setTitle(new HITitle());
        temp2Axis.getTitle().setText("Temperature 2");
        temp2Axis.setMin(-30);
        temp2Axis.setMax(60);
        temp2Axis.setOpposite(true);

        // List order sets the axis indexes: yAxis is index 0 on the left and temp2Axis is index 1
        // on the opposite side. setYAxis(0) and setYAxis(1) on the series below depend on this
        // order.
        options.setYAxis(new ArrayList<>(Arrays.asList(yAxis, temp2Axis)));

        HITooltip tooltip = new HITooltip();
        tooltip.setShared(true);
        options.setTooltip(tooltip);

        //Series
        HISeries series = new HISeries();
        series.setName("Temperature");
        series.setType("spline");
        series.setYAxis(0);
        series.setTooltip(new HITooltip());
        series.getTooltip().setValueSuffix("°C");
        series.setColor(HIColor.initWithHexValue("63cfdb"));

        HISeries temp2Series = new HISeries();
        temp2Series.setName("Temperature 2");
        temp2Series.setType("spline");
        temp2Series.setYAxis(1);
        temp2Series.setTooltip(new HITooltip());
        temp2Series.getTooltip().setValueSuffix("°C");
        temp2Series.setColor(HIColor.initWithHexValue("0098d9"));

        // Each entry is a two-element [time, value] array, and a null value is drawn as a gap.
        series.setData(tempArray);
        temp2Series.setData(temp2Array);

        options.setSeries(new ArrayList<>(Arrays.asList(series, temp2Series)));

        tempChartLView.setOptions(options);
        tempChartLView.reload();
    }

    /**
     * Returns epoch milliseconds for text in the form "yyyy-MM-dd HH:mm:ss", or -1 when it does
     * not parse. The text is read as UTC+8 wall-clock time and 28800000 ms (8 hours) is added. The
     * result, read as UTC, therefore shows the same clock time as the text.
     */
    private long convertDateTimeMS(String dateTime) {
        String FORMAT_DATE = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat spdf = new SimpleDateFormat(FORMAT_DATE, Locale.getDefault());
        spdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Date date;
        try {
            date = spdf.parse(dateTime);
        } catch (ParseException e) {
            // Any text that does not match the pattern, including an empty string, yields -1.
            return -1;
        }

        // Shift by 8 hours for the chart's time axis
        Calendar gc = Calendar.getInstance();
        if (date != null) {
            gc.setTime(date);
            // The parse uses UTC+8, so the same text gives the same result on every device.
            return gc.getTimeInMillis() + 28800000L;
        } else
            return -1;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the locale chosen here applies to every resource string the
        // screen loads.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(newBase);
        String language = prefs.getString("language_preference", "");
        // A missing or empty preference falls back to English. "English" maps to en, "Bahasa
        // Melayu" to ms, and any other stored text to zh.
        if (language == null || language.equals("")) {
            super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
        } else {
            if (language.equals("English"))
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
            else if (language.equals("Bahasa Melayu"))
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "ms"));
            else
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "zh"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates a menu resource shared with the fuel consumption report. Returning true lets
        // the menu show.
        getMenuInflater().inflate(R.menu.menu_fuel_consumption_report, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Up arrow enabled in onCreate arrives as android.R.id.home and behaves like the Back
        // button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
