/*
 * Part of the stand-in for the app's backend API, which can't be had (see StubServer).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The More tab's record screens, in the forms that Maintenance/ParseJsonMaintenance (top level
 * exactly {"data":[...]}, every key present and non-null), AlarmHistoryActivity and
 * Track/ParseJsonVehicleList.getLiveUpdate read; from maintenance.json, tyres.json and the shared
 * Data.alarms and Data.liveShares (see the data README). Dates are dd-MM-yyyy; mileages follow from
 * the vehicle's odometer at the request time.
 */
final class MoreApi {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private MoreApi() {
    }

    static void register(Map<String, Endpoint> endpoints) {
        endpoints.put("fixed_maintenance", MoreApi::fixedMaintenance);
        endpoints.put("maintenance", MoreApi::maintenance);
        endpoints.put("tyre_maintenance", MoreApi::tyreMaintenance);
        endpoints.put("alarm_history", MoreApi::alarmHistory);
        endpoints.put("live_update_list", MoreApi::liveUpdateList);
        endpoints.put("live_update_stop", MoreApi::liveUpdateStop);
    }

    /** fixed_maintenance?username=: each of the user's vehicles with its due dates and days left. */
    static String fixedMaintenance(Call call) throws Exception {
        LocalDate today = call.now.toLocalDate();
        JSONArray records = call.data.readArray("maintenance.json");
        JSONArray list = new JSONArray();
        for (Data.Vehicle v : call.data.vehiclesOf(call.param("username"))) {
            JSONObject m = record(records, v.vehicleId);
            JSONObject o = new JSONObject().put("vid", v.vehicleId).put("plateNo", v.plateNo);
            for (String k : new String[]{"permit", "roadTax", "sgproadTax", "puspakom", "insurance", "service"}) {
                boolean due = m != null && !m.isNull(k);
                o.put(k + "Date", due ? today.plusDays(m.getLong(k)).format(DAY) : "-");
                o.put(k + "Days", due ? String.valueOf(m.getLong(k)) : "");
            }
            // The remaining mileage of the latest service.
            String remaining = "-";
            for (JSONObject e : log(call, v, m)) {
                if (!e.getString("remaining_mileage").isEmpty()) {
                    remaining = e.getString("remaining_mileage");
                    break;
                }
            }
            list.put(o.put("remainingMile", remaining));
        }
        return new JSONObject().put("data", list).toString();
    }

    /** maintenance?vehicle_id=: the vehicle's maintenance log, newest first. */
    static String maintenance(Call call) throws Exception {
        Data.Vehicle v = call.data.vehicleById(call.param("vehicle_id"));
        JSONArray list = new JSONArray();
        if (v != null) {
            for (JSONObject e : log(call, v, record(call.data.readArray("maintenance.json"), v.vehicleId))) {
                list.put(e);
            }
        }
        return new JSONObject().put("data", list).toString();
    }

