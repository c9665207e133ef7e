/*
 * Tests Main's Track tab against a StubServer that is started before each test and stopped after
 * it. point writes the server's address to the app before MainActivity starts. openTrack is the
 * usual entry: it logs in, points, starts Main, then waits until the first row shows a report
 * time. rows lays the list out and maps each shown plate to its row view in list order, and most
 * asserts read texts, counters and icons from those views. Other tests cover the counter dialogs,
 * the group, search and find-trucks filters, the status menu, a user without vehicles, a failing
 * address with retry, and answers that arrive after the screen is left.
 */
package com.torbelia.trackvisionidn.Track;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Host;
import com.torbelia.trackvisionidn.Main.MainActivity;
import com.torbelia.trackvisionidn.Navigation.Track.VehicleStatusInfoActivity;
import com.torbelia.trackvisionidn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Main's Track tab. Each test has its own stand-in server, started just before it,
 * because the data's live positions are relative to the server start (Host's shared server ages
 * while other classes run, and its moving vehicles would go offline).
 */
@RunWith(RobolectricTestRunner.class)
public class TrackTest {

    /**
     * Set in freshServer and stopped in stopServer. point reads its address for each test.
     */
    private StubServer server;
    /**
     * Set by openTrack, or by the tests that start Main themselves; the helpers read their views
     * from it.
     */
    private MainActivity main;

