package com.torbelia.trackvisionidn.Navigation.Maintenance;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the maintenance screen, in the order they are added. Each page's title is returned by
 * getPageTitle, which TabLayout.setupWithViewPager uses as the tab text.
 */
public class MtDocPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragmentList = new ArrayList<>();
    private final List<String> titleList = new ArrayList<>();

    public MtDocPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Pages must be added before the adapter is set on the ViewPager.
     */
    public void addFragment(Fragment fragment, String title) {
        fragmentList.add(fragment);
        titleList.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
