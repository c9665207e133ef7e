/*
 * Checks the maintenance screens against the server's maintenance data. Covered here: due-date
 * cells coloured by days left, the parser leaving a record's missing fields empty, and the no-data
 * texts of an empty vehicle log and an empty tyre log. Also covered: the error text with
 * tap-to-retry, a pull-to-refresh while scrolled, and a log answer arriving after the screen is
 * left. The class-wide h2000dp qualifier makes the screen tall enough that every row is laid out
 * and has a view holder. One test overrides it with a short screen.
 */
package com.torbelia.trackvisionidn.Maintenance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.JsonReader;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torbelia.trackvisionidn.Host;
import com.torbelia.trackvisionidn.Navigation.Maintenance.FixedMaintenanceActivity;
import com.torbelia.trackvisionidn.Navigation.Maintenance.MaintenanceActivity;
import com.torbelia.trackvisionidn.Navigation.Maintenance.MaintenanceDataModel;
import com.torbelia.trackvisionidn.Navigation.Maintenance.ParseJsonMaintenance;
import com.torbelia.trackvisionidn.Navigation.Maintenance.TyreMaintenanceActivity;
import com.torbelia.trackvisionidn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The maintenance screens' rules: due dates coloured by days left, the no-data texts, the error text and its retry (a tall screen shows all rows). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MaintenanceRulesTest {

    /**
     * The three colours the cells are compared with; a cell showing none of them keeps the
     * layout's own text colour.
     */
    private static final int RED = Color.parseColor("#d9534f");
    private static final int AMBER = Color.parseColor("#ffb300");
    private static final int GREY = Color.parseColor("#9e9e9e");

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers wait
     * for the rows before reading colours.
     */
    private static int colour(RecyclerView list, int row, int cell) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(cell)).getCurrentTextColor();
    }

    @Test
    public void dueDatesAreColouredByDaysLeft() {
        Host.loggedIn("demo@fleet.test");
        Activity schedule = Host.start(FixedMaintenanceActivity.class);
        RecyclerView list = schedule.findViewById(R.id.vehicleList);
        // Once position 4 has a holder, all five rows are laid out.
        Host.waitUntil("the schedule", () -> list.findViewHolderForAdapterPosition(4) != null);

        // Rows in fleet order; days left in maintenance.json.
        assertEquals(RED, colour(list, 1, R.id.vehicle_puspakom_tv));        // -2
        assertEquals(RED, colour(list, 3, R.id.vehicle_permit_tv));          // 6
        assertEquals(AMBER, colour(list, 2, R.id.vehicle_insurance_tv));     // 7
        assertEquals(AMBER, colour(list, 2, R.id.vehicle_puspakom_tv));      // 13
        assertEquals(GREY, colour(list, 3, R.id.vehicle_roadTax_tv));        // 14
        assertEquals(GREY, colour(list, 1, R.id.vehicle_permit_tv));         // 120
        // JTT 5120 has no dates: "-" keeps the plain text colour.
        assertFalse(Arrays.asList(RED, AMBER, GREY).contains(colour(list, 4, R.id.vehicle_service_tv)));
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void aPullToRefreshWhileRowsShowKeepsTheListScrollable() throws Exception {
        Host.loggedIn("demo@fleet.test");
        Activity schedule = Host.start(FixedMaintenanceActivity.class);
        RecyclerView list = schedule.findViewById(R.id.vehicleList);
        Host.waitUntil("the schedule", () -> list.getAdapter() != null && list.getChildCount() > 0);
        assertTrue(list.getChildCount() < 5);

        // The user pulls the list down and scrolls it before the answer comes.
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(schedule.findViewById(R.id.vehicle_refresh))).onRefresh();
        // Scrolls well past the end while the reload is pending. The wait then needs all five
        // items and at least one laid-out child, so rows must still show after the answer.
        list.scrollBy(0, 3000);
        Host.waitUntil("the reloaded schedule", () -> list.getAdapter().getItemCount() == 5 && list.getChildCount() > 0);
    }

    @Test
    public void aLogAnswerAfterLeavingIsDropped() {
        Host.loggedIn("demo@fleet.test");
        Host.leaveBeforeAnswers(() -> Robolectric.buildActivity(MaintenanceActivity.class, new Intent(Host.app(), MaintenanceActivity.class)
                .putExtra("vid", "1001").putExtra("plateNo", "WXA 1234")).setup());
    }

    @Test
    public void aRecordLackingAKeyKeepsNoValueOfTheRecordBefore() {
        // The first record has a permit date and days. The second has a null permitDate and no
        // permitDays at all.
        String data = "{\"data\":[{\"vid\":\"1001\",\"plateNo\":\"WXA 1234\",\"permitDate\":\"02-01-2027\",\"permitDays\":\"14\"},"
                + "{\"vid\":\"1002\",\"plateNo\":\"PKB 4521\",\"permitDate\":null}]}";
        List<MaintenanceDataModel> rows = new ParseJsonMaintenance().getFixedMaintenance(new JsonReader(new StringReader(data)));
        // Both of the second row's fields must come out empty rather than "02-01-2027" and "14"
        // from the first row, so no value carries over between records.
        assertEquals(Arrays.asList("", ""), Arrays.asList(rows.get(1).permitDate, rows.get(1).permitDays));
    }

    @Test
    public void emptyLogsShowTheirNoDataTexts() {
        Host.loggedIn("demo@fleet.test");
        // Vehicle 1005 is JTT 5120, whose log is empty in the server's data.
        Activity vehicle = Host.start(MaintenanceActivity.class, new Intent(Host.app(), MaintenanceActivity.class)
                .putExtra("vid", "1005").putExtra("plateNo", "JTT 5120"));
        TextView noLog = vehicle.findViewById(R.id.noDataTV);
        Host.waitUntil("the log", () -> noLog.getVisibility() == View.VISIBLE);
        assertEquals("No maintenance records.", noLog.getText().toString());

        Activity tyres = Host.start(TyreMaintenanceActivity.class);
        AutoCompleteTextView plate = tyres.findViewById(R.id.plate_number_input);
        // The plate suggestions come from the server; all five plates must arrive before one is
        // picked.
        Host.waitUntil("the plates", () -> plate.getAdapter() != null && plate.getAdapter().getCount() == 5);
        plate.setListSelection(2);
        plate.performCompletion();
        Host.click(tyres.getWindow().getDecorView(), "Search");
        TextView noTyres = tyres.findViewById(R.id.noDataTV);
        Host.waitUntil("the tyres", () -> noTyres.getVisibility() == View.VISIBLE);
        assertEquals("JQA 8812", plate.getText().toString());
        assertEquals("No tyre records for this vehicle.", noTyres.getText().toString());
    }

    @Test
    public void serverErrorShowsRetryTextAndTapRetries() {
        Host.loggedIn("demo@fleet.test");
        // An address the test expects no connection to, so the schedule shows its error text.
        Host.prefs("server").edit().putString("address", "http://localhost:1/").commit();
        Activity schedule = Host.start(FixedMaintenanceActivity.class);
        TextView error = schedule.findViewById(R.id.errorTV);
        Host.waitUntil("the error", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("No connection\nPlease check your internet connection.\nTap to refresh", error.getText().toString());

        // Switched back before the tap, so the retry loads the five rows and the error text hides.
        Host.useServer();
        error.performClick();
        RecyclerView list = schedule.findViewById(R.id.vehicleList);
        Host.waitUntil("the schedule", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        assertEquals(View.GONE, error.getVisibility());
    }
}
