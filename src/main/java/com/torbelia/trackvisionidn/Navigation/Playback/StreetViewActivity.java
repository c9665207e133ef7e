/*
 * Shows a Street View panorama at a latitude and longitude passed in the intent, with the vehicle
 * plate as the toolbar title. onCreate reads the extras, creates the panorama view and requests
 * the panorama asynchronously. When the panorama is ready, the position is set and a change
 * listener shows a blocking dialog that closes the screen if no panorama exists there. The
 * panorama view needs each lifecycle callback forwarded to it, which the overrides below do. The
 * display language is chosen from the language_preference setting before any resource is loaded.
 */
package com.torbelia.trackvisionidn.Navigation.Playback;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.torbelia.trackvisionidn.Main.LanguageContextWrapper;
import com.torbelia.trackvisionidn.R;

public class StreetViewActivity extends AppCompatActivity {
    /**
     * @Content :   Class for street view panorama activity
     *
     * @Return  :   Street view panorama with latitude and longitude value
     */

    private StreetViewPanoramaView mStreetViewPanoramaView;
    private Toolbar mToolbar;
    private StreetViewPanorama mPanorama;
    private TextView toolBarTitle;
    /**
     * Boxed and null until the lat and log extras are read; setPosition unboxes them.
     */
    private Double latitude, logitude;
    /**
     * Plate from the plate_no extra, used only as the toolbar title.
     */
    private String plateNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        /*set up layout content view*/
        setContentView(R.layout.activity_street_view);

        /*initialize toolbar element*/
        View toolBarView = findViewById(R.id.streetViewToolBar);
        mToolbar = toolBarView.findViewById(R.id.toolbar);
        toolBarTitle = toolBarView.findViewById(R.id.toolbar_title);

        /*initialize street view panorama view*/
        mStreetViewPanoramaView = findViewById(R.id.street_view_panorama);

        /*set up toolBar with toolbar configuration*/
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The default title is hidden because the layout's own toolbar_title view shows the
            // plate. The up arrow is routed to onOptionsItemSelected.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        /*Get parceled data from intent and set up parcel as variables*/
        Bundle b = getIntent().getExtras();
        // Each extra is read only when its key is present; lat and log are expected as doubles.
        if (b != null) {
            if (b.containsKey("lat")) {
                latitude = b.getDouble("lat");
            }

            if (b.containsKey("log")) {
                logitude = b.getDouble("log");
            }

            if (b.containsKey("plate_no")) {
                plateNumber = b.getString("plate_no");
            }
        }

        /*Set up toolBarTitle text view*/
        toolBarTitle.setText(plateNumber);

        /*Call panorama view*/
        mStreetViewPanoramaView.onCreate(savedInstanceState);

        /*function get called when the StreetView panorama is asynchronously retrieved*/
        mStreetViewPanoramaView.getStreetViewPanoramaAsync(new OnStreetViewPanoramaReadyCallback() {
            @Override
            public void onStreetViewPanoramaReady(StreetViewPanorama streetViewPanorama) {
                mPanorama = streetViewPanorama;

                /* Set starting position with the intent data from parcel */
                mPanorama.setPosition(new LatLng(latitude, logitude));

                /*set up onStreetViewPanoramaChangeListener*/
                mPanorama.setOnStreetViewPanoramaChangeListener(new StreetViewPanorama.OnStreetViewPanoramaChangeListener() {
                    @Override
                    public void onStreetViewPanoramaChange(StreetViewPanoramaLocation streetViewPanoramaLocation) {
                        /*This checks if there is no panorama at a given location.*/
                        if (streetViewPanoramaLocation == null || streetViewPanoramaLocation.links == null) {
                            AlertDialog alert = new AlertDialog.Builder(StreetViewActivity.this)
                                    .setTitle(getResources().getString(R.string.sv_failed_title))
                                    .setMessage(getResources().getString(R.string.sv_failed_msg))
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.sv_retry_text), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            // Close activity
                                            finish();
                                        }
                                    })
                                    .create();
                            alert.show();
                            // Dialog buttons exist only after show, so the button color is set
                            // here.
                            Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                            okButton.setTextColor(ContextCompat.getColor(StreetViewActivity.this, R.color.colorPrimary));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each lifecycle override forwards the matching call to the panorama view after the
        // activity's own handling, as StreetViewPanoramaView requires.
        mStreetViewPanoramaView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mStreetViewPanoramaView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStreetViewPanoramaView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mStreetViewPanoramaView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mStreetViewPanoramaView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mStreetViewPanoramaView.onLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The panorama view writes its own state into the same bundle that onCreate later passes
        // back to it.
        mStreetViewPanoramaView.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_street_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow behaves like back, which finishes the activity.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Chooses the locale before the activity's resources exist. "English" gives en, "Bahasa
        // Melayu" gives ms, any other non-empty value gives zh, and an unset or empty preference
        // gives en. The base context is wrapped with that language in every branch.
        String languageToLoad;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(base);
        if ((prefs.getString("language_preference", "") != null) && (!prefs.getString("language_preference", "").equals(""))) {

            if (prefs.getString("language_preference", "").equals("English")) {
                languageToLoad = "en";
                super.attachBaseContext(LanguageContextWrapper.wrap(base, languageToLoad));
            } else if (prefs.getString("language_preference", "").equals("Bahasa Melayu")) {
                languageToLoad = "ms";
                super.attachBaseContext(LanguageContextWrapper.wrap(base, languageToLoad));
            } else {
                languageToLoad = "zh";
                super.attachBaseContext(LanguageContextWrapper.wrap(base, languageToLoad));
            }
        } else {
            languageToLoad = "en";
            super.attachBaseContext(LanguageContextWrapper.wrap(base, languageToLoad));
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
