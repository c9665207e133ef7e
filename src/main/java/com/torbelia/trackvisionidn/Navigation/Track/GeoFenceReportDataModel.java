/*
 * Plain holder for one geofence report row, with every value, distance and duration included, kept
 * as a string; GeoFenceReportListAdapter reads the public fields directly.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

public class GeoFenceReportDataModel {
    /**
     * url being non-null is what makes the adapter show address as a link.
     */
    public String dateTime,alarmType,zone,geofenceName,distance,duration,address,url;



    public GeoFenceReportDataModel(String dateTime, String alarmType, String zone, String geofenceName, String distance, String duration, String address, String url) {
        this.dateTime = dateTime;
        this.alarmType = alarmType;
        this.zone = zone;
        this.geofenceName = geofenceName;
        this.distance = distance;
        this.duration = duration;
        this.address = address;
        this.url = url;
    }

}
