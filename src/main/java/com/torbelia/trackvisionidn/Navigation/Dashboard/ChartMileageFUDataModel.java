/*
 * Holds one mileage or fuel chart point as strings: either a mileage with its date, or a liter
 * value alone; fields a constructor skips stay null.
 */
package com.torbelia.trackvisionidn.Navigation.Dashboard;

public class ChartMileageFUDataModel {

    public String mileage;
    public String date;
    public String liter;

    public ChartMileageFUDataModel(String km,String datetime){
        mileage = km;
        date = datetime;
    }

    public ChartMileageFUDataModel(String lt){
        liter = lt;
    }
}
