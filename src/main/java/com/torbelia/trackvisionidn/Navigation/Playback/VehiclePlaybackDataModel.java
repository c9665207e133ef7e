/*
 * Holds a vehicle's id, used to open its playback, and its plate, used for display and search.
 */
package com.torbelia.trackvisionidn.Navigation.Playback;

public class VehiclePlaybackDataModel {

    public String vehicleId, vehiclePlate;

    public VehiclePlaybackDataModel(String vehicleId,
                                    String vehiclePlate) {
        this.vehicleId = vehicleId;
        this.vehiclePlate = vehiclePlate;
    }
}
