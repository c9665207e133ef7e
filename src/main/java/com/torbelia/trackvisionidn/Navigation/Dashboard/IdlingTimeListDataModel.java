/*
 * One idling time row as strings; time holds whole minutes for the adapter to parse, and date
 * comes from the fourth constructor argument.
 */
package com.torbelia.trackvisionidn.Navigation.Dashboard;

public class IdlingTimeListDataModel {

    public String vehiclePlateNum;
    public String driverName;
    public String time;
    public String date;

    public IdlingTimeListDataModel(String vP, String dN, String timeS, String timeT) {
        vehiclePlateNum = vP;
        driverName = dN;
        time = timeS;
        date = timeT;
    }
}
