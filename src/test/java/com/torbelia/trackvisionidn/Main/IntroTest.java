/*
 * Drives the intro activity under Robolectric and follows where it leads. The first test presses
 * SKIP and checks that the splash opens, the intro finishes and the "intro" flag turns false. It
 * then launches the intro again and checks that it goes straight to the splash. The second test
 * recreates the intro, as a rotation does, and checks that the slides stay.
 */
package com.torbelia.trackvisionidn.Main;

import android.app.Activity;

import com.torbelia.trackvisionidn.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first-run slides, then the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Test
    public void skipOnTheFirstSlideOpensTheSplashAndTheIntroLeavesTheBackStack() {
        // Stores Host's server address under the same "server" key that SplashTest overrides, so
        // the splash reached from here has a server to talk to.
        Host.prefs("server").edit().putString("address", Host.server().address()).commit();
        Activity intro = Host.start(IntroActivity.class);

        assertTrue(Host.texts(intro).contains("NEXT"));
        Host.click(intro.getWindow().getDecorView(), "SKIP");

        Activity splash = Host.follow(intro);
        assertEquals(SplashScreenActivity.class, splash.getClass());
        assertTrue(intro.isFinishing());
        assertFalse(Host.prefs("intro").getBoolean("intro", true));

        // Once the splash has gone on, the next launch goes straight to the splash, and the intro
        // leaves the back stack.
        Host.waitUntil("the splash's next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // Empties the application's queue of started activities, which the splash has just filled,
        // so the next follow sees only the second intro's start.
        shadowOf(Host.app()).clearNextStartedActivities();
        intro = Host.start(IntroActivity.class);
        assertEquals(SplashScreenActivity.class, Host.follow(intro).getClass());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void aRotationDuringTheFirstRunKeepsTheSlides() {
        // setup() runs the lifecycle through resume and recreate() tears the activity down and
        // rebuilds it. The intro flag is still unset here, so the slides must survive the rebuild.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().recreate().get();

        assertFalse(intro.isFinishing());
        assertTrue(Host.texts(intro).contains("NEXT"));
    }
}
