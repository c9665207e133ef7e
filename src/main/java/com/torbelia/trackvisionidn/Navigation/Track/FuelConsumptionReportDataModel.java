/*
 * Holds one entry of the fuel consumption report as read from the server, with every value kept as
 * a string, plus two nested lists: chart points and per-row report data. The activity turns
 * totalFuelFC, totalRefuelFC, totalMileageFC and totalFuelCostFC into numbers with
 * Double.parseDouble, so those strings must be numeric.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import java.util.ArrayList;

public class FuelConsumptionReportDataModel {

    public String deviceIdFC, deviceTypeFC, plateNoFC, tankFC, tank2FC, maxFuelLevelFC, totalMileageFC, totalRefuelFC, totalFuelFC, dateTimeFC, addressFC, odometerFC, fuelAmountFC, idlingDurationFC, totalFuelCostFC;
    public ArrayList<FuelChartDataModel> fuelChart;
    public ArrayList<FuelReportDataModel> fuelReport;

    /**
     * The parameter order differs from the field order: fuelChart and fuelReport come before
     * idlingDurationFC and totalFuelCostFC, so callers must pass the arguments in this order.
     */
    public FuelConsumptionReportDataModel(String deviceIdFC, String deviceTypeFC, String plateNoFC, String tankFC, String tank2FC,
                                          String maxFuelLevelFC, String totalMileageFC, String totalRefuelFC , String totalFuelFC,
                                          String dateTimeFC, String addressFC, String odometerFC, String fuelAmountFC, ArrayList<FuelChartDataModel> fuelChart,
                                          ArrayList<FuelReportDataModel> fuelReport, String idlingDurationFC, String totalFuelCostFC) {
        this.deviceIdFC = deviceIdFC;
        this.deviceTypeFC = deviceTypeFC;
        this.plateNoFC = plateNoFC;
        this.tankFC = tankFC;
        this.tank2FC = tank2FC;
        this.maxFuelLevelFC = maxFuelLevelFC;
        this.totalMileageFC = totalMileageFC;
        this.totalRefuelFC = totalRefuelFC;
        this.totalFuelFC = totalFuelFC;
        this.dateTimeFC = dateTimeFC;
        this.addressFC = addressFC;
        this.odometerFC = odometerFC;
        this.fuelAmountFC = fuelAmountFC;
        this.fuelChart = fuelChart;
        this.fuelReport = fuelReport;
        this.idlingDurationFC = idlingDurationFC;
        this.totalFuelCostFC = totalFuelCostFC;
    }
}
