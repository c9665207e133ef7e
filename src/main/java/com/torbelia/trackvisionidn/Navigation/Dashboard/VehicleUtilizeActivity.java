/*
 * Shows a two-tab screen of active and inactive vehicles for the logged-in account. onCreate reads
 * the stored username, URL-encodes it, wires the toolbar and then calls getJsonVehStatus, which
 * queues a Volley request and shows a loading dialog. A successful reply goes to showDetails,
 * which parses the same bytes twice into acList and inList and builds one fragment per list in a
 * fresh pager adapter. A failed reply shows an error dialog whose Retry repeats the request and
 * whose Cancel closes the screen. The interface language is fixed before any of this, in
 * attachBaseContext, from a stored preference.
 */
package com.torbelia.trackvisionidn.Navigation.Dashboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.JsonReader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.tabs.TabLayout;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Main.LanguageContextWrapper;
import com.torbelia.trackvisionidn.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class VehicleUtilizeActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView toolBarTitle;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private SweetAlertDialog loadingDialog;
    private SweetAlertDialog errorDialog;
    /**
     * Filled in onCreate; it stays empty if encoding throws, and it is the empty string when no
     * username is stored, so the request URL is then just the base URL.
     */
    private String encodedEmail = "";

    public VehUtilPagerAdapter adapter;
    /**
     * Both lists are replaced, not appended to, on each successful reply, and are handed to the
     * fragments through their arguments bundle.
     */
    public ArrayList<VehUtilDataModel> acList = new ArrayList<>();
    public ArrayList<VehUtilDataModel> inList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.img_app_bg);
        setContentView(R.layout.activity_vehicle_utilize);
        GlobalVariable.initializePath();

        //Obtain login Email
        SharedPreferences sharedPreferences = getSharedPreferences("login", 0);
        // A missing "username" key yields the empty string rather than null, so the encode call
        // below always gets a value.
        String name = sharedPreferences.getString("username", "");

        //Encode the Email
        try {
            encodedEmail = URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }

        // Must run before setSupportActionBar, which would otherwise be handed a null toolbar.
        initializeView();

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null) {
            // The built-in title is hidden so that only the custom toolbar_title TextView shows
            // text.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        toolBarTitle.setText(getResources().getString(R.string.toolbar_title));

        //Retrieve the present vehicle line status of the account
        getJsonVehStatus();
    }

    private void initializeView() {
        // The toolbar and its title are looked up inside the included VUToolBar view, while the
        // tabs and pager come from the activity root.
        View view = findViewById(R.id.VUToolBar);

        mToolbar = view.findViewById(R.id.toolbar);
        toolBarTitle = view.findViewById(R.id.toolbar_title);
        tabLayout = findViewById(R.id.statusTab);
        viewPager = findViewById(R.id.viewPager);

        // Both dialogs are created once here and reused; the show and hide methods only toggle and
        // reconfigure these same instances.
        loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);
    }

    /**
     * Appends the encoded email to GlobalVariable.Vehicle_Util_JSON_URL and sends it with the
     * URL-first StringRequest constructor, which uses GET; each attempt may wait 120000 ms, two
     * minutes, before the default retry count and backoff apply.
     */
    private void getJsonVehStatus() {
        //Json request handling
        StringRequest vehOnlineRequest = new StringRequest(GlobalVariable.Vehicle_Util_JSON_URL + encodedEmail,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers both callbacks on the main thread after this method has
                        // returned, so the loading dialog shown at its end is already up when a
                        // callback hides it.
                        hideLoadingDialog();
                        hideErrorDialog();

                        //Call method to manage response string
                        showDetails(response.getBytes());
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoadingDialog();
                        hideErrorDialog();
                        // Both dialogs are hidden first, so each failure shows the error dialog
                        // afresh on top of nothing else.
                        showErrorDialog();
                    }
                });

        //Retry configuration
        vehOnlineRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Add the request into a request Queue in global class
        GlobalVariable.getInstance().addToRequestQueue(vehOnlineRequest);

        showLoadingDialog();
    }

    /**
     * A JsonReader reads forward only, so the active and inactive lists each get their own reader
     * over a new ByteArrayInputStream on the same bytes.
     */
    private void showDetails(byte[] data) {

        ParseJsonReport parseJsonReport = new ParseJsonReport();

        //Get Active vehicle line status details
        InputStream inputStreamActive = new ByteArrayInputStream(data);
        JsonReader readerActive = new JsonReader(new InputStreamReader(inputStreamActive));
        acList = parseJsonReport.getActiveVeh(readerActive);

        //Get Inactive vehicle line status details
        InputStream inputStreamInActive = new ByteArrayInputStream(data);
        JsonReader readerInActive = new JsonReader(new InputStreamReader(inputStreamInActive));
        inList = parseJsonReport.getInActiveVeh(readerInActive);

        //Add fragment into pager and title into tab
        Bundle bundle = new Bundle();
        //Pass the active vehicle data model to active fragment
        adapter = new VehUtilPagerAdapter(getSupportFragmentManager());
        // One Bundle is shared by both fragments, so once the inactive list is added it holds both
        // the "ac" and the "in" entries.
        ActiveVehFragment activeVehFragment = new ActiveVehFragment();
        bundle.putParcelableArrayList("ac", acList);
        activeVehFragment.setArguments(bundle);
        //check if data is exist then append counting size else not
        if(acList == null || acList.size() == 0) {
            adapter.addFragment(activeVehFragment, getResources().getString(R.string.tab_title));
        }
        else {
            adapter.addFragment(activeVehFragment, getResources().getString(R.string.tab_title) + "  " + acList.size());
        }


        //Pass the inactive vehicle data model to inactive fragment
        InActiveVehFragment inActiveVehFragment = new InActiveVehFragment();
        bundle.putParcelableArrayList("in", inList);
        inActiveVehFragment.setArguments(bundle);

        //check if data is exist then append counting size else not
        if(inList == null || inList.size() == 0) {
            adapter.addFragment(inActiveVehFragment, getResources().getString(R.string.tab_title_2));
        }
        else {
            adapter.addFragment(inActiveVehFragment, getResources().getString(R.string.tab_title_2) + "  " + inList.size());
        }

        //Set the adapter into viewPager
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void showLoadingDialog() {
        // Colour, title and non-cancellable flags are set on every call, so Back and taps outside
        // cannot close the dialog while the request is running.
        loadingDialog.getProgressHelper().setBarColor(ContextCompat.getColor(this, R.color.dialog));
        loadingDialog.setTitleText("Loading...");
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        // The guard keeps a retry from calling show on a dialog that is already visible.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick Retry, which queues the request again
     * and shows the loading dialog, or Cancel, which closes the activity.
     */
    private void showErrorDialog() {
        errorDialog.setTitleText(getResources().getString(R.string.pb_failed_title));
        errorDialog.setContentText(getResources().getString(R.string.pb_error_msg));
        errorDialog.setConfirmText(getResources().getString(R.string.pb_retry_text));
        errorDialog.setCancelable(false);
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setCancelText(getResources().getString(R.string.sa_dialog_cancel_msg));
        errorDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                getJsonVehStatus();
                sweetAlertDialog.dismiss();
            }
        });
        errorDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                finish();
            }
        });

        if (!errorDialog.isShowing()) {
            errorDialog.show();
        }
    }

    private void hideErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_veh_util, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate lands here and is handled exactly like Back.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so the locale has to come from the default shared preferences.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(base);
        // An empty value maps to "en", "English" to "en", "Bahasa Melayu" to "ms", and any other
        // non-empty value, e.g. "Français", falls through to "zh".
        String language = preferences.getString("language_preference", "");
        //Check if user set language yet or not..
        if (language == null || language.equals("")){
            //default language will be English
            //call the wrap method to change language setting in system
            super.attachBaseContext(LanguageContextWrapper.wrap(base, "en"));
        }
        else{
            //When the user select in English
            if(language.equals("English")) {
                //change all app language to English language
                super.attachBaseContext(LanguageContextWrapper.wrap(base, "en"));
            }
            //When the user select in Malay
            else if(language.equals("Bahasa Melayu")) {
                //change all app language to Malay language
                super.attachBaseContext(LanguageContextWrapper.wrap(base, "ms"));
            }
            else {
                //change all app language to Chinese language
                super.attachBaseContext(LanguageContextWrapper.wrap(base, "zh"));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Dialogs are dismissed before finish so none stays attached to the window of the
        // finishing activity; the default Back handling is not called.
        hideLoadingDialog();
        hideErrorDialog();
        finish();
    }
}
