/*
 * Holds one utilization chart point as strings: a vehicle count and its date-time label.
 */
package com.torbelia.trackvisionidn.Navigation.Dashboard;

public class ChartUtilizationDataModel {

    public String noOfVehicle;
    public String dateTime;

    public ChartUtilizationDataModel(String no,String datetime){
        noOfVehicle = no;
        dateTime = datetime;
    }
}
