/*
 * Part of the stand-in for the app's backend API, which can't be had (see StubServer).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

/**
 * The vehicle reports of the detail screen's report menu, in the forms Track/ParseJsonVehicleList
 * reads (see its class comment), computed from the vehicle's position rows within the request's
 * "date" range. The range is "from - to" in one of the app's three forms: "yyyy/MM/dd h:mm a"
 * (idling, geofence, PTO, usage), "yyyy-MM-dd h:mm a" (temperature) or "yyyy-MM-dd" (refuel, fuel
 * consumption; whole days); the end minute is included. A range that does not parse gives HTTP 500;
 * an unknown vehicle (or, where a username is sent, one the user does not see) gives {"data":[]}.
 * <ul>
 * <li>The vehicle's state at a report is Driving (ignition on, moving), Idling (on, speed 0) or
 * Parking (off). usage_report lists each run of one state from its first report to the next run's
 * first report (the last run to the range's last report); idling_report lists the Idling runs of
 * at least MIN_IDLE_MINUTES.</li>
 * <li>geofence_report: an Enter or Exit event where the geofence that contains the vehicle (any
 * account's) changes between two reports, with the time and distance since the previous event (or
 * the range's first report).</li>
 * <li>pto_log: each switch of the PTO, on or off, and how long it stayed so (no end when it did not
 * switch again within the range).</li>
 * <li>A refuel is a report whose fuel is at least MIN_REFUEL_LITRES above the report before it.
 * refuel_report lists them with the driver's bill of that day (refuel_bills.json: device_id, day
 * before today, litres) priced at PRICE_RM; fuel_consumption_report sums the fuel drops between
 * reports (used), the refuels, the mileage, the idling time, and gives the fuel per report by day
 * for the chart.</li>
 * <li>temperature_report: the reports that carry a temperature; none gives {"data":[]}.</li>
 * </ul>
 */
final class ReportApi {

    /** Fuel price, RM per litre. */
    static final double PRICE_RM = 2.15;
    static final double MIN_REFUEL_LITRES = 5;
    static final long MIN_IDLE_MINUTES = 5;

    private static final DateTimeFormatter SLASH = DateTimeFormatter.ofPattern("yyyy/MM/dd h:mm a", Locale.ENGLISH);
    private static final DateTimeFormatter DASH = DateTimeFormatter.ofPattern("yyyy-MM-dd h:mm a", Locale.ENGLISH);

    private ReportApi() {
    }

    static void register(Map<String, Endpoint> endpoints) {
        endpoints.put("idling_report", ReportApi::idling);
        endpoints.put("geofence_report", ReportApi::geofence);
        endpoints.put("pto_log", ReportApi::ptoLog);
        endpoints.put("usage_report", ReportApi::usage);
        endpoints.put("refuel_report", ReportApi::refuel);
        endpoints.put("fuel_consumption_report", ReportApi::fuelConsumption);
        endpoints.put("temperature_report", ReportApi::temperature);
    }

    /** idling_report?username=&vehicle_id=(device id)&date=. */
    static String idling(Call call) throws Exception {
        JSONArray list = new JSONArray();
        Data.Vehicle v = call.data.vehicle(call.param("vehicle_id"));
        if (v != null && call.data.vehiclesOf(call.param("username")).contains(v)) {
            for (Run run : runs(rows(call, v), ReportApi::state)) {
                if (run.state.equals("Idling") && run.minutes() >= MIN_IDLE_MINUTES) {
                    list.put(place(new JSONObject(), run.first)
                            .put("PlateNo", v.plateNo)
                            .put("StartDatetime", run.first.timeText())
                            .put("EndDatetime", Data.format(run.end()))
                            .put("Duration", Data.durationText(run.minutes())));
                }
            }
        }
        return data(list);
    }

