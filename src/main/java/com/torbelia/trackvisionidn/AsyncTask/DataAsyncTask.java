/*
 * Turns each raw VehicleListDataModel in latestList into a copy made of display strings. Null or
 * "-" values become "-", distances get "km", speed gets "km/h" and fuel gets " L", sensor codes
 * become labels, and the report time is reformatted and compared with the current time.
 * doInBackground does this on a worker thread, and onPostExecute hands the new list, in input
 * order, to the AsyncResponse on the UI thread. The Date fields and diff are fields rather than
 * locals, so each loop pass reuses and overwrites them.
 */
package com.torbelia.trackvisionidn.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.torbelia.trackvisionidn.Navigation.Track.VehicleListDataModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DataAsyncTask extends AsyncTask<Void, Void, ArrayList<VehicleListDataModel>> {

    public interface AsyncResponse {
        void processFinish(ArrayList<VehicleListDataModel> output);
    }

    private Context context;
    /**
     * latestList is read on the worker thread, so the caller must not change it while the task
     * runs.
     */
    private ArrayList<VehicleListDataModel> latestList, lastList = new ArrayList<>();
    /**
     * Called from onPostExecute with the converted list, so it must be non-null by then or the
     * callback throws NullPointerException.
     */
    public AsyncResponse response = null;

    //for time comparison
    private Date newDate, oriDate, curDate;
    private long diff;

    public DataAsyncTask(Context context, ArrayList<VehicleListDataModel> latestList, AsyncResponse response) {
        this.context = context;
        this.latestList = latestList;
        this.response = response;
    }

    @Override
    protected ArrayList<VehicleListDataModel> doInBackground(Void... voids) {
        ArrayList<VehicleListDataModel> doInBackgroundList = new ArrayList<>();

        for (int x = 0; x < latestList.size(); x++) {
            VehicleListDataModel dataList = latestList.get(x);

            // These are the values kept when an input field is null or "-". sensorPower,
            // sensorAntenna and totalMile start with other values, but every path through their
            // blocks below sets them again.
            String deviceId = "-", vNum = "-", driver = "-", address = "-", speed = "-", mile = "-", totalMile = "0km", fuel = "-", fuelPercent = "-", dateTime = "-", gpsTracking = "-", sensorPower = "Normal", sensorAntenna = "Abnormal", sensorPto = "-", geofence = "-", geofenceName = "-", voltage = "-";
            //deviceID
            if (dataList.deviceId != null && !dataList.deviceId.equals("-"))
                deviceId = dataList.deviceId;

            //vName
            if (dataList.vNum != null && !dataList.vNum.equals("-"))
                vNum = dataList.vNum;

            //driver
            if (dataList.driver != null && !dataList.driver.equals("-"))
                driver = dataList.driver;

            //address
            if (dataList.address != null && !dataList.address.equals("-"))
                address = dataList.address;

            //mile
            if (dataList.mile != null && !dataList.mile.equals("-")) {
                // Negative distances are clamped: "12.6" rounds to 13 and gives "13km", while
                // "-3.2" rounds to -3 and gives "0km". Text that is not a number throws
                // NumberFormatException out of doInBackground.
                long milePrefix = Math.round(Double.parseDouble(dataList.mile));
                if (milePrefix >= 0)
                    mile = Math.round(Double.parseDouble(dataList.mile)) + "km";
                else
                    mile = "0km";
            }

            //total mile
            if (dataList.totalMile != null && !dataList.totalMile.equals("-")) {
                long totalMilePrefix = Math.round(Double.parseDouble(dataList.totalMile));
                if (totalMilePrefix >= 0)
                    totalMile = Math.round(Double.parseDouble(dataList.totalMile)) + "km";
                else
                    totalMile = "0km";
            } else
                totalMile = "-";

            //dateTime & diffNow
            String diffNow = "-";
            // The input must match yyyy-MM-dd HH:mm:ss. If parsing fails, oriDate is null, neither
            // branch runs, and dateTime and diffNow stay "-".
            if (dataList.dateTime != null && !dataList.dateTime.equals("-")) {

                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try {
                    oriDate = inputFormat.parse(dataList.dateTime);

                } catch (ParseException e) {
                    e.printStackTrace();
                    oriDate = null;
                }

                // With a timezone, the shown time is the reported time rewritten as dd-MM-yyyy
                // HH:mm:ss with English month handling, and diffNow compares it with the current
                // time moved into that offset.
                if (oriDate != null && dataList.timezone != null) {
                    SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
                    dateTime = outputFormat.format(oriDate);

                    // The timezone is a whole number of hours and must parse as an int. For "7",
                    // the calendar moves seven hours past now and is formatted in UTC, which gives
                    // the clock reading at UTC+7. For "0", no shift is made and the device zone is
                    // used.
                    int timezoneInt = Integer.parseInt(dataList.timezone);
                    SimpleDateFormat convertFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
                    Calendar calendar = Calendar.getInstance();
                    if (timezoneInt != 0) {
                        convertFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        calendar.add(Calendar.HOUR, timezoneInt);
                    }
                    String currentTime = convertFormat.format(calendar.getTime());

                    try {
                        // Both strings are parsed with the same device-zone format, so the result
                        // compares two clock readings, not the instants they came from.
                        newDate = outputFormat.parse(dateTime);
                        curDate = outputFormat.parse(currentTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    diffNow = String.valueOf(diff_minutes(newDate, curDate));//diff between Present Date and Vehicle Date

                } else if (oriDate != null) {//Use Phone Default Date format
                    // Without a timezone, the report time is compared with the current clock in
                    // Asia/Jakarta, set on this formatter only.
                    SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
                    dateTime = outputFormat.format(oriDate);

                    // The current time is formatted in Jakarta time without changing the
                    // process-wide default zone.
                    SimpleDateFormat jakartaFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
                    jakartaFormat.setTimeZone(TimeZone.getTimeZone("Asia/Jakarta"));
                    Calendar c = Calendar.getInstance();
                    String currentTime = jakartaFormat.format(c.getTime());

                    try {
                        newDate = outputFormat.parse(dateTime);
                        curDate = outputFormat.parse(currentTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    diffNow = String.valueOf(diff_minutes(newDate, curDate));//diff between Present Date and Vehicle Date
                }
            }

            //gpsTracking
            if ((dataList.ignition != null) && !dataList.ignition.equals("-"))
                gpsTracking = dataList.ignition;

            //speed
            if (dataList.speed != null && !dataList.speed.equals("-"))
                speed = dataList.speed + "km/h";

            //fuel
            if (dataList.fuel != null && !dataList.fuel.equals("-")) {
                // Formatted to two decimals in the device locale, so 12.5 shows as "12.50 L", or
                // as "12,50 L" where a comma is the decimal mark.
                double fuelValue = Double.parseDouble(dataList.fuel);
                fuel = String.format(Locale.getDefault(), "%.2f", fuelValue) + " L";
            }
            //fuelPercent
            if (dataList.fuelPercent != null && !dataList.fuelPercent.equals("-"))
                fuelPercent = Double.parseDouble(dataList.fuelPercent) + "%";

            //Power
            if (dataList.power != null) {
                // Codes match exactly, case included; any other code, and null, shows "-".
                if (dataList.power.equals("normal"))
                    sensorPower = "Normal";
                else if (dataList.power.equals("abnormal"))
                    sensorPower = "Abnormal";
                else if (dataList.power.equals("off"))
                    sensorPower = "Off";
                else if (dataList.power.equals("error"))
                    sensorPower = "Error";
                else
                    sensorPower = "-";
            } else
                sensorPower = "-";

            //GPS
            if (dataList.antenna != null) {
                // Same scheme as power: exact lowercase codes become labels, and anything else, or
                // null, becomes "-".
                if (dataList.antenna.equals("normal"))
                    sensorAntenna = "Normal";
                else if (dataList.antenna.equals("abnormal"))
                    sensorAntenna = "Abnormal";
                else if (dataList.antenna.equals("short circuit"))
                    sensorAntenna = "Short Circuit";
                else if (dataList.antenna.equals("open circuit"))
                    sensorAntenna = "Open Circuit";
                else if (dataList.antenna.equals("error"))
                    sensorAntenna = "Error";
                else
                    sensorAntenna = "-";
            } else
                sensorAntenna = "-";

            //Pto
            if (dataList.pto != null) {
                // Only the exact strings "true" and "false" become On and Off.
                if (dataList.pto.equals("true"))
                    sensorPto = "On";
                else if (dataList.pto.equals("false"))
                    sensorPto = "Off";
                else
                    sensorPto = "-";
            } else
                sensorPto = "-";

            //geofence
            if (dataList.geofence != null && !dataList.geofence.equals("-"))
                geofence = dataList.geofence;

            //geofenceName
            if (dataList.geofenceName != null && !dataList.geofenceName.equals("-"))
                geofenceName = dataList.geofenceName;

            //voltage
            if (dataList.voltage != null) {
                // The literal "0" is kept with no unit; other values are parsed, so "12" shows
                // "12.0 V". A reading of 8 V or less sets sensorPower to "Abnormal" whatever the
                // power code said, which is why this block must run after the power block. Null
                // leaves "-".
                if (!dataList.voltage.equals("0")) {
                    double voltageValue = Double.parseDouble(dataList.voltage);
                    voltage = voltageValue + " V";
                    if (voltageValue <= 8)
                        sensorPower = "Abnormal";
                } else {
                    voltage = dataList.voltage;
                }
            }

            // Fields not converted above, such as located, lat, log, direction, vehicleId, idle,
            // timezone and the temperatures, are copied from the input as they are. The argument
            // order must match the VehicleListDataModel constructor.
            doInBackgroundList.add(new VehicleListDataModel(deviceId, vNum, driver, dateTime, speed, mile, totalMile, fuel, fuelPercent, dataList.located, dataList.lat, dataList.log, dataList.direction, address, gpsTracking, diffNow, dataList.vehicleId, sensorPower, sensorAntenna, sensorPto, dataList.idle, geofence, geofenceName, dataList.timezone, dataList.temperature, dataList.temperature2, dataList.firstDrive, voltage, dataList.parking, dataList.immobilize, dataList.vehicleIcon, dataList.fleetGroup,dataList.fleetGroupCheck,dataList.hpNumber,dataList.icNumber));
        }
        return doInBackgroundList;
    }

    @Override
    protected void onPostExecute(ArrayList<VehicleListDataModel> finalList) {
        // Runs on the UI thread after doInBackground returns, so the callback may update views.
        response.processFinish(finalList);
    }

    //absolute difference between the two dates in whole minutes
    private long diff_minutes(Date newDate, Date d2) {
        // Each division truncates toward zero and the sign is then dropped, so 150000 ms gives 2
        // and -150000 ms also gives 2. Both dates must be non-null.
        diff = newDate.getTime() - d2.getTime();
        long seconds = diff / 1000;
        long minutes = seconds / 60;
        long abs = Math.abs(Math.round(minutes));
        return abs;
    }
}
