/*
 * Defines one section for a sectioned RecyclerView adapter: a header with a title and a single
 * content row of vehicle details. The first constructor takes every detail as a separate string,
 * while the second takes an ItemDataModel for date-time, speed, mileage and fuel. At bind time,
 * type chooses which of these two sources is read. The library calls getHeaderViewHolder and
 * getItemViewHolder to wrap inflated views, then the bind methods to fill them.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.R;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

public class HeaderSectionVehicleDetail extends StatelessSection {

    private String title,type;
    private String driver, dateTime,speed,mileage,fuel,location;
    private ItemDataModel list;

    public HeaderSectionVehicleDetail(String title,String driver, String dateTime, String speed, String mileage, String fuel, String location,String type,int item) {
        // item is handed to the library next to the header layout as the layout for the content
        // row.
        super(R.layout.vehicle_detail_header_layout,item);
        //call constructor with layout resources for this section header
        this.title = title;
        this.driver = driver;
        this.dateTime = dateTime;
        this.speed = speed;
        this.mileage = mileage;
        this.fuel = fuel;
        this.location = location;
        this.type = type;
    }

    public HeaderSectionVehicleDetail(String title,String driver, String location,ItemDataModel list,String type,int item) {
        super(R.layout.vehicle_detail_header_layout,item);
        //call constructor with layout resources for this section header
        this.title = title;
        this.driver = driver;
        this.location = location;
        this.list = list;
        this.type = type;
    }

    @Override
    public int getContentItemsTotal() {
        // Exactly one content row, so onBindItemViewHolder only ever sees position 0 and ignores
        // it.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // type must be non-null because equals is called on it. With any value other than these
        // two strings, neither branch runs and the row's text views are not set.
        if(type.equals("First Track")) {
            itemHolder.driverName.setText(driver);
            itemHolder.dateTime.setText(dateTime);
            itemHolder.speed.setText(speed);
            itemHolder.mileage.setText(mileage);
            itemHolder.fuel.setText(fuel);
            itemHolder.location.setText(location);
        }
        // This branch reads list, so it relies on the constructor that takes an ItemDataModel; the
        // other constructor leaves list null.
        if(type.equals("Second Track")) {
            itemHolder.driverName.setText(driver);
            itemHolder.dateTime.setText(list.dateTime);
            itemHolder.speed.setText(list.speed);
            itemHolder.mileage.setText(list.mileage);
            itemHolder.fuel.setText(list.fuel);
            itemHolder.location.setText(location);

        }
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerHolder = (HeaderViewHolder)holder;
        headerHolder.headerTitle.setText(title);
    }
}
