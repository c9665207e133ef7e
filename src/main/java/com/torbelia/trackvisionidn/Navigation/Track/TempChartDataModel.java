/*
 * Carries one timestamped vehicle reading: an ignition flag plus odometer, speed and two
 * temperatures, all kept as text. It can be flattened into a Parcel and rebuilt through CREATOR,
 * and the chart and list screens read these objects from GlobalVariable.globalChartTPList.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.os.Parcel;
import android.os.Parcelable;

public class TempChartDataModel implements Parcelable {
    public String dateTime;
    public boolean ignition;
    public String odometer;
    public String speed;
    public String temperature;
    public String temperature2;

    public TempChartDataModel(String dateTime, boolean ignition, String odometer, String speed, String temperature, String temperature2) {
        this.dateTime = dateTime;
        this.ignition = ignition;
        this.odometer = odometer;
        this.speed = speed;
        this.temperature = temperature;
        this.temperature2 = temperature2;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering either side shifts
     * every later field.
     */
    protected TempChartDataModel(Parcel in) {
        dateTime = in.readString();
        ignition = in.readByte() != 0;
        odometer = in.readString();
        speed = in.readString();
        temperature = in.readString();
        temperature2 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dateTime);
        // Ignition travels as one byte, 1 or 0, and the reading constructor maps any nonzero byte
        // back to true.
        dest.writeByte((byte) (ignition ? 1 : 0));
        dest.writeString(odometer);
        dest.writeString(speed);
        dest.writeString(temperature);
        dest.writeString(temperature2);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this static field. Android calls createFromParcel to rebuild an instance
     * and newArray to make typed arrays of them.
     */
    public static final Creator<TempChartDataModel> CREATOR = new Creator<TempChartDataModel>() {
        @Override
        public TempChartDataModel createFromParcel(Parcel in) {
            return new TempChartDataModel(in);
        }

        @Override
        public TempChartDataModel[] newArray(int size) {
            return new TempChartDataModel[size];
        }
    };
}
