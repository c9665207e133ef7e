/*
 * Part of the stand-in for the app's backend API, which can't be had (see StubServer).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The vehicle detail screen's actions (VehicleListDetailActivity, AlarmInfoActivity):
 * workshop contact log and rating (kept in the workshop's json "contact_log" and "reviews" and in
 * Workshop.ratings, so the workshop list's mean rating changes), live-location links (added to
 * Data.liveShares) and engine commands (added to Data.alarms).
 * An engine command reply always carries an "alarm" object, as the app reads it before "v"; a
 * refused command gets one with empty values, and "message" says why.
 */
final class DetailApi {

    /** The form the app sends a custom start in, e.g. "2024-01-05 2:05 PM". */
    private static final DateTimeFormatter LINK_START = DateTimeFormatter.ofPattern("yyyy-MM-dd h:mm a", Locale.ENGLISH);

    private DetailApi() {
    }

    static void register(Map<String, Endpoint> endpoints) {
        endpoints.put("workshop_update_log", DetailApi::updateLog);
        endpoints.put("workshop_update_rating", DetailApi::updateRating);
        endpoints.put("live_update", DetailApi::liveUpdate);
        endpoints.put("recover_stop", DetailApi::recoverStop);
        endpoints.put("alarm_specific", DetailApi::alarmSpecific);
    }

    /** POST ws_id, user_id: logs the contact; {"update":"true"}, or "false" for an unknown one. */
    static String updateLog(Call call) throws Exception {
        Data.Workshop w = call.data.workshop(String.valueOf(call.param("ws_id")));
        Data.User u = call.data.userById(String.valueOf(call.param("user_id")));
        if (w == null || u == null) {
            return new JSONObject().put("update", "false").toString();
        }
        append(w.json, "contact_log", new JSONObject().put("user_id", u.userId).put("datetime", Data.format(call.now)));
        return new JSONObject().put("update", "true").toString();
    }

    /**
     * POST id, rate (1-5), review, user_id: {"status":1} when stored, 0 when this user has rated
     * the workshop before, 2 for an unknown workshop or user or a rate outside 1-5.
     */
    static String updateRating(Call call) throws Exception {
        Data.Workshop w = call.data.workshop(String.valueOf(call.param("id")));
        Data.User u = call.data.userById(String.valueOf(call.param("user_id")));
        int rate = number(call.param("rate"));
        if (w == null || u == null || rate < 1 || rate > 5) {
            return new JSONObject().put("status", 2).toString();
        }
        JSONArray reviews = w.json.optJSONArray("reviews");
        for (int i = 0; reviews != null && i < reviews.length(); i++) {
            if (reviews.getJSONObject(i).getString("user_id").equals(u.userId)) {
                return new JSONObject().put("status", 0).toString();
            }
        }
        w.ratings.add(rate);
        String review = call.param("review");
        append(w.json, "reviews", new JSONObject().put("user_id", u.userId).put("rate", rate)
                .put("review", review != null ? review : "").put("datetime", Data.format(call.now)));
        return new JSONObject().put("status", 1).toString();
    }

    /**
     * GET live_update/device_id/period/poi_id/poi_lat_lng/user_id/start ("null" for no POI or
     * no start, which means now): a link that shows the vehicle for period hours (1-100) from
     * start, for a vehicle the user sees and a POI of the user's. {"v":"true","link":...}, else
     * {"v":"false"}.
     */
    static String liveUpdate(Call call) throws Exception {
        List<String> p = call.pathParams;
        JSONObject fail = new JSONObject().put("v", "false");
        if (p.size() < 6) {
            return fail.toString();
        }
        Data.User u = call.data.userById(p.get(4));
        Data.Vehicle v = call.data.vehicle(p.get(0));
        int period = number(p.get(1));
        String poiId = given(p.get(2));
        if (u == null || v == null || !call.data.vehiclesOf(u.username).contains(v) || period < 1 || period > 100) {
            return fail.toString();
        }
        boolean poiKnown = poiId == null;
        for (Data.Poi poi : call.data.poisOf(u.username)) {
            poiKnown |= poi.id.equals(poiId);
        }
        LocalDateTime start = call.now;
        try {
            if (given(p.get(5)) != null) {
                start = LocalDateTime.parse(p.get(5), LINK_START);
            }
        } catch (DateTimeParseException e) {
            return fail.toString();
        }
        if (!poiKnown) {
            return fail.toString();
        }
        String id = nextId(call.data.liveShares);
        String poiLatLng = poiId == null ? null : given(p.get(3));
        call.data.liveShares.add(new JSONObject()
                .put("id", id)
                .put("device_id", v.deviceId)
                .put("user_id", u.userId)
                .put("period", period)
                .put("poi_id", poiId != null ? poiId : JSONObject.NULL)
                .put("poi_lat_lng", poiLatLng != null ? poiLatLng : JSONObject.NULL)
                .put("start", Data.format(start))
                .put("end", Data.format(start.plusHours(period)))
                .put("stopped", false));
        return new JSONObject().put("v", "true").put("link", "https://fleet.test/live/" + id).toString();
    }

