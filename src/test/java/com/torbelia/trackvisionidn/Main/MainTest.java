/*
 * Exercises MainActivity's bottom navigation and its notification permission path. A fleet owner
 * sees five tabs, and each selection swaps both the visible fragment and the toolbar title; a
 * recreation brings Main back on Track. A customer sees only Track and More. The permission tests
 * deny or grant POST_NOTIFICATIONS before Main starts. They then read the messaging library's
 * queued topic operations from its own preferences to confirm that twenty subscriptions were
 * queued.
 */
package com.torbelia.trackvisionidn.Main;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.torbelia.trackvisionidn.Host;
import com.torbelia.trackvisionidn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main's bottom navigation, and its notification permission request. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void fleetOwnerSwitchesBetweenFiveTabsAlsoAfterARecreation() {
        Host.loggedIn("demo@fleet.test");
        // setup() brings Main to resumed, so the More selection below is made on a fully shown
        // screen before the recreation.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_more);
        // A configuration change: Main comes back on Track.
        MainActivity main = controller.recreate().get();
        // Lets the fragment work queued by the recreation run before the visible fragments are
        // read.
        Host.idleFor(100);
        assertEquals(Arrays.asList("TrackFragment"), shownFragments(main));
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals(R.id.nav_track, nav.getSelectedItemId());
        // The expected order is the menu's item order, because shownTabs walks the menu by index.
        assertEquals(Arrays.asList(R.id.nav_dashboard, R.id.nav_history_playback, R.id.nav_track,
                R.id.nav_notification, R.id.nav_more), shownTabs(nav));

        // These three arrays are parallel: index i pairs a tab's toolbar title with its id and its
        // fragment class name. Track comes last, so the loop ends on the tab a fresh Main opens
        // on.
        String[] titles = {"Dashboard", "History Playback", "Notification", "More", "Track"};
        int[] tabs = {R.id.nav_dashboard, R.id.nav_history_playback, R.id.nav_notification, R.id.nav_more, R.id.nav_track};
        String[] shown = {"DashboardFragment", "PlaybackFragment", "NotificationFragment", "MoreFragment", "TrackFragment"};
        for (int i = 0; i < tabs.length; i++) {
            // For example, at i = 1 this selects nav_history_playback and expects the title
            // "History Playback" and only PlaybackFragment visible.
            nav.setSelectedItemId(tabs[i]);
            Host.idleFor(100);
            assertEquals(titles[i], Host.text(main, R.id.toolbar_title));
            assertEquals(Arrays.asList(shown[i]), shownFragments(main));
            assertEquals(tabs[i], nav.getSelectedItemId());
        }
    }

    @Test
    public void customerSeesTrackAndMoreOnly() {
        Host.loggedIn("customer@fleet.test");
        MainActivity main = Host.start(MainActivity.class);
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        // The other three items remain in the menu but are hidden, which shownTabs filters out.
        assertEquals(Arrays.asList(R.id.nav_track, R.id.nav_more), shownTabs(nav));

        nav.setSelectedItemId(R.id.nav_more);
        Host.idleFor(100);
        List<String> shown = Host.texts(main);
        assertTrue(shown.contains("Log out"));
        assertFalse(shown.contains("Settings"));
    }

    @Test
    public void notificationPermissionIsAskedAndAGrantSubscribesToTheTopics() {
        Host.loggedIn("demo@fleet.test");
        // Denied before the start, so Main has to make the request while it starts.
        shadowOf(Host.app()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = Host.start(MainActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);

        shadowOf(main).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Robolectric does not deliver the result itself, so the test calls the callback with the
        // request's own code and permissions.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // Without Google's servers the library gets no token, so the subscriptions stay queued.
        Host.waitUntil("the topics queued", () -> queuedTopics().split(",").length == 20);
        String queued = queuedTopics();
        // The whole queue is the failure message, so a miss shows what was actually queued.
        assertTrue(queued, queued.contains("S!notification_9") && queued.contains("S!critical"));
    }

    @Test
    public void anAlreadyGrantedPermissionSubscribesWithoutAsking() {
        Host.loggedIn("demo@fleet.test");
        shadowOf(Host.app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = Host.start(MainActivity.class);

        // Null means Main never asked, because the permission was already granted.
        assertNull(shadowOf(main).getLastRequestedPermission());
        Host.waitUntil("the topics queued", () -> queuedTopics().split(",").length == 20);
    }

    /** The topic subscriptions the messaging library queued while it has no token. */
    private static String queuedTopics() {
        // With nothing written yet, the empty default comes back.
        return Host.prefs("com.google.android.gms.appid").getString("topic_operation_queue", "");
    }

    /**
     * Keeps only visible fragments, so fragments the manager still holds but does not show are not
     * counted.
     */
    private static List<String> shownFragments(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                names.add(f.getClass().getSimpleName());
            }
        }
        return names;
    }

    /**
     * Walks the menu in index order and keeps the ids of visible items only.
     */
    private static List<Integer> shownTabs(BottomNavigationView nav) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < nav.getMenu().size(); i++) {
            MenuItem item = nav.getMenu().getItem(i);
            if (item.isVisible()) {
                ids.add(item.getItemId());
            }
        }
        return ids;
    }
}
