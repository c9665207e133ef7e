/*
 * Part of the stand-in for the app's backend API, which can't be had (see StubServer).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The server's data, read once per server start from the files in the data directory
 * (users.json, vehicles.json, pois.json, geofences.json, workshops.json, positions.csv).
 * Position times in positions.csv are relative (days before today, or minutes before now); they
 * become real times in the JVM's default zone here, at load. Each entity keeps its JSON object
 * (json), so a later endpoint can read a key added to its file without changing this loader.
 * State that requests change (e.g. workshop ratings) lives in these objects for the server's
 * lifetime; endpoints run one at a time on the server thread.
 */
public final class Data {

    /** "yyyy-MM-dd HH:mm:ss", the form the app parses for vehicle times. */
    public static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public final File dir;
    /** The zone every time here is in (the JVM default at load). */
    public final ZoneId zone;
    /** The load time, to which the "now" rows of positions.csv are relative. */
    public final LocalDateTime loadedAt;
    public final List<User> users = new ArrayList<>();
    /** In file order, which is the order of every vehicle list. */
    public final List<Vehicle> vehicles = new ArrayList<>();
    public final List<Poi> pois = new ArrayList<>();
    public final List<Geofence> geofences = new ArrayList<>();
    public final List<Workshop> workshops = new ArrayList<>();
    /**
     * Alarms (alarms.json) and those the engine commands add; live-location share links
     * (live_shares.json) and those live_update creates. Kept as JSON objects; in the files a
     * "minutes_ago" number becomes "datetime" ("yyyy-MM-dd HH:mm:ss") at load.
     */
    public final List<JSONObject> alarms = new ArrayList<>();
    public final List<JSONObject> liveShares = new ArrayList<>();
    /** Position rows per device id, oldest first. */
    private final Map<String, List<Row>> rows = new LinkedHashMap<>();

    public static final class User {
        public final JSONObject json;
        public final String username, password, userId;
        /** Returned by login as "password" and sent back by check_login. */
        public final String token;
        public final boolean customer;
        /** The fleet groups whose vehicles the user sees, and single vehicles (device ids) besides. */
        public final List<String> fleets, deviceIds;

        User(JSONObject o) throws JSONException {
            json = o;
            username = o.getString("username");
            password = o.getString("password");
            userId = o.getString("user_id");
            token = o.getString("token");
            customer = o.optBoolean("customer");
            fleets = strings(o.optJSONArray("fleets"));
            deviceIds = strings(o.optJSONArray("vehicles"));
        }
    }

    public static final class Vehicle {
        public final JSONObject json;
        public final String deviceId, vehicleId, plateNo, driver, driverPhone, driverIc;
        public final List<String> fleets;
        /** car, bus, van, motorcycle, machinery, mixer, dummy, or null (a lorry). */
        public final String icon;
        public final String deviceType;
        public final double tankLitres;
        /** Odometer at the first position row, km. */
        public final double odometerKm;
        public final boolean immobilizer;

        Vehicle(JSONObject o) throws JSONException {
            json = o;
            deviceId = o.getString("device_id");
            vehicleId = o.getString("vehicle_id");
            plateNo = o.getString("plate_no");
            driver = o.optString("driver", null);
            driverPhone = o.optString("driver_phone", null);
            driverIc = o.optString("driver_ic", null);
            fleets = strings(o.optJSONArray("fleets"));
            icon = o.isNull("icon") ? null : o.getString("icon");
            deviceType = o.optString("device_type", null);
            tankLitres = o.getDouble("tank_litres");
            odometerKm = o.getDouble("odometer_km");
            immobilizer = o.optBoolean("immobilizer");
        }
    }