    /**
     * POST username, password (the user's login password), type (recover_engine or stop_engine),
     * vehicle (a vehicle id the user sees): adds an alarm, sent now ("Yes") and completed ("Yes")
     * when the vehicle reported in the last 10 minutes, else not yet ("No": the device is offline).
     */
    static String recoverStop(Call call) throws Exception {
        Data.User u = call.data.userByName(String.valueOf(call.param("username")));
        Data.Vehicle v = call.data.vehicleById(String.valueOf(call.param("vehicle")));
        String type = call.param("type");
        String message = null;
        if (u == null || !u.password.equals(call.param("password"))) {
            message = "Wrong password";
        } else if (v == null || !call.data.vehiclesOf(u.username).contains(v)) {
            message = "Unknown vehicle";
        } else if (!"recover_engine".equals(type) && !"stop_engine".equals(type)) {
            message = "Unknown command";
        }
        if (message != null) {
            return new JSONObject().put("v", "false").put("message", message)
                    .put("alarm", alarmJson("", "", "", "", "", "")).toString();
        }
        Data.Row last = call.data.latest(v.deviceId, call.now);
        boolean online = last != null && Duration.between(last.time, call.now).toMinutes() < 10;
        JSONObject alarm = new JSONObject()
                .put("id", nextId(call.data.alarms))
                .put("device_id", v.deviceId)
                .put("type", type.equals("recover_engine") ? "Recover Engine" : "Stop Engine")
                .put("datetime", Data.format(call.now))
                .put("sent", "Yes")
                .put("completed", online ? "Yes" : "No");
        call.data.alarms.add(alarm);
        return new JSONObject().put("v", "true").put("message", "")
                .put("alarm", alarmJson(alarm.getString("id"), alarm.getString("datetime"), alarm.getString("type"),
                        v.plateNo, "Yes", alarm.getString("completed"))).toString();
    }

    /** alarm_specific?id=: one alarm, flat; an unknown id gives "v":"false" with empty values. */
    static String alarmSpecific(Call call) throws Exception {
        for (JSONObject a : call.data.alarms) {
            if (a.optString("id").equals(call.param("id"))) {
                Data.Vehicle v = call.data.vehicle(a.optString("device_id"));
                return new JSONObject().put("v", "true").put("Id", a.optString("id"))
                        .put("PlateNo", v != null ? v.plateNo : "-").put("Type", a.optString("type"))
                        .put("Datetime", a.optString("datetime")).put("Sent", a.optString("sent"))
                        .put("Completed", a.optString("completed")).toString();
            }
        }
        return new JSONObject().put("v", "false").put("Id", "").put("PlateNo", "").put("Type", "")
                .put("Datetime", "").put("Sent", "").put("Completed", "").toString();
    }

    private static JSONObject alarmJson(String id, String datetime, String type, String plateNo, String sent,
                                        String completed) throws Exception {
        return new JSONObject().put("Id", id).put("Datetime", datetime).put("type", type).put("PlateNo", plateNo)
                .put("Sent", sent).put("Completed", completed);
    }

    private static void append(JSONObject o, String key, JSONObject item) throws Exception {
        if (!o.has(key)) {
            o.put(key, new JSONArray());
        }
        o.getJSONArray(key).put(item);
    }

    /** One more than the highest numeric "id" of the list, as text ("1" for an empty list). */
    private static String nextId(List<JSONObject> list) {
        int max = 0;
        for (JSONObject o : list) {
            max = Math.max(max, number(o.optString("id")));
        }
        return String.valueOf(max + 1);
    }

    /** The whole number s, or -1. */
    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** s, or null for the app's "null" (an unset value) or an empty segment. */
    private static String given(String s) {
        return s == null || s.isEmpty() || s.equals("null") ? null : s;
    }
}