    /** geofence_report?vehicle_id=(device id)&date=. */
    static String geofence(Call call) throws Exception {
        JSONArray list = new JSONArray();
        Data.Vehicle v = call.data.vehicle(call.param("vehicle_id"));
        Data.Row prev = null, since = null;
        Data.Geofence inside = null;
        double km = 0;
        for (Data.Row r : v == null ? new ArrayList<Data.Row>() : rows(call, v)) {
            Data.Geofence g = Data.geofenceAt(call.data.geofences, r.lat, r.lng);
            if (prev == null) {
                since = r;
            } else {
                km += Data.distanceKm(prev.lat, prev.lng, r.lat, r.lng);
                for (Data.Geofence changed : new Data.Geofence[]{inside, g}) {
                    if (changed != null && inside != g) {
                        boolean enter = changed == g;
                        list.put(place(new JSONObject(), r)
                                .put("Datetime", r.timeText())
                                .put("AlarmType", enter ? "Enter" : "Exit")
                                .put("Zone", enter ? "Inside" : "Outside")
                                .put("GeofenceName", changed.name)
                                .put("Distance", String.format(Locale.ROOT, "%.1f km", km))
                                .put("Duration", Data.durationText(Duration.between(since.time, r.time).toMinutes())));
                        since = r;
                        km = 0;
                    }
                }
            }
            inside = g;
            prev = r;
        }
        return data(list);
    }

    /** pto_log?vehicle_id=(device id)&date=. */
    static String ptoLog(Call call) throws Exception {
        JSONArray list = new JSONArray();
        Data.Vehicle v = call.data.vehicle(call.param("vehicle_id"));
        List<Run> runs = v == null ? new ArrayList<Run>() : runs(rows(call, v), r -> r.pto ? "On" : "Off");
        for (Run run : runs) {
            if (run != runs.get(0) || run.state.equals("On")) {
                list.put(place(new JSONObject(), run.first)
                        .put("StartDatetime", run.first.timeText())
                        .put("EndDatetime", run.next != null ? run.next.timeText() : "")
                        .put("Duration", run.next != null ? Data.durationText(run.minutes()) : "")
                        .put("PTO", run.state.equals("On")));
            }
        }
        return data(list);
    }

    /** usage_report?vehicle_id=(device id)&date=. */
    static String usage(Call call) throws Exception {
        JSONArray list = new JSONArray();
        Data.Vehicle v = call.data.vehicle(call.param("vehicle_id"));
        for (Run run : v == null ? new ArrayList<Run>() : runs(rows(call, v), ReportApi::state)) {
            list.put(place(new JSONObject(), run.first)
                    .put("Datetime", run.first.timeText())
                    .put("Status", run.state)
                    .put("Duration", Data.durationText(run.minutes())));
        }
        return data(list);
    }

    /** refuel_report?username=&vehicle_id=(vehicle id)&date=. */
    static String refuel(Call call) throws Exception {
        JSONArray list = new JSONArray();
        Data.Vehicle v = call.data.vehicleById(call.param("vehicle_id"));
        if (v == null || !call.data.vehiclesOf(call.param("username")).contains(v)) {
            return data(list);
        }
        JSONArray bills = call.data.readArray("refuel_bills.json");
        double[] totals = new double[4];
        for (Data.Row[] refuel : refuels(call, v)) {
            Data.Row r = refuel[1];
            double auto = r.fuel - refuel[0].fuel, litres = 0;
            for (int i = 0; i < bills.length(); i++) {
                JSONObject b = bills.getJSONObject(i);
                if (b.getString("device_id").equals(v.deviceId)
                        && call.data.loadedAt.toLocalDate().minusDays(b.getLong("day")).equals(r.time.toLocalDate())) {
                    litres += b.getDouble("litres");
                }
            }
            double[] values = {litres * PRICE_RM, litres, auto, auto * PRICE_RM};
            for (int i = 0; i < 4; i++) {
                totals[i] += values[i];
            }
            list.put(place(amounts(new JSONObject(), "", values), r)
                    .put("PlateNo", v.plateNo)
                    .put("Datetime", r.timeText())
                    .put("Odometer", String.format(Locale.ROOT, "%.1f km", r.odometer / 1000))
                    .put("Accuracy", litres > 0 ? String.format(Locale.ROOT, "%.1f%%", auto / litres * 100) : "-"));
        }
        for (int i = 0; i < list.length(); i++) {
            amounts(list.getJSONObject(i), "Total", totals);
        }
        return data(list);
    }

