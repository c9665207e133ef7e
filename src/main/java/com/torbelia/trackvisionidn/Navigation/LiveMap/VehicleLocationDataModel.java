/*
 * Plain record of public string fields with no logic, filled by one of two constructors for two
 * kinds of data. The first takes a vehicle's live status: plate, mileage, ignition, position,
 * fuel, power, sensors and timing. The second takes a listed place: id, name, type, contact
 * number, rating, remark and two code lists. Only address, lat and log are set by both
 * constructors. Every field the chosen constructor does not set stays null.
 */
package com.torbelia.trackvisionidn.Navigation.LiveMap;

import java.util.ArrayList;

public class VehicleLocationDataModel {
    ////////////////////////Vehicle Location Data Model//////////////////////////
    public String deviceID;
    public String plateNo;
    public String mileage;
    public String totalMileage;
    public String ignition;
    public String dateTime;
    public String log;
    public String lat;
    public String address;
    public String located;
    public String direction;
    public String speed;
    public String fuel;
    public String fuelPercent;
    public String power;
    public String antenna;
    public String pto;
    public String geofence;
    public String geofenceName;
    public String timezone;
    public String temperature;
    public String temperature2;
    public String firstDrive;
    public String voltage;
    public String diffMinutes;
    public String id;
    public String name;
    public String type;
    public String hp_number;
    public String rating;
    public String remark;
    /**
     * Null unless the second constructor ran. That constructor stores the caller's lists by
     * reference, so changes the caller makes later show up here.
     */
    public ArrayList<String> spec_code = null;
    public ArrayList<String> service_code = null;

    /**
     * All 25 parameters are Strings, so swapping two arguments still compiles and silently fills
     * the wrong fields. Note that datetime goes into dateTime and fDrive into firstDrive.
     */
    public VehicleLocationDataModel(String deviceID, String plateNo, String mileage, String totalMileage, String ignition, String datetime,
                                    String log, String lat, String address, String located, String direction,
                                    String speed, String fuel, String fuelPercent, String power, String antenna,
                                    String pto,String geofence, String geofenceName, String timezone, String temperature,
                                    String temperature2, String fDrive, String voltage,String diffMinutes) {
        this.deviceID = deviceID;
        this.plateNo = plateNo;
        this.mileage = mileage;
        this.totalMileage = totalMileage;
        this.ignition = ignition;
        this.dateTime = datetime;
        this.log = log;
        this.lat = lat;
        this.address = address;
        this.located = located;
        this.direction = direction;
        this.speed = speed;
        this.fuel = fuel;
        this.fuelPercent = fuelPercent;
        this.power = power;
        this.antenna = antenna;
        this.pto = pto;
        this.geofence = geofence;
        this.geofenceName = geofenceName;
        this.timezone = timezone;
        this.temperature = temperature;
        this.temperature2 = temperature2;
        this.firstDrive = fDrive;
        this.voltage = voltage;
        this.diffMinutes =diffMinutes;
    }

    /**
     * Takes the shared fields in a different order from the first constructor. Here it is address,
     * then lat, then log; there it is log, then lat, then address.
     */
    public VehicleLocationDataModel(String id, String name, String type, String address, String lat,
                                    String log, String hp_number, String rating, String remark,
                                    ArrayList<String> spec_code, ArrayList<String> service_code){
        this.id = id;
        this.name = name;
        this.type = type;
        this.address = address;
        this.lat = lat;
        this.log = log;
        this.hp_number = hp_number;
        this.rating = rating;
        this.remark = remark;
        this.spec_code = spec_code;
        this.service_code = service_code;
    }
}
