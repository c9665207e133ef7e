/*
 * Part of the stand-in for the app's backend API, which can't be had (see StubServer).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The Dashboard tab's answers, in the forms Navigation/Dashboard/ParseJsonReport reads (see its
 * class comment), computed from the position rows of the user's vehicles.
 * <ul>
 * <li>vehicle_util?username=: a vehicle is active when it sent a position report in the 2 hours
 * before the request (it is online and in use), otherwise inactive (silent for longer, e.g. after a
 * power cut, or never reported). Each row gives the vehicle's last report time and address.</li>
 * <li>dashboard_{yesterday,l7,week,l30,month}?username=: the period's days are yesterday; the 7 or
 * 30 days ending today; this week from Monday; this month from the 1st; today counts up to the
 * request. fuel_consumption has a row per vehicle that used fuel in the period (the sum of the
 * fuel drops between its successive reports; refuels do not count), idling a row per vehicle that
 * idled (minutes from each report with the ignition on and speed 0 to its next report); their date
 * is the period, "dd-MM-yyyy" or "dd-MM-yyyy - dd-MM-yyyy". utilization and chart have a row per
 * day of the period: the vehicles that moved (a report with speed above 0), and the metres
 * (Data.mileageKm) and litres used by all vehicles.</li>
 * </ul>
 */
final class DashboardApi {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final DateTimeFormatter ISO_DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private DashboardApi() {
    }

    static void register(Map<String, Endpoint> endpoints) {
        endpoints.put("vehicle_util", DashboardApi::vehicleUtil);
        endpoints.put("dashboard_yesterday", call -> dashboard(call, today(call).minusDays(1), today(call).minusDays(1)));
        endpoints.put("dashboard_l7", call -> dashboard(call, today(call).minusDays(6), today(call)));
        endpoints.put("dashboard_week", call -> dashboard(call, today(call).with(DayOfWeek.MONDAY), today(call)));
        endpoints.put("dashboard_l30", call -> dashboard(call, today(call).minusDays(29), today(call)));
        endpoints.put("dashboard_month", call -> dashboard(call, today(call).withDayOfMonth(1), today(call)));
    }

    private static LocalDate today(Call call) {
        return call.now.toLocalDate();
    }

    /** vehicle_util?username=. */
    static String vehicleUtil(Call call) throws Exception {
        JSONArray active = new JSONArray();
        JSONArray inactive = new JSONArray();
        for (Data.Vehicle v : call.data.vehiclesOf(call.param("username"))) {
            Data.Row r = call.data.latest(v.deviceId, call.now);
            JSONObject o = new JSONObject()
                    .put("plate_no", v.plateNo)
                    .put("driver", driver(v))
                    .put("datetime", r != null ? r.timeText() : "-")
                    .put("address", r != null ? r.address : "-");
            (r != null && r.time.isAfter(call.now.minusHours(2)) ? active : inactive).put(o);
        }
        return new JSONObject()
                .put("active", active.length())
                .put("total", active.length() + inactive.length())
                .put("active_list", active)
                .put("inactive_list", inactive)
                .toString();
    }

    /** The report of the days first to last. */
    static String dashboard(Call call, LocalDate first, LocalDate last) throws Exception {
        List<Data.Vehicle> vehicles = call.data.vehiclesOf(call.param("username"));
        String period = first.equals(last) ? DAY.format(first) : DAY.format(first) + " - " + DAY.format(last);
        JSONArray fuel = new JSONArray();
        JSONArray idling = new JSONArray();
        for (Data.Vehicle v : vehicles) {
            List<Data.Row> rows = call.data.history(v.deviceId, first.atStartOfDay(), end(call, last));
            double litres = litresUsed(rows);
            long minutes = idlingMinutes(rows);
            if (litres > 0) {
                fuel.put(new JSONObject().put("plate_no", v.plateNo).put("driver", driver(v))
                        .put("fuel", decimal(litres)).put("date", period));
            }
            if (minutes > 0) {
                idling.put(new JSONObject().put("plate_no", v.plateNo).put("driver", driver(v))
                        .put("minutes", String.valueOf(minutes)).put("date", period));
            }
        }
        JSONArray utilization = new JSONArray();
        JSONArray chart = new JSONArray();
        for (LocalDate day = first; !day.isAfter(last); day = day.plusDays(1)) {
            LocalDateTime from = day.atStartOfDay();
            LocalDateTime to = end(call, day);
            int moved = 0;
            double km = 0;
            double litres = 0;
            for (Data.Vehicle v : vehicles) {
                List<Data.Row> rows = call.data.history(v.deviceId, from, to);
                for (Data.Row r : rows) {
                    if (r.speed > 0) {
                        moved++;
                        break;
                    }
                }
                km += call.data.mileageKm(v.deviceId, from, to);
                litres += litresUsed(rows);
            }
            utilization.put(new JSONObject().put("date", DAY.format(day)).put("count", String.valueOf(moved)));
            chart.put(new JSONObject().put("date", ISO_DAY.format(day))
                    .put("mileage", String.valueOf(Math.round(km * 1000))).put("liter", decimal(litres)));
        }
        return new JSONObject()
                .put("fuel_consumption", fuel)
                .put("idling", idling)
                .put("utilization", utilization)
                .put("chart", chart)
                .toString();
    }

    /** The end of the day, or the request time for today. */
    private static LocalDateTime end(Call call, LocalDate day) {
        LocalDateTime end = day.plusDays(1).atStartOfDay().minusNanos(1);
        return end.isAfter(call.now) ? call.now : end;
    }

    /** The sum of the fuel drops between successive rows. */
    private static double litresUsed(List<Data.Row> rows) {
        double litres = 0;
        for (int i = 1; i < rows.size(); i++) {
            litres += Math.max(0, rows.get(i - 1).fuel - rows.get(i).fuel);
        }
        return litres;
    }

    /** Minutes from each row with the ignition on and speed 0 to the next row. */
    private static long idlingMinutes(List<Data.Row> rows) {
        long minutes = 0;
        for (int i = 1; i < rows.size(); i++) {
            Data.Row r = rows.get(i - 1);
            if (r.ignition && r.speed == 0) {
                minutes += Duration.between(r.time, rows.get(i).time).toMinutes();
            }
        }
        return minutes;
    }

    private static String driver(Data.Vehicle v) {
        return v.driver != null ? v.driver : "-";
    }

    private static String decimal(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }
}
