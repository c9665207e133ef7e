// Stand-in for Google Analytics v4 (com.google.android.gms.analytics.Tracker): its implementation is
// not served here and it only reports to Google's servers, which can't be had. Drops the hits it is
// sent.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
