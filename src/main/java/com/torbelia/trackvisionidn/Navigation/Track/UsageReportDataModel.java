/*
 * Plain record of one usage report entry with seven text fields: time, status, duration, log, lat,
 * address and link. Each field is copied straight from the constructor arguments.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

class UsageReportDataModel {
    public String dateTime;
    public String status;
    public String duration;
    public String log;
    public String lat;
    public String address;
    public String link;

    public UsageReportDataModel (String dateTime, String status, String duration, String log, String lat, String address, String link) {
        this.dateTime = dateTime;
        this.status = status;
        this.duration = duration;
        this.log = log;
        this.lat = lat;
        this.address = address;
        this.link = link;
    }
}
