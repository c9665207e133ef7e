// Stand-in for Google Analytics v4 (com.google.android.gms.analytics.Tracker): its implementation is
// not served here and it only reports to Google's servers, which can't be had. Keeps the hits it was
// sent in memory (getHits(), the stand-in's own, for tests), each with the tracker's screen name.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>();
        hit.put("&tid", trackingId);
        if (screenName != null) hit.put("&cd", screenName);
        hit.putAll(params);
        synchronized (hits) {
            hits.add(Collections.unmodifiableMap(hit));
        }
    }

    public List<Map<String, String>> getHits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }
}
