/*
 * Opens each record screen of the More tab the way a user does, by clicking the More tab and
 * tapping its row, then checks the screen against the server's data. The schedule test searches
 * and opens one vehicle's documents and log. The other tests cover the tyre log of a chosen plate,
 * the alarm history with one alarm and its refresh, and the live-location shares with one stopped.
 * inDays builds expected dates from today, so they follow the data's days-from-today whatever day
 * the test runs. The alarm test edits one of the server's alarm objects and restores it in a
 * finally block.
 */
package com.torbelia.trackvisionidn.More;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.torbelia.trackvisionidn.Host;
import com.torbelia.trackvisionidn.Main.MainActivity;
import com.torbelia.trackvisionidn.Navigation.Maintenance.FixedMaintenanceActivity;
import com.torbelia.trackvisionidn.Navigation.Maintenance.MaintenanceActivity;
import com.torbelia.trackvisionidn.Navigation.Maintenance.TyreMaintenanceActivity;
import com.torbelia.trackvisionidn.Navigation.Track.AlarmHistoryActivity;
import com.torbelia.trackvisionidn.Navigation.Track.AlarmInfoActivity;
import com.torbelia.trackvisionidn.Navigation.Track.LiveUpdateActivity;
import com.torbelia.trackvisionidn.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The More tab's record screens, each opened from its More row (a tall screen shows whole lists). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MoreRecordsTest {

    /** Logs in, switches to the More tab through the bottom navigation and taps the row. */
    private static Activity openFromMore(int row) {
        Host.loggedIn("demo@fleet.test");
        MainActivity main = Host.start(MainActivity.class);
        // Clicking the tab's view goes through the navigation as a tap does. Idling the main
        // looper then lets the More fragment and its list appear before the row tap.
        main.findViewById(R.id.nav_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Rows are picked by adapter position: 1 opens the schedule, 2 the tyres, 3 the alarm
        // history and 4 the live shares.
        Host.tapRow(main.findViewById(R.id.item_list), row);
        return Host.follow(main);
    }

    private static String inDays(int days) {
        // Day and month are two digits each, in the same order as the dates the screens show.
        return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    private static RecyclerView loaded(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        // A list counts as loaded once it has an adapter with at least one item.
        Host.waitUntil("the list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static JSONObject alarm(String id) {
        for (JSONObject a : Host.server().data().alarms) {
            if (a.optString("id").equals(id)) {
                return a;
            }
        }
        // Fails the test at once when no alarm in the server's data has the id.
        throw new AssertionError("no alarm " + id);
    }

    /** The laid-out row of the list whose plate text is plate. */
    private static View rowShowing(RecyclerView list, String plate) {
        // Only laid-out children are searched, which the tall screen makes sufficient.
        // contentEquals compares the String with the view's CharSequence.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (plate.contentEquals(((TextView) row.findViewById(R.id.plateNumTV)).getText())) {
                return row;
            }
        }
        throw new AssertionError("no row of " + plate);
    }

    @Test
    public void j16_scheduleSearchThenOneVehiclesDocumentsAndLog() {
        Activity schedule = openFromMore(1);
        assertEquals(FixedMaintenanceActivity.class, schedule.getClass());
        RecyclerView list = loaded(schedule, R.id.vehicleList);
        assertEquals(5, list.getAdapter().getItemCount());

        Toolbar toolbar = schedule.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("pkb", false);
        shadowOf(Looper.getMainLooper()).idle();
        // The lower-case "pkb" leaves exactly one row, PKB 4521, so the search ignores case.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(Host.texts(list).containsAll(Arrays.asList("PKB 4521", inDays(9), inDays(-2))));

        Host.tapRow(list, 0);
        Activity vehicle = Host.follow(schedule);
        assertEquals(MaintenanceActivity.class, vehicle.getClass());
        assertTrue(Host.texts(vehicle).containsAll(Arrays.asList("PKB 4521", "Documents", "Road tax expiry",
                inDays(9), inDays(-2), inDays(200))));

        ((TabLayout) vehicle.findViewById(R.id.statusTab)).getTabAt(1).select();
        // The pager slides in draw passes, which this host does not make: draw once the slide is due.
        Host.idleFor(1000);
        // After the second of idling, computeScroll moves the pager to where its slide should be,
        // standing in for a draw pass.
        vehicle.findViewById(R.id.viewPager).computeScroll();
        Host.waitUntil("the log", () -> Host.texts(vehicle).contains("Air-Cond"));
        assertTrue(Host.texts(vehicle).containsAll(Arrays.asList("Service", inDays(-60), "Cost: 1250.00",
                "Affordable mileage: 15000 km", "Supplier: Prai Bus Works")));
    }

    @Test
    public void j16_tyreLogOfTheChosenPlate() {
        Activity tyres = openFromMore(2);
        assertEquals(TyreMaintenanceActivity.class, tyres.getClass());
        AutoCompleteTextView plate = tyres.findViewById(R.id.plate_number_input);
        Host.waitUntil("the plates", () -> plate.getAdapter() != null && plate.getAdapter().getCount() == 5);
        // The suggestions show once the plates arrive, though an empty list opened on focus before.
        List<String> plates = Arrays.asList("WXA 1234", "PKB 4521", "JQA 8812", "WVR 3390", "JTT 5120");
        Host.waitUntil("the plate suggestions",
                () -> Host.texts(ShadowListPopupWindow.getLatestListPopupWindow().getListView()).equals(plates));

        plate.setListSelection(1);
        plate.performCompletion();
        assertEquals("PKB 4521", plate.getText().toString());
        Host.click(tyres.getWindow().getDecorView(), "Search");

        RecyclerView list = loaded(tyres, R.id.tyre_list);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(Host.texts(list).containsAll(Arrays.asList("Bridgestone R150 295/80R22.5", "Front left", "On",
                "Retread 295/80R22.5", "80%", "50000 km", "Off")));
    }

    @Test
    public void j17_alarmHistoryThenOneAlarm() throws Exception {
        Activity history = openFromMore(3);
        assertEquals(AlarmHistoryActivity.class, history.getClass());
        RecyclerView list = loaded(history, R.id.alarmHistoryList);
        JSONObject latest = alarm("5003");
        // Newest first, the date without the server's ".000".
        List<String> rows = Host.texts(list);
        // Finds the latest alarm's date among all the texts. The plate sits one before it and six
        // texts follow, so the sublist from at-1 to at+6 holds the row's seven texts.
        int at = rows.indexOf(latest.optString("datetime"));
        assertEquals(Arrays.asList("WVR 3390", latest.optString("datetime"), "Stop Engine", "Sent", "Yes", "Completed", "No"),
                rows.subList(at - 1, at + 6));
        // 5003 must come before 5001, as the list is newest first.
        assertTrue(at < rows.indexOf(alarm("5001").optString("datetime")));

        // The vehicle screen's alarm-info action opens the alarm by its id.
        Activity info = Host.start(AlarmInfoActivity.class,
                new Intent(Host.app(), AlarmInfoActivity.class).putExtra("aid", "5003"));
        Host.waitUntil("the alarm", () -> Host.text(info, R.id.plateNoTV).equals("WVR 3390"));
        assertEquals("No", Host.text(info, R.id.completeTV));

        // The device confirms the stop later; the refresh button shows it.
        latest.put("completed", "Yes");
        try {
            Host.click(info.getWindow().getDecorView(), "Refresh");
            Host.waitUntil("the refresh", () -> Host.text(info, R.id.completeTV).equals("Yes"));
        } finally {
            latest.put("completed", "No");
        }
    }

    @Test
    public void j18_stopASharedLiveLocation() {
        Activity shares = openFromMore(4);
        assertEquals(LiveUpdateActivity.class, shares.getClass());
        RecyclerView list = loaded(shares, R.id.liveUpdateList);
        assertTrue(Host.texts(list).containsAll(Arrays.asList("WXA 1234", "JTT 5120")));
        // The count and the number of JTT 5120 rows are taken before the stop, as a plate can
        // appear in more than one share.
        int count = list.getAdapter().getItemCount();
        int jtt = Collections.frequency(Host.texts(list), "JTT 5120");

        rowShowing(list, "JTT 5120").findViewById(R.id.btnStop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(confirm).containsAll(Arrays.asList("Stop sharing", "Stop sharing this live location link?")));
        ((AlertDialog) confirm).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Host.waitUntil("the stop", () -> "Live location sharing stopped.".equals(ShadowToast.getTextOfLatestToast()));
        // The stopped share leaves the adapter as soon as the toast shows.
        assertEquals(count - 1, list.getAdapter().getItemCount());
        // The list reloads a second later; the stopped share stays out.
        Host.idleFor(1000);
        Host.waitUntil("the reload", () -> list.getAdapter().getItemCount() == count - 1);
        assertEquals(jtt - 1, Collections.frequency(Host.texts(list), "JTT 5120"));
    }
}
