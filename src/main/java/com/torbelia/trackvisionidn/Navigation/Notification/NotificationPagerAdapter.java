package com.torbelia.trackvisionidn.Navigation.Notification;

import androidx.fragment.app.FragmentManager;

import com.torbelia.trackvisionidn.Navigation.Maintenance.MtDocPagerAdapter;

/**
 * Pages of NotificationFragment in the order they are added; each page's title is the tab text. The
 * paging is the maintenance screen's, so it comes from MtDocPagerAdapter.
 */
public class NotificationPagerAdapter extends MtDocPagerAdapter {

    public NotificationPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
