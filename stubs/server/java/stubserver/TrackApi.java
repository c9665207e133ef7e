/*
 * Part of the stand-in for the app's backend API, which can't be had (see StubServer).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The Track tab's and the maps' lists, in the forms that Track/ParseJsonVehicleList,
 * LiveMap/ParseJsonVehicleLocation, Playback/ParseJsonVehiclePlayback and GeofencePOI/ParsePOI and
 * ParseGeofence read. Every answer is {"data":[...]} with no other top-level key (getMapData
 * accepts none); an unknown username gives {"data":[]}.
 */
final class TrackApi {

    private TrackApi() {
    }

    static void register(Map<String, Endpoint> endpoints) {
        endpoints.put("track_vehicle", TrackApi::trackVehicle);
        endpoints.put("map", TrackApi::trackVehicle);
        endpoints.put("hp_list", TrackApi::hpList);
        endpoints.put("poi", TrackApi::poi);
        endpoints.put("geofence", TrackApi::geofence);
        endpoints.put("workshop", TrackApi::workshop);
    }

    /** track_vehicle?username= and map?username=: each vehicle's state at the request time. */
    static String trackVehicle(Call call) throws Exception {
        String username = call.param("username");
        List<Data.Geofence> geofences = call.data.geofencesOf(username);
        JSONArray list = new JSONArray();
        for (Data.Vehicle v : call.data.vehiclesOf(username)) {
            list.put(vehicleState(call.data, v, geofences, call.now));
        }
        return new JSONObject().put("data", list).toString();
    }

    static JSONObject vehicleState(Data data, Data.Vehicle v, List<Data.Geofence> geofences, LocalDateTime now)
            throws Exception {
        JSONObject o = new JSONObject()
                .put("DeviceID", v.deviceId)
                .put("VehicleID", v.vehicleId)
                .put("PlateNo", v.plateNo)
                .put("Driver", v.driver != null ? v.driver : "-")
                .put("Immobilize", v.immobilizer)
                .put("VehicleIcon", v.icon != null ? v.icon : JSONObject.NULL)
                .put("timezone", String.valueOf(data.timezoneHours()));
        Data.Row r = data.latest(v.deviceId, now);
        if (r == null) {
            return o.put("Datetime", "-").put("Latitude", "0").put("Longitude", "0").put("Ignition", "-")
                    .put("Speed", "-").put("Idling", "-").put("Parking", "-");
        }
        LocalDateTime dayStart = now.toLocalDate().atStartOfDay();
        Data.Geofence inside = Data.geofenceAt(geofences, r.lat, r.lng);
        o.put("Datetime", r.timeText())
                .put("Ignition", r.ignitionText())
                .put("Speed", String.valueOf(r.speed))
                .put("Mileage", decimal(data.mileageKm(v.deviceId, dayStart, now)))
                .put("OriMileage", decimal(r.odometer / 1000))
                .put("Fuel", decimal(r.fuel))
                .put("Fuellvl", String.valueOf(r.fuelPercent))
                .put("Latitude", String.valueOf(r.lat))
                .put("Longitude", String.valueOf(r.lng))
                .put("Direction", String.valueOf(r.direction))
                .put("Located", r.located ? "Located" : "Not Located")
                .put("Address", r.address)
                .put("Power", r.power)
                .put("Antenna", r.antenna)
                .put("PTO", r.pto)
                .put("Idling", r.ignition && r.speed == 0 ? since(data, v.deviceId, now, true) : "-")
                .put("Parking", !r.ignition ? since(data, v.deviceId, now, false) : "-")
                .put("Geofence", inside != null ? "In" : "-")
                .put("GeofenceName", inside != null ? inside.name : "-")
                .put("Temperature", r.temp1 != null ? String.valueOf(r.temp1) : JSONObject.NULL)
                .put("Temperature2", r.temp2 != null ? String.valueOf(r.temp2) : JSONObject.NULL)
                .put("FirstDrive", firstDrive(data, v.deviceId, dayStart, now))
                .put("Voltage", r.voltage == 0 ? "0" : String.valueOf(r.voltage));
        return o;
    }

