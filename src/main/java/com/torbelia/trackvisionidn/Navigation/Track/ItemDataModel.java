/*
 * Carries vehicle data for the track screens. Each constructor fills one group of fields and
 * leaves the rest null: driver name and contact; plate, job, origin and destination; or a device
 * reading with plate, time, speed, mileage, fuel, position and direction.
 * HeaderSectionVehicleDetail reads dateTime, speed, mileage and fuel from it.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

public class ItemDataModel {
    public String vehiclePlateNo,jobId,origin,destination,driverName,driverContact,
            speed,fuel,mileage,deviceId,dateTime;
    public Double lat,log;
    public Integer direction;

    public ItemDataModel(String driverName, String driverContact) {
        this.driverName = driverName;
        this.driverContact = driverContact;
    }

    public ItemDataModel(String vehiclePlateNo, String jobId, String origin, String destination) {
        this.vehiclePlateNo = vehiclePlateNo;
        this.jobId = jobId;
        this.origin = origin;
        this.destination = destination;
    }

    /**
     * log comes before lat in this parameter list, the reverse of their field declaration order.
     */
    public ItemDataModel(String deviceId,String vehiclePlateNo, String dateTime, String speed, String mileage, String fuel,
                         Double log,Double lat,Integer direction) {
        this.deviceId = deviceId;
        this.vehiclePlateNo = vehiclePlateNo;
        this.dateTime = dateTime;
        this.speed = speed;
        this.mileage = mileage;
        this.fuel = fuel;
        this.log = log;
        this.lat = lat;
        this.direction = direction;
    }
}
