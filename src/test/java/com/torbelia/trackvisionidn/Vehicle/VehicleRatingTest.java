package com.torbelia.trackvisionidn.Vehicle;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Host;
import com.torbelia.trackvisionidn.Main.MainActivity;
import com.torbelia.trackvisionidn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The vehicle rating list, opened from the More tab's last row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class VehicleRatingTest {

    /**
     * The plates expected for the demo user, in list order; List.equals makes both the order and
     * the count matter.
     */
    private static final List<String> FLEET = Arrays.asList("WXA 1234", "PKB 4521", "JQA 8812", "WVR 3390", "JTT 5120");
    /**
     * The test expects safety Good as orange, utilization Fair as blue and fuel Poor as red on the
     * JTT 5120 row.
     */
    private static final int ORANGE = Color.parseColor("#E65100");
    private static final int BLUE = Color.parseColor("#1565C0");
    private static final int RED = Color.parseColor("#D32F2F");

    @Test
    public void theMoreTabOpensTheRatingsOfTheUsersVehicles() {
        MainActivity main = ratings("demo@fleet.test");
        Host.waitUntil("the rated vehicles", () -> plates(main).equals(FLEET));
        assertEquals("Vehicle rating", Host.text(main, R.id.toolbar_title));
        assertTrue(refreshShown(main));
        // JTT 5120 rates Good, Fair, Poor; its row shows the rating labels, not the schedule's.
        View row = ((RecyclerView) rating(main).getView().findViewById(R.id.vehicleList)).findViewHolderForAdapterPosition(4).itemView;
        assertEquals(Arrays.asList("JTT 5120", "Safety", "Utilization", "Fuel"), Host.rowTexts(row));
        assertEquals(Arrays.asList(ORANGE, BLUE, RED), Arrays.asList(colour(row, R.id.safetyLevelBar),
                colour(row, R.id.carUtilizationBar), colour(row, R.id.fuelConsumptionBar)));

        List<String> urls = new ArrayList<>();
        // The refresh URL is the rating URL followed by the username, with its @ encoded as %40.
        GlobalVariable.getInstance().getRequestQueue().addRequestFinishedListener(r -> urls.add(r.getUrl()));
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_refresh));
        Host.waitUntil("the refresh", () -> urls.contains(GlobalVariable.VEHICLE_RATING_JSON_URL + "demo%40fleet.test"));

        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        // Choosing the More tab again hides the rating fragment and its refresh action, and the
        // More list shows its "Vehicle rating" row again.
        nav.setSelectedItemId(R.id.nav_more);
        Host.idleFor(100);
        assertFalse(rating(main).isVisible());
        assertFalse(refreshShown(main));
        assertTrue(Host.texts(main).contains("Vehicle rating"));
    }

    @Test
    public void aServerErrorOffersRetry() {
        Host.loggedIn("demo@fleet.test");
        // Nothing listens on port 1, so the request fails and the fragment shows its "Server
        // error" dialog. loggedIn runs before this line because its useServer would overwrite the
        // address.
        Host.prefs("server").edit().putString("address", "http://localhost:1/").commit();
        MainActivity main = ratings(null);
        Host.waitUntil("the error", () -> Host.texts(ShadowDialog.getLatestDialog()).contains("Server error"));

        Host.useServer();
        Host.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Retry");
        Host.waitUntil("the rated vehicles", () -> plates(main).equals(FLEET));
    }

    @Test
    public void anAnswerAfterLeavingIsDropped() {
        ActivityController<MainActivity> screen = ratingsScreen("demo@fleet.test");
        Host.waitUntil("the rated vehicles", () -> plates(screen.get()).equals(FLEET));
        // The refresh request goes to a silent socket, and its failure reaches a destroyed screen.
        // The test passes if that failure throws nothing.
        Host.leaveBeforeAnswers(() -> {
            shadowOf(screen.get()).clickMenuItem(R.id.action_refresh);
            return screen;
        });
    }

    @Test
    public void noVehiclesSaySo() {
        MainActivity main = ratings("novehicle@fleet.test");
        Host.waitUntil("the empty text", () -> Host.texts(main).contains("No vehicles found."));
    }

    /** Main's More tab, then its vehicle rating row; logs this user in first unless null. */
    private static MainActivity ratings(String username) {
        return ratingsScreen(username).get();
    }

    private static ActivityController<MainActivity> ratingsScreen(String username) {
        if (username != null) {
            Host.loggedIn(username);
        }
        // setup() runs create, start and resume, so the More tab can be selected at once.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) main.get().findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_more);
        // Lets the tab's fragment transaction run before its list is tapped.
        Host.idleFor(100);
        Host.tapRow(main.get().findViewById(R.id.item_list), 9);
        return main;
    }

    /** Whether Main's toolbar offers the list's refresh action. */
    private static boolean refreshShown(MainActivity main) {
        // findItem may return null, so a missing item counts as not shown.
        MenuItem refresh = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_refresh);
        return refresh != null && refresh.isVisible();
    }

    private static Fragment rating(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("VehicleFragment");
    }

    /** The fill colour of a row's rating indicator. */
    private static int colour(View row, int indicator) {
        // getDefaultColor reads the drawable's colour for its default state.
        return ((GradientDrawable) row.findViewById(indicator).getBackground()).getColor().getDefaultColor();
    }

    /** The plates the rating list shows. */
    private static List<String> plates(MainActivity main) {
        RecyclerView list = rating(main).getView().findViewById(R.id.vehicleList);
        // A 1920 px high layout gives each of the five rows a view holder.
        Host.layOut(list, 1920);
        List<String> plates = new ArrayList<>();
        // The adapter is null until the fragment sets it, and then the list stays empty, so
        // waitUntil keeps polling.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            plates.add(Host.text(list.findViewHolderForAdapterPosition(i).itemView, R.id.vehiclePlateNum));
        }
        return plates;
    }
}
