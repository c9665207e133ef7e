/*
 * Shows one vehicle's maintenance in two tabs, built from the values that FixedMaintenanceActivity
 * puts into the launching intent. onCreate has to call getIntentData before initializeView,
 * because initializeView copies those fields into the fragments' arguments; in the other order,
 * both fragments would receive nulls. The first tab, a DocFragment, gets the document dates and
 * the remaining mileage. The second, an MtFragment, also gets the vehicle id. The toolbar title is
 * the plate number, and its up arrow acts as back.
 */
package com.torbelia.trackvisionidn.Navigation.Maintenance;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Main.LanguageContextWrapper;
import com.torbelia.trackvisionidn.R;

public class MaintenanceActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView toolBarTitle;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    public MtDocPagerAdapter adapter;

    /**
     * Copies of the intent extras; each one stays null when its key is absent.
     */
    private String vehicleId;
    private String plateNo;

    private String permit;
    private String roadTax;
    private String SGProadTax;
    private String puspakom;
    private String insurance;
    private String service;

    private String remainingMile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance);

        GlobalVariable.initializePath();

        getIntentData();
        initializeView();

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        toolBarTitle.setText(plateNo);
    }

    private void initializeView() {
        View myToolbar = findViewById(R.id.MTToolBar);
        mToolbar = myToolbar.findViewById(R.id.toolbar);
        toolBarTitle = myToolbar.findViewById(R.id.toolbar_title);

        tabLayout = findViewById(R.id.statusTab);
        viewPager = findViewById(R.id.viewPager);

        viewPager.setBackgroundResource(R.drawable.img_app_bg);

        // A single Bundle is filled for both fragments, so the arguments passed to MtFragment hold
        // all the document keys as well as "vid".
        Bundle bundle = new Bundle();
        adapter = new MtDocPagerAdapter(getSupportFragmentManager());

        DocFragment docFragment = new DocFragment();
        bundle.putString("p",permit);
        bundle.putString("r",roadTax);
        bundle.putString("sgp",SGProadTax);
        bundle.putString("pp",puspakom);
        bundle.putString("ins",insurance);
        bundle.putString("s",service);
        bundle.putString("rm",remainingMile);
        docFragment.setArguments(bundle);
        adapter.addFragment(docFragment,getResources().getString(R.string.mt_tab_title));

        MtFragment mtFragment = new MtFragment();
        bundle.putString("vid", vehicleId);
        mtFragment.setArguments(bundle);
        adapter.addFragment(mtFragment, getResources().getString(R.string.mt_tab_title_2));

        // The TabLayout is connected only after the adapter holds both fragments, so it can build
        // its tabs from the pager's pages.
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Copies each extra only when its key is present. If there are no extras at all, every field
     * stays null and the toolbar title shows nothing.
     */
    private void getIntentData() {
        Bundle extra = getIntent().getExtras();

        if (extra != null) {
            if (extra.containsKey("vid")) {
                vehicleId = extra.getString("vid");
            }
            if (extra.containsKey("plateNo")) {
                plateNo = extra.getString("plateNo");
            }
            if (extra.containsKey("permit")){
                permit = extra.getString("permit");
            }
            if (extra.containsKey("roadTax")){
                roadTax = extra.getString("roadTax");
            }
            if (extra.containsKey("sgproadTax")){
                SGProadTax = extra.getString("sgproadTax");
            }
            if (extra.containsKey("puspakom")){
                puspakom = extra.getString("puspakom");
            }
            if (extra.containsKey("ins")){
                insurance = extra.getString("ins");
            }
            if (extra.containsKey("service")){
                service = extra.getString("service");
            }
            if (extra.containsKey("remainingMile")){
                remainingMile = extra.getString("remainingMile");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the up arrow gets handling in onOptionsItemSelected; items from this menu fall
        // through to the default.
        getMenuInflater().inflate(R.menu.menu_veh_util, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The language mapping is "English" or unset to "en", "Bahasa Melayu" to "ms", and any other
     * value to "zh". The wrapped context must be in place before onCreate loads the layout and the
     * tab titles.
     */
    @Override
    protected void attachBaseContext(Context base) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(base);
        String lang = preferences.getString("language_preference", "");

        if (lang != null && !lang.equals("")) {
            if (lang.equals("English")) {
                super.attachBaseContext(LanguageContextWrapper.wrap(base, "en"));
            } else if (lang.equals("Bahasa Melayu")) {
                super.attachBaseContext(LanguageContextWrapper.wrap(base, "ms"));
            } else {
                super.attachBaseContext(LanguageContextWrapper.wrap(base, "zh"));
            }
        } else {
            super.attachBaseContext(LanguageContextWrapper.wrap(base, "en"));
        }
    }
}
