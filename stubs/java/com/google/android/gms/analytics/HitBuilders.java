// Stand-in for Google Analytics v4 (com.google.android.gms.analytics.HitBuilders): its implementation
// is not served here and it only reports to Google's servers, which can't be had. Builds the hit
// parameters with the real key names ("&t" is the hit type).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
