package com.torbelia.trackvisionidn.GeofencePOI;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One point of interest of the account, every value kept as the string the server sent. lat and
 * lng are decimal degrees, icon is the marker's file name (for example "petrol1.png"), and id is
 * sent back to the server as the destination of a live-update link. Parcelable, because the
 * detail screen hands the list to the usage report in its intent extras.
 */
public class POIDataModel implements Parcelable {
    public String id;
    public String name;
    public String lat;
    public String lng;
    public String icon;

    public POIDataModel(String id, String name, String lat, String lng, String icon) {
        this.id = id;
        this.name = name;
        this.lat = lat;
        this.lng = lng;
        this.icon = icon;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected POIDataModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        lat = in.readString();
        lng = in.readString();
        icon = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(lat);
        dest.writeString(lng);
        dest.writeString(icon);
    }

    public static final Creator<POIDataModel> CREATOR = new Creator<POIDataModel>() {
        @Override
        public POIDataModel createFromParcel(Parcel in) {
            return new POIDataModel(in);
        }

        @Override
        public POIDataModel[] newArray(int size) {
            return new POIDataModel[size];
        }
    };
}
