/*
 * Plain value holder for the text one map marker's info window shows; the constructor stores its
 * arguments in field order with no checks, so any field may be null.
 */
package com.torbelia.trackvisionidn.Navigation.LiveMap;

public class InfoWindowHolder {

    public String speed;
    public String mileage;
    public String fuel;
    public String fuelPercent;
    public String ignition;
    public String address;
    public String temperature;
    public String temperature2;
    public String dateTime;

    public InfoWindowHolder(String speed, String mileage, String fuel, String fuelPercent, String ignition, String address, String temperature, String temperature2, String dateTime) {
        this.speed = speed;
        this.mileage = mileage;
        this.fuel = fuel;
        this.fuelPercent = fuelPercent;
        this.ignition = ignition;
        this.address = address;
        this.temperature = temperature;
        this.temperature2 = temperature2;
        this.dateTime = dateTime;
    }
}
