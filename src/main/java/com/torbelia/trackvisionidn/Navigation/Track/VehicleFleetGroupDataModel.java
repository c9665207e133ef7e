/*
 * Carries one device's fleet group details as five strings and implements Parcelable so instances
 * can be written to and rebuilt from a Parcel. writeToParcel and the Parcel constructor must
 * handle the fields in the same order, and CREATOR rebuilds instances through that constructor.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.os.Parcel;
import android.os.Parcelable;

public class VehicleFleetGroupDataModel implements Parcelable {

    public String deviceId;
    public String fleetGroup;
    public String fleetGroupCheck;
    public String hpNumber;
    public String icNumber;

    public VehicleFleetGroupDataModel(String deviceId, String fleetGroup, String fleetGroupCheck, String hpNumber, String icNumber){
        this.deviceId = deviceId;
        this.fleetGroup = fleetGroup;
        this.fleetGroupCheck = fleetGroupCheck;
        this.hpNumber = hpNumber;
        this.icNumber = icNumber;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes fleetGroup first, not in constructor argument order. The Parcel constructor reads
        // in this same order, so any change must be made in both places or the fields come back
        // swapped.
        dest.writeString(this.fleetGroup);
        dest.writeString(this.deviceId);
        dest.writeString(this.fleetGroupCheck);
        dest.writeString(this.hpNumber);
        dest.writeString(this.icNumber);
    }
    protected VehicleFleetGroupDataModel(Parcel in) {
        this.fleetGroup = in.readString();
        this.deviceId = in.readString();
        this.fleetGroupCheck = in.readString();
        this.hpNumber = in.readString();
        this.icNumber = in.readString();
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild single instances and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<VehicleFleetGroupDataModel> CREATOR = new Parcelable.Creator<VehicleFleetGroupDataModel>() {
        @Override
        public VehicleFleetGroupDataModel createFromParcel(Parcel source) {
            return new VehicleFleetGroupDataModel(source);
        }

        @Override
        public VehicleFleetGroupDataModel[] newArray(int size) {
            return new VehicleFleetGroupDataModel[size];
        }
    };
}
