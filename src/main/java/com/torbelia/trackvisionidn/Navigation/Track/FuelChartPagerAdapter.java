/*
 * Creates one FuelChartFragment per pager page. Each page gets its own index plus the device type,
 * plate number and max fuel level shared by all pages, and the page count is fixed at
 * construction.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class FuelChartPagerAdapter extends FragmentStatePagerAdapter {
    private int mNumOfTabs;
    private String deviceType, plate_no, maxFuelLevel;

    public FuelChartPagerAdapter(FragmentManager fm, int NumOfTabs, String deviceType, String plate_no, String maxFuelLevel) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.deviceType = deviceType;
        this.plate_no = plate_no;
        this.maxFuelLevel = maxFuelLevel;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentStatePagerAdapter can drop off-screen fragments and call getItem again, so all
        // page state travels in the arguments Bundle. The position becomes the fragment's index
        // into GlobalVariable.globalChartList.
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("device_type", deviceType);
        bundle.putString("plate_no", plate_no);
        bundle.putString("max_fuel_level", maxFuelLevel);

        FuelChartFragment fragment = FuelChartFragment.newInstance();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
