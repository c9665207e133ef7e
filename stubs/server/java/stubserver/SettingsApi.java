/*
 * Part of the stand-in for the app's backend API, which can't be had (see StubServer).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * The More tab's calls: the alert settings log that MoreFragment posts when the user comes back
 * from Settings, and the vehicle rating list of Vehicle/VehicleFragment.
 */
final class SettingsApi {

    /** Reports above this speed (km/h) count as speeding. */
    static final int SPEED_LIMIT = 60;

    private SettingsApi() {
    }

    static void register(Map<String, Endpoint> endpoints) {
        endpoints.put("alert_settings_log", SettingsApi::alertSettingsLog);
        endpoints.put("vehicle_rating", SettingsApi::vehicleRating);
    }

    /**
     * POST form user_id, show_alert ("Yes"/"No"), alert_type (e.g. "[s, p]" or "null"),
     * device_name, device_model → {"update":"true"}, kept as the user's "alert_settings" (with the
     * time); {"update":"false"} for an unknown user_id.
     */
    static String alertSettingsLog(Call call) throws Exception {
        Data.User user = call.data.userById(String.valueOf(call.param("user_id")));
        if (user == null) {
            return new JSONObject().put("update", "false").toString();
        }
        JSONObject log = new JSONObject().put("datetime", Data.format(call.now));
        for (String key : new String[]{"show_alert", "alert_type", "device_name", "device_model"}) {
            log.put(key, String.valueOf(call.param(key)));
        }
        user.json.put("alert_settings", log);
        return new JSONObject().put("update", "true").toString();
    }

    /**
     * vehicle_rating?username= → {"data":[{"vehicle_id","plate_no","safety","utilization","fuel"}]}
     * for the user's vehicles over the last 7 days, each "Good", "Fair" or "Poor": safety by the
     * reports above SPEED_LIMIT (none / up to 5 / more), utilization by the engine-on hours per
     * day on the days the vehicle reported (2 h or more / 1 h or more / less), fuel by litres per
     * 100 km, refuels left out (up to 12 / 18 for a tank of up to 100 litres, else 35 / 45).
     */
    static String vehicleRating(Call call) throws Exception {
        JSONArray list = new JSONArray();
        for (Data.Vehicle v : call.data.vehiclesOf(call.param("username"))) {
            List<Data.Row> rows = call.data.history(v.deviceId, call.now.minusDays(7), call.now);
            int speeding = 0;
            double onHours = 0, litres = 0;
            long days = rows.stream().map(r -> r.time.toLocalDate()).distinct().count();
            for (int i = 0; i < rows.size(); i++) {
                Data.Row r = rows.get(i);
                speeding += r.speed > SPEED_LIMIT ? 1 : 0;
                if (i > 0) {
                    Data.Row prev = rows.get(i - 1);
                    onHours += prev.ignition ? Duration.between(prev.time, r.time).toMinutes() / 60.0 : 0;
                    litres += Math.max(0, prev.fuel - r.fuel);
                }
            }
            LocalDateTime from = rows.isEmpty() ? call.now : rows.get(0).time;
            double km = call.data.mileageKm(v.deviceId, from, call.now);
            double perHundred = km > 0 ? litres / km * 100 : 0;
            boolean light = v.tankLitres <= 100;
            list.put(new JSONObject()
                    .put("vehicle_id", v.vehicleId)
                    .put("plate_no", v.plateNo)
                    .put("safety", grade(-speeding, 0, -5))
                    .put("utilization", grade(days == 0 ? 0 : onHours / days, 2, 1))
                    .put("fuel", grade(-perHundred, light ? -12 : -35, light ? -18 : -45)));
        }
        return new JSONObject().put("data", list).toString();
    }

    /** "Good" at or above good, "Fair" at or above fair, else "Poor". */
    private static String grade(double value, double good, double fair) {
        return value >= good ? "Good" : value >= fair ? "Fair" : "Poor";
    }
}
