/*
 * Holds one vehicle's temperature report entry as plain public fields. These are device id, plate
 * number, time, ignition, odometer, speed and two temperatures as text, plus a tempChart list of
 * TempChartDataModel readings. The constructor copies each argument straight in with no checks.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import java.util.ArrayList;

public class TemperatureReportDataModel {
    public String deviceIdTP;
    public String plateNoTP;
    public String dateTimeTP;
    public boolean ignitionTP;
    public String odometerTP;
    public String speedTP;
    public String tempTP;
    public String temp2TP;
    public ArrayList<TempChartDataModel> tempChart;

    public TemperatureReportDataModel(String deviceIdTP, String plateNoTP, String dateTimeTP, boolean ignitionTP, String odometerTP, String speedTP, String tempTP, String temp2TP, ArrayList<TempChartDataModel> tempChart) {
        this.deviceIdTP = deviceIdTP;
        this.plateNoTP = plateNoTP;
        this.dateTimeTP = dateTimeTP;
        this.ignitionTP = ignitionTP;
        this.odometerTP = odometerTP;
        this.speedTP = speedTP;
        this.tempTP = tempTP;
        this.temp2TP = temp2TP;
        this.tempChart = tempChart;
    }

}
