package com.torbelia.trackvisionidn.Navigation.Dashboard;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One vehicle of the utilization lists. Parcelable so that VehicleUtilizeActivity can hand the
 * lists to its tab fragments in a Bundle.
 */
public class VehUtilDataModel implements Parcelable {

    public String vehiclePlateNum;
    public String driverName;
    public String dateTime;
    public String address;

    public VehUtilDataModel(String vP, String dN, String dateTime, String address) {
        vehiclePlateNum = vP;
        driverName = dN;
        this.dateTime = dateTime;
        this.address = address;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected VehUtilDataModel(Parcel in) {
        vehiclePlateNum = in.readString();
        driverName = in.readString();
        dateTime = in.readString();
        address = in.readString();
    }

    public static final Creator<VehUtilDataModel> CREATOR = new Creator<VehUtilDataModel>() {
        @Override
        public VehUtilDataModel createFromParcel(Parcel in) {
            return new VehUtilDataModel(in);
        }

        @Override
        public VehUtilDataModel[] newArray(int size) {
            return new VehUtilDataModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(vehiclePlateNum);
        dest.writeString(driverName);
        dest.writeString(dateTime);
        dest.writeString(address);
    }
}
