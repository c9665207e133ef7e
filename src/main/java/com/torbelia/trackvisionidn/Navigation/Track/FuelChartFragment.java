/*
 * Shows one page of a fuel report as a Highcharts chart, built from the Bundle arguments:
 * position, device type, plate number and max fuel level. It takes the fuel readings of the
 * GlobalVariable.globalChartList entry at that position and removes rows that repeat a timestamp.
 * Each row whose date parses becomes three [time, value] points: fuel litres, fuel level percent
 * and speed. These points feed area and spline series drawn on three y axes. For device type
 * "M508", the second-tank readings are added into each point, and extra stacked series and a
 * tooltip total are configured. Nothing is drawn when the device type is null.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.highsoft.highcharts.Common.HIChartsClasses.HIArea;
import com.highsoft.highcharts.Common.HIChartsClasses.HIChart;
import com.highsoft.highcharts.Common.HIChartsClasses.HIExporting;
import com.highsoft.highcharts.Common.HIChartsClasses.HILabels;
import com.highsoft.highcharts.Common.HIChartsClasses.HILegend;
import com.highsoft.highcharts.Common.HIChartsClasses.HILine;
import com.highsoft.highcharts.Common.HIChartsClasses.HIMarker;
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
import com.torbelia.trackvisionidn.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FuelChartFragment extends Fragment {

    public FuelChartFragment() {
    }

    public static FuelChartFragment newInstance() {
        return new FuelChartFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without attaching it (false) because the fragment host adds the
        // returned view; initViews needs the R.id.hc chart view from it.
        View view = inflater.inflate(R.layout.fragment_fuel_chart, container, false);
        initViews(view);
        return view;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in UTC+8 and returns epoch millis plus 8 h (8 *
     * 60 * 60 * 1000 = 28,800,000 ms). Returns -1 when parsing fails, and the caller uses that to
     * skip the row.
     */
    private long convertDateTimeMS(String itemDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Pinning the zone makes the result independent of the device's zone. With the +8 h shift
        // below, the returned millis equal the written wall-clock time read as UTC, so an input of
        // 00:00 shows as 00:00 on a UTC datetime axis.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Date dt;
        try {
            dt = sdf.parse(itemDate);
        } catch (ParseException e) {
            return -1;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(dt);
        // shift by 8 hours
        return c.getTimeInMillis() + (8 * 60 * 60 * 1000);
    }

    @SuppressLint("DefaultLocale")
    private void initViews(View view) {
        HIChartView chartView = view.findViewById(R.id.hc);

        // position is an index into GlobalVariable.globalChartList, put in the Bundle by
        // FuelChartPagerAdapter.getItem. getArguments() must be non-null, so the fragment has to
        // be created with its Bundle.
        int position = getArguments().getInt("position");
        String deviceType = getArguments().getString("device_type");
        String plateNo = getArguments().getString("plate_no");
        String maxFuelLevel = getArguments().getString("max_fuel_level");

        // With a null device type, setOptions is never called and the chart view stays empty.
        if (deviceType != null) {
            // Fuel Consumption
            ArrayList<Number[]> fuelLitresChartData = new ArrayList<>();
            // The three lists stay index-aligned: each accepted row adds exactly one point to each
            // list, all with the same timestamp.
            ArrayList<Number[]> fuelLevelChartData = new ArrayList<>();
            ArrayList<Number[]> speedChartData = new ArrayList<>();

            // Any exception in here ends the loop early, for example an out-of-range position, a
            // null cFuel, cFuelLevel or cSpeed, or non-numeric text. Points already added are
            // kept, and the chart below is still built from them.
            try {
                if (GlobalVariable.globalChartList.get(position).fuelDataList != null &&
                        GlobalVariable.globalChartList.get(position).fuelDataList.size() > 0) {
                    // list is the object held in the global chart list, so the de-duplication
                    // below changes it for every later reader too.
                    ArrayList<FuelDataModel> list = GlobalVariable.globalChartList.get(position).fuelDataList;

                    //remove duplicate
                    for (int i = 0; i < list.size(); i++) {
                        // Keeps the first row for each cDateTime, and j-- rechecks the slot that
                        // remove(j) just shifted into. Example: with times A, B, A, A, pass i=0
                        // removes index 2, then removes the A that moved into index 2, leaving A,
                        // B.
                        for (int j = i + 1; j < list.size(); j++) {
                            if (list.get(i).cDateTime.equals(list.get(j).cDateTime)) {
                                list.remove(j);
                                j--;
                            }
                        }
                    }

                    // Put each data in arraylist
                    for (int i = 0; i < list.size(); i++) {
                        long timeStamp = convertDateTimeMS(list.get(i).cDateTime);

                        // The second-tank values stay 0.0 for other device types, and a null field
                        // counts as 0.0 for "M508".
                        double cFuel2 = 0.0;
                        double cFuelLevel2 = 0.0;

                        if(deviceType.equals("M508")) {
                            if (list.get(i).cFuel2 != null) {
                                cFuel2 = Double.parseDouble(list.get(i).cFuel2);
                            } else cFuel2 = 0.0;

                            if (list.get(i).cFuelLevel2 != null) {
                                cFuelLevel2 = Double.parseDouble(list.get(i).cFuelLevel2);
                            } else cFuelLevel2 = 0.0;
                        }

                        // Rows whose date failed to parse (the -1 result) are left out of all
                        // three series, but cFuel2 and cFuelLevel2 have already been parsed by
                        // this point.
                        if (timeStamp != -1) {
                            // Rounding goes through a Locale.US string so the decimal point is a
                            // dot that Double.parseDouble accepts. For example, cFuel "12.34" plus
                            // cFuel2 "5.07" gives 17.41, which is formatted as "17.4" and stored
                            // as 17.4.
                            Number[] fuelLitresArr = new Number[] {
                                    timeStamp,
                                    // round off to 1dp
                                    (deviceType.equals("M508"))?Double.parseDouble(String.format(Locale.US, "%.1f", Double.parseDouble(list.get(i).cFuel) + cFuel2)):
                                            Double.parseDouble(String.format(Locale.US, "%.1f", Double.parseDouble(list.get(i).cFuel)))
                            };
                            // For example, levels "45.678" and "30.111" sum to 75.789, which is
                            // stored as 75.79. The summed level can pass 100, which the 200
                            // maximum of yAxis3 allows for.
                            Number[] fuelLevelArr = new Number[] {
                                    timeStamp,
                                    // round off to 2dp
                                    (deviceType.equals("M508"))?Double.parseDouble(String.format(Locale.US, "%.2f", Double.parseDouble(list.get(i).cFuelLevel) + cFuelLevel2)):
                                            Double.parseDouble(String.format(Locale.US, "%.2f", Double.parseDouble(list.get(i).cFuelLevel)))
                            };
                            Number[] speedArr = new Number[] {
                                    timeStamp,
                                    Double.parseDouble(list.get(i).cSpeed)
                            };
                            fuelLitresChartData.add(fuelLitresArr);
                            fuelLevelChartData.add(fuelLevelArr);
                            speedChartData.add(speedArr);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Setup fuel chart
            HIOptions options = new HIOptions();
            HITitle title = new HITitle();
            // The title text always comes from the entry at position. No text is set when the list
            // is null or empty, or when position is not below its size.
            if (GlobalVariable.globalChartList != null && GlobalVariable.globalChartList.size() > 0) {
                for (int i = position; i < GlobalVariable.globalChartList.size(); i++) {
                    title.setText("Fuel Consumption Report at " + GlobalVariable.globalChartList.get(position).cDate);
                }
            }
            options.setTitle(title);

            HISubtitle subTitle = new HISubtitle();
            subTitle.setText(plateNo);
            options.setSubtitle(subTitle);

            // hide export menu
            HIExporting exp = new HIExporting();
            exp.setEnabled(false);
            options.setExporting(exp);

            HIChart hiChart = new HIChart();
            // "xy" zoom lets a drag select a range on both axes at once.
            hiChart.setZoomType("xy");
            options.setChart(hiChart);

            HIPlotOptions plotOptions = new HIPlotOptions();
            plotOptions.setLine(new HILine());
            plotOptions.getLine().setConnectNulls(false);

            plotOptions.setArea(new HIArea());
            // "normal" stacking adds up series that share a stack id: series1 with series11 (stack
            // "0"), and series2 with series22 (stack "1").
            plotOptions.getArea().setStacking("normal");
            plotOptions.getArea().setConnectNulls(false);

            plotOptions.setSpline(new HISpline());
            plotOptions.getSpline().setStacking("normal");
            plotOptions.getSpline().setConnectNulls(false);

            options.setPlotOptions(plotOptions);

            // Setup Legend
            HILegend legend = new HILegend();
            legend.setLayout("vertical");
            legend.setAlign("left");
            legend.setVerticalAlign("top");
            legend.setX(70);
            legend.setY(-5);
            legend.setFloating(true);
            options.setLegend(legend);

            // Setup X Axis
            final HIXAxis xAxis = new HIXAxis();
            // A datetime axis reads the first element of each Number[] as epoch millis, as
            // returned by convertDateTimeMS.
            xAxis.setType("datetime");
            options.setXAxis(new ArrayList<HIXAxis>() {
                {
                    add(xAxis);
                }
            });

            // Setup Y Axis
            HIYAxis yAxis1 = new HIYAxis();
            yAxis1.setLabels(new HILabels());
            yAxis1.getLabels().setFormat("{value} L");
            yAxis1.setTitle(new HITitle());
            yAxis1.getTitle().setText("Fuel Litre");
            // maxFuelLevel must be integer text. Integer.parseInt throws NumberFormatException on
            // null or decimal text, and this line is outside the try block.
            yAxis1.setMax(Integer.parseInt(maxFuelLevel));
            yAxis1.setOpposite(false);

            HIYAxis yAxis2 = new HIYAxis();
            yAxis2.setLabels(new HILabels());
            yAxis2.getLabels().setFormat("{value} km/h");
            yAxis2.setTitle(new HITitle());
            yAxis2.getTitle().setText("Speed");
            yAxis2.setGridLineWidth(0);
            yAxis2.setAlignTicks(false);
            yAxis2.setEndOnTick(true);
            yAxis2.setMin(0);
            yAxis2.setMax(180);
            yAxis2.setOpposite(true);

            HIYAxis yAxis3 = new HIYAxis();
            yAxis3.setLabels(new HILabels());
            yAxis3.getLabels().setFormat("{value} %");
            yAxis3.setTitle(new HITitle());
            yAxis3.getTitle().setText((deviceType.equals("M508"))?"Fuel Level 100% + 100%":"Fuel Level");
            yAxis3.setGridLineWidth(0);
            yAxis3.setAlignTicks(false);
            yAxis3.setEndOnTick(false);
            yAxis3.setMin(0);
            yAxis3.setMax((deviceType.equals("M508"))?200:100);
            yAxis3.setOpposite(true);

            // The list order sets the indices that the series pass to setYAxis: 0 is litres, 1 is
            // speed, 2 is fuel level.
            options.setYAxis(new ArrayList<>(Arrays.asList(yAxis1, yAxis2, yAxis3)));

            HITooltip tooltip = new HITooltip();
            tooltip.setShared(true);
            // {point.total} is the stack total at the hovered point, so with both litre areas in
            // stack "0" it shows their sum.
            if(deviceType.equals("M508")) tooltip.setFooterFormat("Total Fuel Amount: <b>{point.total} L</b>");
            options.setTooltip(tooltip);

            HISeries series1 = new HISeries();
            series1.setName("Fuel Litre");
            series1.setType("area");
            series1.setYAxis(0);
            series1.setTooltip(new HITooltip());
            series1.getTooltip().setValueSuffix("L");
            if(deviceType.equals("M508")) series1.setStack("0");
            series1.setColor(HIColor.initWithHexValue("ffc066"));

            // series11 and series22 are created for every device type, but they are configured and
            // added to the chart only for "M508".
            HISeries series11 = new HISeries();
            if(deviceType.equals("M508")) {
                series11.setName("Second Fuel Litre");
                series11.setType("area");
                series11.setYAxis(0);
                series11.setTooltip(new HITooltip());
                series11.getTooltip().setValueSuffix("L");
                series11.setStack("0");
                series11.setColor(HIColor.initWithHexValue("ffc066"));
            }

            HISeries series2 = new HISeries();
            series2.setName("Fuel Level");
            series2.setType("spline");
            series2.setDashStyle("shortdot");
            series2.setYAxis(2);
            series2.setTooltip(new HITooltip());
            series2.getTooltip().setValueSuffix("%");
            series2.setStack("1");
            series2.setColor(HIColor.initWithHexValue("db5251"));

            HISeries series22 = new HISeries();
            if(deviceType.equals("M508")) {
                series22.setName("Second Fuel Level");
                series22.setType("spline");
                series22.setDashStyle("shortdot");
                series22.setYAxis(2);
                series22.setTooltip(new HITooltip());
                series22.getTooltip().setValueSuffix("%");
                series22.setStack("1");
                series22.setColor(HIColor.initWithHexValue("db5251"));
            }

            HISeries series3 = new HISeries();
            series3.setName("Speed");
            series3.setType("spline");
            series3.setYAxis(1);
            series3.setLineWidth(1);
            series3.setMarker(new HIMarker());
            series3.getMarker().setEnabled(false);
            series3.setTooltip(new HITooltip());
            series3.getTooltip().setValueSuffix("km/h");
            series3.setColor(HIColor.initWithHexValue("4B5F71"));

            // Each list holds [timestamp, value] pairs. An empty list, as when the fuel list was
            // missing or every row was dropped, gives a series with no points.
            series1.setData(fuelLitresChartData);
            series2.setData(fuelLevelChartData);
            series3.setData(speedChartData);

            // The "M508" order places each second-tank series right after its first-tank partner.
            if(deviceType.equals("M508")) {
                options.setSeries(new ArrayList<>(Arrays.asList(series1, series11, series2, series22, series3)));
            } else {
                options.setSeries(new ArrayList<>(Arrays.asList(series1, series2, series3)));
            }
            chartView.setOptions(options);
        }
    }

    /**
     * The lifecycle overrides from here on only call super and add no behaviour.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
