/*
 * Carries one fuel reading as strings: two fuel and fuel-level pairs, plus speed, mileage and a
 * timestamp. It is Parcelable so it can travel in an Intent or Bundle. writeToParcel and the
 * Parcel constructor must write and read the seven strings in the same order, or values land in
 * the wrong fields.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.os.Parcel;
import android.os.Parcelable;

public class FuelDataModel implements Parcelable {

    public String cFuel, cFuelLevel, cFuel2, cFuelLevel2, cSpeed, cMileage, cDateTime;

    public FuelDataModel(String cFuel, String cFuelLevel,
                         String cFuel2, String cFuelLevel2,
                         String cSpeed, String cMileage, String cDateTime) {
        this.cFuel = cFuel;
        this.cFuelLevel = cFuelLevel;
        this.cFuel2 = cFuel2;
        this.cFuelLevel2 = cFuelLevel2;
        this.cSpeed = cSpeed;
        this.cMileage = cMileage;
        this.cDateTime = cDateTime;
    }

    protected FuelDataModel(Parcel in) {
        cFuel = in.readString();
        cFuelLevel = in.readString();
        cFuel2 = in.readString();
        cFuelLevel2 = in.readString();
        cSpeed = in.readString();
        cMileage = in.readString();
        cDateTime = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<FuelDataModel> CREATOR = new Creator<FuelDataModel>() {
        @Override
        public FuelDataModel createFromParcel(Parcel in) {
            return new FuelDataModel(in);
        }

        @Override
        public FuelDataModel[] newArray(int size) {
            return new FuelDataModel[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cFuel);
        dest.writeString(cFuelLevel);
        dest.writeString(cFuel2);
        dest.writeString(cFuelLevel2);
        dest.writeString(cSpeed);
        dest.writeString(cMileage);
        dest.writeString(cDateTime);
    }
}
