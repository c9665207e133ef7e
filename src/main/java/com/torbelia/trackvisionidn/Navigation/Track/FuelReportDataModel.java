/*
 * Holds one fuel report row as four display strings and lets it be passed between Android
 * components as a Parcelable. writeToParcel writes the fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.os.Parcel;
import android.os.Parcelable;

public class FuelReportDataModel implements Parcelable {
    public String rDateTime,rAddress,rOdometer,rFuelAmount;

    public static final Creator<FuelReportDataModel> CREATOR = new Creator<FuelReportDataModel>() {
        @Override
        public FuelReportDataModel createFromParcel(Parcel in) {
            return new FuelReportDataModel(in);
        }

        @Override
        public FuelReportDataModel[] newArray(int size) {
            return new FuelReportDataModel[size];
        }
    };

    public FuelReportDataModel(String rDateTime, String rAddress, String rOdometer, String rFuelAmount) {
        this.rDateTime = rDateTime;
        this.rAddress = rAddress;
        this.rOdometer = rOdometer;
        this.rFuelAmount = rFuelAmount;
    }

    /**
     * The reads must follow writeToParcel's order of date-time, address, odometer, fuel amount,
     * because swapping two reads would put one value silently into another field.
     */
    protected FuelReportDataModel(Parcel in) {
        rDateTime = in.readString();
        rAddress = in.readString();
        rOdometer = in.readString();
        rFuelAmount = in.readString();
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(rDateTime);
        parcel.writeString(rAddress);
        parcel.writeString(rOdometer);
        parcel.writeString(rFuelAmount);
    }
}