    /** One position report. The fields are read-only for endpoints. */
    public static final class Row {
        public String deviceId;
        public LocalDateTime time;
        public double lat, lng;
        /** km/h and degrees. */
        public int speed, direction;
        public boolean ignition;
        /** Litres, and percent of the vehicle's tank. */
        public double fuel, fuelPercent;
        public boolean pto;
        /** Degrees C, null where the vehicle has no sensor. */
        public Double temp1, temp2;
        public double voltage;
        /** normal/abnormal/off/error and normal/abnormal/short circuit/open circuit/error. */
        public String power, antenna;
        public boolean located;
        public String address;
        /** Odometer in metres: the vehicle's start odometer plus the distance between rows. */
        public double odometer;

        /** "On" or "Off". */
        public String ignitionText() {
            return ignition ? "On" : "Off";
        }

        /** The time as "yyyy-MM-dd HH:mm:ss". */
        public String timeText() {
            return time.format(DATE_TIME);
        }
    }

    public static final class Poi {
        public final JSONObject json;
        public final String id, name, icon;
        public final double lat, lng;
        public final List<String> users;

        Poi(JSONObject o) throws JSONException {
            json = o;
            id = o.getString("id");
            name = o.getString("name");
            icon = o.optString("icon", null);
            lat = o.getDouble("lat");
            lng = o.getDouble("lng");
            users = strings(o.optJSONArray("users"));
        }
    }

    public static final class Geofence {
        public final JSONObject json;
        public final String id, name;
        /** "80", "81" or "82" (the app's colour slots). */
        public final String mode;
        /** Corners as {lat, lng}. */
        public final List<double[]> points = new ArrayList<>();
        public final List<String> users;

        Geofence(JSONObject o) throws JSONException {
            json = o;
            id = o.getString("id");
            name = o.getString("name");
            mode = o.getString("mode");
            JSONArray a = o.getJSONArray("points");
            for (int i = 0; i < a.length(); i++) {
                points.add(new double[]{a.getJSONArray(i).getDouble(0), a.getJSONArray(i).getDouble(1)});
            }
            users = strings(o.optJSONArray("users"));
        }

        /** The corners in the app's form "lat,lng | lat,lng | ...". */
        public String coordinates() {
            StringBuilder sb = new StringBuilder();
            for (double[] p : points) {
                if (sb.length() > 0) {
                    sb.append(" | ");
                }
                sb.append(p[0]).append(',').append(p[1]);
            }
            return sb.toString();
        }

