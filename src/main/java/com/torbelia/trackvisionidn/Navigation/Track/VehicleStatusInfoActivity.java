/*
 * Shows a fixed legend screen that explains each vehicle status indicator, one row per indicator,
 * built from string resources in a vertical RecyclerView. onCreate sets the layout, then
 * initializeView binds the toolbar and the list, then the toolbar becomes the action bar, and last
 * setAdapter fills the rows. attachBaseContext runs before all of that and wraps the context in
 * the locale chosen by the saved language preference, so every string loaded later comes in that
 * language.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbelia.trackvisionidn.Main.LanguageContextWrapper;
import com.torbelia.trackvisionidn.R;

public class VehicleStatusInfoActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private VehicleStatusListAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private Toolbar mToolbar;
    private TextView toolBarTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawableResource(R.drawable.img_app_bg);
        setContentView(R.layout.activity_vehicle_status_info);

        // Must run before setSupportActionBar and setAdapter, because both use the fields it
        // assigns.
        initializeView();

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The built-in title is hidden so that only the custom toolbar_title view shows the
            // screen title.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        toolBarTitle.setText(getResources().getString(R.string.title_activity_vehicle_info));

        setAdapter();
    }

    private void initializeView() {
        // The toolbar and its title are looked up inside the infoBar view rather than the whole
        // layout.
        View upperBar = findViewById(R.id.infoBar);
        mToolbar = (Toolbar) upperBar.findViewById(R.id.toolbar);
        toolBarTitle = (TextView) upperBar.findViewById(R.id.toolbar_title);

        mRecyclerView = (RecyclerView) findViewById(R.id.infoList);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Each row is a title plus five text slots, with empty strings in unused slots. For example,
     * the power row fills slots one, two and four and leaves three and five empty. Rows appear in
     * the order of the addItem calls: status, ignition, power, antenna, GPS, PTO, then info_immo.
     */
    private void setAdapter() {
        mAdapter = new VehicleStatusListAdapter(this);
        mAdapter.addItem(new VehicleStatusInfoModel(
                getResources().getString(R.string.info_status),
                getResources().getString(R.string.info_moving),
                getResources().getString(R.string.info_idling),
                getResources().getString(R.string.info_parking),
                getResources().getString(R.string.info_disconnected),
                getResources().getString(R.string.info_dummy)));
        mAdapter.addItem(new VehicleStatusInfoModel(
                getResources().getString(R.string.info_ignition),
                getResources().getString(R.string.info_ignition_on),
                getResources().getString(R.string.info_ignition_off),
                "",
                "",
                ""));
        mAdapter.addItem(new VehicleStatusInfoModel(
                getResources().getString(R.string.info_power),
                getResources().getString(R.string.info_power_normal),
                getResources().getString(R.string.info_power_off),
                "",
                getResources().getString(R.string.info_power_abnormal),
                ""));
        mAdapter.addItem(new VehicleStatusInfoModel(
                getResources().getString(R.string.info_antenna),
                getResources().getString(R.string.info_antenna_normal),
                getResources().getString(R.string.info_antenna_open_close_circuit),
                "",
                "",
                ""));
        mAdapter.addItem(new VehicleStatusInfoModel(
                getResources().getString(R.string.info_gps),
                getResources().getString(R.string.info_gps_located),
                getResources().getString(R.string.info_gps_not_located),
                "",
                "",
                ""));
        mAdapter.addItem(new VehicleStatusInfoModel(
                getResources().getString(R.string.info_pto),
                getResources().getString(R.string.info_pto_on),
                getResources().getString(R.string.info_pto_off),
                "",
                "",
                ""));
        mAdapter.addItem(new VehicleStatusInfoModel(
                getResources().getString(R.string.info_immo),
                getResources().getString(R.string.info_immo_on),
                getResources().getString(R.string.info_immo_off),
                "",
                "",
                ""));

        // The adapter is attached only after all seven rows are added.
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_alarm_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Makes the toolbar's Up arrow behave like the Back key.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context context) {
        String defLanguage;
        SharedPreferences currentLanguage = PreferenceManager.getDefaultSharedPreferences(context);
        defLanguage = currentLanguage.getString("language_preference", "");
        if(defLanguage == null || defLanguage.equals("")) {
            final Context newContext = LanguageContextWrapper.wrap(context, "en");
            // Each branch calls super.attachBaseContext exactly once, with its own wrapped
            // context.
            super.attachBaseContext(newContext);
        }else{
            if(defLanguage.equals("English")){
                final Context newContext = LanguageContextWrapper.wrap(context, "en");
                super.attachBaseContext(newContext);
            }else{
                if (defLanguage.equals("Bahasa Melayu")) {
                    final Context newContext = LanguageContextWrapper.wrap(context, "ms");
                    super.attachBaseContext(newContext);
                }else{
                    final Context newContext = LanguageContextWrapper.wrap(context, "zh");
                    super.attachBaseContext(newContext);
                }
            }
        }
    }

}
