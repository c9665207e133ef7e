/*
 * Parcelable that pairs a chart date string with its list of FuelDataModel entries, so that a
 * chart entry can travel in a Parcel.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FuelChartDataModel implements Parcelable {

    public String cDate;
    public ArrayList<FuelDataModel> fuelDataList = new ArrayList<>();

    /**
     * Reads the fields in the same order writeToParcel writes them, date first and then the typed
     * list; changing one order without the other corrupts unparcelling.
     */
    protected FuelChartDataModel(Parcel in) {
        cDate = in.readString();
        fuelDataList = in.createTypedArrayList(FuelDataModel.CREATOR);
    }

    public FuelChartDataModel(String cDate, ArrayList<FuelDataModel> fuelDataList) {

        this.cDate = cDate;
        this.fuelDataList = fuelDataList;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cDate);
        dest.writeTypedList(fuelDataList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<FuelChartDataModel> CREATOR = new Creator<FuelChartDataModel>() {

        @Override
        public FuelChartDataModel createFromParcel(Parcel source) {
            return new FuelChartDataModel(source);
        }

        @Override
        public FuelChartDataModel[] newArray(int size) {
            return new FuelChartDataModel[size];
        }
    };
}
