/*
 * Exercises Main's Notification tab, which pages a basic list and a critical list, together with
 * the critical report. The tests cover several things. They check each row's four texts and the
 * map intent of a stored or fetched location. They check that a confirmed delete stays deleted
 * after the reload, and that the preference filters choose the rows. They check that the error
 * text retries on tap and that an empty list shows its no-list text. They also cover answers
 * arriving after Main is left. The helpers reach a page through NotificationFragment's adapter and
 * read the row texts from view holders.
 */
package com.torbelia.trackvisionidn.Notification;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.torbelia.trackvisionidn.Host;
import com.torbelia.trackvisionidn.Main.MainActivity;
import com.torbelia.trackvisionidn.Navigation.Notification.CriticalReportActivity;
import com.torbelia.trackvisionidn.Navigation.Notification.NotificationFragment;
import com.torbelia.trackvisionidn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubserver.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main's Notification tab, basic and critical lists, and the critical report. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTabTest {

    @Test
    public void basicListLocationDeleteCriticalListAndReport() {
        Host.loggedIn("demo@fleet.test");
        MainActivity main = openTab();
        RecyclerView basic = list(main, 0);
        // The server has five basic rows for this user with the default filters.
        Host.waitUntil("basic rows", () -> rows(basic).size() == 5);
        // Each row's texts, in order, are the title, the message, the age and the location action.
        assertEquals(Arrays.asList("Over speed", "WXA 1234 was driving at 112 km/h", "12 minutes ago", "View on map"),
                rows(basic).get(0));
        assertEquals(Arrays.asList("Idling", "PKB 4521 has been idling for 25 minutes", "an hour ago", "Find location"),
                rows(basic).get(1));
        assertEquals("Yesterday", rows(basic).get(3).get(2));
        assertEquals("2 days ago", rows(basic).get(4).get(2));

        // A stored location opens at once; a row without one asks the server for it.
        Host.click(row(basic, 0), "View on map");
        // assertPosition passes for any of the device's reported positions, so the check does not
        // depend on which one the row stored.
        assertPosition("860000000000001", shadowOf(main).getNextStartedActivity());
        Host.click(row(basic, 1), "Find location");
        // Find location has no stored position, so the map opens only once the server answers.
        Host.waitUntil("location", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertPosition("860000000000002", shadowOf(main).getNextStartedActivity());

        // Delete the idling row after confirming; it stays gone when the list reloads.
        row(basic, 1).findViewById(R.id.deleteImg).performClick();
        Host.idleFor(100);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(confirm).contains("Delete this notification?"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitUntil("deleted", () -> "Notification deleted.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("Over speed", "Geofence in", "Ignition off", "Harsh braking"), titles(basic));
        // Keeps the shown adapter; the reload installs a new adapter object, which the wait
        // detects by identity.
        RecyclerView.Adapter<?> shownRows = basic.getAdapter();
        Host.idleFor(1000);
        Host.waitUntil("reloaded", () -> basic.getAdapter() != shownRows);
        assertEquals(Arrays.asList("Over speed", "Geofence in", "Ignition off", "Harsh braking"), titles(basic));

        // The critical tab shows the report button, which lists the alerts by type name.
        TabLayout tabs = main.findViewById(R.id.statusTab);
        // Clicking the tab's view selects the critical page as a tap would.
        tabs.getTabAt(1).view.performClick();
        Host.idleFor(100);
        RecyclerView critical = list(main, 1);
        Host.waitUntil("critical rows", () -> rows(critical).size() == 4);
        assertEquals(Arrays.asList("SOS Alert", "SOS from WXA 1234", "40 minutes ago", "Find location"),
                rows(critical).get(0));
        assertEquals(Arrays.asList("Power Cut Alert", "Power cut on WVR 3390", "3 hours ago", "View on map"),
                rows(critical).get(1));
        // INVISIBLE, not GONE, so critical rows keep the delete icon's space without offering it.
        assertEquals(View.INVISIBLE, row(critical, 0).findViewById(R.id.deleteImg).getVisibility());
        Host.click(main.getWindow().getDecorView(), "View report");
        Activity report = Host.follow(main);
        assertEquals(CriticalReportActivity.class, report.getClass());
        RecyclerView reportList = report.findViewById(R.id.criticalReportList);
        Host.waitUntil("report rows", () -> rows(reportList).size() == 4);
        List<String> types = new ArrayList<>();
        for (List<String> r : rows(reportList)) {
            types.add(r.get(0));
        }
        assertEquals(Arrays.asList("SOS", "Power cut", "PTO trigger", "Low fuel"), types);
        // The report row shows the alert's message in its third text, here the power cut on WVR
        // 3390.
        assertEquals("Power cut on WVR 3390", rows(reportList).get(1).get(2));
    }

    @Test
    public void typeFilterAndMaintenanceSettingChooseTheRows() {
        Host.loggedIn("demo@fleet.test");
        // Narrows the basic types to over speed and "other", sets the critical set to its single
        // entry, and turns the maintenance setting on.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putStringSet("alert_type_preference", new HashSet<>(Arrays.asList("alert_over_speed", "other")))
                .putStringSet("critical_alert_type_preference", new HashSet<>(Arrays.asList("p")))
                .putBoolean("maintenance_preference", true).commit();
        MainActivity main = openTab();
        RecyclerView basic = list(main, 0);
        Host.waitUntil("basic rows", () -> rows(basic).size() == 3);
        // Those settings leave three basic rows: over speed, the "other" harsh braking, and the
        // maintenance service row. On the critical side only the power cut alert remains.
        assertEquals(Arrays.asList("Over speed", "Harsh braking", "Service due"), titles(basic));
        RecyclerView critical = list(main, 1);
        Host.waitUntil("critical rows", () -> titles(critical).equals(Arrays.asList("Power Cut Alert")));
    }

    @Test
    public void errorTextRetriesOnTapAndAnEmptyListShowsTheNoListText() {
        Host.loggedIn("demo@fleet.test");
        // Only the ignition-on type is allowed, which the data has no row of, so the list is empty
        // once loaded.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putStringSet("alert_type_preference", new HashSet<>(Arrays.asList("alert_ignition_on"))).commit();
        // An address the test expects no connection to, so the basic page shows its error text.
        Host.prefs("server").edit().putString("address", "http://localhost:1/").commit();
        MainActivity main = openTab();
        View page = page(main, 0);
        Host.waitUntil("error text", () -> page.findViewById(R.id.errorTV).isShown());
        assertEquals("No connection\nPlease check your internet connection.\nTap to refresh",
                Host.text(page, R.id.errorTV));

        // Back online, a tap on the error text loads the (here empty) list.
        Host.useServer();
        page.findViewById(R.id.errorTV).performClick();
        Host.waitUntil("no-list text", () -> page.findViewById(R.id.noListTV).isShown());
        assertFalse(page.findViewById(R.id.errorTV).isShown());
    }

    @Test
    public void answersAfterLeavingTheTabAreDropped() {
        // A deletion confirmed just before leaving.
        Host.loggedIn("demo@fleet.test");
        // tab() returns the controller, so the lambda below can hand it to Host.leaveBeforeAnswers
        // once the delete has been confirmed.
        ActivityController<MainActivity> screen = tab();
        RecyclerView basic = list(screen.get(), 0);
        Host.waitUntil("basic rows", () -> rows(basic).size() == 5);
        Host.leaveBeforeAnswers(() -> {
            row(basic, 1).findViewById(R.id.deleteImg).performClick();
            Host.idleFor(100);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.idleFor(100);
            return screen;
        });

        // Both lists asked for, and left at once.
        Host.leaveBeforeAnswers(NotificationTabTest::tab);
    }

    /** Main as the logged-in user sees it, after a tap on the Notification tab. */
    private static MainActivity openTab() {
        return tab().get();
    }

    private static ActivityController<MainActivity> tab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.nav_notification).performClick();
        Host.idleFor(100);
        return main;
    }

    private static View page(MainActivity main, int tab) {
        // The tab's fragment is found by its tag. Its adapter's item at the page index is the page
        // fragment whose view holds the list.
        NotificationFragment tabs = (NotificationFragment) main.getSupportFragmentManager()
                .findFragmentByTag("NotificationFragment");
        return tabs.adapter.getItem(tab).getView();
    }

    private static RecyclerView list(MainActivity main, int tab) {
        return page(main, tab).findViewById(R.id.notificationList);
    }

    /** Lays the list out and returns the row view at a position. */
    private static View row(RecyclerView list, int position) {
        // Lays the list out 4000 tall before each lookup, so the position has a view holder rather
        // than null.
        Host.layOut(list, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of each row of a list (empty while the list has no adapter). */
    private static List<List<String>> rows(RecyclerView list) {
        List<List<String>> out = new ArrayList<>();
        // The adapter is checked on every pass, so a list with no adapter yet gives an empty
        // result instead of throwing, and the waits simply retry.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            out.add(Host.rowTexts(row(list, i)));
        }
        return out;
    }

    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (List<String> r : rows(list)) {
            out.add(r.get(0));
        }
        return out;
    }

    /** The map opened shows one of the vehicle's reported positions. */
    private static void assertPosition(String deviceId, Intent map) {
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        String shown = map.getData().toString();
        // LocalDateTime.MIN up to now spans every position the server holds for the device.
        for (Data.Row r : Host.server().data().history(deviceId, LocalDateTime.MIN, LocalDateTime.now())) {
            // The map link carries latitude then longitude, comma-separated, as its q parameter.
            if (shown.equals("http://maps.google.com/maps?q=" + r.lat + "," + r.lng)) {
                return;
            }
        }
        throw new AssertionError(shown + " is no position of " + deviceId);
    }
}
