/*
 * Shows fuel charts as swipeable pages, with one tab per entry in GlobalVariable.globalChartList
 * labelled by its cDate. Intent extras for device type, plate number and maximum fuel level are
 * read first, then passed with the tab count to FuelChartPagerAdapter, which supplies the pages. A
 * page-change listener moves the tab strip and a tab-selected listener moves the pager, which
 * keeps the two in step.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Main.LanguageContextWrapper;
import com.torbelia.trackvisionidn.R;

public class FuelChartActivity extends AppCompatActivity {

    private TabLayout mTabLayout;
    private ViewPager viewPager;

    private String deviceType;
    private String plate_no;
    /**
     * Defaults to an empty string when the extra is absent, whereas deviceType and plate_no stay
     * null.
     */
    private String maxFuelLevel = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(R.drawable.img_app_bg);

        setContentView(R.layout.activity_fuel_chart);

        // Must run before initializeView, whose adapter is built from these fields.
        getIntentData();

        initializeView();
    }

    private void getIntentData() {

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {

            if (bundle.containsKey("device_type")) {

                deviceType = bundle.getString("device_type");
            }
            if (bundle.containsKey("plate_no")) {

                plate_no = bundle.getString("plate_no");
            }
            if (bundle.containsKey("max_fuel_level")) {

                maxFuelLevel = bundle.getString("max_fuel_level");
            }
        }
    }

    private void initializeView() {

        viewPager = findViewById(R.id.view_pager);
        mTabLayout = findViewById(R.id.tab_layout);

        // Swiping pages updates the selected tab; the listener below does the reverse.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        setDynamicFragmentToTabLayout();
    }

    private void setDynamicFragmentToTabLayout() {

        // globalChartList must already be non-null here; with no entries, no tabs are added and
        // the adapter gets a count of 0.
        if (GlobalVariable.globalChartList.size() != 0) {

            for (int i = 0; i < GlobalVariable.globalChartList.size(); i++) {

                mTabLayout.addTab(mTabLayout.newTab().setText(GlobalVariable.globalChartList.get(i).cDate));

            }
        }

        // The adapter is given the tab count, so there is one page per tab.
        FuelChartPagerAdapter adapter = new FuelChartPagerAdapter(getSupportFragmentManager(), mTabLayout.getTabCount(), deviceType, plate_no, maxFuelLevel);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        String langPref = preferences.getString("language_preference", "");

        if (langPref != null && !langPref.equals("")) {
            if (langPref.equals("English")) {
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
            } else if (langPref.equals("Bahasa Melayu")) {
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "ms"));
            } else {
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "zh"));
            }
        } else {
            super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
        }
    }
}
