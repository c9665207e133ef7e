package com.torbelia.trackvisionidn.Navigation.Dashboard;

import androidx.fragment.app.FragmentManager;

import com.torbelia.trackvisionidn.Navigation.Maintenance.MtDocPagerAdapter;

/**
 * Pages of VehicleUtilizeActivity in the order they are added; each page's title is the tab text. The
 * paging is the maintenance screen's, so it comes from MtDocPagerAdapter.
 */
public class VehUtilPagerAdapter extends MtDocPagerAdapter {

    public VehUtilPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
