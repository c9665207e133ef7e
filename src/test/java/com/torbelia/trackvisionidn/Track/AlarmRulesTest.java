/*
 * Robolectric tests run the alarm history and alarm info screens for a logged-in user through the
 * Host helper. Each test logs in, starts an activity, waits for the asynchronous answer, then
 * checks the no-list label, the latest toast or the list's row count. The error test first writes
 * an unreachable server address so the history load fails. It then switches back with
 * Host.useServer and taps the refresh menu item, so the failure and the reload both happen on the
 * same activity instance.
 */
package com.torbelia.trackvisionidn.Track;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.Host;
import com.torbelia.trackvisionidn.Navigation.Track.AlarmHistoryActivity;
import com.torbelia.trackvisionidn.Navigation.Track.AlarmInfoActivity;
import com.torbelia.trackvisionidn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The alarm history's rules: no alarms, a server error and the refresh action, an unknown alarm. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRulesTest {

    @Test
    public void noAlarmsShowTheNoAlarmText() {
        Host.loggedIn("customer@fleet.test");
        Activity history = Host.start(AlarmHistoryActivity.class);
        TextView none = history.findViewById(R.id.noListTV);
        // The history loads asynchronously, so the label is only checked after the wait sees it
        // visible.
        Host.waitUntil("the answer", () -> none.getVisibility() == View.VISIBLE);
        assertEquals("No alarm found.", none.getText().toString());
    }

    @Test
    public void serverErrorShowsAToastThenRefreshReloads() {
        Host.loggedIn("demo@fleet.test");
        // commit() writes the preference synchronously, so the activity started on the next line
        // already reads the address at localhost port 1 and its request fails.
        Host.prefs("server").edit().putString("address", "http://localhost:1/").commit();
        Activity history = Host.start(AlarmHistoryActivity.class);
        Host.waitUntil("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No connection.Please check your internet connection..", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, history.findViewById(R.id.noListTV).getVisibility());

        Host.useServer();
        // Refresh runs on the same activity; with the server back it must replace the error state
        // with a list and hide the label again.
        shadowOf(history).clickMenuItem(R.id.action_refresh);
        RecyclerView list = history.findViewById(R.id.alarmHistoryList);
        Host.waitUntil("the alarms", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);
        assertEquals(View.GONE, history.findViewById(R.id.noListTV).getVisibility());
    }

    @Test
    public void unknownAlarmShowsTheNoResultToast() {
        Host.loggedIn("demo@fleet.test");
        // The aid extra names an alarm id the server has no record of, so the screen answers with
        // a toast instead of details.
        Host.start(AlarmInfoActivity.class, new Intent(Host.app(), AlarmInfoActivity.class).putExtra("aid", "9999"));
        Host.waitUntil("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No alarm record found.", ShadowToast.getTextOfLatestToast());
    }
}
