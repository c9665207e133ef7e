/*
 * Feeds MessagingService data messages built the way the push service delivers them, then checks
 * the notifications posted on the BASIC and CRITICAL channels and the screens their intents open.
 * Before each test, newProcess resets the shared state: the posted texts, the service's static
 * group counters and a logged-in session. A test stores the user's chosen alert types with chosen
 * and passes messages through receive, which records every alert text shown after each message. It
 * then reads the results back through shown or texts, and replays system actions with swipe and
 * send.
 */
package com.torbelia.trackvisionidn.FCM;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.torbelia.trackvisionidn.Host;
import com.torbelia.trackvisionidn.Navigation.Notification.NotificationDetailsActivity;
import com.torbelia.trackvisionidn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push alerts handed to MessagingService as the push service would, and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class PushAlertTest {

    /**
     * Every alert text shown so far, as "channel: text". The service gives each alert a random id,
     * and a repeated id takes an older alert's place, so the texts are collected as they appear.
     */
    private static final Set<String> posted = new HashSet<>();

    @Before
    public void newProcess() {
        // posted is static, so texts from an earlier test would otherwise still count in texts()
        // for this one.
        posted.clear();
        // The notification counters are static: a fresh process starts them at 0.
        MessagingService.countForBNotificationsInGroup = 0;
        MessagingService.countForCNotificationsInGroup = 0;
        // loggedIn writes the login preferences with loggedIn set to true; the filter test later
        // flips that flag to check the logged-out case.
        Host.loggedIn("demo@fleet.test");
    }

    @Test
    public void basicPushIsPostedAndSwipingItAwayClearsTheGroup() {
        // Only types in this set are posted, and alert_over_speed is the type of the message
        // below.
        chosen("alert_type_preference", "alert_over_speed");
        // UID holds a comma-separated id list; it contains 1, the id the other tests treat as this
        // user's, so the alert passes the user filter.
        receive("/topics/notification_3", "title", "Over speed", "message", "WXA 1234 was driving at 112 km/h",
                "type", "alert_over_speed", "datetime", at(0), "DID", "860000000000001", "UID", "5,1", "pN", "WXA 1234");

        List<Notification> basic = shown("BASIC");
        assertEquals(1, basic.size());
        assertEquals("Over speed", basic.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("WXA 1234 was driving at 112 km/h", basic.get(0).extras.getString(Notification.EXTRA_TEXT));
        swipe(basic.get(0));
        // getAllNotifications also counts the group summary that shown() skips, so 0 here means
        // the summary went too.
        assertEquals(0, shadowOf(manager()).getAllNotifications().size());
    }

    @Test
    public void criticalPushInfoOpensTheAlertDetails() {
        chosen("critical_alert_type_preference", "p");
        receive("/topics/critical_2", "aType", "p", "pN", "WVR 3390", "DID", "860000000000004", "UID", "1",
                "time", "20-05-2025 10:00");

        List<Notification> critical = shown("CRITICAL");
        assertEquals(1, critical.size());
        Notification n = critical.get(0);
        assertEquals("Power Cut Alert", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Power cut on WVR 3390 at 20-05-2025 10:00", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Stop", n.actions[0].title.toString());
        assertEquals("Details", n.actions[1].title.toString());

        // The Details action's saved intent is started directly, as the system would start the
        // activity it names.
        Activity details = Host.startIntent(shadowOf(n.actions[1].actionIntent).getSavedIntent());
        assertEquals(NotificationDetailsActivity.class, details.getClass());
        // The details appear only after the server answers, so the main looper is run until the
        // view shows.
        Host.waitUntil("details", () -> details.findViewById(R.id.qrDetailsRL).isShown());
        assertEquals("Power Cut Alert", Host.text(details, R.id.title));
        assertEquals("WVR 3390", Host.text(details, R.id.plateTV));
        assertEquals("Northern Fleet, Southern Fleet", Host.text(details, R.id.fleetTV));
        assertEquals("+6043901122 ,+60125550101 ,+6075991133 ,+60125550202", Host.text(details, R.id.contactTV).trim());
        assertEquals("Nurul Aina", Host.text(details, R.id.driverNameTV));
        details.findViewById(R.id.driverHpTV).performClick();
        // The dial intent is only recorded, not run, so its action and number can be read back.
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+60146789004", dial.getData().toString());
    }

    @Test
    public void sosPushOpensTheFullScreenAlarmWhoseStopEndsTheSound() {
        List<MediaPlayer> players = new ArrayList<>();
        // Each media source reports a 60000 ms length and no preparation delay, so the shadow
        // player can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Keeps every player the app creates, so the first one's state can be checked after Stop.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        chosen("critical_alert_type_preference", "s");
        receive("/topics/critical", "aType", "s", "pN", "WXA 1234", "DID", "860000000000001", "UID", "1",
                "time", "20-05-2025 10:00");

        send(shown("CRITICAL").get(0).fullScreenIntent);
        // Sending the full-screen intent only records the activity on the application; this line
        // starts it.
        Activity alarm = Host.startIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(AlertMessageActivity.class, alarm.getClass());
        // Host.texts lists only the texts shown on screen, in layout order.
        assertEquals(Arrays.asList("SOS Alert", "SOS from WXA 1234", "20-05-2025 10:00", "Stop"), Host.texts(alarm));
        assertTrue(players.get(0).isPlaying());

        Host.click(alarm.getWindow().getDecorView(), "SOS from WXA 1234");
        Host.waitUntil("info", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(Arrays.asList("Info", "Plate Number : WXA 1234\nGroup : Northern Fleet", "OK"),
                Host.texts(ShadowDialog.getLatestDialog()));
        Host.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");

        Host.click(alarm.getWindow().getDecorView(), "Stop");
        // A shadow player reaches END once it has been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(alarm.isFinishing());
        // The expected key joins "stop", the message's DID and its aType.
        assertTrue(Host.prefs("stop_time").contains("stop860000000000001s"));
    }

    @Test
    public void basicPushHonoursTheUserTypeFiltersAndTheOverSpeedInterval() {
        chosen("alert_type_preference", "alert_over_speed", "other");
        // Fields shared by every message below; each receive call adds its own pairs after them.
        String[] basic = {"title", "Alert", "DID", "860000000000002", "pN", "PKB 4521"};
        receive("/topics/notification", basic, "message", "other user", "type", "alert_over_speed", "UID", "2,3", "datetime", at(0));
        receive("/topics/notification", basic, "message", "not chosen", "type", "alert_idling", "UID", "1", "datetime", at(0));
        receive("/topics/notification", basic, "message", "other type", "type", "alert_harsh_braking", "UID", "1", "datetime", at(0));
        receive("/topics/notification", basic, "message", "over speed", "type", "alert_over_speed", "UID", "1", "datetime", at(0));
        // Over speed again within 5 minutes of the last one shown is dropped.
        receive("/topics/notification", basic, "message", "after 5", "type", "alert_over_speed", "UID", "1", "datetime", at(5));
        receive("/topics/notification", basic, "message", "after 6", "type", "alert_over_speed", "UID", "1", "datetime", at(6));
        // Logged out, nothing is shown.
        Host.prefs("login").edit().putBoolean("loggedIn", false).commit();
        receive("/topics/notification", basic, "message", "logged out", "type", "alert_harsh_braking", "UID", "1", "datetime", at(0));
        // "other user" fails the UID filter, "not chosen" fails the type filter, and "after 5" is
        // dropped by the interval. "after 6" comes 6 minutes after the alert shown at 0, so it
        // passes, while "logged out" is dropped by the login flag.
        assertEquals(new HashSet<>(Arrays.asList("other type", "over speed", "after 6")), texts("BASIC"));
    }

    @Test
    public void criticalPushHonoursTypesUserAndRepeatInterval() {
        chosen("critical_alert_type_preference", "lf", "p");
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putString("check_interval_preference", "10 minutes").commit();
        receive("/topics/critical", "aType", "lf", "pN", "other user", "DID", "860000000000002", "UID", "2", "time", at(0));
        receive("/topics/critical", "aType", "s", "pN", "not chosen", "DID", "860000000000002", "UID", "1", "time", at(0));
        // These times are kept because they reappear in the expected texts below.
        String t0 = at(0), t11 = at(11), t121 = at(121);
        String[] lowFuel = {"aType", "lf", "DID", "860000000000002", "UID", "1"};
        receive("/topics/critical", lowFuel, "pN", "first", "time", t0);
        receive("/topics/critical", lowFuel, "pN", "after 10", "time", at(10));
        receive("/topics/critical", lowFuel, "pN", "after 11", "time", t11);
        // A power cut repeats only after 120 minutes, whatever the check interval.
        String[] powerCut = {"aType", "p", "DID", "860000000000002", "UID", "1"};
        receive("/topics/critical", powerCut, "pN", "first", "time", t0);
        receive("/topics/critical", powerCut, "pN", "after 120", "time", at(120));
        receive("/topics/critical", powerCut, "pN", "after 121", "time", t121);
        // The critical text is built from pN and time, so each surviving message can be told apart
        // by its pN.
        assertEquals(new HashSet<>(Arrays.asList("Low fuel on first at " + t0, "Low fuel on after 11 at " + t11,
                "Power cut on first at " + t0, "Power cut on after 121 at " + t121)), texts("CRITICAL"));
    }

    @Test
    public void swipingTheLastBasicOrStoppingTheLastCriticalAlertClearsThem() {
        chosen("alert_type_preference", "alert_idling");
        chosen("critical_alert_type_preference", "lf");
        String[] idling = {"type", "alert_idling", "DID", "860000000000002", "UID", "1", "datetime", at(0)};
        receive("/topics/notification", idling, "title", "Idling", "message", "first");
        receive("/topics/notification", idling, "title", "Idling", "message", "second");
        assertEquals(2, shown("BASIC").size());
        // Swiping one of the two leaves the other and its group summary.
        swipe(shown("BASIC").get(0));
        assertEquals(1, shown("BASIC").size());
        swipe(shown("BASIC").get(0));
        // With the last alert swiped, the summary is removed as well.
        assertEquals(0, shadowOf(manager()).getAllNotifications().size());

        receive("/topics/critical", "aType", "lf", "pN", "PKB 4521", "DID", "860000000000002", "UID", "1", "time", at(0));
        // actions[0] is Stop; stopping the only critical alert should clear everything.
        send(shown("CRITICAL").get(0).actions[0].actionIntent);
        assertEquals(0, shadowOf(manager()).getAllNotifications().size());
    }

    @Test
    public void detailsShowTheErrorWhenTheServerFailsOrKnowsNoVehicle() {
        Intent intent = new Intent(Host.app(), NotificationDetailsActivity.class)
                .putExtra("deviceId", "999").putExtra("type", "lf");
        Activity details = Host.startIntent(intent);
        Host.waitUntil("error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
        // The plate keeps its placeholder when no vehicle comes back.
        assertEquals("-", Host.text(details, R.id.plateTV));

        // Clears the latest toast, so the next wait needs a new one.
        ShadowToast.reset();
        // The test expects requests to this address to fail with a connection error, which the app
        // reports as a network problem.
        Host.prefs("server").edit().putString("address", "http://localhost:1/").commit();
        // putExtra changes the same intent, so only the deviceId differs from the first start.
        Activity offline = Host.startIntent(intent.putExtra("deviceId", "860000000000002"));
        Host.waitUntil("error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        // The details block stays hidden when the request fails.
        assertEquals(View.INVISIBLE, offline.findViewById(R.id.qrDetailsRL).getVisibility());
    }

    /** The alert types the user chose in Settings. */
    private static void chosen(String key, String... types) {
        // commit writes synchronously, so the service reads the new set on the next receive.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putStringSet(key, new HashSet<>(Arrays.asList(types))).commit();
    }

    /** Hands a data message of a topic to the service, as the push service does. */
    private static void receive(String topic, String... data) {
        // No common pairs, so data alone fills the bundle.
        receive(topic, new String[0], data);
    }

    /**
     * Both arrays are flat key-value pairs read two at a time, so an odd length throws
     * ArrayIndexOutOfBoundsException. common goes in first, so a key repeated in data overrides
     * it. "from" carries the topic, which RemoteMessage reports as the sender.
     */
    private static void receive(String topic, String[] common, String... data) {
        Bundle bundle = new Bundle();
        bundle.putString("from", topic);
        for (String[] pairs : new String[][]{common, data}) {
            for (int i = 0; i < pairs.length; i += 2) {
                bundle.putString(pairs[i], pairs[i + 1]);
            }
        }
        // Each message gets a new service instance, run through onCreate, and onMessageReceived
        // runs synchronously on this thread.
        Robolectric.buildService(MessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        // Shown alerts are read after every message, before a later alert with the same random id
        // can replace one.
        for (String channel : new String[]{"BASIC", "CRITICAL"}) {
            for (Notification n : shown(channel)) {
                posted.add(channel + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    /** The test's start, so that times made during the test don't cross a minute apart. */
    private final long start = System.currentTimeMillis();

    /** The device time plus some minutes, as the alerts carry it. */
    private String at(int minutes) {
        // Times are counted from the test's start, in the default zone. For example, a start at
        // 09:58 with minutes 5 gives 10:03, with day-month-year in front.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start);
        c.add(Calendar.MINUTE, minutes);
        return new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).format(c.getTime());
    }

    private static NotificationManager manager() {
        return (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The alerts shown on a channel, without the group summary. */
    private static List<Notification> shown(String channel) {
        List<Notification> out = new ArrayList<>();
        for (Notification n : shadowOf(manager()).getAllNotifications()) {
            // Group summaries carry FLAG_GROUP_SUMMARY and are skipped, so only single alerts are
            // counted.
            if (channel.equals(n.getChannelId()) && (n.flags & Notification.FLAG_GROUP_SUMMARY) == 0) {
                out.add(n);
            }
        }
        return out;
    }

    /** The texts of the alerts shown on a channel since the test began. */
    private static Set<String> texts(String channel) {
        Set<String> out = new HashSet<>();
        for (String p : posted) {
            if (p.startsWith(channel + ": ")) {
                // Strips the channel and the ": " after it, so "BASIC: over speed" becomes "over
                // speed".
                out.add(p.substring(channel.length() + 2));
            }
        }
        return out;
    }

    /** A swipe: the system removes the alert, then sends its delete intent. */
    private static void swipe(Notification alert) {
        for (StatusBarNotification active : manager().getActiveNotifications()) {
            // Matched by identity, since the shadow manager hands back the same Notification
            // objects.
            if (active.getNotification() == alert) {
                manager().cancel(active.getId());
            }
        }
        // The delete intent is sent after the removal, so the app sees the alert already gone when
        // it handles the swipe.
        send(alert.deleteIntent);
    }

    /** What the system does when the user taps an action or swipes the alert away. */
    private static void send(PendingIntent intent) {
        try {
            intent.send();
        } catch (PendingIntent.CanceledException e) {
            // A cancelled intent fails the test instead of being ignored.
            throw new AssertionError(e);
        }
        // Runs 10 ms of the main looper, so whatever the intent reaches gets to run.
        Host.idleFor(10);
    }
}
