package com.torbelia.trackvisionidn.Navigation.Track;

/**
 * One row of the find-truck checkbox list: the plate shown, the device id returned when the row is
 * checked, and whether it is checked.
 */
public class VehicleListCustomDataModel {
    private String plate;
    private String deviceId;
    private boolean checked;

    public VehicleListCustomDataModel(String plate, String deviceId, boolean checked) {
        this.plate = plate;
        this.deviceId = deviceId;
        this.checked = checked;
    }

    public String getPlate() {
        return plate;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