    /** fuel_consumption_report?vehicle_id=(vehicle id)&date=. */
    static String fuelConsumption(Call call) throws Exception {
        JSONArray list = new JSONArray();
        Data.Vehicle v = call.data.vehicleById(call.param("vehicle_id"));
        List<Data.Row> rows = v == null ? new ArrayList<Data.Row>() : rows(call, v);
        if (rows.isEmpty()) {
            return data(list);
        }
        double used = 0, refuelled = 0;
        long idleMinutes = 0;
        Map<LocalDate, JSONArray> days = new LinkedHashMap<>();
        for (int i = 0; i < rows.size(); i++) {
            Data.Row r = rows.get(i);
            used += i > 0 ? Math.max(0, rows.get(i - 1).fuel - r.fuel) : 0;
            if (!days.containsKey(r.time.toLocalDate())) {
                days.put(r.time.toLocalDate(), new JSONArray());
            }
            days.get(r.time.toLocalDate()).put(new JSONObject()
                    .put("Fuel", String.valueOf(r.fuel))
                    .put("FuelLevel", String.valueOf(r.fuelPercent))
                    .put("Speed", String.valueOf(r.speed))
                    .put("Mileage", String.valueOf((long) r.odometer))
                    .put("Datetime", r.timeText()));
        }
        JSONArray chart = new JSONArray();
        for (Map.Entry<LocalDate, JSONArray> day : days.entrySet()) {
            chart.put(new JSONObject().put("Date", day.getKey().toString()).put("data", day.getValue()));
        }
        JSONArray report = new JSONArray();
        for (Data.Row[] refuel : refuels(call, v)) {
            refuelled += refuel[1].fuel - refuel[0].fuel;
            report.put(new JSONObject()
                    .put("Datetime", refuel[1].timeText())
                    .put("Address", refuel[1].address)
                    .put("Odometer", String.valueOf((long) refuel[1].odometer))
                    .put("FuelAmount", decimal(refuel[1].fuel - refuel[0].fuel)));
        }
        for (Run run : runs(rows, ReportApi::state)) {
            idleMinutes += run.state.equals("Idling") && run.minutes() >= MIN_IDLE_MINUTES ? run.minutes() : 0;
        }
        LocalDateTime[] range = range(call);
        Data.Row last = rows.get(rows.size() - 1);
        list.put(new JSONObject()
                .put("DeviceID", v.deviceId)
                .put("DeviceType", v.deviceType)
                .put("PlateNo", v.plateNo)
                .put("Tank", decimal(v.tankLitres))
                .put("MaxFuelLevel", String.valueOf((int) v.tankLitres))
                .put("TotalMileage", String.valueOf(Math.round(call.data.mileageKm(v.deviceId, range[0], range[1]) * 1000)))
                .put("TotalRefuel", decimal(refuelled))
                .put("TotalFuel", decimal(used))
                .put("TotalFuelCost", String.format(Locale.ROOT, "%.2f", used * PRICE_RM))
                .put("IdlingDuration", Data.durationText(idleMinutes))
                .put("Datetime", last.timeText())
                .put("Address", last.address)
                .put("Odometer", String.valueOf((long) last.odometer))
                .put("FuelAmount", decimal(last.fuel))
                .put("fuelChart", chart)
                .put("fuelReport", report));
        return data(list);
    }

    /** temperature_report?vehicle_id=(vehicle id)&date=. */
    static String temperature(Call call) throws Exception {
        JSONArray list = new JSONArray();
        Data.Vehicle v = call.data.vehicleById(call.param("vehicle_id"));
        JSONArray chart = new JSONArray();
        Data.Row last = null;
        for (Data.Row r : v == null ? new ArrayList<Data.Row>() : rows(call, v)) {
            if (r.temp1 != null) {
                chart.put(temperatures(new JSONObject().put("Datetime", r.timeText()), r));
                last = r;
            }
        }
        if (last != null) {
            list.put(temperatures(new JSONObject(), last)
                    .put("DeviceID", v.deviceId)
                    .put("PlateNo", v.plateNo)
                    .put("Datetime", last.timeText())
                    .put("tempChart", chart));
        }
        return data(list);
    }