    @Before
    public void freshServer() {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The rows with the data's values, the counters, and the auto-refresh. */
    @Test
    public void listShowsTheFleetAndRefreshesAtTheSetInterval() {
        // The interval is stored before Main starts, so the list opens with a 15-second refresh.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putString("auto_refresh_preference", "15 secs").commit();
        openTrack("demo@fleet.test");
        List<String> urls = new ArrayList<>();
        // Every finished request's URL is collected, so refreshes can be counted by endpoint.
        GlobalVariable.getInstance().getRequestQueue().addRequestFinishedListener(r -> urls.add(r.getUrl()));

        Map<String, View> rows = rows();
        assertEquals(Arrays.asList("WXA 1234", "PKB 4521", "JQA 8812", "WVR 3390", "JTT 5120"),
                new ArrayList<>(rows.keySet()));
        View wxa = rows.get("WXA 1234");
        assertEquals("Ahmad Faizal", Host.text(wxa, R.id.driverName));
        assertEquals("Kulim Hi-Tech Park", Host.text(wxa, R.id.currentAddress));
        assertEquals("54km/h", Host.text(wxa, R.id.speed));
        assertEquals("48.20 L (87.6%)", Host.text(wxa, R.id.currentFuel));
        assertEquals("14.0 V", Host.text(wxa, R.id.currentVoltage));
        // Mileage is only checked for its form, digits followed by km, since its value is not
        // fixed.
        assertTrue(Host.text(wxa, R.id.currentMileage).matches("\\d+km"));
        // The expected time is the server's latest report for this device at this moment,
        // formatted as dd-MM-yyyy HH:mm:ss.
        assertEquals(server.data().latest("860000000000001", LocalDateTime.now()).time
                .format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss")), Host.text(wxa, R.id.dateTime));
        assertEquals(R.drawable.ic_car_green, icon(wxa, R.id.truck_img));
        View pkb = rows.get("PKB 4521");
        assertEquals("Butterworth Port", Host.text(pkb, R.id.currentAddress));
        assertEquals("29 mins", Host.text(pkb, R.id.idleDuration));
        assertEquals(R.drawable.ic_bus_yellow, icon(pkb, R.id.truck_img));
        View jqa = rows.get("JQA 8812");
        assertEquals("JB City Bank (Distance 0.08 KM)", Host.text(jqa, R.id.currentAddress));
        assertEquals("58 mins", Host.text(jqa, R.id.parkingDuration));
        View wvr = rows.get("WVR 3390");
        assertEquals("0km/h", Host.text(wvr, R.id.speed));
        assertEquals(View.INVISIBLE, wvr.findViewById(R.id.currentVoltage).getVisibility());
        assertEquals(R.drawable.ic_lorry_red, icon(wvr, R.id.truck_img));
        assertEquals(R.drawable.ic_immobilizer_on, icon(wvr, R.id.immobilize_img));
        assertEquals("Jalan Kulai-Senai, Kulai, Johor", Host.text(rows.get("JTT 5120"), R.id.currentAddress));
        // Total 5, online 4, offline 1, moving 2, idling 1, parking 1, in the order that counters
        // reads them.
        assertEquals(Arrays.asList("5", "4", "1", "2", "1", "1"), counters());

        // At 14 s no track_vehicle request has finished. One more second reaches the 15 s
        // interval, and the wait then needs exactly one. No hp_list request may appear among the
        // collected URLs.
        Host.idleFor(14000);
        assertEquals(0, count(urls, "track_vehicle"));
        Host.idleFor(1000);
        Host.waitUntil("the refresh", () -> count(urls, "track_vehicle") == 1);
        assertEquals(0, count(urls, "hp_list"));
    }

    /** A counter's dialog; calling an idling driver; a row tap jumps to the vehicle. */
    @Test
    public void counterDialogListsItsVehiclesAndCallsAnIdlingDriver() {
        openTrack("demo@fleet.test");

        main.findViewById(R.id.idlingLL).performClick();
        Host.idleFor(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(dialog).containsAll(Arrays.asList("Idling vehicles (1)", "PKB 4521", "29 mins")));
        ListView lv = dialog.findViewById(R.id.vehTrackLV);
        // The call button of the only idling row must start a dial intent with the driver's
        // number.
        lv.getChildAt(0).findViewById(R.id.call).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+60124567802", dial.getDataString());

        main.findViewById(R.id.movingLL).performClick();
        Host.idleFor(100);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(dialog).containsAll(Arrays.asList("Moving vehicles (2)", "WXA 1234", "JTT 5120")));
        lv = dialog.findViewById(R.id.vehTrackLV);
        // Tapping the second moving row must close the dialog within the second that follows.
        lv.getChildAt(1).performClick();
        Host.idleFor(1000);
        assertFalse(dialog.isShowing());
    }

    /** The fleet-group filter, the plate search and the find-trucks dialog. */
    @Test
    public void fleetGroupPlateSearchAndFindTrucksNarrowTheList() {
        openTrack("demo@fleet.test");

        Spinner spinner = main.findViewById(R.id.group_selection_spinner);
        assertEquals("Southern Fleet", spinner.getAdapter().getItem(2));
        // Position 2 is Southern Fleet, so the list and the total narrow to its three vehicles.
        spinner.setSelection(2);
        waitForPlates("JQA 8812", "WVR 3390", "JTT 5120");
        assertEquals("3", Host.text(main, R.id.totalVehTV));

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.action_search).expandActionView();
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // submit is false, so the list filters as typed. jt matches JTT 5120 despite the case
        // difference, and pkb matches nothing within Southern Fleet.
        search.setQuery("jt", false);
        waitForPlates("JTT 5120");
        search.setQuery("pkb", false);
        waitForPlates();
        assertEquals(View.VISIBLE, main.findViewById(R.id.noListTV).getVisibility());
        assertEquals("No vehicle found.", Host.text(main, R.id.noListTV));
        toolbar.getMenu().findItem(R.id.action_search).collapseActionView();

        toolbar.getMenu().performIdentifierAction(R.id.action_filter_truck, 0);
        Host.idleFor(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(dialog).containsAll(Arrays.asList("Find trucks", "WXA 1234", "PKB 4521")));
        // OK with nothing checked only shows a toast. The dialog stays open for the steps below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please select at least one vehicle.", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.searchTruck)).setText("wxa");
        Host.idleFor(100);
        // The typed text narrows the dialog to the one matching truck. Its texts are matched
        // exactly, buttons included.
        assertEquals(Arrays.asList("Find trucks", "wxa", "Select all", "WXA 1234", "Cancel", "OK"), Host.texts(dialog));
        ListView trucks = dialog.findViewById(R.id.truck_list);
        trucks.getChildAt(0).findViewById(R.id.checkBox).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        waitForPlates("WXA 1234");
        assertEquals("1", Host.text(main, R.id.totalVehTV));

        toolbar.getMenu().performIdentifierAction(R.id.action_filter_truck, 0);
        Host.idleFor(100);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Select all followed by OK restores all five vehicles.
        dialog.findViewById(R.id.select_all).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForPlates("WXA 1234", "PKB 4521", "JQA 8812", "WVR 3390", "JTT 5120");

        // Find trucks, then a group chosen before the list has updated (the group refills the
        // find-trucks list in place): each row shows the vehicle that a tap on it opens.
        toolbar.getMenu().performIdentifierAction(R.id.action_filter_truck, 0);
        Host.idleFor(100);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.searchTruck)).setText("jtt");
        Host.idleFor(100);
        ((ListView) dialog.findViewById(R.id.truck_list)).getChildAt(0).findViewById(R.id.checkBox).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        spinner.setSelection(1);
        // The listener is called directly after setSelection so that the group change runs at
        // once, before the list has updated.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
        waitForPlates("WXA 1234", "PKB 4521", "WVR 3390");
        // Each tapped row must start a screen with the plate that the same row shows.
        for (int i = 0; i < 3; i++) {
            Host.tapRow(list(), i);
            assertEquals(new ArrayList<>(rows().keySet()).get(i),
                    shadowOf(main).getNextStartedActivity().getStringExtra("plate_no"));
        }
    }

    /** The status legend from the menu. */
    @Test
    public void statusInfoMenuOpensTheLegend() {
        openTrack("customer@fleet.test");
        // The customer account sees only these two vehicles.
        assertEquals(Arrays.asList("JQA 8812", "JTT 5120"), new ArrayList<>(rows().keySet()));

        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_status_info, 0);
        VehicleStatusInfoActivity info = (VehicleStatusInfoActivity) Host.follow(main);
        List<String> texts = Host.texts(info);
        assertTrue(texts.containsAll(Arrays.asList("Vehicle Status Info", "Status", "Moving", "Idling",
                "Parking", "Ignition on", "Power abnormal")));
    }

    /** A user with no vehicles sees the no-vehicles text and dashes for the counters. */
    @Test
    public void userWithoutVehiclesSeesNoVehicleText() {
        Host.loggedIn("novehicle@fleet.test");
        // The address is pointed before Main starts, so the first load already goes to this test's
        // server.
        point(server.address());
        main = Host.start(MainActivity.class);
        Host.idleFor(1000);
        Host.waitUntil("the no-vehicles text", () -> main.findViewById(R.id.noListTV).isShown());
        assertEquals("No vehicle found.", Host.text(main, R.id.noListTV));
        assertEquals(Arrays.asList("-", "-", "-", "-", "-", "-"), counters());
    }

    /** A server error shows the retry text; tapping it loads the list. */
    @Test
    public void serverErrorShowsRetryTextAndTappingItReloads() {
        Host.loggedIn("demo@fleet.test");
        point("http://localhost:1/");
        main = Host.start(MainActivity.class);
        Host.idleFor(1000);
        TextView error = main.findViewById(R.id.errorTV);
        Host.waitUntil("the error text", error::isShown);
        assertEquals("No connection\nPlease check your internet connection.\nTap to refresh", error.getText().toString());

        // The address is pointed back before the tap, so the retry loads all five rows.
        point(server.address());
        error.performClick();
        Host.idleFor(1000);
        waitForDetails();
        assertFalse(error.isShown());
        assertEquals(5, rows().size());
    }

    @Test
    public void answersAfterLeavingAreDropped() {
        Host.loggedIn("demo@fleet.test");
        // Main opens on Track, whose first poll asks for the POIs.
        Host.leaveBeforeAnswers(() -> {
            // The screen is built, set up and idled inside the callback, and the callback returns
            // its controller to Host.leaveBeforeAnswers.
            ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
            Host.idleFor(1000);
            return screen;
        });
    }

    // --- helpers: the tab as the user sees it ---

    private void point(String address) {
        Host.prefs("server").edit().putString("address", address).commit();
        // Every address write here is followed by initializePath before any screen or retry runs.
        GlobalVariable.initializePath();
    }

    private void openTrack(String user) {
        Host.loggedIn(user);
        point(server.address());
        main = Host.start(MainActivity.class);
        Host.idleFor(1000);
        waitForDetails();
    }

    private RecyclerView list() {
        RecyclerView list = main.findViewById(R.id.vehicleList);
        // The list is laid out 6000 tall so that every row has a view holder. rows and
        // waitForDetails depend on findViewHolderForAdapterPosition not being null.
        Host.layOut(list, 6000);
        return list;
    }

    /** Waits until the live details have reached the rows (the first row shows a report time). */
    private void waitForDetails() {
        Host.waitUntil("the vehicles' details", () -> {
            RecyclerView.ViewHolder first = list().findViewHolderForAdapterPosition(0);
            // A null holder means no first row yet, and the wait keeps going until the time text
            // starts with a digit.
            return first != null && Host.text(first.itemView, R.id.dateTime).matches("\\d.*");
        });
    }

    /** The shown rows by plate, in list order. */
    private Map<String, View> rows() {
        RecyclerView list = list();
        Map<String, View> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Every position must have a bound holder here; the tall layout in list is what
            // provides it for all five rows.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Keys keep list order, and a repeated plate would replace the earlier row.
            rows.put(Host.text(row, R.id.vehiclePlateNum), row);
        }
        return rows;
    }

    private void waitForPlates(String... plates) {
        Host.waitUntil("rows " + Arrays.toString(plates),
                () -> new ArrayList<>(rows().keySet()).equals(Arrays.asList(plates)));
    }

    /** Total, online, offline, moving, idling, parking. */
    private List<String> counters() {
        List<String> out = new ArrayList<>();
        for (int id : new int[]{R.id.totalVehTV, R.id.onlineVehTV, R.id.offlineVehTV, R.id.movingVehTV,
                R.id.idlingVehTV, R.id.parkingVehTV}) {
            out.add(Host.text(main, id));
        }
        return out;
    }

    private static int icon(View row, int id) {
        // The drawable's resource id is read through its Robolectric shadow, so icons compare as
        // R.drawable ids.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int count(List<String> urls, String endpoint) {
        int n = 0;
        for (String url : urls) {
            // A URL counts when it holds the endpoint name between a slash and the query's
            // question mark. For example, a track_vehicle request with any query adds one.
            n += url.contains("/" + endpoint + "?") ? 1 : 0;
        }
        return n;
    }
}
