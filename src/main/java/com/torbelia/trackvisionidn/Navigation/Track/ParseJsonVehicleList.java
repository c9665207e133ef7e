package com.torbelia.trackvisionidn.Navigation.Track;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Parses the Track screens' responses into data models. Every response is shaped
 * {"data":[{...},...]}: one object per row. Other top-level keys, unknown keys inside a row and
 * array entries that are not objects are skipped. A JSON null leaves its field null (or false for
 * a boolean). Strings are read with nextString, so a JSON number is accepted wherever a string is
 * listed and kept as its text; booleans must be JSON true/false. "No rows" is {"data":[]}. Below,
 * "key → field" names the model constructor argument each key fills; s = string, n = number (or
 * numeric string), b = boolean, [] = array.
 *
 * <p>getPlateNo (HP_LIST_JSON_URL; ParseJsonVehiclePlayback reads the same response):
 * <pre>
 * {"data":[{"DeviceID":"860000000000001", "VehicleID":"101", "PlateNo":"WXY 1234", "Driver":"Ali",
 *           "FleetGroup":["North","Cold Chain"], "HpNumber":"+60123456789", "IcNumber":"800101-10-1234"}]}
 * </pre>
 * DeviceID s → deviceId (required; the same id as Track_Vehicle's DeviceID), VehicleID s →
 * vehicleId, PlateNo s → vNum, Driver s → driver ("-" = none), FleetGroup [s] → fleetGroup (the
 * names joined by ", ", e.g. "North, Cold Chain") and fleetGroupCheck (each name wrapped as
 * "#ST#name#ED#", e.g. "#ST#North#ED##ST#Cold Chain#ED#"); give every vehicle at least one group,
 * because the group filter lists every name it finds. HpNumber s → hpNumber (driver phone,
 * dialled; "" or absent = none), IcNumber s → icNumber. The list is shown before the live details
 * arrive, so the status fields are filled with "-" here (dateTime, currSpeed, currMile,
 * currTotalMile, currAddress, fuel, fuelPercent, diffMinutes, ignition, power, antenna, pto, idle,
 * parking); an absent PlateNo or Driver also gives "-".
 *
 * <p>getJsonData (Track_Vehicle_JSON_URL; LiveMap/ParseJsonVehicleLocation.getMapData reads the
 * same response and the same keys, and it accepts no top-level key other than "data"):
 * <pre>
 * {"data":[{"DeviceID":"860000000000001", "VehicleID":"101", "PlateNo":"WXY 1234", "Driver":"Ali",
 *           "Datetime":"2024-03-05 14:02:11", "timezone":"8", "Ignition":"On", "Speed":"0",
 *           "Mileage":"152.4", "OriMileage":"80321.7", "Fuel":"45.5", "Fuellvl":"62.5",
 *           "Latitude":"3.0738", "Longitude":"101.5183", "Direction":"90", "Located":"Located",
 *           "Address":"Jalan Kebun, Shah Alam", "Power":"normal", "Antenna":"normal", "PTO":false,
 *           "Idling":"12 mins", "Parking":"-", "Geofence":"-", "GeofenceName":"-",
 *           "Temperature":"4.5", "Temperature2":null, "FirstDrive":"2024-03-05 07:30:00",
 *           "Voltage":"24.1", "Immobilize":false, "VehicleIcon":"car"}]}
 * </pre>
 * DeviceID s → deviceId, PlateNo s → vNum, Driver s → driver, VehicleID s → vehicleId,
 * Fuel or rtfuel n → fuel (litres), Fuellvl or Fuelvl n → fuelPercent (the last of each pair in the
 * object wins), Ignition s ("On"/"Off") → ignition, Datetime s ("yyyy-MM-dd HH:mm:ss", vehicle
 * local time, or "-") → dateTime, Speed n (whole km/h; a decimal crashes the counters) → speed,
 * Mileage n (km) → mile, OriMileage n (km) → totalMile, Located s ("Located"/"Not Located") →
 * located, Longitude s → log, Latitude s → lat, Address s → address, Direction n (whole degrees)
 * → direction, Power s (normal/abnormal/off/error) → power, Antenna s (normal/abnormal/short
 * circuit/open circuit/error) → antenna, PTO b → pto ("true"/"false"), Idling s (duration text or
 * "-") → idle, Geofence s → geofence, GeofenceName s ("-" = none) → geofenceName, timezone n (whole
 * hours; null = Asia/Jakarta) → timezone, Temperature n → temperature, Temperature2 n →
 * temperature2, FirstDrive s → firstDrive, Voltage n → voltage, Parking s (duration text or "-") →
 * parking, Immobilize b → immobilize ("On" when true, null when false: any non-null value shows the
 * immobiliser as on), VehicleIcon s (car/bus/van/motorcycle/machinery/mixer/dummy; null = lorry) →
 * vehicleIcon.
 *
 * <p>getIdlingReport (IDLING_REPORT_JSON_URL):
 * <pre>
 * {"data":[{"PlateNo":"WXY 1234", "StartDatetime":"05-03-2024 09:10:00", "EndDatetime":"05-03-2024 09:25:00",
 *           "Duration":"15 mins", "Address":"Jalan Kebun, Shah Alam",
 *           "Url":"https://maps.google.com/?q=3.0738,101.5183"}]}
 * </pre>
 * PlateNo s → plateNo, StartDatetime s → sDateTime, EndDatetime s → eDateTime, Duration s →
 * duration, Address s → address, Url s (a maps URL; null = no link) → url. All are shown as sent.
 *
 * <p>getGeoFenceReport (GEOFENCE_REPORT_JSON_URL):
 * <pre>
 * {"data":[{"Datetime":"05-03-2024 10:00:00", "AlarmType":"Enter", "Zone":"Inside", "GeofenceName":"Port Klang Yard",
 *           "Distance":"1.2 km", "Duration":"35 mins", "Address":"Jalan Pelabuhan, Klang", "Url":null}]}
 * </pre>
 * Datetime s → dateTime, AlarmType s → alarmType, Zone s → zone, GeofenceName s → geofenceName,
 * Distance s → distance, Duration s → duration, Address s → address, Url s (null = no link) → url.
 * All are shown as sent.
 *
 * <p>getPTOLog (PTO_LOG_JSON_URL):
 * <pre>
 * {"data":[{"StartDatetime":"05-03-2024 11:00:00", "EndDatetime":"05-03-2024 11:20:00", "Duration":"20 mins",
 *           "PTO":true, "Latitude":"3.0738", "Longitude":"101.5183", "Address":"Jalan Kebun, Shah Alam",
 *           "Url":"https://maps.google.com/?q=3.0738,101.5183"}]}
 * </pre>
 * StartDatetime s → dateTime, EndDatetime s → endDateTime, Duration s → duration, PTO b → pto_log
 * (true shows "On"), Latitude s → lat, Longitude s → log, Address s → address, Url s (null = no
 * link) → link. Empty or null texts leave their view blank.
 *
 * <p>getRefuelReport (REFUEL_REPORT_JSON_URL):
 * <pre>
 * {"data":[{"PlateNo":"WXY 1234", "Datetime":"2024-03-05 08:15:00", "Odometer":"80210.4", "BillRM":"150.00",
 *           "BillLiter":"70.0", "AutoRefuel":"68.5", "AutoRefuelRM":"146.80", "PlusMinus":"-1.5",
 *           "Accuracy":"97.9%", "Address":"Petronas Shah Alam", "Url":null,
 *           "TotalBillRM":"150.00", "TotalBillLiter":"70.0", "TotalAutoRefuel":"68.5",
 *           "TotalAutoRefuelRM":"146.80", "TotalPlusMinus":"-1.5"}]}
 * </pre>
 * In RefuelReportDataModel order: PlateNo s, Datetime s, Odometer s, BillRM s, BillLiter s,
 * AutoRefuel s, AutoRefuelRM s, PlusMinus s, Accuracy s, Address s, Url s (null = no link),
 * TotalBillRM s, TotalBillLiter s, TotalAutoRefuel s, TotalAutoRefuelRM s, TotalPlusMinus s. All
 * are shown as sent; the totals repeat on every row and the last row's are shown.
 *
 * <p>getFuelConsumptionChart (FUEL_CONSUMPTION_REPORT_JSON_URL):
 * <pre>
 * {"data":[{"DeviceID":"860000000000001", "DeviceType":"M508", "PlateNo":"WXY 1234", "Tank":"200",
 *           "Tank2":"200", "MaxFuelLevel":"400", "TotalMileage":"152400", "TotalRefuel":"70.0",
 *           "TotalFuel":"48.2", "Datetime":"2024-03-05 23:59:00", "Address":"Jalan Kebun, Shah Alam",
 *           "Odometer":"80321700", "FuelAmount":"45.5", "IdlingDuration":"1 hr 12 mins", "TotalFuelCost":"98.33",
 *           "fuelChart":[{"Date":"2024-03-05",
 *                         "data":[{"Fuel":"120.5", "FuelLevel":"60.2", "Fuel2":"110.0", "FuelLevel2":"55.0",
 *                                  "Speed":"45", "Mileage":"80210400", "Datetime":"2024-03-05 08:00:00"}]}],
 *           "fuelReport":[{"Datetime":"2024-03-05 08:15:00", "Address":"Petronas Shah Alam",
 *                          "Odometer":"80210400", "FuelAmount":"70.0"}]}]}
 * </pre>
 * In FuelConsumptionReportDataModel order: DeviceID s → deviceIdFC, DeviceType s ("M508" = two
 * tanks) → deviceTypeFC, PlateNo s → plateNoFC, Tank n → tankFC, Tank2 n → tank2FC, MaxFuelLevel n
 * (whole litres: the chart does Integer.parseInt) → maxFuelLevelFC, TotalMileage n (metres,
 * required) → totalMileageFC, TotalRefuel n (litres, required) → totalRefuelFC, TotalFuel n (litres
 * used, required) → totalFuelFC, Datetime s → dateTimeFC, Address s → addressFC, Odometer n →
 * odometerFC, FuelAmount n → fuelAmountFC, fuelChart [] → fuelChart, fuelReport [] → fuelReport,
 * IdlingDuration s → idlingDurationFC, TotalFuelCost n (required) → totalFuelCostFC. The four
 * required totals are parsed as numbers by the screen, so they must be present and numeric.
 * fuelChart holds one object per day (a chart tab): Date s (tab label) → cDate, data [] → the
 * day's points, each in FuelDataModel order: Fuel n → cFuel, FuelLevel n (%) → cFuelLevel, Fuel2
 * n or null → cFuel2, FuelLevel2 n or null → cFuelLevel2, Speed n → cSpeed, Mileage n (metres) →
 * cMileage, Datetime s ("yyyy-MM-dd HH:mm:ss") → cDateTime; Fuel, FuelLevel and Speed are
 * required. fuelReport holds the refuels, in FuelReportDataModel order: Datetime s → rDateTime,
 * Address s → rAddress, Odometer n (metres) or null → rOdometer, FuelAmount n (litres) or null →
 * rFuelAmount. An absent or null fuelChart, data or fuelReport gives an empty list.
 *
 * <p>getTemperatureReport (TEMPERATURE_REPORT_JSON_URL):
 * <pre>
 * {"data":[{"DeviceID":"860000000000001", "PlateNo":"WXY 1234", "Datetime":"2024-03-05 23:59:00",
 *           "Ignition":false, "Odometer":"80321700", "Speed":"0", "Temperature":"4.5", "Temperature2":null,
 *           "tempChart":[{"Datetime":"2024-03-05 08:00:00", "Ignition":true, "Odometer":"80210400",
 *                         "Speed":"45", "Temperature":"4.2", "Temperature2":"-18.0"}]}]}
 * </pre>
 * In TemperatureReportDataModel order: DeviceID s → deviceIdTP, PlateNo s → plateNoTP, Datetime s
 * → dateTimeTP, Ignition b → ignitionTP, Odometer n → odometerTP, Speed n → speedTP, Temperature n
 * → tempTP, Temperature2 n → temp2TP, tempChart [] → tempChart. Each tempChart point, in
 * TempChartDataModel order: Datetime s ("yyyy-MM-dd HH:mm:ss") → dateTime, Ignition b → ignition,
 * Odometer n (metres) or null → odometer, Speed n or null → speed, Temperature n (°C, required;
 * "0" and "255" mean no reading in the chart) → temperature, Temperature2 n or null →
 * temperature2. An absent or null tempChart gives an empty list.
 *
 * <p>getUsageReport (USAGE_REPORT_JSON_URL):
 * <pre>
 * {"data":[{"Datetime":"2024-03-05 08:00:00", "Status":"Driving", "Duration":"45 mins",
 *           "Longitude":"101.5183", "Latitude":"3.0738", "Address":"Jalan Kebun, Shah Alam",
 *           "Url":"https://maps.google.com/?q=3.0738,101.5183"}]}
 * </pre>
 * In UsageReportDataModel order: Datetime s (required) → dateTime, Status s ("Parking", "Idling",
 * anything else is driving; required) → status, Duration s → duration, Longitude s → log, Latitude
 * s → lat, Address s → address, Url s (null = no link) → link.
 *
 * <p>getLiveUpdate (LIVE_UPDATE_LIST_JSON_URL):
 * <pre>
 * {"data":[{"Id":"77", "PlateNo":"WXY 1234", "StartDatetime":"2024-03-05 08:00", "EndDatetime":"2024-03-05 20:00"}]}
 * </pre>
 * Id s (sent back to LIVE_UPDATE_STOP_JSON_URL) → id, PlateNo s → plateNo, StartDatetime s →
 * sDateTime, EndDatetime s → eDateTime; stopped is always false.
 */
public class ParseJsonVehicleList {

    /**
     * Reads one row object, from its opening brace to its closing brace.
     */
    public interface RowParser<T> {
        T read(JsonReader reader) throws IOException;
    }

    public ArrayList<VehicleListDataModel> getPlateNo(JsonReader reader) {
        return readData(reader, this::readPlateNo);
    }

    public ArrayList<VehicleListDataModel> getJsonData(JsonReader reader) {
        return readData(reader, this::readVehicle);
    }

    public ArrayList<IdlingReportDataModel> getIdlingReport(JsonReader reader) {
        return readData(reader, this::readIdling);
    }

    public ArrayList<GeoFenceReportDataModel> getGeoFenceReport(JsonReader reader) {
        return readData(reader, this::readGeoFence);
    }

    public ArrayList<PTOLogDataModel> getPTOLog(JsonReader reader) {
        return readData(reader, this::readPTOLog);
    }

    public ArrayList<RefuelReportDataModel> getRefuelReport(JsonReader reader) {
        return readData(reader, this::readRefuel);
    }

    public ArrayList<FuelConsumptionReportDataModel> getFuelConsumptionChart(JsonReader reader) {
        return readData(reader, this::readFuelConsumption);
    }

    public ArrayList<TemperatureReportDataModel> getTemperatureReport(JsonReader reader) {
        return readData(reader, this::readTemperature);
    }

    public ArrayList<UsageReportDataModel> getUsageReport(JsonReader reader) {
        return readData(reader, this::readUsage);
    }

    public ArrayList<IdlingReportDataModel> getLiveUpdate(JsonReader reader) {
        return readData(reader, this::readLiveUpdate);
    }

    /**
     * Reads the {"data":[...]} envelope. Never returns null: the list is empty when the top level
     * is not an object or "data" is not an array, and on an IOException (which includes malformed
     * JSON) it holds the rows read before the failure. A value of the wrong type under a known key
     * makes JsonReader throw IllegalStateException, which is not caught here. The other
     * {"data":[...]} parsers (POIs, geofences, playback vehicles, ratings) read through it too.
     */
    public static <T> ArrayList<T> readData(JsonReader reader, RowParser<T> rowParser) {
        ArrayList<T> list = new ArrayList<>();
        try {
            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                reader.beginObject();
                while (reader.hasNext()) {
                    String name = reader.nextName();
                    if (name.equals("data")) {
                        readRows(reader, rowParser, list);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Adds one model per object of the array at the reader to list. Entries that are not objects
     * are skipped, and a value that is not an array (such as null) is skipped whole.
     */
    private static <T> void readRows(JsonReader reader, RowParser<T> rowParser, ArrayList<T> list) throws IOException {
        if (reader.peek() != JsonToken.BEGIN_ARRAY) {
            reader.skipValue();
            return;
        }
        reader.beginArray();
        while (reader.hasNext()) {
            if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                list.add(rowParser.read(reader));
            } else {
                reader.skipValue();
            }
        }
        reader.endArray();
    }

    /**
     * A JSON null gives null. nextString also accepts numbers and returns their text.
     */
    public static String nextString(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        return reader.nextString();
    }

    /**
     * A JSON null gives false.
     */
    private static boolean nextBoolean(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return false;
        }
        return reader.nextBoolean();
    }

    private VehicleListDataModel readPlateNo(JsonReader reader) throws IOException {
        String deviceId = null, vehicleId = null, vNum = null, driver = null, hpNumber = null, icNumber = null;
        // Both stay "" when the vehicle has no group.
        StringBuilder fleetGroup = new StringBuilder();
        StringBuilder fleetGroupCheck = new StringBuilder();

        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "DeviceID":
                    deviceId = nextString(reader);
                    break;
                case "VehicleID":
                    vehicleId = nextString(reader);
                    break;
                case "PlateNo":
                    vNum = nextString(reader);
                    break;
                case "Driver":
                    driver = nextString(reader);
                    break;
                case "FleetGroup":
                    if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            String group = nextString(reader);
                            if (group == null) {
                                continue;
                            }
                            // "A, B" for display and the group spinner; "#ST#A#ED##ST#B#ED#" for
                            // whole-name matching in the group filter.
                            if (fleetGroup.length() > 0) {
                                fleetGroup.append(", ");
                            }
                            fleetGroup.append(group);
                            fleetGroupCheck.append("#ST#").append(group).append("#ED#");
                        }
                        reader.endArray();
                    } else {
                        reader.skipValue();
                    }
                    break;
                case "HpNumber":
                    hpNumber = nextString(reader);
                    break;
                case "IcNumber":
                    icNumber = nextString(reader);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        // The rows are bound and counted before the live details arrive, so every status value
        // the list reads is "-" (no report yet) rather than null.
        return new VehicleListDataModel(deviceId, vNum != null ? vNum : "-", driver != null ? driver : "-",
                "-", "-", "-", "-", "-", "-", null, null, null, null, "-", "-", "-", vehicleId,
                "-", "-", "-", "-", null, null, null, null, null, null, null, "-", null, null,
                fleetGroup.toString(), fleetGroupCheck.toString(), hpNumber, icNumber);
    }

    private VehicleListDataModel readVehicle(JsonReader reader) throws IOException {
        String deviceId = null, vNum = null, driver = null, vehicleId = null, fuel = null, fuelPercent = null,
                ignition = null, dateTime = null, speed = null, mile = null, totalMile = null, located = null,
                log = null, lat = null, address = null, direction = null, power = null, antenna = null,
                pto = null, idle = null, geofence = null, geofenceName = null, timezone = null,
                temperature = null, temperature2 = null, firstDrive = null, voltage = null, parking = null,
                immobilize = null, vehicleIcon = null;

        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "DeviceID":
                    deviceId = nextString(reader);
                    break;
                case "PlateNo":
                    vNum = nextString(reader);
                    break;
                case "Driver":
                    driver = nextString(reader);
                    break;
                case "VehicleID":
                    vehicleId = nextString(reader);
                    break;
                case "rtfuel":
                case "Fuel":
                    fuel = nextString(reader);
                    break;
                case "Fuellvl":
                case "Fuelvl":
                    fuelPercent = nextString(reader);
                    break;
                case "Ignition":
                    ignition = nextString(reader);
                    break;
                case "Datetime":
                    dateTime = nextString(reader);
                    break;
                case "Speed":
                    speed = nextString(reader);
                    break;
                case "Mileage":
                    mile = nextString(reader);
                    break;
                case "OriMileage":
                    totalMile = nextString(reader);
                    break;
                case "Located":
                    located = nextString(reader);
                    break;
                case "Longitude":
                    log = nextString(reader);
                    break;
                case "Latitude":
                    lat = nextString(reader);
                    break;
                case "Address":
                    address = nextString(reader);
                    break;
                case "Direction":
                    direction = nextString(reader);
                    break;
                case "Power":
                    power = nextString(reader);
                    break;
                case "Antenna":
                    antenna = nextString(reader);
                    break;
                case "PTO":
                    // Stored as the text "true" or "false", as ParseJsonVehicleLocation does; null
                    // stays null.
                    if (reader.peek() == JsonToken.NULL) {
                        reader.nextNull();
                    } else {
                        pto = String.valueOf(reader.nextBoolean());
                    }
                    break;
                case "Idling":
                    idle = nextString(reader);
                    break;
                case "Geofence":
                    geofence = nextString(reader);
                    break;
                case "GeofenceName":
                    geofenceName = nextString(reader);
                    break;
                case "timezone":
                    timezone = nextString(reader);
                    break;
                case "Temperature":
                    temperature = nextString(reader);
                    break;
                case "Temperature2":
                    temperature2 = nextString(reader);
                    break;
                case "FirstDrive":
                    firstDrive = nextString(reader);
                    break;
                case "Voltage":
                    voltage = nextString(reader);
                    break;
                case "Parking":
                    parking = nextString(reader);
                    break;
                case "Immobilize":
                    // The list shows the immobiliser as on for any non-null value, so off is null.
                    immobilize = nextBoolean(reader) ? "On" : null;
                    break;
                case "VehicleIcon":
                    vehicleIcon = nextString(reader);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();

        return new VehicleListDataModel(deviceId, vNum, driver, vehicleId, fuel, fuelPercent, ignition, dateTime,
                speed, mile, totalMile, located, log, lat, address, direction, power, antenna, pto, idle, geofence,
                geofenceName, timezone, temperature, temperature2, firstDrive, voltage, parking, immobilize,
                vehicleIcon);
    }

    private IdlingReportDataModel readIdling(JsonReader reader) throws IOException {
        String plateNo = null, sDateTime = null, eDateTime = null, duration = null, address = null, url = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "PlateNo":
                    plateNo = nextString(reader);
                    break;
                case "StartDatetime":
                    sDateTime = nextString(reader);
                    break;
                case "EndDatetime":
                    eDateTime = nextString(reader);
                    break;
                case "Duration":
                    duration = nextString(reader);
                    break;
                case "Address":
                    address = nextString(reader);
                    break;
                case "Url":
                    url = nextString(reader);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return new IdlingReportDataModel(plateNo, sDateTime, eDateTime, duration, address, url);
    }

    private GeoFenceReportDataModel readGeoFence(JsonReader reader) throws IOException {
        String dateTime = null, alarmType = null, zone = null, geofenceName = null, distance = null,
                duration = null, address = null, url = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Datetime":
                    dateTime = nextString(reader);
                    break;
                case "AlarmType":
                    alarmType = nextString(reader);
                    break;
                case "Zone":
                    zone = nextString(reader);
                    break;
                case "GeofenceName":
                    geofenceName = nextString(reader);
                    break;
                case "Distance":
                    distance = nextString(reader);
                    break;
                case "Duration":
                    duration = nextString(reader);
                    break;
                case "Address":
                    address = nextString(reader);
                    break;
                case "Url":
                    url = nextString(reader);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return new GeoFenceReportDataModel(dateTime, alarmType, zone, geofenceName, distance, duration, address, url);
    }

    private PTOLogDataModel readPTOLog(JsonReader reader) throws IOException {
        String dateTime = null, endDateTime = null, duration = null, lat = null, log = null, address = null,
                link = null;
        boolean ptoLog = false;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "StartDatetime":
                    dateTime = nextString(reader);
                    break;
                case "EndDatetime":
                    endDateTime = nextString(reader);
                    break;
                case "Duration":
                    duration = nextString(reader);
                    break;
                case "PTO":
                    ptoLog = nextBoolean(reader);
                    break;
                case "Latitude":
                    lat = nextString(reader);
                    break;
                case "Longitude":
                    log = nextString(reader);
                    break;
                case "Address":
                    address = nextString(reader);
                    break;
                case "Url":
                    link = nextString(reader);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return new PTOLogDataModel(dateTime, endDateTime, duration, ptoLog, lat, log, address, link);
    }

    private RefuelReportDataModel readRefuel(JsonReader reader) throws IOException {
        String plateNo = null, dateTime = null, odometer = null, billRM = null, billLiter = null, autoRefuel = null,
                autoRefuelRM = null, plusMinus = null, accuracy = null, address = null, url = null,
                totalBillRM = null, totalBillLiter = null, totalAutoRefuel = null, totalAutoRefuelRM = null,
                totalPlusMinus = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "PlateNo":
                    plateNo = nextString(reader);
                    break;
                case "Datetime":
                    dateTime = nextString(reader);
                    break;
                case "Odometer":
                    odometer = nextString(reader);
                    break;
                case "BillRM":
                    billRM = nextString(reader);
                    break;
                case "BillLiter":
                    billLiter = nextString(reader);
                    break;
                case "AutoRefuel":
                    autoRefuel = nextString(reader);
                    break;
                case "AutoRefuelRM":
                    autoRefuelRM = nextString(reader);
                    break;
                case "PlusMinus":
                    plusMinus = nextString(reader);
                    break;
                case "Accuracy":
                    accuracy = nextString(reader);
                    break;
                case "Address":
                    address = nextString(reader);
                    break;
                case "Url":
                    url = nextString(reader);
                    break;
                case "TotalBillRM":
                    totalBillRM = nextString(reader);
                    break;
                case "TotalBillLiter":
                    totalBillLiter = nextString(reader);
                    break;
                case "TotalAutoRefuel":
                    totalAutoRefuel = nextString(reader);
                    break;
                case "TotalAutoRefuelRM":
                    totalAutoRefuelRM = nextString(reader);
                    break;
                case "TotalPlusMinus":
                    totalPlusMinus = nextString(reader);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return new RefuelReportDataModel(plateNo, dateTime, odometer, billRM, billLiter, autoRefuel, autoRefuelRM,
                plusMinus, accuracy, address, url, totalBillRM, totalBillLiter, totalAutoRefuel, totalAutoRefuelRM,
                totalPlusMinus);
    }

    private FuelConsumptionReportDataModel readFuelConsumption(JsonReader reader) throws IOException {
        String deviceId = null, deviceType = null, plateNo = null, tank = null, tank2 = null, maxFuelLevel = null,
                totalMileage = null, totalRefuel = null, totalFuel = null, dateTime = null, address = null,
                odometer = null, fuelAmount = null, idlingDuration = null, totalFuelCost = null;
        ArrayList<FuelChartDataModel> fuelChart = new ArrayList<>();
        ArrayList<FuelReportDataModel> fuelReport = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "DeviceID":
                    deviceId = nextString(reader);
                    break;
                case "DeviceType":
                    deviceType = nextString(reader);
                    break;
                case "PlateNo":
                    plateNo = nextString(reader);
                    break;
                case "Tank":
                    tank = nextString(reader);
                    break;
                case "Tank2":
                    tank2 = nextString(reader);
                    break;
                case "MaxFuelLevel":
                    maxFuelLevel = nextString(reader);
                    break;
                case "TotalMileage":
                    totalMileage = nextString(reader);
                    break;
                case "TotalRefuel":
                    totalRefuel = nextString(reader);
                    break;
                case "TotalFuel":
                    totalFuel = nextString(reader);
                    break;
                case "Datetime":
                    dateTime = nextString(reader);
                    break;
                case "Address":
                    address = nextString(reader);
                    break;
                case "Odometer":
                    odometer = nextString(reader);
                    break;
                case "FuelAmount":
                    fuelAmount = nextString(reader);
                    break;
                case "IdlingDuration":
                    idlingDuration = nextString(reader);
                    break;
                case "TotalFuelCost":
                    totalFuelCost = nextString(reader);
                    break;
                case "fuelChart":
                    fuelChart = new ArrayList<>();
                    readRows(reader, this::readFuelChartDay, fuelChart);
                    break;
                case "fuelReport":
                    fuelReport = new ArrayList<>();
                    readRows(reader, this::readFuelReport, fuelReport);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return new FuelConsumptionReportDataModel(deviceId, deviceType, plateNo, tank, tank2, maxFuelLevel,
                totalMileage, totalRefuel, totalFuel, dateTime, address, odometer, fuelAmount, fuelChart, fuelReport,
                idlingDuration, totalFuelCost);
    }

    /**
     * One chart tab: {"Date":..., "data":[points]}.
     */
    private FuelChartDataModel readFuelChartDay(JsonReader reader) throws IOException {
        String date = null;
        ArrayList<FuelDataModel> points = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Date":
                    date = nextString(reader);
                    break;
                case "data":
                    points = new ArrayList<>();
                    readRows(reader, this::readFuelPoint, points);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return new FuelChartDataModel(date, points);
    }

    private FuelDataModel readFuelPoint(JsonReader reader) throws IOException {
        String fuel = null, fuelLevel = null, fuel2 = null, fuelLevel2 = null, speed = null, mileage = null,
                dateTime = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Fuel":
                    fuel = nextString(reader);
                    break;
                case "FuelLevel":
                    fuelLevel = nextString(reader);
                    break;
                case "Fuel2":
                    fuel2 = nextString(reader);
                    break;
                case "FuelLevel2":
                    fuelLevel2 = nextString(reader);
                    break;
                case "Speed":
                    speed = nextString(reader);
                    break;
                case "Mileage":
                    mileage = nextString(reader);
                    break;
                case "Datetime":
                    dateTime = nextString(reader);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return new FuelDataModel(fuel, fuelLevel, fuel2, fuelLevel2, speed, mileage, dateTime);
    }

    private FuelReportDataModel readFuelReport(JsonReader reader) throws IOException {
        String dateTime = null, address = null, odometer = null, fuelAmount = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Datetime":
                    dateTime = nextString(reader);
                    break;
                case "Address":
                    address = nextString(reader);
                    break;
                case "Odometer":
                    odometer = nextString(reader);
                    break;
                case "FuelAmount":
                    fuelAmount = nextString(reader);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return new FuelReportDataModel(dateTime, address, odometer, fuelAmount);
    }

    private TemperatureReportDataModel readTemperature(JsonReader reader) throws IOException {
        String deviceId = null, plateNo = null, dateTime = null, odometer = null, speed = null, temp = null,
                temp2 = null;
        boolean ignition = false;
        ArrayList<TempChartDataModel> tempChart = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "DeviceID":
                    deviceId = nextString(reader);
                    break;
                case "PlateNo":
                    plateNo = nextString(reader);
                    break;
                case "Datetime":
                    dateTime = nextString(reader);
                    break;
                case "Ignition":
                    ignition = nextBoolean(reader);
                    break;
                case "Odometer":
                    odometer = nextString(reader);
                    break;
                case "Speed":
                    speed = nextString(reader);
                    break;
                case "Temperature":
                    temp = nextString(reader);
                    break;
                case "Temperature2":
                    temp2 = nextString(reader);
                    break;
                case "tempChart":
                    tempChart = new ArrayList<>();
                    readRows(reader, this::readTempPoint, tempChart);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return new TemperatureReportDataModel(deviceId, plateNo, dateTime, ignition, odometer, speed, temp, temp2,
                tempChart);
    }

    private TempChartDataModel readTempPoint(JsonReader reader) throws IOException {
        String dateTime = null, odometer = null, speed = null, temperature = null, temperature2 = null;
        boolean ignition = false;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Datetime":
                    dateTime = nextString(reader);
                    break;
                case "Ignition":
                    ignition = nextBoolean(reader);
                    break;
                case "Odometer":
                    odometer = nextString(reader);
                    break;
                case "Speed":
                    speed = nextString(reader);
                    break;
                case "Temperature":
                    temperature = nextString(reader);
                    break;
                case "Temperature2":
                    temperature2 = nextString(reader);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return new TempChartDataModel(dateTime, ignition, odometer, speed, temperature, temperature2);
    }

    private UsageReportDataModel readUsage(JsonReader reader) throws IOException {
        String dateTime = null, status = null, duration = null, log = null, lat = null, address = null, link = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Datetime":
                    dateTime = nextString(reader);
                    break;
                case "Status":
                    status = nextString(reader);
                    break;
                case "Duration":
                    duration = nextString(reader);
                    break;
                case "Longitude":
                    log = nextString(reader);
                    break;
                case "Latitude":
                    lat = nextString(reader);
                    break;
                case "Address":
                    address = nextString(reader);
                    break;
                case "Url":
                    link = nextString(reader);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        // The model takes the longitude before the latitude.
        return new UsageReportDataModel(dateTime, status, duration, log, lat, address, link);
    }

    private IdlingReportDataModel readLiveUpdate(JsonReader reader) throws IOException {
        String id = null, plateNo = null, sDateTime = null, eDateTime = null;
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "Id":
                    id = nextString(reader);
                    break;
                case "PlateNo":
                    plateNo = nextString(reader);
                    break;
                case "StartDatetime":
                    sDateTime = nextString(reader);
                    break;
                case "EndDatetime":
                    eDateTime = nextString(reader);
                    break;
                default:
                    reader.skipValue();
                    break;
            }
        }
        reader.endObject();
        return new IdlingReportDataModel(id, plateNo, sDateTime, eDateTime, false);
    }
}
