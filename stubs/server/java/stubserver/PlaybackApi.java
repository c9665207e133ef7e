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
 * History playback in the form Playback/ParseJsonHP reads: POST hp?vehicle_id=&lt;VehicleID&gt; with
 * form dateFrom, dateTo ("yyyy-MM-dd'T'HH:mm:00.00") gives the vehicle's recorded points in that
 * range, oldest first, each {"Datetime","Latitude","Longitude","Idling","Parking","Speed",
 * "Direction" (int),"Mileage" (odometer, metres),"Address"} with Address last (the parser emits a
 * point when it reads it). The first point of a run of idling points (ignition on, speed 0) carries
 * the run's duration in Idling, the first of a parked run (ignition off) in Parking, up to the next
 * report that leaves the run (also after the range) or to the last report; every other point has
 * "-". An unknown vehicle or an empty range gives {"data":[]}. (Android's org.json keeps the keys
 * in the order they are put.)
 */
final class PlaybackApi {

    private PlaybackApi() {
    }

    static void register(Map<String, Endpoint> endpoints) {
        endpoints.put("hp", PlaybackApi::hp);
    }

    static String hp(Call call) throws Exception {
        JSONArray list = new JSONArray();
        Data.Vehicle v = call.data.vehicleById(call.param("vehicle_id"));
        if (v != null) {
            LocalDateTime from = LocalDateTime.parse(call.param("dateFrom"));
            List<Data.Row> rows = call.data.history(v.deviceId, from, LocalDateTime.parse(call.param("dateTo")));
            // The range's rows and those after it, up to now, where a stop at the range's end ends.
            List<Data.Row> later = call.data.history(v.deviceId, from, call.now);
            for (int i = 0; i < rows.size(); i++) {
                Data.Row r = rows.get(i);
                list.put(new JSONObject()
                        .put("Datetime", r.timeText())
                        .put("Latitude", String.valueOf(r.lat))
                        .put("Longitude", String.valueOf(r.lng))
                        .put("Idling", runStart(rows, i, true) ? runLength(later, i, true) : "-")
                        .put("Parking", runStart(rows, i, false) ? runLength(later, i, false) : "-")
                        .put("Speed", String.valueOf(r.speed))
                        .put("Direction", r.direction)
                        .put("Mileage", r.odometer)
                        .put("Address", r.address));
            }
        }
        return new JSONObject().put("data", list).toString();
    }

    private static boolean stopped(Data.Row r, boolean idling) {
        return idling ? r.ignition && r.speed == 0 : !r.ignition;
    }

    /** Whether row i begins a run of idling (or parked) rows. */
    private static boolean runStart(List<Data.Row> rows, int i, boolean idling) {
        return stopped(rows.get(i), idling) && (i == 0 || !stopped(rows.get(i - 1), idling));
    }

    /** The run's length, from row i to the next row that leaves it (or to the last row). */
    private static String runLength(List<Data.Row> rows, int i, boolean idling) {
        int end = i;
        while (end + 1 < rows.size() && stopped(rows.get(end), idling)) {
            end++;
        }
        return Data.durationText(Duration.between(rows.get(i).time, rows.get(end).time).toMinutes());
    }
}
