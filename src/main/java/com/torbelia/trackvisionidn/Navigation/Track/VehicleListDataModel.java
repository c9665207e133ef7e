/*
 * Holds one vehicle's reported state as strings and lets it travel between Android components as a
 * Parcelable. The two public constructors fill different subsets of the 39 fields. The first sets
 * the curr* fields, currAddress, diffMinutes and the fleet, hp and ic fields, and leaves speed,
 * mile, totalMile and address null. The second does the reverse: it sets those four and leaves the
 * curr* fields, currAddress, diffMinutes and the last four null. The parcel write and read both
 * cover all 39 fields in one shared order, so either shape, nulls included, survives a round trip.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.os.Parcel;
import android.os.Parcelable;

public class VehicleListDataModel implements Parcelable {
    /**
     * Every field is a public, mutable String, so numeric and flag values are held as text, and
     * callers may read or change them directly.
     */
    public String deviceId;
    public String vNum;
    public String driver;
    public String vehicleId;
    /**
     * speed, mile and totalMile are set only by the second public constructor; the first sets
     * currSpeed, currMile and currTotalMile instead.
     */
    public String speed;
    public String fuel;
    public String fuelPercent;
    public String located;
    public String mile;
    public String totalMile;
    public String log;
    public String lat;
    public String ignition;
    public String dateTime;
    public String direction;
    public String currSpeed;
    public String currMile;
    public String currTotalMile;
    public String currAddress;
    public String diffMinutes;
    public String power;
    public String antenna;
    public String pto;
    public String idle;
    public String geofence;
    public String geofenceName;
    public String timezone;
    public String temperature;
    public String temperature2;
    public String firstDrive;
    public String voltage;
    public String parking;
    public String immobilize;
    /**
     * address is set only by the second public constructor, while currAddress is set only by the
     * first.
     */
    public String address;
    public String vehicleIcon;


    /**
     * These four fields are set only by the first public constructor and by the Parcel
     * constructor.
     */
    public String fleetGroup;
    public String fleetGroupCheck;
    public String hpNumber;
    public String icNumber;
    /**
     * Every argument is a positional String, so swapping two of them still compiles. This
     * constructor takes lat before log, while the other public constructor takes log before lat.
     */
    public VehicleListDataModel(String deviceId,String vNum,String driver, String dateTime, String currSpeed, String currMile, String currTotalMile, String fuel, String fuelPercent, String located, String lat, String log, String direction,String currAddress,String ignition, String diffMinutes, String vehicleId, String power, String antenna, String pto, String idle, String geofence, String geofenceName, String timezone,String temperature,String temperature2,String firstDrive,String voltage, String parking, String immobilize, String vehicleIcon, String fleetGroup, String fleetGroupCheck, String hpNumber, String icNumber) {
        this.deviceId = deviceId;
        this.vNum = vNum;
        this.driver = driver;
        this.dateTime = dateTime;
        this.currSpeed = currSpeed;
        this.currMile = currMile;
        this.currTotalMile = currTotalMile;
        this.fuel = fuel;
        this.fuelPercent = fuelPercent;
        this.located = located;
        this.lat = lat;
        this.log = log;
        this.direction = direction;
        this.currAddress = currAddress;
        this.ignition = ignition;
        this.diffMinutes = diffMinutes;
        this.vehicleId = vehicleId;
        this.power = power;
        this.antenna = antenna;
        this.pto = pto;
        this.idle = idle;
        this.geofence = geofence;
        this.geofenceName = geofenceName;
        this.timezone = timezone;
        this.temperature = temperature;
        this.temperature2 = temperature2;
        this.firstDrive = firstDrive;
        this.voltage = voltage;
        this.parking = parking;
        this.immobilize = immobilize;
        this.vehicleIcon = vehicleIcon;
        this.fleetGroup = fleetGroup;
        this.fleetGroupCheck = fleetGroupCheck;
        this.hpNumber = hpNumber;
        this.icNumber = icNumber;

    }   public VehicleListDataModel(String deviceId,String vNum,String driver,String vehicleId,String fuel, String fuelPercent, String ignition, String dateTime, String speed, String mile,String totalMile, String located, String log, String lat, String address, String direction,String power, String antenna, String pto, String idle, String geofence, String geofenceName, String timezone,String temperature,String temperature2,String firstDrive,String voltage, String parking, String immobilize, String vehicleIcon) {
        this.deviceId = deviceId;
        this.vNum = vNum;
        this.driver = driver;
        this.vehicleId = vehicleId;
        this.fuel = fuel;
        this.fuelPercent = fuelPercent;
        this.ignition = ignition;
        this.dateTime = dateTime;
        this.speed = speed;
        this.mile = mile;
        this.totalMile = totalMile;
        this.located = located;
        this.log = log;
        this.lat = lat;
        this.address = address;
        this.direction = direction;
        this.power = power;
        this.antenna = antenna;
        this.pto = pto;
        this.idle = idle;
        this.geofence = geofence;
        this.geofenceName = geofenceName;
        this.timezone = timezone;
        this.temperature = temperature;
        this.temperature2 = temperature2;
        this.firstDrive = firstDrive;
        this.voltage = voltage;
        this.parking = parking;
        this.immobilize = immobilize;
        this.vehicleIcon = vehicleIcon;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added or moved on one
     * side only would shift every later value into the wrong field.
     */
    protected VehicleListDataModel(Parcel in) {
        deviceId = in.readString();
        vNum = in.readString();
        driver = in.readString();
        vehicleId = in.readString();
        speed = in.readString();
        fuel = in.readString();
        fuelPercent = in.readString();
        located = in.readString();
        mile = in.readString();
        totalMile = in.readString();
        log = in.readString();
        lat = in.readString();
        ignition = in.readString();
        dateTime = in.readString();
        direction = in.readString();
        currSpeed = in.readString();
        currMile = in.readString();
        currTotalMile = in.readString();
        currAddress = in.readString();
        diffMinutes = in.readString();
        power = in.readString();
        antenna = in.readString();
        pto = in.readString();
        idle = in.readString();
        geofence = in.readString();
        geofenceName = in.readString();
        timezone = in.readString();
        temperature = in.readString();
        temperature2 = in.readString();
        firstDrive = in.readString();
        voltage = in.readString();
        parking = in.readString();
        immobilize = in.readString();
        address = in.readString();
        vehicleIcon = in.readString();
        fleetGroup = in.readString();
        fleetGroupCheck = in.readString();
        hpNumber = in.readString();
        icNumber = in.readString();

    }

@Override
public int describeContents() {
  // Zero means the parcel content holds no special objects such as file descriptors.
  return 0;
  }

@Override
public void writeToParcel(Parcel dest, int flags) {
      // This write order is the format the Parcel constructor reads back.
      dest.writeString(deviceId);
      dest.writeString(vNum);
      dest.writeString(driver);
      dest.writeString(vehicleId);
      dest.writeString(speed);
      dest.writeString(fuel);
      dest.writeString(fuelPercent);
      dest.writeString(located);
      dest.writeString(mile);
      dest.writeString(totalMile);
      dest.writeString(log);
      dest.writeString(lat);
      dest.writeString(ignition);
      dest.writeString(dateTime);
      dest.writeString(direction);
      dest.writeString(currSpeed);
      dest.writeString(currMile);
      dest.writeString(currTotalMile);
      dest.writeString(currAddress);
      dest.writeString(diffMinutes);
      dest.writeString(power);
      dest.writeString(antenna);
      dest.writeString(pto);
      dest.writeString(idle);
      dest.writeString(geofence);
      dest.writeString(geofenceName);
      dest.writeString(timezone);
      dest.writeString(temperature);
      dest.writeString(temperature2);
      dest.writeString(firstDrive);
      dest.writeString(voltage);
      dest.writeString(parking);
      dest.writeString(immobilize);
      dest.writeString(address);
      dest.writeString(vehicleIcon);
      dest.writeString(fleetGroup);
      dest.writeString(fleetGroupCheck);
      dest.writeString(hpNumber);
      dest.writeString(icNumber);
}

/**
 * Android looks up this public static CREATOR field by name to rebuild instances from a Parcel, so
 * it must keep this name and modifiers.
 */
public static final Creator<VehicleListDataModel> CREATOR = new Creator<VehicleListDataModel>() {
@Override
public VehicleListDataModel createFromParcel(Parcel in) {
    return new VehicleListDataModel(in);
}

@Override
public VehicleListDataModel[] newArray(int size) {
    // Returns an array of nulls of the requested size, which Parcel then fills when reading typed
    // arrays.
    return new VehicleListDataModel[size];
}
};

}
