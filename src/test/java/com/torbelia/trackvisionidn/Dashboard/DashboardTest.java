/*
 * Drives the Dashboard tab of MainActivity and VehicleUtilizeActivity under Robolectric, against
 * the server whose address Host stores in the "server" preferences. Most tests log in through
 * Host, open the screen and then wait on waitForReport. That helper waits until the utilization
 * chart has one point per entry of the report's "utilization" array and no dialog is up. The tests
 * then compare the lists and charts with the same JSON, which answer fetches directly from the
 * server. Failures come from deadServer, and Host.useServer brings the working server back. The
 * asked helper records the URLs queued on the shared Volley queue, so a test can check which
 * endpoints were requested.
 */
package com.torbelia.trackvisionidn.Dashboard;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.google.android.material.tabs.TabLayout;
import com.android.volley.RequestQueue;
import com.highsoft.highcharts.Core.HIChartView;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Host;
import com.torbelia.trackvisionidn.Main.MainActivity;
import com.torbelia.trackvisionidn.Navigation.Dashboard.VehicleUtilizeActivity;
import com.torbelia.trackvisionidn.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Dashboard tab (vehicle counts, period statistics, lists and charts) and the vehicle
 * utilisation screen, on a screen tall enough for the utilisation tabs' rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class DashboardTest {

    /**
     * For the demo account the counts are 4 active and 1 inactive. Spinner position 1 is the "Last
     * 7 days" period, whose report comes from "dashboard_l7".
     */
    @Test
    public void periodsFillTheListsAndCharts() throws Exception {
        Activity main = openDashboard("demo@fleet.test");
        assertEquals("4", Host.text(main, R.id.activeVehicle));
        assertEquals("1", Host.text(main, R.id.inActiveVehicle));
        // Yesterday is the spinner's first period; all five vehicles drove that day.
        JSONObject yesterday = answer("dashboard_yesterday", "demo@fleet.test");
        assertShows(main, yesterday);
        assertEquals(Arrays.asList(5.0), ys(main, R.id.utilizationHC, 0));

        ((Spinner) main.findViewById(R.id.period_selection_spinner)).setSelection(1);
        JSONObject last7 = answer("dashboard_l7", "demo@fleet.test");
        waitForReport(main, last7);
        assertShows(main, last7);
        // Without this check, the second assertShows would also pass if both periods had the same
        // fuel rows, so it proves that the list really changed.
        assertNotEquals(rows(main, R.id.fuel_consumption_list), fuelRows(yesterday));
    }

    @Test
    public void failuresShowDashesOrTheErrorDialogWhoseRetryLoads() throws Exception {
        Host.loggedIn("demo@fleet.test");
        deadServer();
        Activity main = Host.start(MainActivity.class);
        Host.tap(main.findViewById(R.id.nav_dashboard));
        // When the counts request fails, both counts show "-" and, at that moment, no dialog is
        // showing.
        Host.waitUntil("the counts' failure", () -> "-".equals(Host.text(main, R.id.activeVehicle))
                && !ShadowDialog.getLatestDialog().isShowing());
        // Leaving the screen, so that its own late answers show nothing over the next one.
        main.finish();

        // Requests still open when the server goes away would answer after the failure.
        AtomicInteger open = new AtomicInteger();
        // The listener adds one for each queued request and subtracts one for each finished
        // request, so open reaches zero only when every request sent so far has answered.
        GlobalVariable.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                open.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                open.decrementAndGet();
            }
        });
        Activity again = openDashboard("demo@fleet.test");
        Spinner periods = again.findViewById(R.id.period_selection_spinner);
        periods.setSelection(1);
        waitForReport(again, answer("dashboard_l7", "demo@fleet.test"));
        // Cutting the server only after every answer has arrived means the coming failure belongs
        // to the period chosen next and to nothing earlier.
        Host.waitUntil("the answers", () -> open.get() == 0);
        deadServer();
        // Going back to position 0 asks for Yesterday again with the server gone. This failure
        // shows the dialog with Retry, unlike the counts' failure at the start.
        periods.setSelection(0);
        Host.waitUntil("the error dialog", () -> ShadowDialog.getLatestDialog().isShowing()
                && Host.texts(ShadowDialog.getLatestDialog()).contains("Retry"));
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(error).containsAll(Arrays.asList("No connection", "Please check your internet connection.", "Cancel")));

        // The working server must be back before Retry is clicked, or the retried request would
        // fail again.
        Host.useServer();
        Host.click(error.getWindow().getDecorView(), "Retry");
        JSONObject yesterday = answer("dashboard_yesterday", "demo@fleet.test");
        waitForReport(again, yesterday);
        assertShows(again, yesterday);
    }

    @Test
    public void retryReloadsTheFailedPeriodOnlyAndAnswersAfterLeavingAreDropped() throws Exception {
        ActivityController<MainActivity> screen = dashboard("demo@fleet.test");
        Activity main = screen.get();
        Spinner periods = main.findViewById(R.id.period_selection_spinner);
        deadServer();
        periods.setSelection(1);
        Host.waitUntil("the error dialog", () -> ShadowDialog.getLatestDialog().isShowing()
                && Host.texts(ShadowDialog.getLatestDialog()).contains("Retry"));

        // Retry refreshes the counts and loads "Last 7 days" again, and no other period.
        Host.useServer();
        // The recorder starts before the Retry click, so it holds only the URLs that the retry and
        // later steps queue.
        List<String> asked = asked();
        Host.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Retry");
        JSONObject last7 = answer("dashboard_l7", "demo@fleet.test");
        waitForReport(main, last7);
        // The counts URL is Vehicle_Util_JSON_URL followed by the username, with "@" encoded as
        // "%40".
        Host.waitUntil("the counts", () -> asked.contains(GlobalVariable.Vehicle_Util_JSON_URL + "demo%40fleet.test"));
        // The short idle gives any further request time to be queued before the check that
        // Yesterday was not asked for.
        Host.idleFor(100);
        assertEquals(1, periods.getSelectedItemPosition());
        assertShows(main, last7);
        assertFalse(asked.contains(GlobalVariable.DashBoard_Yesterday_JSON_URL + "demo%40fleet.test"));

        // The user picks another period and leaves before its report comes.
        Host.leaveBeforeAnswers(() -> {
            // A new period is chosen and the loop idles briefly; the lambda then hands the
            // controller to Host.leaveBeforeAnswers.
            periods.setSelection(2);
            Host.idleFor(100);
            return screen;
        });
    }

    @Test
    public void aRecreatedDashboardAsksWithTheUser() throws Exception {
        ActivityController<MainActivity> screen = dashboard("demo@fleet.test");
        List<String> asked = asked();
        // A configuration change: the dashboard comes back from its saved state and asks again.
        screen.recreate();
        Host.idleFor(1000);
        assertTrue(asked.contains(GlobalVariable.Vehicle_Util_JSON_URL + "demo%40fleet.test"));
        // The bare URL without a username appended must never be queued after the recreation.
        assertFalse(asked.contains(GlobalVariable.Vehicle_Util_JSON_URL));
    }

    @Test
    public void emptyListsHideTheirSections() throws Exception {
        // A session of an account the server no longer knows: it has no vehicles.
        Host.loggedIn("customer@fleet.test");
        Host.prefs("login").edit().putString("username", "gone@fleet.test").commit();
        Activity main = Host.start(MainActivity.class);
        Host.tap(main.findViewById(R.id.nav_dashboard));
        waitForReport(main, answer("dashboard_yesterday", "gone@fleet.test"));

        assertEquals("0", Host.text(main, R.id.activeVehicle));
        assertEquals("0", Host.text(main, R.id.inActiveVehicle));
        // Both section titles are hidden, and neither list has a row.
        assertFalse(main.findViewById(R.id.fcTitle).isShown() || main.findViewById(R.id.itTitle).isShown());
        assertEquals(0, rows(main, R.id.fuel_consumption_list).size() + rows(main, R.id.idling_time_list).size());
    }

    @Test
    public void theCardOpensTheActiveAndInactiveTabs() throws Exception {
        Activity main = openDashboard("demo@fleet.test");
        main.findViewById(R.id.card_view).performClick();
        Activity util = Host.follow(main);
        assertEquals(VehicleUtilizeActivity.class, util.getClass());
        // Tab labels put two spaces between the name and the count. "Inactive  1" matches the
        // dashboard's inactive count.
        Host.waitUntil("the tabs", () -> Host.texts(util).contains("Inactive  1"));

        List<String> shown = Host.texts(util);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Vehicle Utilization", "Active  4", "WXA 1234", "Ahmad Faizal",
                "PKB 4521", "JQA 8812", "JTT 5120")));
        assertFalse(shown.contains("WVR 3390"));

        showTab(util, 1);
        shown = Host.texts(util);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("WVR 3390", "Nurul Aina", "Industrial Park, Pasir Gudang, Johor")));
        assertFalse(shown.contains("WXA 1234"));
    }

    @Test
    public void anEmptyTabShowsTheNoVehicleText() {
        Host.loggedIn("customer@fleet.test");
        // The utilisation screen is started directly, without going through the dashboard. The
        // customer account has two active vehicles and no inactive ones.
        Activity util = Host.start(VehicleUtilizeActivity.class);
        Host.waitUntil("the tabs", () -> Host.texts(util).contains("Active  2"));

        showTab(util, 1);
        List<String> shown = Host.texts(util);
        // An empty tab shows "-" as its count and the "No vehicles found." text.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Inactive", "-", "No vehicles found.")));
        assertFalse(shown.contains("JQA 8812"));
    }

    @Test
    public void theUtilisationErrorDialogRetriesOrCloses() {
        Host.loggedIn("demo@fleet.test");
        deadServer();
        Activity util = Host.start(VehicleUtilizeActivity.class);
        Host.waitUntil("the error dialog", () -> Host.texts(ShadowDialog.getLatestDialog()).contains("Retry"));
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(error).containsAll(Arrays.asList("Failed", "Unable to load the vehicle data.")));

        Host.useServer();
        Host.click(error.getWindow().getDecorView(), "Retry");
        Host.waitUntil("the tabs", () -> Host.texts(util).contains("Active  4"));

        deadServer();
        Activity closing = Host.start(VehicleUtilizeActivity.class);
        // Comparing with the first dialog makes the wait pass only once the second launch has
        // shown its own dialog.
        Host.waitUntil("the error dialog", () -> ShadowDialog.getLatestDialog() != error
                && Host.texts(ShadowDialog.getLatestDialog()).contains("Cancel"));
        Host.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cancel");
        // Cancel closes the screen instead of retrying.
        assertTrue(closing.isFinishing());
    }

    // ---- helpers -----------------------------------------------------------------------------

    /** Logs in, starts Main, taps the Dashboard item and waits for the first period's report. */
    private static Activity openDashboard(String username) throws Exception {
        return dashboard(username).get();
    }

    private static ActivityController<MainActivity> dashboard(String username) throws Exception {
        Host.loggedIn(username);
        // setup takes the activity through its start-up calls to resumed. The controller is
        // returned so that tests can recreate or finish the same activity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Host.tap(main.get().findViewById(R.id.nav_dashboard));
        waitForReport(main.get(), answer("dashboard_yesterday", username));
        return main;
    }

    /** Taps a tab and lets the pager's slide end (run by drawn frames, which Robolectric does not draw). */
    private static void showTab(Activity util, int position) {
        Host.tap(((TabLayout) util.findViewById(R.id.statusTab)).getTabAt(position).view);
        Host.idleFor(1000);
        // computeScroll moves the pager's scroller one step on, in place of the frames that would
        // otherwise run it.
        util.findViewById(R.id.viewPager).computeScroll();
    }

    /** The URLs that the app asks for from now on. */
    private static List<String> asked() {
        List<String> asked = new ArrayList<>();
        // Only REQUEST_QUEUED events are recorded. The list is filled as the queue runs, so a
        // later read sees every URL queued up to that point.
        GlobalVariable.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                asked.add(request.getUrl());
            }
        });
        return asked;
    }

    private static void deadServer() {
        // Port 1 of localhost is the address the failure tests rely on for failing requests.
        // initializePath is called right after, so that the app's URLs use the new address.
        Host.prefs("server").edit().putString("address", "http://localhost:1/").commit();
        GlobalVariable.initializePath();
    }

    /** The stand-in's answer to an endpoint for a username, as the app would get it. */
    private static JSONObject answer(String endpoint, String username) throws Exception {
        URL url = new URL(Host.server().address() + "tv/" + endpoint + "?username=" + username.replace("@", "%40"));
        try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
            // The "\A" delimiter makes next() return the whole response body as one token.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    private static void waitForReport(Activity main, JSONObject report) throws Exception {
        // The report's own point count is used because a previous period may already fill the
        // series. A different number of points shows that the new report has been drawn.
        int days = report.getJSONArray("utilization").length();
        Host.waitUntil("the report", () -> ((HIChartView) main.findViewById(R.id.utilizationHC)).getOptions().getSeries() != null
                && ys(main, R.id.utilizationHC, 0).size() == days && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The lists and both charts show the report's values. */
    private static void assertShows(Activity main, JSONObject report) throws Exception {
        assertEquals(fuelRows(report), rows(main, R.id.fuel_consumption_list));
        List<List<String>> idling = new ArrayList<>();
        List<Double> used = new ArrayList<>();
        List<Double> km = new ArrayList<>();
        List<Double> liters = new ArrayList<>();
        JSONArray a = report.getJSONArray("idling");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            int minutes = o.getInt("minutes");
            idling.add(Arrays.asList(o.getString("plate_no"), o.getString("driver"), o.getString("date"),
                    minutes / 60 + " hours " + minutes % 60 + " minutes "));
        }
        a = report.getJSONArray("utilization");
        for (int i = 0; i < a.length(); i++) {
            used.add(a.getJSONObject(i).getDouble("count"));
        }
        a = report.getJSONArray("chart");
        for (int i = 0; i < a.length(); i++) {
            liters.add(a.getJSONObject(i).getDouble("liter"));
            // The mileage is divided as a long before it is converted, so the fraction is dropped.
            // For example, 12345 becomes 12.0 on the km series.
            km.add((double) (a.getJSONObject(i).getLong("mileage") / 1000));
        }
        assertEquals(idling, rows(main, R.id.idling_time_list));
        assertTrue(main.findViewById(R.id.fcTitle).isShown() && main.findViewById(R.id.itTitle).isShown());
        assertEquals(used, ys(main, R.id.utilizationHC, 0));
        assertEquals(liters, ys(main, R.id.mfHC, 0));
        assertEquals(km, ys(main, R.id.mfHC, 1));
    }

    private static List<List<String>> fuelRows(JSONObject report) throws Exception {
        List<List<String>> rows = new ArrayList<>();
        JSONArray a = report.getJSONArray("fuel_consumption");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            rows.add(Arrays.asList(o.getString("plate_no"), o.getString("driver"), o.getString("date"),
                    String.format(Locale.getDefault(), "%.3f", o.getDouble("fuel"))));
        }
        return rows;
    }

    /** The texts of each row of a dashboard list, each scrolled into view as the user would. */
    private static List<List<String>> rows(Activity main, int listId) {
        List<List<String>> rows = new ArrayList<>();
        ViewGroup list = main.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            ((View) list.getParent().getParent()).scrollTo(0, list.getTop() + list.getChildAt(i).getTop());
            rows.add(Host.texts(list.getChildAt(i)));
        }
        return rows;
    }

    /** The y values of a chart series. */
    private static List<Double> ys(Activity main, int chartId, int series) {
        List<Double> ys = new ArrayList<>();
        for (Number[] point : ((HIChartView) main.findViewById(chartId)).getOptions().getSeries().get(series).getData()) {
            // Each data point is an x and y pair, and index 1 is the y value.
            ys.add(point[1].doubleValue());
        }
        return ys;
    }
}
