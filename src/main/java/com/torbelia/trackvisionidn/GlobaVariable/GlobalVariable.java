/*
 * Serves as the process-wide hub that network code reaches through static fields and
 * getInstance(). onCreate records the instance and fills every static URL from the stored backend
 * address and server name. All requests go through one lazily built Volley queue, whose URL
 * rewriter escapes spaces and redirects the maps host. The URL fields are fixed when
 * initializePath runs, while the rewriter reads the address setting on each request. The static
 * lists are shared state that one screen fills and another reads; nothing here copies them.
 */
package com.torbelia.trackvisionidn.GlobaVariable;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.torbelia.trackvisionidn.Navigation.Track.FuelChartDataModel;
import com.torbelia.trackvisionidn.Navigation.Track.TempChartDataModel;
import com.torbelia.trackvisionidn.Navigation.Track.VehicleFleetGroupDataModel;
import com.torbelia.trackvisionidn.Navigation.Track.VehicleListDataModel;
import com.torbelia.trackvisionidn.R;

import java.util.ArrayList;

/**
 * The Application: holds the Volley request queue, the analytics tracker, the server URLs and the
 * lists that screens hand to each other.
 *
 * The backend address is a setting: SharedPreferences "server", key "address" (default
 * R.string.server_address). initializePath() builds every URL as address + server name ("tv" or
 * "tv2", chosen on the login screen and kept under "server"/"server_name") + "/" + endpoint. Each
 * URL ends where the callers append their first value (e.g. "...?username="). Requests to the
 * Google Directions host are sent to the same address, whose server answers them.
 */
public class GlobalVariable extends Application {

    /**
     * Must end with "/" so that, with serverAddress also ending in "/", the rewrite joins the two
     * with neither a doubled nor a missing slash.
     */
    private static final String GOOGLE_MAPS_HOST = "https://maps.googleapis.com/";

    /** Long timeout for reports, which the server may take long to compute. */
    private static final int REPORT_TIMEOUT_MS = 120000;

    /**
     * Set only in onCreate. serverAddress and initializePath throw a NullPointerException if
     * called before the Application is created, and getInstance returns null until then.
     */
    private static GlobalVariable mInstance;
    private RequestQueue mRequestQueue;
    private Tracker mTracker;

    public static String google_direction_api_key = "";

    public static String LOGIN_JSON_URL, CHECK_LOGIN_JSON_URL, FORGOT_PASSWORD_JSON_URL;
    public static String Track_Vehicle_JSON_URL, MAP_JSON_URL, POI_JSON_URL, GEOFENCE_JSON_URL;
    public static String HP_LIST_JSON_URL, HP_JSON_URL;
    public static String WORKSHOP_JSON_URL, WORKSHOP_UPDATE_LOG_JSON_URL, WORKSHOP_UPDATE_RATING_JSON_URL;
    public static String LIVE_UPDATE_JSON_URL, LIVE_UPDATE_LIST_JSON_URL, LIVE_UPDATE_STOP_JSON_URL;
    public static String RECOVER_STOP_JSON_URL;
    public static String IDLING_REPORT_JSON_URL, GEOFENCE_REPORT_JSON_URL, PTO_LOG_JSON_URL, USAGE_REPORT_JSON_URL;
    public static String REFUEL_REPORT_JSON_URL, FUEL_CONSUMPTION_REPORT_JSON_URL, TEMPERATURE_REPORT_JSON_URL;
    public static String ALARM_HISTORY_JSON_URL, ALARM_SPECIFIC_JSON_URL;
    public static String FIXED_MAINTENANCE_JSON_URL, MAINTENANCE_JSON_URL, TYRE_MAINTENANCE_JSON_URL;
    public static String Vehicle_Util_JSON_URL, DashBoard_Yesterday_JSON_URL, DashBoard_L7_JSON_URL,
            DashBoard_Week_JSON_URL, DashBoard_L30_JSON_URL, DashBoard_Month_JSON_URL;
    public static String NOTIFICATION_LIST_JSON_URL, NOTIFICATION_CRITICAL_LIST_JSON_URL,
            NOTIFICATION_GET_LOCATION_JSON_URL, DELETE_NOTIFICATION_JSON_URL, NOTIFICATION_DETAILS_JSON_URL;
    public static String VEHICLE_FLEET_JSON_URL, VEHICLE_RATING_JSON_URL, ALERT_SETTINGS_LOG_JSON_URL;