        /** Whether the point lies inside the polygon (ray casting). */
        public boolean contains(double lat, double lng) {
            boolean inside = false;
            for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
                double[] a = points.get(i), b = points.get(j);
                if ((a[1] > lng) != (b[1] > lng)
                        && lat < (b[0] - a[0]) * (lng - a[1]) / (b[1] - a[1]) + a[0]) {
                    inside = !inside;
                }
            }
            return inside;
        }
    }

    public static final class Workshop {
        public final JSONObject json;
        public final String id, name;
        /** Contains "WS" for a workshop; anything else is a ranger team. */
        public final String type;
        public final String address, hpNumber, remark;
        public final double lat, lng;
        public final List<String> specialities, services;
        /** Star ratings 1-5; rating endpoints add to it. */
        public final List<Integer> ratings = new ArrayList<>();

        Workshop(JSONObject o) throws JSONException {
            json = o;
            id = o.getString("id");
            name = o.getString("name");
            type = o.getString("type");
            address = o.optString("address", null);
            hpNumber = o.optString("hp_number", null);
            remark = o.optString("remark", null);
            lat = o.getDouble("lat");
            lng = o.getDouble("lng");
            specialities = strings(o.optJSONArray("speciality_code"));
            services = strings(o.optJSONArray("service_code"));
            JSONArray r = o.optJSONArray("ratings");
            for (int i = 0; r != null && i < r.length(); i++) {
                ratings.add(r.getInt(i));
            }
        }

        /** The mean rating with one decimal, e.g. "4.5", or null when there is none. */
        public String rating() {
            if (ratings.isEmpty()) {
                return null;
            }
            double sum = 0;
            for (int r : ratings) {
                sum += r;
            }
            return String.format(Locale.ROOT, "%.1f", sum / ratings.size());
        }
    }

    private Data(File dir) {
        this.dir = dir;
        this.zone = ZoneId.systemDefault();
        this.loadedAt = LocalDateTime.now(zone).withNano(0);
    }

    /** Reads every data file of dir. */
    public static Data load(File dir) throws IOException, JSONException {
        Data d = new Data(dir);
        JSONArray a = d.readArray("users.json");
        for (int i = 0; i < a.length(); i++) {
            d.users.add(new User(a.getJSONObject(i)));
        }
        a = d.readArray("vehicles.json");
        for (int i = 0; i < a.length(); i++) {
            Vehicle v = new Vehicle(a.getJSONObject(i));
            d.vehicles.add(v);
            d.rows.put(v.deviceId, new ArrayList<Row>());
        }
        a = d.readArray("pois.json");
        for (int i = 0; i < a.length(); i++) {
            d.pois.add(new Poi(a.getJSONObject(i)));
        }
        a = d.readArray("geofences.json");
        for (int i = 0; i < a.length(); i++) {
            d.geofences.add(new Geofence(a.getJSONObject(i)));
        }
        a = d.readArray("workshops.json");
        for (int i = 0; i < a.length(); i++) {
            d.workshops.add(new Workshop(a.getJSONObject(i)));
        }
        d.loadPositions();
        d.loadObjects("alarms.json", d.alarms);
        d.loadObjects("live_shares.json", d.liveShares);
        return d;
    }

    /** Parses a JSON array file of the data directory (for datasets that later endpoints add). */
    public JSONArray readArray(String fileName) throws IOException, JSONException {
        return new JSONArray(new String(Files.readAllBytes(new File(dir, fileName).toPath()), StandardCharsets.UTF_8));
    }

    private void loadObjects(String fileName, List<JSONObject> into) throws IOException, JSONException {
        if (!new File(dir, fileName).exists()) {
            return;
        }
        JSONArray a = readArray(fileName);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            if (o.has("minutes_ago")) {
                o.put("datetime", format(loadedAt.minusMinutes(o.getLong("minutes_ago"))));
            }
            into.add(o);
        }
    }

    private void loadPositions() throws IOException {
        LocalDate today = loadedAt.toLocalDate();
        Map<String, LocalDateTime> tailStart = new LinkedHashMap<>();
        List<Row> dayRows = new ArrayList<>();
        List<Row> tailRows = new ArrayList<>();
        List<String> header = null;
        for (String line : Files.readAllLines(new File(dir, "positions.csv").toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            List<String> f = splitCsv(line);
            if (header == null) {
                header = f;
                continue;
            }
            Map<String, String> c = new LinkedHashMap<>();
            for (int i = 0; i < header.size(); i++) {
                c.put(header.get(i), i < f.size() ? f.get(i) : "");
            }
            Row r = new Row();
            r.deviceId = c.get("device_id");
            Vehicle v = vehicle(r.deviceId);
            if (v == null) {
                continue;
            }
            boolean tail = c.get("day").equals("now");
            if (tail) {
                r.time = loadedAt.plusMinutes(Long.parseLong(c.get("time")));
                LocalDateTime first = tailStart.get(r.deviceId);
                if (first == null || r.time.isBefore(first)) {
                    tailStart.put(r.deviceId, r.time);
                }
            } else {
                r.time = today.minusDays(Long.parseLong(c.get("day"))).atTime(LocalTime.parse(c.get("time")));
            }
            r.lat = Double.parseDouble(c.get("lat"));
            r.lng = Double.parseDouble(c.get("lng"));
            r.speed = Integer.parseInt(c.get("speed"));
            r.direction = Integer.parseInt(c.get("direction"));
            r.ignition = c.get("ignition").equalsIgnoreCase("On");
            r.fuel = Double.parseDouble(c.get("fuel"));
            r.fuelPercent = Math.round(r.fuel / v.tankLitres * 1000) / 10.0;
            r.pto = c.get("pto").equalsIgnoreCase("on");
            r.temp1 = c.get("temp1").isEmpty() ? null : Double.valueOf(c.get("temp1"));
            r.temp2 = c.get("temp2").isEmpty() ? null : Double.valueOf(c.get("temp2"));
            r.voltage = Double.parseDouble(c.get("voltage"));
            r.power = c.get("power");
            r.antenna = c.get("antenna");
            r.located = c.get("located").equals("Located");
            r.address = c.get("address");
            (tail ? tailRows : dayRows).add(r);
        }
        Comparator<Row> byTime = new Comparator<Row>() {
            @Override
            public int compare(Row a, Row b) {
                return a.time.compareTo(b.time);
            }
        };
        Collections.sort(dayRows, byTime);
        Collections.sort(tailRows, byTime);
        // A row of the days is dropped where the vehicle's live tail (or the present) has begun.
        for (Row r : dayRows) {
            LocalDateTime cut = tailStart.get(r.deviceId);
            if (!r.time.isAfter(loadedAt) && (cut == null || r.time.isBefore(cut))) {
                rows.get(r.deviceId).add(r);
            }
        }
        for (Vehicle v : vehicles) {
            List<Row> list = rows.get(v.deviceId);
            if (tailStart.containsKey(v.deviceId)) {
                // A trip cut off by the tail is dropped back to its last stop with the ignition off,
                // so the vehicle does not jump to where its tail begins.
                while (!list.isEmpty() && list.get(list.size() - 1).ignition) {
                    list.remove(list.size() - 1);
                }
            }
            for (Row r : tailRows) {
                if (r.deviceId.equals(v.deviceId)) {
                    list.add(r);
                }
            }
            double odometer = v.odometerKm * 1000;
            Row prev = null;
            for (Row r : list) {
                if (prev != null) {
                    odometer += distanceKm(prev.lat, prev.lng, r.lat, r.lng) * 1000;
                }
                r.odometer = Math.round(odometer);
                prev = r;
            }
        }
    }

    /** Splits one CSV line; fields may be double-quoted (no quotes inside them). */
    private static List<String> splitCsv(String line) {
        List<String> out = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        for (char ch : line.toCharArray()) {
            if (ch == '"') {
                quoted = !quoted;
            } else if (ch == ',' && !quoted) {
                out.add(sb.toString());
                sb.setLength(0);
            } else {
                sb.append(ch);
            }
        }
        out.add(sb.toString());
        return out;
    }

    private static List<String> strings(JSONArray a) throws JSONException {
        List<String> list = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            list.add(a.getString(i));
        }
        return list;
    }

    // ---- look-ups ---------------------------------------------------------------------------

    /** The user with this username (exact), or null. */
    public User userByName(String username) {
        for (User u : users) {
            if (u.username.equals(username)) {
                return u;
            }
        }
        return null;
    }

    /** The user with this user_id, or null. */
    public User userById(String userId) {
        for (User u : users) {
            if (u.userId.equals(userId)) {
                return u;
            }
        }
        return null;
    }

    /** The vehicle with this device id, or null. */
    public Vehicle vehicle(String deviceId) {
        for (Vehicle v : vehicles) {
            if (v.deviceId.equals(deviceId)) {
                return v;
            }
        }
        return null;
    }

    /** The vehicle with this vehicle id, or null. */
    public Vehicle vehicleById(String vehicleId) {
        for (Vehicle v : vehicles) {
            if (v.vehicleId.equals(vehicleId)) {
                return v;
            }
        }
        return null;
    }

    /** The vehicles the user sees (its fleets' and its own), in file order; empty if unknown. */
    public List<Vehicle> vehiclesOf(String username) {
        List<Vehicle> list = new ArrayList<>();
        User u = userByName(username);
        if (u == null) {
            return list;
        }
        for (Vehicle v : vehicles) {
            boolean inFleet = false;
            for (String f : v.fleets) {
                inFleet |= u.fleets.contains(f);
            }
            if (inFleet || u.deviceIds.contains(v.deviceId)) {
                list.add(v);
            }
        }
        return list;
    }

    /** The POIs the user sees, in file order. */
    public List<Poi> poisOf(String username) {
        List<Poi> list = new ArrayList<>();
        for (Poi p : pois) {
            if (p.users.contains(username)) {
                list.add(p);
            }
        }
        return list;
    }

    /** The geofences the user sees, in file order. */
    public List<Geofence> geofencesOf(String username) {
        List<Geofence> list = new ArrayList<>();
        for (Geofence g : geofences) {
            if (g.users.contains(username)) {
                list.add(g);
            }
        }
        return list;
    }

    /** The first of the given geofences that contains the point, or null. */
    public static Geofence geofenceAt(List<Geofence> among, double lat, double lng) {
        for (Geofence g : among) {
            if (g.contains(lat, lng)) {
                return g;
            }
        }
        return null;
    }

    /** The workshop with this id, or null. */
    public Workshop workshop(String id) {
        for (Workshop w : workshops) {
            if (w.id.equals(id)) {
                return w;
            }
        }
        return null;
    }

    /** The device's rows with from <= time <= to, oldest first (empty for an unknown device). */
    public List<Row> history(String deviceId, LocalDateTime from, LocalDateTime to) {
        List<Row> list = new ArrayList<>();
        List<Row> all = rows.get(deviceId);
        if (all == null) {
            return list;
        }
        for (Row r : all) {
            if (!r.time.isBefore(from) && !r.time.isAfter(to)) {
                list.add(r);
            }
        }
        return list;
    }

    /** The device's last row at or before at, or null. */
    public Row latest(String deviceId, LocalDateTime at) {
        Row last = null;
        List<Row> all = rows.get(deviceId);
        if (all == null) {
            return null;
        }
        for (Row r : all) {
            if (r.time.isAfter(at)) {
                break;
            }
            last = r;
        }
        return last;
    }

    /**
     * Kilometres driven between from and to: the odometer of the last row at or before to minus
     * that of the last row at or before from (or of the first row, if none is that old).
     */
    public double mileageKm(String deviceId, LocalDateTime from, LocalDateTime to) {
        Row end = latest(deviceId, to);
        if (end == null) {
            return 0;
        }
        Row start = latest(deviceId, from);
        if (start == null) {
            start = rows.get(deviceId).get(0);
        }
        return Math.max(0, end.odometer - start.odometer) / 1000;
    }

    /**
     * The zone's present UTC offset in whole hours, the app's "timezone" value. A zone with a
     * part-hour offset gives 0, which makes the app use its own (the same) default zone.
     */
    public int timezoneHours() {
        int seconds = zone.getRules().getOffset(Instant.now()).getTotalSeconds();
        return seconds % 3600 == 0 ? seconds / 3600 : 0;
    }

    /** The address of the nearest POI or position row within maxKm of the point, or null. */
    public String nearestAddress(double lat, double lng, double maxKm) {
        String best = null;
        double bestKm = maxKm;
        for (Poi p : pois) {
            double km = distanceKm(lat, lng, p.lat, p.lng);
            if (km <= bestKm) {
                bestKm = km;
                best = p.name;
            }
        }
        for (List<Row> list : rows.values()) {
            for (Row r : list) {
                double km = distanceKm(lat, lng, r.lat, r.lng);
                if (km < bestKm) {
                    bestKm = km;
                    best = r.address;
                }
            }
        }
        return best;
    }

    /** Great-circle distance in km. */
    public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    /** A duration as the app shows it: "0 mins", "1 min", "25 mins", "1 hr", "2 hrs 5 mins". */
    public static String durationText(long minutes) {
        long h = minutes / 60, m = minutes % 60;
        String hours = h == 0 ? "" : h + (h == 1 ? " hr" : " hrs");
        String mins = m == 0 && h > 0 ? "" : m + (m == 1 ? " min" : " mins");
        return (hours + " " + mins).trim();
    }

    /** t as "yyyy-MM-dd HH:mm:ss". */
    public static String format(LocalDateTime t) {
        return t.format(DATE_TIME);
    }
}
