/*
 * Holds one history playback point as parsed from the server, with most values kept as the text
 * received and only mileage and direction stored as numbers.
 */
package com.torbelia.trackvisionidn.Navigation.Playback;

public class GPSPosition {

    public String dateTime, lat, log, idling, parking, speed, address;
    public double mileage;
    public int direction;

    public GPSPosition(String dateTime,
                       String lat,
                       String log,
                       String idling,
                       String parking,
                       Integer direction,
                       String speed,
                       Double mileage,
                       String address) {
        this.dateTime = dateTime;
        this.lat = lat;
        this.log = log;
        this.idling = idling;
        this.parking = parking;
        // Direction and mileage are unboxed on assignment, so passing null for either throws
        // NullPointerException.
        this.direction = direction;
        this.speed = speed;
        this.mileage = mileage;
        this.address = address;
    }
}