    /** Car icons: 0-15 by heading, then the POI, workshop and playback markers (SplashScreenActivity). */
    public static ArrayList<Bitmap> resizedImage;
    /** Car icons by state: idling, parking, moving and offline sets of 16 headings each. */
    public static ArrayList<Bitmap> resizedImageNew;
    /**
     * These start null and stay null until some code assigns them, so readers must check for null;
     * only globalChartList starts as an empty list.
     */
    public static ArrayList<VehicleListDataModel> globalTrackingList;
    public static ArrayList<VehicleFleetGroupDataModel> globalFleetList;
    public static ArrayList<VehicleListDataModel> globalFindTruckList;
    public static ArrayList<FuelChartDataModel> globalChartList = new ArrayList<>();
    public static ArrayList<TempChartDataModel> globalChartTPList;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // Runs after mInstance is set because initializePath reads SharedPreferences through it.
        initializePath();
    }

    public static synchronized GlobalVariable getInstance() {
        return mInstance;
    }

    /** The backend address setting, ending with "/". */
    private static String serverAddress() {
        SharedPreferences pref = mInstance.getSharedPreferences("server", Context.MODE_PRIVATE);
        return pref.getString("address", mInstance.getString(R.string.server_address));
    }

    /**
     * Call this again after changing "address" or "server_name": the URL fields are plain strings
     * and keep the old base until then. Example: address "A/" and server name "tv2" give
     * LOGIN_JSON_URL "A/tv2/login" and MAP_JSON_URL "A/tv2/map?username=", so a caller appends the
     * user name directly.
     */
    public static void initializePath() {
        String base = serverAddress()
                + mInstance.getSharedPreferences("server", Context.MODE_PRIVATE).getString("server_name", "tv") + "/";

        LOGIN_JSON_URL = base + "login";
        CHECK_LOGIN_JSON_URL = base + "check_login";
        FORGOT_PASSWORD_JSON_URL = base + "forgot_password";
        Track_Vehicle_JSON_URL = base + "track_vehicle?username=";
        MAP_JSON_URL = base + "map?username=";
        POI_JSON_URL = base + "poi?username=";
        GEOFENCE_JSON_URL = base + "geofence?username=";
        HP_LIST_JSON_URL = base + "hp_list?username=";
        HP_JSON_URL = base + "hp?vehicle_id=";
        WORKSHOP_JSON_URL = base + "workshop";
        WORKSHOP_UPDATE_LOG_JSON_URL = base + "workshop_update_log";
        WORKSHOP_UPDATE_RATING_JSON_URL = base + "workshop_update_rating";
        // Ends in "/" rather than "?key=", so callers append a path segment instead of a query
        // value.
        LIVE_UPDATE_JSON_URL = base + "live_update/";
        LIVE_UPDATE_LIST_JSON_URL = base + "live_update_list?user_id=";
        LIVE_UPDATE_STOP_JSON_URL = base + "live_update_stop?id=";
        RECOVER_STOP_JSON_URL = base + "recover_stop";
        IDLING_REPORT_JSON_URL = base + "idling_report?username=";
        GEOFENCE_REPORT_JSON_URL = base + "geofence_report?vehicle_id=";
        PTO_LOG_JSON_URL = base + "pto_log?vehicle_id=";
        USAGE_REPORT_JSON_URL = base + "usage_report?vehicle_id=";
        REFUEL_REPORT_JSON_URL = base + "refuel_report?username=";
        FUEL_CONSUMPTION_REPORT_JSON_URL = base + "fuel_consumption_report";
        TEMPERATURE_REPORT_JSON_URL = base + "temperature_report";
        ALARM_HISTORY_JSON_URL = base + "alarm_history?username=";
        ALARM_SPECIFIC_JSON_URL = base + "alarm_specific?id=";
        FIXED_MAINTENANCE_JSON_URL = base + "fixed_maintenance?username=";
        MAINTENANCE_JSON_URL = base + "maintenance?vehicle_id=";
        TYRE_MAINTENANCE_JSON_URL = base + "tyre_maintenance?vehicle_id=";
        Vehicle_Util_JSON_URL = base + "vehicle_util?username=";
        DashBoard_Yesterday_JSON_URL = base + "dashboard_yesterday?username=";
        DashBoard_L7_JSON_URL = base + "dashboard_l7?username=";
        DashBoard_Week_JSON_URL = base + "dashboard_week?username=";
        DashBoard_L30_JSON_URL = base + "dashboard_l30?username=";
        DashBoard_Month_JSON_URL = base + "dashboard_month?username=";
        NOTIFICATION_LIST_JSON_URL = base + "notification_list?username=";
        NOTIFICATION_CRITICAL_LIST_JSON_URL = base + "notification_critical_list?username=";
        NOTIFICATION_GET_LOCATION_JSON_URL = base + "notification_get_location?device_id=";
        DELETE_NOTIFICATION_JSON_URL = base + "delete_notification?id=";
        NOTIFICATION_DETAILS_JSON_URL = base + "notification_details?device_id=";
        VEHICLE_FLEET_JSON_URL = base + "vehicle_fleet?device_id=";
        VEHICLE_RATING_JSON_URL = base + "vehicle_rating?username=";
        ALERT_SETTINGS_LOG_JSON_URL = base + "alert_settings_log";
    }

    /**
     * Built once with the application context, so it outlives any Activity; every add method below
     * shares this queue and its rewriter.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    // Spaces left in a URL are escaped, as Android's own HTTP stack does.
                    String url = originalUrl.replace(" ", "%20");
                    // Example: GOOGLE_MAPS_HOST followed by "maps/api/directions/json?x=a b"
                    // becomes serverAddress() + "maps/api/directions/json?x=a%20b". Any other URL
                    // comes back with only its spaces escaped. The address is looked up on every
                    // call, so a changed setting takes effect without rebuilding the queue, unlike
                    // the static URL fields.
                    return url.startsWith(GOOGLE_MAPS_HOST)
                            ? serverAddress() + url.substring(GOOGLE_MAPS_HOST.length()) : url;
                }
            }));
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    /** Reports and other slow lists: one try with a long timeout. */
    public <T> void addToRequestQueueReport(Request<T> req) {
        // Zero retries means a single attempt: a report that takes longer than 120 seconds fails
        // with a timeout instead of being sent again.
        req.setRetryPolicy(new DefaultRetryPolicy(REPORT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(req);
    }

    /** The Track tab's polling requests. */
    public <T> void addToRequestQueueTracking(Request<T> req) {
        // Adds the request with its own retry policy, exactly as addToRequestQueue does.
        getRequestQueue().add(req);
    }

    /**
     * Synchronized so that concurrent first calls create a single tracker from
     * R.xml.global_tracker; later calls return that same tracker.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }
}
