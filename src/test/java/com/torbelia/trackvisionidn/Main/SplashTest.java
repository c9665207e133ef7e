/*
 * Starts SplashScreenActivity in several states and checks where it goes. Logged out, it opens
 * login; logged in, it opens Main. With a stored password the server rejects, it opens login with
 * a notice. With a failing server address it shows an error dialog, and the retry goes on. After a
 * failed update result it asks for the update again. The next helper waits for the splash to start
 * a screen, checks that the splash finishes, and returns that screen.
 */
package com.torbelia.trackvisionidn.Main;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.android.play.core.install.model.ActivityResult;
import com.torbelia.trackvisionidn.Host;
import com.torbelia.trackvisionidn.Login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash's update check (no Play Store here, so the real app-update library's task fails
 * and the splash goes on) and its stored-session check against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void loggedOutUserGoesToLoginAndLoggedInUserToMain() {
        Host.useServer();
        assertEquals(LoginActivity.class, next(Host.start(SplashScreenActivity.class)).getClass());

        Host.loggedIn("demo@fleet.test");
        assertEquals(MainActivity.class, next(Host.start(SplashScreenActivity.class)).getClass());
    }

    @Test
    public void aChangedPasswordOpensLoginWithItsNotice() {
        Host.loggedIn("demo@fleet.test");
        // Overwrites the stored password with one the server does not hold, so the stored-session
        // check fails.
        Host.prefs("login").edit().putString("password", "an-old-token").commit();

        Activity login = next(Host.start(SplashScreenActivity.class));

        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(Host.texts(ShadowDialog.getLatestDialog()).contains("Login details changed"));
    }

    @Test
    public void noServerShowsTheErrorAndRetryGoesOn() {
        Host.useServer();
        // An address the test expects no connection to, as the "No connection" dialog below
        // confirms.
        Host.prefs("server").edit().putString("address", "http://localhost:1/").commit();
        SplashScreenActivity splash = Host.start(SplashScreenActivity.class);
        Host.waitUntil("the error dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(dialog).contains("No connection"));

        // Switched back before the press, so the retry reaches the server and goes on to login.
        Host.useServer();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(LoginActivity.class, next(splash).getClass());
    }

    @Test
    public void aFailedUpdateFlowAsksAgainLikeACancelledOne() {
        Host.useServer();
        SplashScreenActivity splash = Host.start(SplashScreenActivity.class);

        // Feeds the update library's failure code back as if the update flow had returned.
        splash.onActivityResult(1, ActivityResult.RESULT_IN_APP_UPDATE_FAILED, null);

        // idleFor(0) runs what the result posted without moving the clock on.
        Host.idleFor(0);
        assertTrue(Host.texts(ShadowDialog.getLatestDialog()).contains("Update required"));
    }

    /** Waits for the screen the splash opens and starts it. */
    private static Activity next(Activity splash) {
        Host.waitUntil("the splash to open a screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // The splash must finish as it opens the next screen, so it does not stay on the back
        // stack.
        assertTrue(splash.isFinishing());
        return Host.follow(splash);
    }
}
