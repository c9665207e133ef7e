package com.torbelia.trackvisionidn;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.OffsetTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import stubserver.StubServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers that do what the host (the device, the user, the push service) would do: point the
 * app at the stand-in server, start screens, follow the screens they start, wait for the server's
 * answers and read what a screen shows.
 */
public final class Host {

    /*
     * The stand-in lays its live positions back from its start (up to about five hours) and its
     * fixed days by date; it, the app and the tests' expected days all read the default zone. Run
     * near midnight, the live rows would fall into yesterday, or the run would cross into another
     * day. So, before the stand-in starts, the JVM's default zone is set to the whole-hour offset
     * under which the run starts at about midday. Robolectric loads this class again in each
     * sandbox; the system property keeps the offset chosen first.
     */
    static {
        String offset = System.getProperty("host.zone");
        if (offset == null) {
            offset = ZoneOffset.ofHours(12 - OffsetTime.now(ZoneOffset.UTC).getHour()).getId();
            System.setProperty("host.zone", offset);
        }
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneId.of(offset)));
    }

    private static StubServer server;
    /** The application whose process start has run (Robolectric makes one per test). */
    private static Application started;

    private Host() {
    }

    /** The stand-in server, started once per test JVM on a free port. */
    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start(0);
        }
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Runs the manifest's start-up provider as a device does when the app's process starts
     * (Robolectric does not): Firebase's FirebaseInitProvider. Each test is a new process, so
     * Firebase's per-process state (its apps, and the topic store kept for the process) is first
     * cleared of the previous test's application.
     */
    public static void startProcess() {
        if (started == app()) {
            return;
        }
        started = app();
        FirebaseApp.clearInstancesForTest();
        try {
            Field topicsStore = Class.forName("com.google.firebase.messaging.TopicsStore")
                    .getDeclaredField("topicsStoreWeakReference");
            topicsStore.setAccessible(true);
            topicsStore.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app().getPackageName() + ".firebaseinitprovider");
    }

    /**
     * Points the app's server address setting at the stand-in; the intro is taken as seen and
     * notifications as allowed. The data's live positions are timed from the server's start, so a
     * server older than five minutes is replaced by a new one first.
     */
    public static void useServer() {
        synchronized (Host.class) {
            if (server != null && server.data().loadedAt.isBefore(LocalDateTime.now().minusMinutes(5))) {
                server.stop();
                server = null;
            }
        }
        startProcess();
        prefs("server").edit().putString("address", server().address()).commit();
        prefs("intro").edit().putBoolean("intro", false).commit();
        // The user allowed notifications at an earlier start (Main asks for them once).
        shadowOf(app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        GlobalVariable.initializePath();
    }

    /** The session that LoginActivity stores after the server accepted this user's password. */
    public static void loggedIn(String username) {
        useServer();
        JSONObject user = server().data().userByName(username).json;
        prefs("login").edit()
                .putBoolean("customer", user.optBoolean("customer"))
                .putBoolean("loggedIn", true)
                .putString("username", username)
                .putString("password", user.optString("token"))
                .putString("id", user.optString("user_id"))
                .commit();
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app(), cls));
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the screen that {@code from} asked for, as the system would; fails if none. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started by " + from.getClass().getSimpleName(), next);
        return startIntent(next);
    }

    @SuppressWarnings("unchecked")
    public static Activity startIntent(Intent intent) {
        try {
            Class<? extends Activity> cls =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return start(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the condition holds, while the server answers on real threads.
     * The app's clock runs on with real time, as on a device: frames, animations and short
     * delays come due while waiting.
     */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            idleFor(20);
        }
    }

    /**
     * The user's last steps ask the server, and he leaves the screen they return (it pauses, stops
     * and is destroyed) before the answers come. Meanwhile the server takes the requests and answers
     * nothing, then drops them, so each comes back as a failure, to a screen that is gone.
     */
    public static void leaveBeforeAnswers(Supplier<ActivityController<?>> lastSteps) {
        Set<Request<?>> open = Collections.synchronizedSet(new HashSet<>());
        GlobalVariable.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                open.add(request);
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                open.remove(request);
            }
        });
        ActivityController<?> screen;
        try (ServerSocket silent = new ServerSocket(0)) {
            prefs("server").edit().putString("address", "http://localhost:" + silent.getLocalPort() + "/").commit();
            GlobalVariable.initializePath();
            screen = lastSteps.get();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        screen.pause().stop().destroy();
        waitUntil("the answers", open::isEmpty);
    }

    /** Lets the app's clock run on, so posted delays (polling, animations) come due. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts of the shown TextViews (buttons included) under a view, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, true, out);
        return out;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /** The texts of the visible TextViews under a list row, whether or not it is scrolled into view. */
    public static List<String> rowTexts(View row) {
        List<String> out = new ArrayList<>();
        collect(row, false, out);
        return out;
    }

    /** Collects the texts of a view tree: only what shows on screen, or all that is not hidden. */
    private static void collect(View view, boolean onScreen, List<String> out) {
        if (onScreen ? !view.isShown() || !view.getGlobalVisibleRect(new Rect()) : view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), onScreen, out);
        }
    }

    /** Clicks the shown view whose text is exactly {@code label}; fails if none. */
    public static void click(View root, String label) {
        View view = find(root, v -> v.isShown() && v instanceof TextView && label.contentEquals(((TextView) v).getText()));
        assertNotNull("nothing shows \"" + label + "\"", view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of a tree, in layout order, that matches; null if none. */
    public static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the item with this label in a list. */
    public static void choose(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().equals(label)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idleFor(0);
                return;
            }
        }
        throw new AssertionError("no item " + label);
    }

    /** The map of a screen's map fragment, once the fragment hands it over. */
    public static GoogleMap map(AppCompatActivity activity, int fragmentId) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(fragmentId)).getMapAsync(m -> map[0] = m);
        waitUntil("the map", () -> map[0] != null);
        return map[0];
    }

    /** Lays a list out in a 1080 px wide window of this height, so its rows have views. */
    public static void layOut(RecyclerView list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
    }

    /** A finger tap on a view: down then up at its centre, through its parent's touch handling. */
    public static void tap(View view) {
        View target = view.getParent() instanceof RecyclerView ? (View) view.getParent() : view;
        float x = view.getParent() instanceof RecyclerView ? view.getLeft() + view.getWidth() / 2f : view.getWidth() / 2f;
        float y = view.getParent() instanceof RecyclerView ? view.getTop() + view.getHeight() / 2f : view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        target.dispatchTouchEvent(down);
        target.dispatchTouchEvent(up);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row at an adapter position of a laid-out list. */
    public static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layOut(list, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row at " + position, holder);
        tap(holder.itemView);
    }
}
