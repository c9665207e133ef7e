/*
 * Caches the views of one vehicle card so a RecyclerView adapter can bind a vehicle without
 * searching the view tree each time. The constructor looks up each child by id once. The fields
 * are package-private, so code in this package sets the card's texts and icons through them
 * directly.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

public class VehicleListViewHolder extends RecyclerView.ViewHolder {
    CardView mainView;
    ImageView truckImg, ignitionImg, powerImg, antennaImg, ptoImg, gpsImg, immobilizeImg;
    TextView curDriver,curVNumber, curAddress, curFuel, curMile, curVoltage, curDateTime, curSpeed,idleDuration,parkingDuration;
    /**
     * vItem must be inflated from a layout that contains these ids. A missing id leaves its field
     * null, and a view of another type causes a ClassCastException at its cast.
     */
    public VehicleListViewHolder(View vItem){
        super(vItem);
        mainView = (CardView) vItem.findViewById(R.id.card_view);
        truckImg = (ImageView) vItem.findViewById(R.id.truck_img);
        curVNumber = (TextView) vItem.findViewById(R.id.vehiclePlateNum);
        curDriver = (TextView) vItem.findViewById(R.id.driverName);
        curAddress = (TextView) vItem.findViewById(R.id.currentAddress);
        curMile = (TextView) vItem.findViewById(R.id.currentMileage);
        curVoltage = (TextView) vItem.findViewById(R.id.currentVoltage);
        curDateTime = (TextView) vItem.findViewById(R.id.dateTime);
        curFuel = (TextView) vItem.findViewById(R.id.currentFuel);
        curSpeed = (TextView) vItem.findViewById(R.id.speed);
        idleDuration = (TextView) vItem.findViewById(R.id.idleDuration);
        parkingDuration = (TextView) vItem.findViewById(R.id.parkingDuration);
        ignitionImg = (ImageView) vItem.findViewById(R.id.ignition_img);
        powerImg = (ImageView) vItem.findViewById(R.id.power_img);
        antennaImg = (ImageView) vItem.findViewById(R.id.antenna_img);
        ptoImg = (ImageView) vItem.findViewById(R.id.pto_img);
        gpsImg = (ImageView) vItem.findViewById(R.id.gps_img);
        immobilizeImg = (ImageView) vItem.findViewById(R.id.immobilize_img);
    }
}
