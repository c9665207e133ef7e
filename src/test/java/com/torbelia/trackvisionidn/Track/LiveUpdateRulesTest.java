/*
 * Drives LiveUpdateActivity under Robolectric through three cases. In the first, a customer
 * account's load ends with the no-data text. In the second, a failing server address shows the
 * error text, and a tap on it reloads once Host.useServer is in effect. In the third, a Stop tap
 * opens a confirmation dialog that is then cancelled. Each test logs in through Host, starts the
 * screen and waits on a view condition before asserting, so the checks run on a finished load.
 */
package com.torbelia.trackvisionidn.Track;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.Host;
import com.torbelia.trackvisionidn.Navigation.Track.LiveUpdateActivity;
import com.torbelia.trackvisionidn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The live update screen's rules: no shares, a server error and its retry, Stop asks first. */
@RunWith(RobolectricTestRunner.class)
public class LiveUpdateRulesTest {

    @Test
    public void noSharesShowTheNoDataText() {
        Host.loggedIn("customer@fleet.test");
        Activity shares = Host.start(LiveUpdateActivity.class);
        TextView none = shares.findViewById(R.id.noDataTV);
        Host.waitUntil("the answer", () -> none.getVisibility() == View.VISIBLE);
        assertEquals("No live update found.", none.getText().toString());
    }

    @Test
    public void serverErrorShowsRetryTextAndTapRetries() {
        Host.loggedIn("demo@fleet.test");
        // The address is written before the screen starts, so its first load uses it and is
        // expected to fail. The test waits for the error text instead of asserting it at once.
        Host.prefs("server").edit().putString("address", "http://localhost:1/").commit();
        Activity shares = Host.start(LiveUpdateActivity.class);
        TextView error = shares.findViewById(R.id.errorTV);
        Host.waitUntil("the error", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("No connection\nPlease check your internet connection.\nTap to refresh", error.getText().toString());

        // The server is switched back before the click so that the retry has something to answer
        // it. The wait then needs a non-empty adapter, and after that the error text must be gone.
        Host.useServer();
        error.performClick();
        RecyclerView list = shares.findViewById(R.id.liveUpdateList);
        Host.waitUntil("the shares", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void stopAsksFirstAndCancelKeepsTheShare() {
        Host.loggedIn("demo@fleet.test");
        Activity shares = Host.start(LiveUpdateActivity.class);
        RecyclerView list = shares.findViewById(R.id.liveUpdateList);
        Host.waitUntil("the shares", () -> list.getChildCount() > 0);
        // The item count is taken before Stop so that it can be compared after the dialog is
        // cancelled.
        int count = list.getAdapter().getItemCount();

        list.getChildAt(0).findViewById(R.id.btnStop).performClick();
        // Idling the main looper runs the click's queued work, so the confirmation dialog exists
        // before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        Host.click(confirm.getWindow().getDecorView(), "Cancel");
        // Time is advanced after Cancel so that any delayed work from the dismissal has run before
        // the dialog, the count and the Stop button are checked.
        Host.idleFor(1000);

        assertFalse(confirm.isShowing());
        assertEquals(count, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.btnStop).getVisibility());
    }
}