    private static JSONObject temperatures(JSONObject o, Data.Row r) throws Exception {
        return o.put("Ignition", r.ignition)
                .put("Odometer", String.valueOf((long) r.odometer))
                .put("Speed", String.valueOf(r.speed))
                .put("Temperature", String.valueOf(r.temp1))
                .put("Temperature2", r.temp2 != null ? String.valueOf(r.temp2) : JSONObject.NULL);
    }

    /** The refuel report's amounts (bill RM and litres, sensor litres and RM, their difference). */
    private static JSONObject amounts(JSONObject o, String prefix, double[] v) throws Exception {
        return o.put(prefix + "BillRM", String.format(Locale.ROOT, "%.2f", v[0]))
                .put(prefix + "BillLiter", decimal(v[1]))
                .put(prefix + "AutoRefuel", decimal(v[2]))
                .put(prefix + "AutoRefuelRM", String.format(Locale.ROOT, "%.2f", v[3]))
                .put(prefix + "PlusMinus", decimal(v[2] - v[1]));
    }

    /** Where a row was: its coordinates, address and a maps link to it. */
    private static JSONObject place(JSONObject o, Data.Row r) throws Exception {
        return o.put("Latitude", String.valueOf(r.lat))
                .put("Longitude", String.valueOf(r.lng))
                .put("Address", r.address)
                .put("Url", "https://maps.google.com/?q=" + r.lat + "," + r.lng);
    }

    /** The refuels within the range, each as {report before, refuel report}. */
    private static List<Data.Row[]> refuels(Call call, Data.Vehicle v) {
        LocalDateTime[] range = range(call);
        List<Data.Row> all = call.data.history(v.deviceId, LocalDateTime.MIN, range[1]);
        List<Data.Row[]> list = new ArrayList<>();
        for (int i = 1; i < all.size(); i++) {
            Data.Row r = all.get(i);
            if (!r.time.isBefore(range[0]) && r.fuel - all.get(i - 1).fuel >= MIN_REFUEL_LITRES) {
                list.add(new Data.Row[]{all.get(i - 1), r});
            }
        }
        return list;
    }

    private static List<Data.Row> rows(Call call, Data.Vehicle v) {
        LocalDateTime[] range = range(call);
        return call.data.history(v.deviceId, range[0], range[1]);
    }

    /** The "date" parameter "from - to" as {from, to} (to at the end of its minute or day). */
    static LocalDateTime[] range(Call call) {
        String[] ends = call.param("date").split(" - ");
        LocalDateTime[] range = new LocalDateTime[2];
        for (int i = 0; i < 2; i++) {
            String end = ends[i].trim();
            range[i] = end.length() == 10 ? LocalDate.parse(end).atStartOfDay()
                    : LocalDateTime.parse(end, end.charAt(4) == '/' ? SLASH : DASH);
        }
        range[1] = range[1].plusSeconds(ends[1].trim().length() == 10 ? 86399 : 59);
        return range;
    }

    private static String state(Data.Row r) {
        return !r.ignition ? "Parking" : r.speed == 0 ? "Idling" : "Driving";
    }

    /** Successive rows with the same state. */
    private static final class Run {
        final String state;
        final Data.Row first;
        Data.Row last, next;

        Run(String state, Data.Row first) {
            this.state = state;
            this.first = first;
        }

        /** The next run's first report, or the run's last report. */
        LocalDateTime end() {
            return next != null ? next.time : last.time;
        }

        long minutes() {
            return Duration.between(first.time, end()).toMinutes();
        }
    }

    private static List<Run> runs(List<Data.Row> rows, Function<Data.Row, String> state) {
        List<Run> runs = new ArrayList<>();
        Run run = null;
        for (Data.Row r : rows) {
            String s = state.apply(r);
            if (run == null || !run.state.equals(s)) {
                if (run != null) {
                    run.next = r;
                }
                run = new Run(s, r);
                runs.add(run);
            }
            run.last = r;
        }
        return runs;
    }

    private static String data(JSONArray list) throws Exception {
        return new JSONObject().put("data", list).toString();
    }

    private static String decimal(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }
}
