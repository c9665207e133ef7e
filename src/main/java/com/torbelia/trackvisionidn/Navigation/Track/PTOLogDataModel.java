/*
 * Holds one PTO log entry for display. It stores the times, duration and address as strings, plus
 * an on/off flag, coordinates and an optional link, all set through the constructor.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

public class PTOLogDataModel {
    public String dateTime;
    public String duration;
    public String endDateTime;
    public boolean pto_log;
    public String lat;
    public String log;
    public String address;
    public String link;


    /**
     * The arguments take the end time before the duration, which differs from the field order.
     */
    public PTOLogDataModel(String dateTime, String endDateTime,String duration, boolean pto_log, String lat, String log, String address, String link) {
        this.dateTime = dateTime;
        this.endDateTime = endDateTime;
        this.duration = duration;
        this.pto_log = pto_log;
        this.lat = lat;
        this.log = log;
        this.address = address;
        this.link = link;
    }

}