    /**
     * The log rows of record m, newest first. The latest service's remaining km is its due km
     * minus the odometer now; earlier ones have none.
     */
    private static List<JSONObject> log(Call call, Data.Vehicle v, JSONObject m) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray a = m == null ? new JSONArray() : m.getJSONArray("log");
        boolean latest = true;
        for (int i = a.length() - 1; i >= 0; i--) {
            JSONObject e = a.getJSONObject(i);
            boolean service = !e.isNull("interval_km");
            long remaining = service ? e.getLong("odometer_km") + e.getLong("interval_km") - odometerKm(call, v) : 0;
            boolean due = service && latest;
            latest &= !service;
            rows.add(new JSONObject()
                    .put("vehicle_id", v.vehicleId)
                    .put("maintenance_type", e.getString("type"))
                    .put("date", call.now.toLocalDate().minusDays(e.getLong("days_ago")).format(DAY))
                    .put("current_mileage", e.getLong("odometer_km") + " km")
                    .put("affortable_mileage", service ? e.getLong("interval_km") + " km" : "")
                    .put("remaining_mileage", due ? remaining + " km" : "")
                    .put("cost", e.getString("cost"))
                    .put("description", e.getString("description"))
                    .put("supplier", e.getString("supplier")));
        }
        return rows;
    }

    /** tyre_maintenance?vehicle_id=: the vehicle's tyres, with the km used and the health left. */
    static String tyreMaintenance(Call call) throws Exception {
        Data.Vehicle v = call.data.vehicleById(call.param("vehicle_id"));
        JSONArray tyres = call.data.readArray("tyres.json");
        JSONArray list = new JSONArray();
        for (int i = 0; v != null && i < tyres.length(); i++) {
            JSONObject t = tyres.getJSONObject(i);
            if (!t.getString("vehicle_id").equals(v.vehicleId)) {
                continue;
            }
            long used = odometerKm(call, v) - t.getLong("fitted_km");
            int initial = t.getInt("initial_healthy_percent");
            long health = Math.max(0, Math.round(initial * (1 - (double) used / t.getLong("affordable_mileage"))));
            list.put(new JSONObject()
                    .put("tyre_no", t.getString("tyre_no"))
                    .put("date", call.now.toLocalDate().minusDays(t.getLong("days_ago")).format(DAY))
                    .put("initial_healthy_percent", initial + "%")
                    .put("ttlMileage", used + " km")
                    .put("affordable_mileage", t.getLong("affordable_mileage") + " km")
                    .put("healthyLvl", health + "%")
                    .put("type", t.getString("type"))
                    .put("cost", t.getString("cost"))
                    .put("remark", t.getString("remark"))
                    .put("tpms", t.getString("tpms")));
        }
        return new JSONObject().put("data", list).toString();
    }

    /** alarm_history?username=: the alarms of the user's vehicles, newest first; "v":"false" for an unknown user. */
    static String alarmHistory(Call call) throws Exception {
        String username = call.param("username");
        List<JSONObject> alarms = new ArrayList<>();
        for (JSONObject a : call.data.alarms) {
            for (Data.Vehicle v : call.data.vehiclesOf(username)) {
                if (v.deviceId.equals(a.getString("device_id"))) {
                    alarms.add(new JSONObject()
                            .put("Id", a.getString("id"))
                            .put("PlateNo", v.plateNo)
                            .put("Type", a.getString("type"))
                            .put("Datetime", a.getString("datetime") + ".000")
                            .put("Sent", a.getString("sent"))
                            .put("Completed", a.getString("completed")));
                }
            }
        }
        alarms.sort(Comparator.comparing((JSONObject a) -> a.optString("Datetime")).reversed());
        return new JSONObject().put("v", String.valueOf(call.data.userByName(username) != null))
                .put("data", new JSONArray(alarms)).toString();
    }

    /** live_update_list?user_id=: the user's shares not stopped and not yet ended, newest first. */
    static String liveUpdateList(Call call) throws Exception {
        List<JSONObject> shares = new ArrayList<>();
        for (JSONObject s : call.data.liveShares) {
            LocalDateTime start = LocalDateTime.parse(s.optString("start", s.optString("datetime")), Data.DATE_TIME);
            LocalDateTime end = s.has("end") ? LocalDateTime.parse(s.getString("end"), Data.DATE_TIME)
                    : start.plusHours(s.getLong("period"));
            Data.Vehicle v = call.data.vehicle(s.getString("device_id"));
            if (s.getString("user_id").equals(call.param("user_id")) && !s.optBoolean("stopped")
                    && end.isAfter(call.now) && v != null) {
                shares.add(new JSONObject()
                        .put("Id", s.getString("id"))
                        .put("PlateNo", v.plateNo)
                        .put("StartDatetime", Data.format(start).substring(0, 16))
                        .put("EndDatetime", Data.format(end).substring(0, 16)));
            }
        }
        shares.sort(Comparator.comparing((JSONObject s) -> s.optString("StartDatetime")).reversed());
        return new JSONObject().put("data", new JSONArray(shares)).toString();
    }

    /** live_update_stop?id=: stops the share; "v":"true" only when a running share was stopped. */
    static String liveUpdateStop(Call call) throws Exception {
        boolean stopped = false;
        for (JSONObject s : call.data.liveShares) {
            if (s.getString("id").equals(call.param("id")) && !s.optBoolean("stopped")) {
                s.put("stopped", true);
                stopped = true;
            }
        }
        return new JSONObject().put("v", String.valueOf(stopped)).toString();
    }

    /** The object of array a whose vehicle_id is id, or null. */
    private static JSONObject record(JSONArray a, String id) throws Exception {
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).getString("vehicle_id").equals(id)) {
                return a.getJSONObject(i);
            }
        }
        return null;
    }

    /** The vehicle's odometer at the request time, whole km (its file odometer if it has no report). */
    private static long odometerKm(Call call, Data.Vehicle v) {
        Data.Row r = call.data.latest(v.deviceId, call.now);
        return Math.round(r != null ? r.odometer / 1000 : v.odometerKm);
    }
}
