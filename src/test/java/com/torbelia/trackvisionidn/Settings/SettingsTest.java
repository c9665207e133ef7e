/*
 * Checks the settings screen reached from the More tab under Robolectric: the preference
 * summaries, the multi-choice alert types saved to default shared preferences, and the settings
 * log that MainActivity sends to the stub server once Settings returns. openSettings stores Main's
 * controller and the start request in fields, and back uses both to restart Main and deliver the
 * result, so each test calls openSettings first. The language test follows Main's restart into the
 * new language.
 */
package com.torbelia.trackvisionidn.Settings;

import android.app.Dialog;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Host;
import com.torbelia.trackvisionidn.Main.MainActivity;
import com.torbelia.trackvisionidn.Navigation.Settings.SettingsActivity;
import com.torbelia.trackvisionidn.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings from the More tab, the settings log sent on the way back, and the language
 * choice. The screen is tall so that every preference shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SettingsTest {

    /**
     * Set by openSettings and read by back and the tests.
     */
    private ActivityController<MainActivity> main;
    private ShadowActivity.IntentForResult request;

    @Test
    public void settingsShowTheirValuesAndTheLogIsSentOnReturn() throws Exception {
        SettingsActivity settings = openSettings();
        assertTrue(Host.texts(settings).containsAll(Arrays.asList("Settings", "Map type", "Map", "Map zoom", "Near",
                "Auto refresh", "30 secs", "Idling speed", "5 km/h", "Critical alert interval", "5 minutes",
                "Stop alarm sound after", "2 minutes", "Alert types", "Sound", "Notification tone", "Language", "English")));

        // Choosing SOS and Power cut saves the codes s and p, and reopening the dialog shows row 0
        // checked.
        tapPreference(settings, "Critical alert types");
        choose("SOS");
        choose("Power cut");
        Host.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        assertEquals(new HashSet<>(Arrays.asList("s", "p")), PreferenceManager.getDefaultSharedPreferences(Host.app())
                .getStringSet("critical_alert_type_preference", null));
        tapPreference(settings, "Critical alert types");
        assertTrue(list(ShadowDialog.getLatestDialog()).isItemChecked(0));
        ShadowDialog.getLatestDialog().dismiss();
        tapPreference(settings, "Alert types");
        choose("Idling");
        Host.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        // The Idling choice is stored as alert_idling under its own key.
        assertEquals(new HashSet<>(Arrays.asList("alert_idling")), PreferenceManager.getDefaultSharedPreferences(Host.app())
                .getStringSet("alert_type_preference", null));

        back(settings);
        // The log is sent only once Main gets the result, and the stub server keeps it on the user
        // with id 1.
        Host.waitUntil("the saved message", () -> Host.texts(main.get()).contains("Settings saved."));
        JSONObject log = Host.server().data().userById("1").json.getJSONObject("alert_settings");
        assertEquals("Yes", log.getString("show_alert"));
        // alert_type comes from a set, so either order of s and p is accepted.
        assertTrue(log.getString("alert_type").matches("\\[(s, p|p, s)]"));
        assertEquals(Build.MODEL, log.getString("device_model"));
    }

    @Test
    public void withoutTheServerTheLogShowsTheConnectionError() {
        SettingsActivity settings = openSettings();
        Host.prefs("server").edit().putString("address", "http://localhost:1/").commit();
        // Re-run after the address change and before the log is sent.
        GlobalVariable.initializePath();

        back(settings);
        Host.waitUntil("the error message",
                () -> Host.texts(main.get()).contains("Please check your internet connection."));
    }

    @Test
    public void aLanguageChoiceRestartsMainInThatLanguage() {
        SettingsActivity settings = openSettings();
        tapPreference(settings, "Language");
        choose("Bahasa Melayu");
        // Picking a language finishes Settings at once, so back skips onBackPressed.
        assertTrue(settings.isFinishing());
        // Removing alert_settings first means its presence at the end shows this log reached the
        // server.
        Host.server().data().userById("1").json.remove("alert_settings");
        boolean[] answered = {false};
        // The listener notes when the log request finishes, whatever its outcome.
        GlobalVariable.getInstance().getRequestQueue().addRequestFinishedListener(
                r -> answered[0] |= r.getUrl().equals(GlobalVariable.ALERT_SETTINGS_LOG_JSON_URL));

        // Main sends the log and restarts in the new language; the old one is gone before the
        // log's answer comes back.
        back(settings);
        // Main finishes itself to restart; it is destroyed before the log's answer, and following
        // its restart gives the new Main.
        assertTrue(main.get().isFinishing());
        main.pause().stop().destroy();
        MainActivity malay = (MainActivity) Host.follow(main.get());
        Host.waitUntil("the log's answer", () -> answered[0]);
        // The new Main's title is in Malay.
        assertEquals("Jejak", Host.text(malay, R.id.toolbar_title));
        assertTrue(Host.server().data().userById("1").json.has("alert_settings"));
    }

    /** Opens Settings from the More tab, as the user does; Main pauses and stops behind it. */
    private SettingsActivity openSettings() {
        Host.loggedIn("demo@fleet.test");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) main.get().findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_more);
        Host.idleFor(100);
        // Row 6 of the More list starts Settings for a result, captured here so back can answer
        // it.
        Host.tapRow(main.get().findViewById(R.id.item_list), 6);
        request = shadowOf(main.get()).getNextStartedActivityForResult();
        // Main is paused before Settings is set up and stopped after it, as when one activity
        // covers another.
        main.pause();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
        main.stop();
        return settings;
    }

    /** Leaves Settings (back, unless it finished itself); Main restarts with its result. */
    private void back(SettingsActivity settings) {
        if (!settings.isFinishing()) {
            settings.onBackPressed();
        }
        main.restart();
        // Hands Main the result code and intent that Settings set, under the original request's
        // intent.
        shadowOf(main.get()).receiveResult(request.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        main.resume();
    }

    /** Taps the preference row that shows this title. */
    private static void tapPreference(SettingsActivity settings, String title) {
        View view = Host.find(settings.findViewById(R.id.settings_container),
                v -> v instanceof TextView && title.contentEquals(((TextView) v).getText()));
        // Climbs from the title text to the row that is a direct child of the preference
        // RecyclerView, which takes the click.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        Host.tap(view);
    }

    /** Taps the row with this label in the shown dialog's list. */
    private static void choose(String label) {
        Host.choose(list(ShadowDialog.getLatestDialog()), label);
        Host.idleFor(100);
    }

    private static ListView list(Dialog dialog) {
        // The ListView found in the dialog's window holds the choice rows.
        return (ListView) Host.find(dialog.getWindow().getDecorView(), v -> v instanceof ListView);
    }
}
