package com.torbelia.trackvisionidn;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not a test): starts the stand-in server, launches the app from its
 * launcher intent as the host would, lets it run, and prints the screen it shows.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Host.startProcess();
        Host.prefs("server").edit().putString("address", Host.server().address()).commit();
        Intent launcher = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        Activity shown = Host.startIntent(launcher);
        Host.idleFor(1000);
        System.out.println("Server: " + Host.server().address());
        System.out.println("Screen: " + shown.getClass().getName());
        for (String text : Host.texts(shown)) {
            System.out.println("  " + text);
        }
    }
}
