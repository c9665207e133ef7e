/*
 * Robolectric tests of LoginActivity against the server enabled by Host.useServer(). signIn fills
 * both fields and clicks the button found by its localized label, after which each test checks the
 * result: MainActivity opening, field errors, a rejection dialog, or a request to another server
 * path. The tests also check what the "login" preferences hold after each attempt, and the
 * screen's links and language switch.
 */
package com.torbelia.trackvisionidn.Login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.torbelia.trackvisionidn.Host;
import com.torbelia.trackvisionidn.Main.MainActivity;
import com.torbelia.trackvisionidn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in through the login screen against the stand-in server, and its other choices. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void signingInOpensMainOnTheTrackTab() {
        Host.useServer();
        LoginActivity login = Host.start(LoginActivity.class);

        // signIn clicks the button by the text of R.string.login_sign_in, so the click works in
        // whatever locale is active.
        signIn(login, "demo@fleet.test", "demo1234");
        Host.waitUntil("Main", () -> shadowOf(login).peekNextStartedActivity() != null);
        Activity main = Host.follow(login);

        assertEquals(MainActivity.class, main.getClass());
        assertEquals("Track", Host.text(main, R.id.toolbar_title));
        assertEquals(R.id.nav_track, ((BottomNavigationView) main.findViewById(R.id.nav_view)).getSelectedItemId());
        Host.idleFor(1000);
        Host.waitUntil("the fleet's count on the Track tab", () -> Host.text(main, R.id.totalVehTV).equals("5"));
        assertTrue(Host.prefs("login").getBoolean("loggedIn", false));
        assertEquals("1", Host.prefs("login").getString("id", ""));
        // The typed password is kept nowhere on the device; the next login screen offers the
        // username alone.
        assertFalse(Host.prefs("login").getAll().containsValue("demo1234"));
        LoginActivity next = Host.start(LoginActivity.class);
        assertEquals("demo@fleet.test", Host.text(next, R.id.email_input));
        // A new login screen fills in the saved username and leaves the password field empty.
        assertEquals("", Host.text(next, R.id.password_input));
    }

    @Test
    public void emptyFieldsAreRequiredAndAWrongPasswordIsRejected() {
        Host.useServer();
        LoginActivity login = Host.start(LoginActivity.class);

        signIn(login, "", "");
        assertEquals("This field is required", String.valueOf(((EditText) login.findViewById(R.id.email_input)).getError()));
        assertEquals("This field is required", String.valueOf(((EditText) login.findViewById(R.id.password_input)).getError()));
        // Empty fields stop the attempt before any request is sent, so no dialog appears.
        assertNull(ShadowDialog.getLatestDialog());

        signIn(login, "demo@fleet.test", "wrong");
        Host.waitUntil("the error dialog",
                () -> Host.texts(ShadowDialog.getLatestDialog()).contains("Invalid username or password"));
        // A rejected password starts no activity and leaves loggedIn false.
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(Host.prefs("login").getBoolean("loggedIn", false));
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void serverChoiceForgotPasswordLinkAndLanguage() {
        Host.useServer();
        LoginActivity login = Host.start(LoginActivity.class);
        View root = login.getWindow().getDecorView();
        // On a 320 dp wide screen each language label reads in full, on one line (real text widths).
        Host.waitUntil("the layout", root::isLaidOut);
        for (int id : new int[]{R.id.radio_en, R.id.radio_ms, R.id.radio_zhn}) {
            assertEquals(1, ((TextView) login.findViewById(id)).getLineCount());
        }

        // Choosing "Server 2" changes the login path, shown by the "POST /tv2/login" request.
        Host.click(root, "Server 2");
        signIn(login, "demo@fleet.test", "wrong");
        Host.waitUntil("server 2's answer",
                () -> Host.texts(ShadowDialog.getLatestDialog()).contains("Invalid username or password"));
        assertTrue(Host.server().requests.contains("POST /tv2/login"));

        Host.click(root, "Forgot password?");
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The forgot-password page is the server address followed by "tv2/forgot_password", opened
        // with ACTION_VIEW.
        assertEquals(Host.server().address() + "tv2/forgot_password", page.getDataString());

        Host.click(root, "Bahasa Melayu");
        Activity malay = Host.follow(login);
        // Switching the language finishes this screen and opens a new one whose text is in Malay.
        assertTrue(login.isFinishing());
        assertTrue(Host.texts(malay).contains("Log masuk"));
    }

    private static void signIn(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email_input)).setText(email);
        ((EditText) login.findViewById(R.id.password_input)).setText(password);
        Host.click(login.getWindow().getDecorView(), login.getString(R.string.login_sign_in));
    }
}
