/*
 * Holds one refuel record as parsed strings: the event's own values, which RefuelReportListAdapter
 * binds to a row, and report-wide totals, which RefuelReportActivity reads from the last record.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

/**
 * A url that is not null makes the row's address a tappable link; null leaves it as plain text.
 */
class RefuelReportDataModel {
    public String plateNo;
    public String dateTime;
    public String odometer;
    public String billRM;
    public String billLiter;
    public String autoRefuel;
    public String autoRefuelRM;
    public String plusMinus;
    public String accuracy;
    public String address;
    public String url;
    public String totalBillRM;
    public String totalBillLiter;
    public String totalAutoRefuel;
    public String totalAutoRefuelRM;
    public String totalPlusMinus;

    /**
     * Copies each of the sixteen arguments into the field of the same name, so the caller's
     * argument order must match this one.
     */
    public RefuelReportDataModel(String plateNo, String dateTime, String odometer, String billRM, String billLiter,
                                 String autoRefuel, String autoRefuelRM, String plusMinus, String accuracy, String address,
                                 String url, String totalBillRM, String totalBillLiter, String totalAutoRefuel,
                                 String totalAutoRefuelRM, String totalPlusMinus) {
        this.plateNo = plateNo;
        this.dateTime = dateTime;
        this.odometer = odometer;
        this.billRM = billRM;
        this.billLiter = billLiter;
        this.autoRefuel = autoRefuel;
        this.autoRefuelRM = autoRefuelRM;
        this.plusMinus = plusMinus;
        this.accuracy = accuracy;
        this.address = address;
        this.url = url;
        this.totalBillRM = totalBillRM;
        this.totalBillLiter = totalBillLiter;
        this.totalAutoRefuel = totalAutoRefuel;
        this.totalAutoRefuelRM = totalAutoRefuelRM;
        this.totalPlusMinus = totalPlusMinus;
    }
}