    /**
     * How long the vehicle has been idling (ignition on, speed 0) or parked (ignition off) up to
     * now, from the first row of the present run of such rows.
     */
    private static String since(Data data, String deviceId, LocalDateTime now, boolean idling) {
        List<Data.Row> rows = data.history(deviceId, LocalDateTime.MIN, now);
        LocalDateTime start = now;
        for (int i = rows.size() - 1; i >= 0; i--) {
            Data.Row r = rows.get(i);
            boolean same = idling ? r.ignition && r.speed == 0 : !r.ignition;
            if (!same) {
                break;
            }
            start = r.time;
        }
        return Data.durationText(Duration.between(start, now).toMinutes());
    }

    /** The time of the day's first report with the vehicle moving, or "-". */
    private static String firstDrive(Data data, String deviceId, LocalDateTime dayStart, LocalDateTime now) {
        for (Data.Row r : data.history(deviceId, dayStart, now)) {
            if (r.ignition && r.speed > 0) {
                return r.timeText();
            }
        }
        return "-";
    }

    /** hp_list?username=: the user's vehicles with driver and fleet groups. */
    static String hpList(Call call) throws Exception {
        JSONArray list = new JSONArray();
        for (Data.Vehicle v : call.data.vehiclesOf(call.param("username"))) {
            list.put(new JSONObject()
                    .put("DeviceID", v.deviceId)
                    .put("VehicleID", v.vehicleId)
                    .put("PlateNo", v.plateNo)
                    .put("Driver", v.driver != null ? v.driver : "-")
                    .put("FleetGroup", new JSONArray(v.fleets))
                    .put("HpNumber", v.driverPhone != null ? v.driverPhone : "")
                    .put("IcNumber", v.driverIc != null ? v.driverIc : ""));
        }
        return new JSONObject().put("data", list).toString();
    }

    /** poi?username=. */
    static String poi(Call call) throws Exception {
        JSONArray list = new JSONArray();
        for (Data.Poi p : call.data.poisOf(call.param("username"))) {
            list.put(new JSONObject()
                    .put("id", p.id)
                    .put("name", p.name)
                    .put("lat", String.valueOf(p.lat))
                    .put("lng", String.valueOf(p.lng))
                    .put("icon", p.icon != null ? p.icon : JSONObject.NULL));
        }
        return new JSONObject().put("data", list).toString();
    }

    /** geofence?username=. */
    static String geofence(Call call) throws Exception {
        JSONArray list = new JSONArray();
        for (Data.Geofence g : call.data.geofencesOf(call.param("username"))) {
            list.put(new JSONObject()
                    .put("name", g.name)
                    .put("coordinates", g.coordinates())
                    .put("mode", g.mode));
        }
        return new JSONObject().put("data", list).toString();
    }

    /** workshop: every workshop and ranger team (not per user), with the mean rating. */
    static String workshop(Call call) throws Exception {
        JSONArray list = new JSONArray();
        for (Data.Workshop w : call.data.workshops) {
            String rating = w.rating();
            list.put(new JSONObject()
                    .put("id", w.id)
                    .put("name", w.name)
                    .put("type", w.type)
                    .put("address", w.address != null ? w.address : JSONObject.NULL)
                    .put("latitude", String.valueOf(w.lat))
                    .put("logitude", String.valueOf(w.lng))
                    .put("hp_number", w.hpNumber != null ? w.hpNumber : JSONObject.NULL)
                    .put("rating", rating != null ? rating : JSONObject.NULL)
                    .put("remark", w.remark != null ? w.remark : JSONObject.NULL)
                    .put("speciality_code", new JSONArray(w.specialities))
                    .put("service_code", new JSONArray(w.services)));
        }
        return new JSONObject().put("data", list).toString();
    }

    private static String decimal(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }
}
