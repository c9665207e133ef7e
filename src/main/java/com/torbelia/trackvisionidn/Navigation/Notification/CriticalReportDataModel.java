/*
 * Holds one critical report row, its alert type key, date-time text and description, for
 * CriticalReportAdapter to bind.
 */
package com.torbelia.trackvisionidn.Navigation.Notification;

public class CriticalReportDataModel {

    public String alertType, alertDateTime, alertDesc;

    public CriticalReportDataModel(String alertType, String alertDateTime, String alertDesc) {
        this.alertType = alertType;
        this.alertDateTime = alertDateTime;
        this.alertDesc = alertDesc;
    }

}
