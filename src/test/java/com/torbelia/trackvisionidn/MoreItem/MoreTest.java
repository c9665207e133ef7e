/*
 * Checks the More tab's About, marketplace and log-out rows on Main, opened as the fleet owner
 * with More selected. Rows are tapped by adapter position: 5 is the marketplace, 7 About and 8 log
 * out. Log out is first cancelled, which leaves loggedIn set. It is then confirmed, which removes
 * loggedIn and password from the "login" preferences, finishes Main, opens login and shows a
 * toast.
 */
package com.torbelia.trackvisionidn.MoreItem;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.torbelia.trackvisionidn.Host;
import com.torbelia.trackvisionidn.Login.LoginActivity;
import com.torbelia.trackvisionidn.Main.MainActivity;
import com.torbelia.trackvisionidn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The More tab's simple rows: About with the version, the marketplace link, log out. The
 * screen is tall so that every row shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MoreTest {

    @Test
    public void aboutShowsTheVersionAndMarketplaceOpensItsLink() {
        MainActivity main = more();
        assertTrue(Host.texts(main).contains("About v1.0.5"));

        Host.tapRow(list(main), 7);
        // The dialog's texts, in order, are its title, its message and its one button.
        assertEquals(Arrays.asList("About", "Fleet tracking.", "OK"), Host.texts(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();

        Host.tapRow(list(main), 5);
        // getNextStartedActivity takes the intent off the queue, unlike the peek used elsewhere.
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://marketplace.example/", link.getDataString());
    }

    @Test
    public void logOutAsksThenClearsTheSessionAndOpensLogin() {
        MainActivity main = more();
        Host.tapRow(list(main), 8);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(ask).contains("Do you want to log out?"));
        Host.click(ask.getWindow().getDecorView(), "Cancel");
        // After Cancel the session is untouched, so loggedIn is still true.
        assertTrue(Host.prefs("login").getBoolean("loggedIn", false));

        Host.tapRow(list(main), 8);
        Host.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        // contains must be false: the keys are removed, not merely set to false.
        assertFalse(Host.prefs("login").contains("loggedIn"));
        assertFalse(Host.prefs("login").contains("password"));
        assertEquals(LoginActivity.class, Host.follow(main).getClass());
        // Main finishes, so back from login does not return to the logged-out session.
        assertTrue(main.isFinishing());
        assertEquals("Logged out.", ShadowToast.getTextOfLatestToast());
    }

    /** Main with the More tab open, for the fleet owner. */
    private static MainActivity more() {
        Host.loggedIn("demo@fleet.test");
        MainActivity main = Host.start(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_more);
        // Idling lets the More fragment and its row list appear before any tap.
        Host.idleFor(100);
        return main;
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.item_list);
    }
}
