/*
 * Part of the stand-in for the app's backend API, which can't be had (see StubServer).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The Notification tab's lists and look-ups and the push alerts' detail screens, from
 * notifications.json: "notifications" (each "id", "kind" basic|critical, "device_id", "type",
 * "title", "description", "minutes_ago" before the request, "located" whether the list carries the
 * vehicle's position of that time) and "emergency_contacts" per fleet group. A user sees the
 * notifications of the vehicles he sees, newest first. Lists are {"data":[...]} with no other
 * top-level key (ParseJsonNotificationList accepts none). A deleted notification stays deleted for
 * the server's lifetime.
 */
final class NotificationApi {

    /** The basic types that the alert type setting names; "other" in a filter means any other. */
    private static final Set<String> NAMED_TYPES = new LinkedHashSet<>(Arrays.asList("alert_over_speed",
            "alert_geofence_in", "alert_geofence_out", "alert_ignition_on", "alert_ignition_off", "alert_idling"));
    /** Maintenance reminders, listed only with maintenance=true. */
    private static final String MAINTENANCE = "maintenance";

    private static Data loadedFor;
    private static JSONObject file;

    private NotificationApi() {
    }

    static void register(Map<String, Endpoint> endpoints) {
        endpoints.put("notification_list", call -> list(call, "basic"));
        endpoints.put("notification_critical_list", call -> list(call, "critical"));
        endpoints.put("notification_get_location", NotificationApi::location);
        endpoints.put("delete_notification", NotificationApi::delete);
        endpoints.put("notification_details", NotificationApi::details);
        endpoints.put("vehicle_fleet", NotificationApi::fleet);
    }

    /** notifications.json of this server's data, read once (deletions are kept in it). */
    private static synchronized JSONObject file(Data data) throws Exception {
        if (loadedFor != data) {
            file = new JSONObject(new String(Files.readAllBytes(new File(data.dir, "notifications.json").toPath()),
                    StandardCharsets.UTF_8));
            loadedFor = data;
        }
        return file;
    }

    /**
     * notification_list?username=[&filterType={"type":[...]}]&maintenance=true|false and
     * notification_critical_list?username=[&filterType=...]: the user's notifications of that kind.
     */
    static String list(Call call, String kind) throws Exception {
        Set<String> filter = null;
        if (call.param("filterType") != null) {
            filter = new LinkedHashSet<>();
            JSONArray types = new JSONObject(call.param("filterType")).getJSONArray("type");
            for (int i = 0; i < types.length(); i++) {
                filter.add(types.getString(i));
            }
        }
        boolean maintenance = "true".equals(call.param("maintenance"));
        List<String> devices = new ArrayList<>();
        for (Data.Vehicle v : call.data.vehiclesOf(call.param("username"))) {
            devices.add(v.deviceId);
        }
        List<JSONObject> shown = new ArrayList<>();
        JSONArray all = file(call.data).getJSONArray("notifications");
        for (int i = 0; i < all.length(); i++) {
            JSONObject n = all.getJSONObject(i);
            String type = n.getString("type");
            boolean wanted = type.equals(MAINTENANCE) ? maintenance
                    : filter == null || filter.contains(type)
                    || kind.equals("basic") && filter.contains("other") && !NAMED_TYPES.contains(type);
            if (n.getString("kind").equals(kind) && !n.optBoolean("deleted") && wanted
                    && devices.contains(n.getString("device_id"))) {
                shown.add(n);
            }
        }
        shown.sort((a, b) -> Long.compare(a.optLong("minutes_ago"), b.optLong("minutes_ago")));
        JSONArray data = new JSONArray();
        for (JSONObject n : shown) {
            LocalDateTime time = call.now.minusMinutes(n.getLong("minutes_ago"));
            Data.Row at = n.optBoolean("located") ? call.data.latest(n.getString("device_id"), time) : null;
            data.put(new JSONObject()
                    .put("id", n.getString("id"))
                    .put("type", n.getString("type"))
                    .put("description", n.getString("description"))
                    .put("datetime", Data.format(time))
                    .put("check", "0")
                    .put("title", n.getString("title"))
                    .put("deviceid", n.getString("device_id"))
                    .put("location", at != null ? at.lat + "," + at.lng : JSONObject.NULL));
        }
        return new JSONObject().put("data", data).toString();
    }

    /** notification_get_location?device_id=&datetime=yyyy-MM-dd HH:mm:ss: the position then. */
    static String location(Call call) throws Exception {
        Data.Row at = call.data.latest(call.param("device_id"),
                LocalDateTime.parse(call.param("datetime"), Data.DATE_TIME));
        return at == null ? "{\"v\":\"false\"}"
                : new JSONObject().put("v", "true").put("result", at.lat + "," + at.lng).toString();
    }

    /** delete_notification?id=: {"status":"true"}, or "false" for an unknown or deleted id. */
    static String delete(Call call) throws Exception {
        JSONArray all = file(call.data).getJSONArray("notifications");
        for (int i = 0; i < all.length(); i++) {
            JSONObject n = all.getJSONObject(i);
            if (n.getString("id").equals(call.param("id")) && !n.optBoolean("deleted")) {
                n.put("deleted", true);
                return "{\"status\":\"true\"}";
            }
        }
        return "{\"status\":\"false\"}";
    }

    /** notification_details?device_id=: plate, fleet, driver and the fleets' emergency contacts. */
    static String details(Call call) throws Exception {
        Data.Vehicle v = call.data.vehicle(call.param("device_id"));
        if (v == null) {
            return "{\"v\":\"false\"}";
        }
        JSONObject contacts = file(call.data).getJSONObject("emergency_contacts");
        JSONArray list = new JSONArray();
        for (String fleet : v.fleets) {
            JSONArray c = contacts.optJSONArray(fleet);
            for (int i = 0; c != null && i < c.length(); i++) {
                list.put(c.getString(i));
            }
        }
        return new JSONObject().put("v", "true")
                .put("plateNo", v.plateNo)
                .put("fleet", String.join(", ", v.fleets))
                .put("driverName", v.driver != null ? v.driver : JSONObject.NULL)
                .put("driverContact", v.driverPhone != null ? v.driverPhone : JSONObject.NULL)
                .put("contacts", list).toString();
    }

    /** vehicle_fleet?device_id=: the vehicle's plate and fleet groups. */
    static String fleet(Call call) throws Exception {
        Data.Vehicle v = call.data.vehicle(call.param("device_id"));
        return v == null ? "{\"v\":\"false\"}"
                : new JSONObject().put("v", "true").put("plate", v.plateNo)
                        .put("fleet", String.join(", ", v.fleets)).toString();
    }
}
