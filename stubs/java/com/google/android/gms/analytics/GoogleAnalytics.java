// Stand-in for Google Analytics v4 (com.google.android.gms.analytics.GoogleAnalytics): its
// implementation is not served here and it only reports to Google's servers, which can't be had.
// Makes Trackers that drop their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
