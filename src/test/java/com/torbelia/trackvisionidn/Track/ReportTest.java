/*
 * Opens each report screen of a vehicle in one of two ways: through the Track list's detail screen
 * and its report menu, or directly with an intent that carries the id and plate. It then checks
 * rows, totals and charts against the stub server's data for yesterday, the last two days and
 * custom dates. The search helper is the common path. It picks a period in the spinner, taps
 * Search and waits until the rows, the no-data text or the error text show, then reads each row as
 * one string that assertRow checks by substring. Expected dates are built from today through day,
 * so they follow the clock. The last two tests cover a comma-decimal locale and, for every report
 * screen, the error retry, the no-data text and the start-after-end date rule.
 */
package com.torbelia.trackvisionidn.Track;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.highsoft.highcharts.Common.HIChartsClasses.HIOptions;
import com.highsoft.highcharts.Common.HIChartsClasses.HISeries;
import com.highsoft.highcharts.Core.HIChartView;
import com.torbelia.trackvisionidn.GeofencePOI.POIDataModel;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Host;
import com.torbelia.trackvisionidn.Main.MainActivity;
import com.torbelia.trackvisionidn.Navigation.Track.FuelChartActivity;
import com.torbelia.trackvisionidn.Navigation.Track.FuelConsumptionReportActivity;
import com.torbelia.trackvisionidn.Navigation.Track.GeoFenceReportActivity;
import com.torbelia.trackvisionidn.Navigation.Track.IdlingReportActivity;
import com.torbelia.trackvisionidn.Navigation.Track.PTOLogActivity;
import com.torbelia.trackvisionidn.Navigation.Track.RefuelReportActivity;
import com.torbelia.trackvisionidn.Navigation.Track.TemperatureChartActivity;
import com.torbelia.trackvisionidn.Navigation.Track.TemperatureListActivity;
import com.torbelia.trackvisionidn.Navigation.Track.TemperatureReportActivity;
import com.torbelia.trackvisionidn.Navigation.Track.UsageReportActivity;
import com.torbelia.trackvisionidn.Navigation.Track.VehicleListDetailActivity;
import com.torbelia.trackvisionidn.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import stubserver.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The vehicle reports of the detail screen's report menu. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /**
     * Device ids of two vehicles in the server data. WXA gives the fuel chart's history count, and
     * WVR is the device id passed to the four device-id screens in the per-screen test.
     */
    private static final String WXA = "860000000000001", WVR = "860000000000004";

    @Test
    public void idlingGeofencePtoAndUsageReportsFromTheDetailMenu() {
        // Row 3 of the fleet list is expected to be WVR 3390. detail asserts the plate, so a
        // reordered list fails there rather than inside a report.
        Activity detail = detail(3, "WVR 3390");
        Activity idling = report(detail, "Idling Report");
        // Each row is one joined string, so assertRow checks only that every expected part occurs
        // somewhere in it, not the order of the parts.
        List<String> rows = search(idling, "Yesterday", R.id.idling_list);
        assertEquals(3, rows.size());
        assertRow(rows.get(0), "WVR 3390", day(1) + " 07:01:00", day(1) + " 07:20:00", "19 mins", "Southern Depot, Jalan Senai Utama, Senai, Johor");
        assertRow(search(idling, "Last 2 days", R.id.idling_list).get(2), day(2) + " 09:58:00", "22 mins", "Construction Site");
        ((RecyclerView) idling.findViewById(R.id.idling_list)).getChildAt(0).findViewById(R.id.addressTV).performClick();
        Intent link = shadowOf(idling).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://maps.google.com/?q=1.6,103.64", link.getDataString());

        Activity geofence = report(detail, "Geofence Report");
        rows = search(geofence, "Yesterday", R.id.geoFence_list);
        assertEquals(6, rows.size());
        assertRow(rows.get(0), day(1) + " 07:20:00", "Exit", "Outside", "Senai Depot", "6.5 km", "30 mins");
        assertRow(rows.get(1), day(1) + " 07:54:00", "Enter", "Inside", "Pasir Gudang Zone", "26.0 km", "34 mins");
        assertRow(search(geofence, "Last 2 days", R.id.geoFence_list).get(4), day(2) + " 10:20:00", "Exit", "Tebrau Site", "3.9 km");
        geofence.findViewById(R.id.filterInput).performClick();
        // The filter is the newest dialog. Its list reuses the geoFence_list id, so it is looked
        // up on the dialog and not on the activity.
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView names = filter.findViewById(R.id.geoFence_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < names.getAdapter().getCount(); i++) {
            shown.add(names.getAdapter().getItem(i).toString());
        }
        // Six geofence names are offered, in the order listed here.
        assertEquals(Arrays.asList("Butterworth Port", "Kulim Hi-Tech Park", "Pasir Gudang Zone", "Prai Depot",
                "Senai Depot", "Tebrau Site"), shown);
        // Filtered to one of the geofences crossed, the rows loaded and those of the next period are its own.
        Host.choose(names, "Senai Depot");
        Host.click(filter.getWindow().getDecorView(), "OK");
        assertEquals("Senai Depot", Host.text(geofence, R.id.filterInput));
        // rows is used instead of search because OK alone redraws the list. The last search was
        // Last 2 days, so the two remaining rows carry day(2) dates.
        rows = rows(geofence.findViewById(R.id.geoFence_list));
        assertEquals(2, rows.size());
        assertRow(rows.get(0), day(2) + " 07:20:00", "Senai Depot");
        assertRow(rows.get(1), day(2) + " 11:04:00", "Senai Depot");
        rows = search(geofence, "Yesterday", R.id.geoFence_list);
        assertEquals(2, rows.size());
        assertRow(rows.get(0), day(1) + " 07:20:00", "Senai Depot");
        assertRow(rows.get(1), day(1) + " 10:41:00", "Senai Depot");

        Activity pto = report(detail, "PTO Log");
        rows = search(pto, "Yesterday", R.id.pto_list);
        assertEquals(4, rows.size());
        assertRow(rows.get(0), "On", day(1) + " 07:55:00", day(1) + " 08:10:00", "15 mins", "Industrial Park, Pasir Gudang, Johor");
        assertRow(rows.get(3), "Off", day(1) + " 10:21:00", "Jalan Tebrau, Johor Bahru, Johor");
        // Row 3 is an Off entry without a duration, so no "min" text appears anywhere in it.
        assertFalse(rows.get(3).contains("min"));
        assertRow(search(pto, "Last 2 days", R.id.pto_list).get(2), "On", day(2) + " 09:59:00", "21 mins");

        Activity usage = report(detail, "Usage Report");
        rows = search(usage, "Yesterday", R.id.usage_list);
        assertEquals(10, rows.size());
        assertRow(rows.get(1), "Idling", day(1) + " 07:01:00", "19 mins", "Senai Depot Office (Distance 0.06 KM)");
        assertRow(rows.get(2), "Driving", day(1) + " 07:20:00", "34 mins", "Lebuhraya Pasir Gudang, Johor Bahru, Johor");
        assertRow(search(usage, "Last 2 days", R.id.usage_list).get(9), "Parking", day(2) + " 10:38:00", "21 mins", "Skudai Petrol Station");
    }

    @Test
    public void refuelAndFuelConsumptionReportsAndTheFuelChart() {
        Activity detail = detail(0, "WXA 1234");
        Activity refuel = report(detail, "Refuel Report");
        List<String> rows = search(refuel, "Last 2 days", R.id.refuel_list);
        assertEquals(1, rows.size());
        assertRow(rows.get(0), "WXA 1234", day(2) + " 11:51:00", "49.45", "23.0", "22.6", "48.59", "-0.4", "98.3%", "Petrol Station, Jalan Juru, Penang");
        // The last two days hold a single refuel, so each of the five totals equals that row's
        // value.
        assertEquals(Arrays.asList("49.45", "23.0", "22.6", "48.59", "-0.4"), Arrays.asList(Host.text(refuel, R.id.total_bill_rm_text),
                Host.text(refuel, R.id.total_bill_l_text), Host.text(refuel, R.id.total_auto_refuel_text),
                Host.text(refuel, R.id.total_auto_refuel_rm_text), Host.text(refuel, R.id.total_plus_minus_text)));
        // Yesterday has no refuel, so search returns an empty list and the no-data text is among
        // the shown texts.
        assertTrue(search(refuel, "Yesterday", R.id.refuel_list).isEmpty());
        assertTrue(Host.texts(refuel).contains("No data found."));

        Activity fuel = report(detail, "Fuel Consumption Report");
        // relativeLayout is passed as the result view. search then waits until it is shown and
        // returns no rows, because it is not a RecyclerView.
        search(fuel, "Yesterday", R.id.relativeLayout);
        assertEquals(Arrays.asList("3.4", "0.0", "34.8", "10.2", "7.31", "28 mins"), totals(fuel));
        // Yesterday's totals are filled while the refuel list below them stays empty.
        assertEquals(0, ((RecyclerView) fuel.findViewById(R.id.fuelConsumptionList)).getAdapter().getItemCount());
        search(fuel, "Last 2 days", R.id.relativeLayout);
        assertEquals(Arrays.asList("6.9", "22.6", "73.1", "10.6", "14.84", "29 mins"), totals(fuel));
        rows = rows(fuel.findViewById(R.id.fuelConsumptionList));
        assertEquals(1, rows.size());
        assertRow(rows.get(0), "22.6", day(2) + " 11:51:00", "Petrol Station, Jalan Juru, Penang");

        Host.click(fuel.getWindow().getDecorView(), "View Chart");
        // Host.follow gives the screen that View Chart started. The chart view is waited for,
        // since the test does not assume it exists right after the start.
        Activity chart = Host.follow(fuel);
        Host.waitUntil("the chart", () -> chart.findViewById(R.id.hc) != null);
        assertTrue(Host.texts(chart).contains(day(2)));
        HIOptions options = ((HIChartView) chart.findViewById(R.id.hc)).getOptions();
        assertEquals("Fuel Consumption Report at " + day(2), options.getTitle().getText());
        assertEquals(Arrays.asList("Fuel Litre", "Fuel Level", "Speed"), names(options));
        // The expected point count is taken from the server's history for WXA over day(2), from
        // midnight to 23:59. The first series must have exactly that many points.
        int reports = Host.server().data().history(WXA, LocalDate.parse(day(2)).atStartOfDay(), LocalDate.parse(day(2)).atTime(23, 59)).size();
        assertEquals(reports, options.getSeries().get(0).getData().size());
        assertEquals(FuelChartActivity.class, chart.getClass());
    }

    @Test
    public void temperatureChartFullScreenChartAndDataList() throws Exception {
        Activity report = report(detail(2, "JQA 8812"), "Temperature Report");
        search(report, "Yesterday", R.id.card_view_temperature);
        HIOptions options = ((HIChartView) report.findViewById(R.id.tempHC)).getOptions();
        // Yesterday's full range is shown in the title in 12-hour form, from 12:00 AM to 11:59 PM.
        assertEquals(day(1) + " 12:00 AM - " + day(1) + " 11:59 PM", options.getTitle().getText());
        assertEquals("Vehicle: JQA 8812", options.getSubtitle().getText());
        assertEquals(Arrays.asList("Temperature", "Temperature 2"), names(options));
        // Each data entry is an array whose index 1 holds the value. The first readings of the two
        // series are compared here.
        assertEquals(-15.7, options.getSeries().get(0).getData().get(0)[1]);
        assertEquals(5.0, options.getSeries().get(1).getData().get(0)[1]);

        search(report, "Last 2 days", R.id.card_view_temperature);
        options = ((HIChartView) report.findViewById(R.id.tempHC)).getOptions();
        // The history of device 860000000000003 over day(2) gives the expected count for the
        // chart, the full-screen chart and the data list alike.
        int reports = Host.server().data().history("860000000000003", LocalDate.parse(day(2)).atStartOfDay(), LocalDate.parse(day(2)).atTime(23, 59)).size();
        assertEquals(reports, options.getSeries().get(0).getData().size());
        assertEquals(-14.8, options.getSeries().get(0).getData().get(0)[1]);

        Host.click(report.getWindow().getDecorView(), "Full Screen Chart");
        Activity full = Host.follow(report);
        assertEquals(TemperatureChartActivity.class, full.getClass());
        // The orientation is read from the activity's declared info through the package manager,
        // not from the current configuration.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
                full.getPackageManager().getActivityInfo(full.getComponentName(), 0).screenOrientation);
        HIOptions fullOptions = ((HIChartView) full.findViewById(R.id.tempLandscapeHC)).getOptions();
        assertEquals(names(options), names(fullOptions));
        // The full-screen chart's second series also has one point per report.
        assertEquals(reports, fullOptions.getSeries().get(1).getData().size());

        Host.click(report.getWindow().getDecorView(), "View Data");
        Activity data = Host.follow(report);
        assertEquals(TemperatureListActivity.class, data.getClass());
        List<String> rows = rows(data.findViewById(R.id.temperature_list));
        assertEquals(reports, rows.size());
        // The first data row carries the same -14.8 reading as the chart's first point.
        assertRow(rows.get(0), day(2) + " 07:00:00", "Off", "0 KM/H", "-14.8 °C", "4.7 °C");
    }

    /** Where the decimal separator is a comma, the fuel totals and the temperature chart still show. */
    @Test
    public void fuelTotalsAndTemperatureChartInADecimalCommaLocale() {
        Host.loggedIn("demo@fleet.test");
        Locale locale = Locale.getDefault();
        // The default locale becomes Indonesian, whose decimal separator is a comma. The finally
        // block restores the previous locale even when an assertion fails, so later tests are not
        // affected.
        Locale.setDefault(new Locale("in", "ID"));
        try {
            // The screen is started directly with an intent for vehicle 1001. Its totals must then
            // use commas, e.g. 6,9 where the default locale shows 6.9.
            Activity fuel = Host.start(FuelConsumptionReportActivity.class, intent(FuelConsumptionReportActivity.class, "vehicle_id", "1001"));
            search(fuel, "Last 2 days", R.id.relativeLayout);
            assertEquals(Arrays.asList("6,9", "22,6", "73,1", "10,6", "14,84", "29 mins"), totals(fuel));

            Activity report = Host.start(TemperatureReportActivity.class, intent(TemperatureReportActivity.class, "vehicle_id", "1003"));
            search(report, "Last 2 days", R.id.card_view_temperature);
            // Chart data are doubles, so the locale does not change the -14.8 reading.
            assertEquals(-14.8, ((HIChartView) report.findViewById(R.id.tempHC)).getOptions().getSeries().get(0).getData().get(0)[1]);
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * Each report screen: a server failure shows the error text and a tap retries; a custom period
     * without reports shows the no-data text, which the next search with reports hides; a start
     * after the end shows the date dialog.
     */
    @Test
    public void errorRetryNoDataAndStartAfterEndOnEveryReport() {
        Host.loggedIn("demo@fleet.test");
        // Each entry holds the screen class, the extra key, the id and the view that shows the
        // result. Device-id screens get WVR, and vehicle-id screens get 1004, or 1003 for
        // temperature.
        Object[][] screens = {
                {IdlingReportActivity.class, "device_id", WVR, R.id.idling_list},
                {GeoFenceReportActivity.class, "device_id", WVR, R.id.geoFence_list},
                {PTOLogActivity.class, "device_id", WVR, R.id.pto_list},
                {UsageReportActivity.class, "device_id", WVR, R.id.usage_list},
                {RefuelReportActivity.class, "vehicle_id", "1004", R.id.refuel_list},
                {FuelConsumptionReportActivity.class, "vehicle_id", "1004", R.id.relativeLayout},
                {TemperatureReportActivity.class, "vehicle_id", "1003", R.id.card_view_temperature}};
        for (Object[] s : screens) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) s[0];
            Activity a = Host.start(cls, intent(cls, (String) s[1], (String) s[2]));
            int result = (Integer) s[3];
            // The address is changed after the screen starts, so only the search that follows is
            // expected to fail, not the screen's opening.
            Host.prefs("server").edit().putString("address", "http://localhost:1/").commit();
            GlobalVariable.initializePath();
            search(a, "Last 2 days", result);
            TextView error = a.findViewById(R.id.errorTV);
            // The class name is the failure message, so a failing assertion names the screen it
            // came from.
            assertTrue(cls.getSimpleName(), error.isShown() && error.getText().toString().contains("Tap to re"));
            Host.useServer();
            error.performClick();
            // After the retry, ready must hold for the result view: a non-empty adapter for a
            // list, or the view being shown otherwise.
            Host.waitUntil(cls.getSimpleName() + " retry", () -> ready(a.findViewById(result)));

            choose(a, "Custom Date");
            // A one-day custom period ten days back is expected to have no reports. The no-data
            // text must show and the result view must not be ready.
            pick(a, R.id.fromDate, LocalDate.now().minusDays(10));
            pick(a, R.id.toDate, LocalDate.now().minusDays(10));
            search(a, "Custom Date", result);
            assertTrue(cls.getSimpleName(), a.findViewById(R.id.noDataTV).isShown() && !ready(a.findViewById(result)));
            assertTrue(Host.texts(a).contains("No data found."));

            // Moving the start to nine days ago puts it after the end, which is ten days ago.
            // Search must then open the invalid-date dialog, whose texts are matched exactly.
            pick(a, R.id.fromDate, LocalDate.now().minusDays(9));
            Host.click(a.getWindow().getDecorView(), "Search");
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(cls.getSimpleName(), Arrays.asList("Invalid date", "The start date must be before the end date.", "OK"),
                    Host.texts(dialog));
            dialog.dismiss();

            // A last-2-days search that has reports must hide the no-data text before the next
            // screen is tried.
            search(a, "Last 2 days", result);
            assertFalse(cls.getSimpleName(), a.findViewById(R.id.noDataTV).isShown());
        }
    }

    /** Taps a date field, picks the date in the picker that opens and taps its OK. */
    private static void pick(Activity a, int field, LocalDate date) {
        a.findViewById(field).performClick();
        // Idling runs the click's queued work, so the picker fragment has been added before it is
        // looked up by tag.
        Host.idleFor(0);
        DatePickerDialog picker = (DatePickerDialog) a.getFragmentManager()
                .findFragmentByTag(field == R.id.fromDate ? "fromDialog" : "toDialog");
        // The picker takes a zero-based month, so java.time's 1 to 12 month is reduced by one. For
        // example, March (3) is passed as 2.
        picker.onDayOfMonthSelected(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        Host.click(picker.getDialog().getWindow().getDecorView(), "OK");
    }

    private static Intent intent(Class<? extends Activity> cls, String key, String id) {
        Data data = Host.server().data();
        // A device_id key looks the vehicle up by device id, and any other key looks it up by
        // vehicle id. The id goes in under the given key and the found plate under plate_no.
        String plate = (key.equals("device_id") ? data.vehicle(id) : data.vehicleById(id)).plateNo;
        return new Intent(Host.app(), cls).putExtra(key, id).putExtra("plate_no", plate);
    }

    /** Logs in and opens the detail of the Track list's row, once its POIs are on the map. */
    private static Activity detail(int row, String plate) {
        Host.loggedIn("demo@fleet.test");
        MainActivity main = Host.start(MainActivity.class);
        Host.idleFor(1000);
        RecyclerView fleet = main.findViewById(R.id.vehicleList);
        // The list must hold five vehicles before a row is tapped, so row indexes match the data's
        // order.
        Host.waitUntil("the fleet list", () -> fleet.getAdapter() != null && fleet.getAdapter().getItemCount() == 5);
        Host.tapRow(fleet, row);
        VehicleListDetailActivity detail = (VehicleListDetailActivity) Host.follow(main);
        assertEquals(plate, detail.getIntent().getStringExtra("plate_no"));
        GoogleMap map = Host.map(detail, R.id.detailsMap);
        // The detail screen is returned only after a marker tagged with a POIDataModel appears, so
        // its POI load has finished before any report opens.
        Host.waitUntil("the POIs on the map", () -> map.getMarkers().stream().anyMatch(m -> m.getTag() instanceof POIDataModel));
        return detail;
    }

    /** Opens a report from the detail screen's report menu and returns the screen it starts. */
    private static Activity report(Activity detail, String option) {
        shadowOf(detail).clickMenuItem(R.id.action_report_log);
        // The report menu is taken as the latest AlertDialog, and the option is chosen in its list
        // by text.
        Host.choose(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), option);
        return Host.follow(detail);
    }

    private static void choose(Activity a, String period) {
        Spinner spinner = a.findViewById(R.id.period_selection_spinner);
        // The spinner position is the index of the period's text in playback_spinner. A text that
        // is not in the array gives -1.
        spinner.setSelection(Arrays.asList(a.getResources().getStringArray(R.array.playback_spinner)).indexOf(period));
        Host.idleFor(0);
    }

    /** Chooses the period, taps Search and waits for the rows, the no-data text or the error text. */
    private static List<String> search(Activity a, String period, int result) {
        choose(a, period);
        Host.click(a.getWindow().getDecorView(), "Search");
        // Any one of the three views being shown ends the wait, so an error or an empty result
        // also returns. Callers check which one it was.
        Host.waitUntil(period + " in " + a.getClass().getSimpleName(), () -> a.findViewById(R.id.noDataTV).isShown()
                || a.findViewById(R.id.errorTV).isShown() || ready(a.findViewById(result)));
        // Only a RecyclerView result yields rows. Any other result view gives an empty list.
        return a.findViewById(result) instanceof RecyclerView ? rows(a.findViewById(result)) : new ArrayList<String>();
    }

    private static boolean ready(View result) {
        // A list counts as ready once its adapter has at least one item; any other view counts as
        // ready once it is shown.
        return result instanceof RecyclerView ? ((RecyclerView) result).getAdapter() != null
                && ((RecyclerView) result).getAdapter().getItemCount() > 0 : result.isShown();
    }

    /** Each row's shown texts joined by spaces, with the list laid out tall enough for every row. */
    private static List<String> rows(RecyclerView list) {
        // Rows are read from child views, so only items that have been laid out as children are
        // counted.
        Host.layOut(list, 20000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join(" ", Host.rowTexts(list.getChildAt(i))));
        }
        return rows;
    }

    private static void assertRow(String row, String... parts) {
        for (String part : parts) {
            // Each part is checked on its own, and the failure message names the missing part and
            // the row. An empty parts list always passes.
            assertTrue("\"" + part + "\" in " + row, row.contains(part));
        }
    }

    private static List<String> totals(Activity fuel) {
        List<String> list = new ArrayList<>();
        // The order is usage, refuel, mileage, average, cost and idling time, matching the
        // expected lists above.
        for (int id : new int[]{R.id.total_usage_text, R.id.total_refuel_text, R.id.total_mileage_text,
                R.id.average_fuel__text, R.id.total_cost_text, R.id.idling_time_text}) {
            list.add(Host.text(fuel, id));
        }
        return list;
    }

    private static List<String> names(HIOptions options) {
        List<String> list = new ArrayList<>();
        for (HISeries series : options.getSeries()) {
            // Series names are collected in the chart's series order.
            list.add(series.getName());
        }
        return list;
    }

    private static String day(int daysAgo) {
        // LocalDate.toString gives the ISO form yyyy-MM-dd, the form in which the screens' dates
        // are matched.
        return LocalDate.now().minusDays(daysAgo).toString();
    }
}
