/*
 * Builds a display-ready copy of each raw VehicleLocationDataModel in latestList for the live map.
 * Null or "-" values become "-", distances get "km", speed gets "km/h" and fuel gets " L", sensor
 * codes become labels, and the report time is reformatted and compared with now to give the
 * minutes elapsed. doInBackground does the work on a worker thread, and onPostExecute passes the
 * list, in input order, to the AsyncResponse on the UI thread. The Date and diff fields are
 * fields, so every item in the loop overwrites them.
 */
package com.torbelia.trackvisionidn.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.torbelia.trackvisionidn.Navigation.LiveMap.VehicleLocationDataModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LiveMapAsyncTask extends AsyncTask<Void, Void, ArrayList<VehicleLocationDataModel>> {
    public interface AsyncResponse {
        void processFinish(ArrayList<VehicleLocationDataModel> output);
    }

    private Context context;
    /**
     * latestList is read on the worker thread, so the caller must not change it while the task
     * runs.
     */
    private ArrayList<VehicleLocationDataModel> latestList, lastList = new ArrayList<>();
    /**
     * onPostExecute calls this without a null check, so it must be set before the task finishes.
     */
    public AsyncResponse response = null;

    //for time comparison
    private Date newDate, oriDate, curDate;
    private long diff;

    public LiveMapAsyncTask(Context context, ArrayList<VehicleLocationDataModel> latestList, AsyncResponse response) {
        this.context = context;
        this.latestList = latestList;
        this.response = response;
    }

    @Override
    protected ArrayList<VehicleLocationDataModel> doInBackground(Void... voids) {
        ArrayList<VehicleLocationDataModel> doInBackgroundList = new ArrayList<>();

        for (int x = 0; x < latestList.size(); x++) {
            VehicleLocationDataModel dataList = latestList.get(x);

            // These are the values kept when an input is null or "-". totalMile, sensorPower and
            // sensorAntenna start with other values, but every path through their blocks below
            // sets them again.
            String deviceId = "-", vNum = "-", address = "-", mile = "-", totalMile = "0km", speed = "-", fuel = "-", fuelPercent = "-",
                    dateTime = "-", diffNow = "-", direction = "-", ignition = "-", sensorPower = "Normal", sensorAntenna = "Abnormal", sensorPto = "-", geofence = "-", geofenceName = "-", voltage = "-";
            //deviceID
            if (dataList.deviceID != null && !dataList.deviceID.equals("-"))
                deviceId = dataList.deviceID;

            //vName
            if (dataList.plateNo != null && !dataList.plateNo.equals("-"))
                vNum = dataList.plateNo;

            //mile
            if (dataList.mileage != null && !dataList.mileage.equals("-")) {
                // Rounded to the nearest km with no clamp, so "12.6" gives "13km" and "-3.2" gives
                // "-3km". Text that is not a number throws NumberFormatException out of
                // doInBackground.
                mile = Math.round(Double.parseDouble(dataList.mileage)) + "km";
            } else
                mile = "-";

            //total mile
            if (dataList.totalMileage != null && !dataList.totalMileage.equals("-")) {
                totalMile = Math.round(Double.parseDouble(dataList.totalMileage)) + "km";
            } else
                totalMile = "-";

            //ignition
            if (dataList.ignition != null && !dataList.ignition.equals("-"))
                ignition = dataList.ignition;

            //dateTime & diffNow
            if (dataList.dateTime != null && !dataList.dateTime.equals("-")) {

                // The input must match yyyy-MM-dd HH:mm:ss. If parsing fails, oriDate is null,
                // both branches are skipped, and dateTime and diffNow stay "-".
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try {
                    oriDate = inputFormat.parse(dataList.dateTime);

                } catch (ParseException e) {
                    e.printStackTrace();
                    oriDate = null;
                }

                // The shown time is the reported time rewritten as dd-MM-yyyy HH:mm:ss in the
                // device locale, and diffNow measures its distance from the current time in the
                // vehicle's offset.
                if (oriDate != null && dataList.timezone != null) {
                    SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
                    dateTime = outputFormat.format(oriDate);

                    // The timezone is whole hours and must parse as an int. For "7", the calendar
                    // moves seven hours ahead and is formatted in UTC, which gives the clock
                    // reading at UTC+7. For "0", the device zone is used with no shift.
                    int timezoneInt = Integer.parseInt(dataList.timezone);
                    SimpleDateFormat convertFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
                    Calendar calendar = Calendar.getInstance();
                    if (timezoneInt != 0) {
                        convertFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        calendar.add(Calendar.HOUR, timezoneInt);
                    }
                    String currentTime = convertFormat.format(calendar.getTime());

                    try {
                        // Both strings are parsed back in the device zone, so the difference is
                        // between two clock readings, not the instants they came from.
                        newDate = outputFormat.parse(dateTime);
                        curDate = outputFormat.parse(currentTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    diffNow = String.valueOf(diff_minutes(newDate, curDate));//diff between Present Date and Vehicle Date

                } else if (oriDate != null) {//Use Phone Default Date format
                    // With no timezone, the current time is formatted in Asia/Jakarta on this
                    // formatter only, and the report time is compared with that reading.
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

            if (dataList.address != null && !dataList.address.equals("-"))
                address = dataList.address;

            // The heading is passed on as text and becomes "-" when it is absent.
            if (dataList.direction != null && !dataList.direction.equals("-"))
                direction = dataList.direction;

            //speed
            if (dataList.speed != null && !dataList.speed.equals("-"))
                speed = dataList.speed + "km/h";

            //fuel
            if (dataList.fuel != null && !dataList.fuel.equals("-")) {
                // Two decimals in the device locale, so 12.5 shows as "12.50 L", or as "12,50 L"
                // where a comma is the decimal mark.
                double fuelValue = Double.parseDouble(dataList.fuel);
                fuel = String.format(Locale.getDefault(), "%.2f", fuelValue) + " L";
            }
            //fuelPercent
            if (dataList.fuelPercent != null && !dataList.fuelPercent.equals("-"))
                fuelPercent = Double.parseDouble(dataList.fuelPercent) + "%";

            //Power
            if (dataList.power != null) {
                // Codes match exactly, case included; any other code, and null, gives "-".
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
                // Only the five exact lowercase codes become labels; any other code, or null,
                // gives "-".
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
                // "12.0 V". Here the reading does not change sensorPower. Null leaves "-".
                if (!dataList.voltage.equals("0")) {
                    double voltageValue = Double.parseDouble(dataList.voltage);
                    voltage = voltageValue + " V";
                } else {
                    voltage = dataList.voltage;
                }
            }

            // The VehicleLocationDataModel constructor takes log before lat, and the other
            // arguments follow its order too. located, lat, log, timezone, the temperatures and
            // firstDrive are copied from the input as they are.
            doInBackgroundList.add(new VehicleLocationDataModel(deviceId, vNum, mile, totalMile, ignition, dateTime, dataList.log, dataList.lat, address, dataList.located, direction, speed, fuel, fuelPercent, sensorPower, sensorAntenna, sensorPto, geofence, geofenceName, dataList.timezone, dataList.temperature, dataList.temperature2, dataList.firstDrive, voltage, diffNow));
        }
        return doInBackgroundList;
    }

    @Override
    protected void onPostExecute(ArrayList<VehicleLocationDataModel> finalList) {
        // Runs on the UI thread once doInBackground returns, so the callback may update views.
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
