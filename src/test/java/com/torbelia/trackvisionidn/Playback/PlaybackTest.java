/*
 * Drives the Playback tab and the vehicle playback screen under Robolectric against the stub
 * server, comparing what the screen shows with the server's own data. Each test logs in through
 * Host and then either opens the tab or starts the playback screen directly. Opening the tab means
 * playbackTab sets up MainActivity, clicks the tab and waits for a non-empty list. The load helper
 * picks a preset period, presses Start and checks the polyline and the Start, End and Duration
 * markers against the server's history for that day. pickDate, pickTime and startAndSee drive the
 * picker and message dialogs that the custom period uses.
 */
package com.torbelia.trackvisionidn.Playback;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Host;
import com.torbelia.trackvisionidn.Main.MainActivity;
import com.torbelia.trackvisionidn.Navigation.Playback.PlaybackFragment;
import com.torbelia.trackvisionidn.Navigation.Playback.StreetViewActivity;
import com.torbelia.trackvisionidn.Navigation.Playback.VehiclePlaybackActivity;
import com.torbelia.trackvisionidn.Navigation.Track.VehicleListDetailActivity;
import com.torbelia.trackvisionidn.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Playback tab's vehicle list, then a vehicle's route for a period and its playback. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Key under which the stub server's history returns the recorded points of the vehicle shown
     * as WXA 1234.
     */
    private static final String WXA = "860000000000001";

    /**
     * Narrows the list to one vehicle, opens its playback, runs yesterday's route to the end at
     * top speed, then checks that two days back loads a different route.
     */
    @Test
    public void listThenTwoPeriodsGiveTheirRoutesAndThePlaybackRunsToTheEnd() {
        MainActivity main = openPlaybackTab();
        RecyclerView rows = list(main);
        // The list must hold exactly as many rows as the stub server has vehicles for the
        // logged-in account.
        assertEquals(Host.server().data().vehiclesOf("demo@fleet.test").size(), rows.getAdapter().getItemCount());
        MenuItem search = shadowOf(main).getOptionsMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("wxa", false);
        // The lowercase query still matches WXA 1234, and the filter applies with no idling or
        // waiting; only that one row is left.
        assertEquals(1, rows.getAdapter().getItemCount());
        Host.tapRow(rows, 0);
        // Follows the activity that the row tap started from main into the playback screen.
        VehiclePlaybackActivity playback = (VehiclePlaybackActivity) Host.follow(main);
        assertEquals("WXA 1234", Host.text(playback, R.id.toolbar_title));
        GoogleMap map = Host.map(playback, R.id.mapContainer);

        // Spinner position 1 is the preset for the day before today; load returns that day's
        // points for the checks below.
        List<Data.Row> yesterday = load(playback, map, 1, 1);

        // Playback at the fastest speed runs to the last point, then says it is done.
        ((SeekBar) playback.findViewById(R.id.seek_bar)).setProgress(4);
        // The label reads progress plus one, so progress 4 shows as 5.
        assertEquals("5", Host.text(playback, R.id.seekBar_value));
        // Tapping Full Track alone starts the run here; the wait below ends only when a dialog
        // says the playback finished.
        Host.tap(playback.findViewById(R.id.btnFullTrack));
        Host.waitUntil("the end of the playback", () -> ShadowDialog.getLatestDialog() != null
                && Host.texts(ShadowDialog.getLatestDialog()).contains("Playback finished"));
        Data.Row first = yesterday.get(0), last = yesterday.get(yesterday.size() - 1);
        assertEquals(last.timeText(), Host.text(playback, R.id.current_datetime));
        assertEquals(last.speed + "km/h", Host.text(playback, R.id.current_speed));
        assertEquals(last.address, Host.text(playback, R.id.current_location));
        // Mileage is the odometer span from first to last point, in km with two decimals; for
        // example, odometers 12000 and 45678 give 45.678 - 12.000 = 33.68km.
        assertEquals(String.format(Locale.getDefault(), "%.2f", last.odometer / 1000.0 - first.odometer / 1000.0) + "km",
                Host.text(playback, R.id.current_mileage));
        // Closes the finished dialog before the next period is loaded.
        Host.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");

        List<Data.Row> twoDaysBack = load(playback, map, 2, 2);
        // A different point count shows that the second preset really changed the period rather
        // than keeping yesterday's track.
        assertNotEquals(yesterday.size(), twoDaysBack.size());
    }

    /**
     * Pauses a running playback, scrubs, checks that time holds while paused, resumes one point
     * and stops; then checks Street View on long press, the detail menu and the map layers.
     */
    @Test
    public void pauseScrubResumeStopStreetViewDetailAndLayers() throws InterruptedException {
        MainActivity main = openPlaybackTab();
        Host.idleFor(1000);
        // The test goes on only once the shared GlobalVariable.globalTrackingList is non-empty.
        Host.waitUntil("the Track tab's list", () -> GlobalVariable.globalTrackingList != null
                && !GlobalVariable.globalTrackingList.isEmpty());
        Host.tapRow(list(main), 0);
        VehiclePlaybackActivity playback = (VehiclePlaybackActivity) Host.follow(main);
        GoogleMap map = Host.map(playback, R.id.mapContainer);
        List<Data.Row> rows = load(playback, map, 1, 1);

        Host.tap(playback.findViewById(R.id.btnFullTrack));
        // Here Start pauses the playback that Full Track began; the unchanged time after the sleep
        // and the advance after the next Start bear this out.
        Host.tap(playback.findViewById(R.id.btnStart));
        SeekBar progress = playback.findViewById(R.id.seek_bar2);
        // Tapping the bar scrubs to a point strictly inside the route, and the screen then shows
        // that point's time and address.
        Host.tap(progress);
        int at = progress.getProgress();
        assertTrue(at > 0 && at < rows.size());
        assertEquals(rows.get(at).timeText(), Host.text(playback, R.id.current_datetime));
        assertEquals(rows.get(at).address, Host.text(playback, R.id.current_location));
        Marker vehicle = null;
        // The vehicle marker is the untitled one at the scrubbed point with z-index 1; the title
        // check leaves out the Start, End and Duration markers.
        for (Marker m : map.getMarkers()) {
            if (m.getTitle() == null && new LatLng(rows.get(at).lat, rows.get(at).lng).equals(m.getPosition())
                    && m.getZIndex() == 1) {
                vehicle = m;
            }
        }
        assertTrue("the vehicle marker stands at the scrubbed point", vehicle != null);
        // A real 700 ms sleep and a short idle let any timed work come due; the shown time must
        // still be the scrubbed point's.
        Thread.sleep(700);
        Host.idleFor(10);
        assertEquals(rows.get(at).timeText(), Host.text(playback, R.id.current_datetime));
        Host.tap(playback.findViewById(R.id.btnStart));
        // Resuming moves on to the point right after the scrubbed one.
        Host.waitUntil("the next point", () -> Host.text(playback, R.id.current_datetime).equals(rows.get(at + 1).timeText()));
        Host.tap(playback.findViewById(R.id.btnStop));
        // After Stop, Start is enabled again and Stop is disabled.
        Host.waitUntil("the stopped controls", () -> playback.findViewById(R.id.btnStart).isEnabled()
                && !playback.findViewById(R.id.btnStop).isEnabled());
        // Unlike a run to the end, stopping by hand leaves the latest dialog not showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A long press opens Street View at the pressed spot; the latitude must match exactly
        // (delta 0), and the plate goes along too.
        map.getOnMapLongClickListener().onMapLongClick(new LatLng(5.37, 100.405));
        Intent street = shadowOf(playback).getNextStartedActivity();
        assertEquals(StreetViewActivity.class.getName(), street.getComponent().getClassName());
        assertEquals(5.37, street.getDoubleExtra("lat", 0), 0);
        assertEquals("WXA 1234", street.getStringExtra("plate_no"));

        // The detail menu opens the vehicle's detail screen with its id, its plate and the type
        // fromPlayback.
        shadowOf(playback).clickMenuItem(R.id.action_track_detail);
        Intent detail = shadowOf(playback).getNextStartedActivity();
        assertEquals(VehicleListDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra("vehicle_id"));
        assertEquals("WXA 1234", detail.getStringExtra("plate_no"));
        assertEquals("fromPlayback", detail.getStringExtra("type"));

        // Geofences and POIs on the playback map; the POI layer can be turned off.
        assertEquals(Host.server().data().geofencesOf("demo@fleet.test").size(), map.getPolygons().size());
        Toolbar bar = playback.findViewById(R.id.playbackToolbar).findViewById(R.id.toolbar);
        // Markers are counted before the toggle, so the drop must equal exactly the account's POI
        // count.
        int markers = map.getMarkers().size();
        bar.getMenu().performIdentifierAction(R.id.action_show_poi, 0);
        assertEquals(markers - Host.server().data().poisOf("demo@fleet.test").size(), map.getMarkers().size());
        // Turning the layer off also stores load_poi as false; the default true makes this fail if
        // the key was never written.
        assertFalse(Host.prefs("login").getBoolean("load_poi", true));
    }

    /**
     * Starts the playback screen directly with id and plate extras, chooses the custom period,
     * checks the range and no-data messages, then draws 9 AM to 6 PM of yesterday.
     */
    @Test
    public void customDateChecksItsRangeAndAPeriodWithoutDataSaysSo() {
        Host.loggedIn("demo@fleet.test");
        Intent intent = new Intent(Host.app(), VehiclePlaybackActivity.class)
                .putExtra("vehicle_id", "1001").putExtra("plate_no", "WXA 1234");
        VehiclePlaybackActivity playback = Host.start(VehiclePlaybackActivity.class, intent);
        GoogleMap map = Host.map(playback, R.id.mapContainer);
        ((Spinner) playback.findViewById(R.id.period_selection_spinner)).setSelection(4);
        Host.idleFor(100);
        assertTrue(playback.findViewById(R.id.linearLayout).isShown());
        LocalDate today = LocalDate.now();

        // Tomorrow as the start lies after the end date and gives the date message; the label uses
        // the full English month name, a two-digit day and the year.
        pickDate(playback, R.id.fromDate, today.plusDays(1));
        assertEquals(today.plusDays(1).format(DateTimeFormatter.ofPattern("MMMM dd, yyyy", Locale.ENGLISH)),
                Host.text(playback, R.id.fromDate));
        startAndSee(playback, "The start date must be before the end date.");
        // A start two days back passes the date check, yet with the current time fields it is
        // refused with the time message.
        pickDate(playback, R.id.fromDate, today.minusDays(2));
        startAndSee(playback, "The start time must be before the end time.");
        // Ten days back on both ends is a period for which the stub server has no points.
        pickDate(playback, R.id.fromDate, today.minusDays(10));
        pickDate(playback, R.id.toDate, today.minusDays(10));
        startAndSee(playback, "No data found for the selected period.");

        pickDate(playback, R.id.fromDate, today.minusDays(1));
        pickDate(playback, R.id.toDate, today.minusDays(1));
        pickTime(playback, R.id.fromTime, 9, 0);
        pickTime(playback, R.id.toTime, 18, 0);
        // Time labels use the 12-hour form, so 18:00 shows as 6:00 PM.
        assertEquals("6:00 PM", Host.text(playback, R.id.toTime));
        Host.tap(playback.findViewById(R.id.btnStart));
        List<LatLng> expected = new ArrayList<>();
        // The expected track is the server's history for exactly that window, and a single
        // polyline must match it point for point.
        for (Data.Row r : Host.server().data().history(WXA, today.minusDays(1).atTime(9, 0), today.minusDays(1).atTime(18, 0))) {
            expected.add(new LatLng(r.lat, r.lng));
        }
        Host.waitUntil("the track", () -> map.getPolylines().size() == 1
                && map.getPolylines().get(0).getPoints().equals(expected));
    }

    /**
     * Points the app at an unreachable address to show the error, goes back to the stub server and
     * retries by tapping the error, then checks search, refresh and an account without vehicles.
     */
    @Test
    public void listErrorRetrySearchRefreshAndNoVehicles() {
        Host.loggedIn("demo@fleet.test");
        // Nothing listens on localhost port 1, so the list request fails and the no-connection
        // text appears.
        Host.prefs("server").edit().putString("address", "http://localhost:1/").commit();
        MainActivity main = Host.start(MainActivity.class);
        main.findViewById(R.id.nav_history_playback).performClick();
        Host.idleFor(100);
        View view = main.getSupportFragmentManager().findFragmentByTag("PlaybackFragment").requireView();
        String error = "No connection\nPlease check your internet connection.\nTap to refresh";
        Host.waitUntil("the error text", () -> view.findViewById(R.id.errorTV).isShown()
                && Host.text(view, R.id.errorTV).equals(error));

        // The stub server's address is set back before the tap, so the retry reaches it.
        Host.useServer();
        Host.tap(view.findViewById(R.id.errorTV));
        RecyclerView rows = list(main);
        // The demo account has five vehicles here.
        Host.waitUntil("the vehicle list", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 5);
        assertFalse(view.findViewById(R.id.errorTV).isShown());
        assertFalse(view.findViewById(R.id.noListTV).isShown());
        MenuItem search = shadowOf(main).getOptionsMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("jqa", false);
        assertEquals(1, rows.getAdapter().getItemCount());

        shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.action_refresh, 0);
        // Refresh brings back all five rows even though the jqa query was set.
        Host.waitUntil("the reloaded list", () -> rows.getAdapter().getItemCount() == 5);

        // An account without vehicles.
        Host.prefs("login").edit().putString("username", "nobody@fleet.test").commit();
        // A new MainActivity reads the changed username, and its tab shows the no-vehicles text.
        MainActivity other = Host.start(MainActivity.class);
        other.findViewById(R.id.nav_history_playback).performClick();
        Host.idleFor(100);
        View empty = other.getSupportFragmentManager().findFragmentByTag("PlaybackFragment").requireView();
        Host.waitUntil("the no-vehicle text", () -> empty.findViewById(R.id.noListTV).isShown());
        assertEquals("No vehicles found.", Host.text(empty, R.id.noListTV));
    }

    @Test
    @Config(qualifiers = "h320dp")
    public void aRefreshKeepsTheListScrollableAndAnswersAfterLeavingAreDropped() {
        ActivityController<MainActivity> screen = playbackTab();
        MainActivity main = screen.get();
        RecyclerView rows = list(main);
        Host.waitUntil("the vehicle list", () -> rows.getAdapter().getItemCount() == 5 && rows.getChildCount() > 0);
        assertTrue(rows.getChildCount() < 5);

        // A refresh, and a scroll before its answer.
        shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.action_refresh, 0);
        // The scroll runs after the refresh request and before its answer.
        rows.scrollBy(0, 3000);
        Host.waitUntil("the reloaded list", () -> rows.getAdapter().getItemCount() == 5 && rows.getChildCount() > 0);

        Host.leaveBeforeAnswers(() -> {
            shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.action_refresh, 0);
            return screen;
        });
    }

    private static MainActivity openPlaybackTab() {
        return playbackTab().get();
    }

    private static ActivityController<MainActivity> playbackTab() {
        Host.loggedIn("demo@fleet.test");
        // setup brings Main to the resumed state, so the bottom navigation can be clicked.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.nav_history_playback).performClick();
        Host.idleFor(100);
        RecyclerView rows = list(main.get());
        // Returns only once the list has at least one row.
        Host.waitUntil("the vehicle list", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        return main;
    }

    private static RecyclerView list(MainActivity main) {
        // The fragment is found by its tag, so the Playback tab must already be open.
        PlaybackFragment fragment = (PlaybackFragment) main.getSupportFragmentManager().findFragmentByTag("PlaybackFragment");
        return fragment.requireView().findViewById(R.id.vehiclePlaybackList);
    }

    /**
     * Picks the preset at that spinner position, presses Start and checks the drawn track against
     * WXA 1234's recorded points of the day that many days back; returns those points.
     */
    private static List<Data.Row> load(VehiclePlaybackActivity playback, GoogleMap map, int position, int daysBack) {
        ((Spinner) playback.findViewById(R.id.period_selection_spinner)).setSelection(position);
        // A short idle lets the new selection take effect before Start is pressed.
        Host.idleFor(100);
        Host.tap(playback.findViewById(R.id.btnStart));
        LocalDate day = LocalDate.now().minusDays(daysBack);
        // A preset day runs from midnight to 23:59.
        List<Data.Row> rows = Host.server().data().history(WXA, day.atStartOfDay(), day.atTime(23, 59));
        List<LatLng> expected = new ArrayList<>();
        for (Data.Row r : rows) {
            expected.add(new LatLng(r.lat, r.lng));
        }
        Host.waitUntil("the track", () -> map.getPolylines().size() == 1
                && map.getPolylines().get(0).getPoints().equals(expected));

        // Start and end, and a "Duration" marker where each stop (idling or parked) begins.
        int stops = 0;
        // A stop begins at an idling point (ignition on, speed 0) whose previous point was not
        // idling, or at a parked point (ignition off) whose previous point had ignition on; the
        // first point counts if it is either. For example, ignition and speed of on/40, on/0,
        // on/0, off/0, off/0, on/30 give 2 stops, at index 1 and index 3.
        for (int i = 0; i < rows.size(); i++) {
            Data.Row r = rows.get(i), before = i > 0 ? rows.get(i - 1) : null;
            boolean idling = r.ignition && r.speed == 0, parked = !r.ignition;
            stops += idling && (before == null || !(before.ignition && before.speed == 0)) ? 1 : 0;
            stops += parked && (before == null || before.ignition) ? 1 : 0;
        }
        List<String> titles = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            // Only titled markers without a tag count, which leaves out the untitled vehicle
            // marker and any tagged marker.
            if (m.getTitle() != null && m.getTag() == null) {
                titles.add(m.getTitle() + "|" + m.getSnippet());
            }
        }
        // Each remove takes out one match, so there must be a Start with the first point's time
        // and an End with the last; every remaining title must be a Duration marker, one per stop.
        assertTrue(titles.toString(), titles.remove("Start|" + rows.get(0).timeText()));
        assertTrue(titles.toString(), titles.remove("End|" + rows.get(rows.size() - 1).timeText()));
        assertEquals(titles.toString(), stops, titles.size());
        for (String t : titles) {
            assertTrue(t, t.startsWith("Duration: "));
        }
        return rows;
    }

    /** Opens the date picker of that label, picks the day and presses OK. */
    private static void pickDate(VehiclePlaybackActivity playback, int label, LocalDate date) {
        Host.tap(playback.findViewById(label));
        Host.idleFor(100);
        // The date pickers are found in the framework fragment manager by the tags fromDialog and
        // toDialog, chosen by which label was tapped.
        DatePickerDialog picker = (DatePickerDialog) playback.getFragmentManager()
                .findFragmentByTag(label == R.id.fromDate ? "fromDialog" : "toDialog");
        // The picker takes a zero-based month, hence the minus one.
        picker.onDayOfMonthSelected(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        Host.idleFor(100);
    }

    /** Opens the time picker of that label, sets the clock's hands and presses OK. */
    private static void pickTime(VehiclePlaybackActivity playback, int label, int hour, int minute) {
        // The time pickers use the same fromDialog and toDialog tags as the date pickers.
        Host.tap(playback.findViewById(label));
        Host.idleFor(100);
        TimePickerDialog picker = (TimePickerDialog) playback.getFragmentManager()
                .findFragmentByTag(label == R.id.fromTime ? "fromDialog" : "toDialog");
        ((RadialPickerLayout) picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker))
                .setTime(new Timepoint(hour, minute));
        // The time is set on the radial layout directly rather than by dragging the hands, then OK
        // confirms it.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        Host.idleFor(100);
    }

    /** Presses Start, waits for the dialog with that message and closes it. */
    private static void startAndSee(VehiclePlaybackActivity playback, String message) {
        Host.tap(playback.findViewById(R.id.btnStart));
        // Waits for a showing dialog that contains the message, then presses its OK so the next
        // step starts with no dialog open.
        Host.waitUntil(message, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Host.texts(ShadowDialog.getLatestDialog()).contains(message));
        Host.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
    }
}
