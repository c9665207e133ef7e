/*
 * Lists the vehicle's readings from GlobalVariable.globalChartTPList in a vertical RecyclerView,
 * one row per reading through TemperatureReportListAdapter. onCreate reads the plate number from
 * the intent for the toolbar title, binds the views, then attaches the adapter. Language
 * selection, the menu and Up navigation work the same way as on the temperature chart screen.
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

import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Main.LanguageContextWrapper;
import com.torbelia.trackvisionidn.R;

public class TemperatureListActivity extends AppCompatActivity {

    /**
     * Defaults to empty, so the toolbar shows blank text when the intent has no "plate_no" extra.
     */
    private String vehiclePlateNum = "";

    private Toolbar mToolbar;
    private TextView toolBarTitle;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * This initial adapter is replaced in showList and is never attached to the view itself.
     */
    private TemperatureReportListAdapter mAdapter = new TemperatureReportListAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.img_app_bg);
        setContentView(R.layout.activity_temperature_list);
        getIntentData();

        // Must run before setSupportActionBar and showList, which use the mToolbar and
        // mRecyclerView fields assigned there.
        initializeView();
        setSupportActionBar(mToolbar);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setDisplayShowHomeEnabled(true);

        }
        toolBarTitle.setText(vehiclePlateNum);
        showList();
    }

    private void getIntentData() {
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("plate_no") != null) {
            vehiclePlateNum = getIntent().getExtras().getString("plate_no");
        }
    }

    private void initializeView() {
        View mToolBar = findViewById(R.id.tempListBar);
        mToolbar = mToolBar.findViewById(R.id.toolbar);
        toolBarTitle = mToolBar.findViewById(R.id.toolbar_title);

        mRecyclerView = findViewById(R.id.temperature_list);
        // A LinearLayoutManager stacks rows top to bottom, and RecyclerView lays out nothing
        // without a layout manager.
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    private void showList() {
        // With a null or empty list, no adapter is attached and the list area stays blank. The
        // adapter keeps a reference to the global list, not a copy, so it shows the list as it
        // stands, including any duplicate removal the chart screen has already done.
        if (GlobalVariable.globalChartTPList != null && GlobalVariable.globalChartTPList.size() != 0) {
            mAdapter = new TemperatureReportListAdapter(GlobalVariable.globalChartTPList, this);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(newBase);
        String language = prefs.getString("language_preference", "");
        // Same mapping as on the chart screen: an empty or missing value gives en, "Bahasa Melayu"
        // gives ms, and any other non-English text gives zh.
        if (language == null || language.equals("")) {
            super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
        } else {
            if (language.equals("English"))
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
            else if (language.equals("Bahasa Melayu"))
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "ms"));
            else
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "zh"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_fuel_consumption_report, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
