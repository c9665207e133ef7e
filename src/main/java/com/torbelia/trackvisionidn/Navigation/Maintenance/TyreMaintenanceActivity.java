/*
 * Screen where a user picks a vehicle by plate number and sees its tyre maintenance records.
 * onCreate URL-encodes the stored login username and requests the vehicle list with it; the plates
 * then fill an AutoCompleteTextView, and choosing one sets vehicleId. A search, from the button or
 * a keyboard action, requests the tyre log for vehicleId, and
 * ParseJsonMaintenance.getTyreMaintenance turns the reply into the list shown in the RecyclerView.
 * Each reply hides the loading indicator and shows either the list, noDataTV or errorTV. Tapping
 * errorTV repeats the request that failed.
 */
package com.torbelia.trackvisionidn.Navigation.Maintenance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.JsonReader;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Main.LanguageContextWrapper;
import com.torbelia.trackvisionidn.Navigation.Track.ParseJsonVehicleList;
import com.torbelia.trackvisionidn.Navigation.Track.VehicleListDataModel;
import com.torbelia.trackvisionidn.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class TyreMaintenanceActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView toolBarTitle;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ArrayList<TyreMaintenanceDataModel> tyreList = new ArrayList<TyreMaintenanceDataModel>();
    /**
     * Starts as an adapter with no data so the clear-and-notify steps have something to call
     * before the first search; showLog replaces it on each non-empty reply.
     */
    private TyreMaintenanceListAdapter mAdapter = new TyreMaintenanceListAdapter();
    private AutoCompleteTextView searchPlate;
    /**
     * Replaced with the parsed reply when the vehicle list arrives. Item clicks look up plates
     * here to find the vehicle id.
     */
    public ArrayList<VehicleListDataModel> vehicleList = new ArrayList<VehicleListDataModel>();
    private TextView errorTV, noDataTV;
    private AVLoadingIndicatorView loadingView;
    /**
     * Appended to the vehicle list URL, so a username with spaces or symbols is percent-encoded in
     * UTF-8.
     */
    private String encodedUsername = "";
    /**
     * Holds "" until a plate is picked from the drop-down. Typing a plate without picking it
     * leaves this value unchanged, and a search then uses whatever id it holds.
     */
    private String vehicleId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.img_app_bg);
        setContentView(R.layout.activity_tyre_maintenance);
        // Runs before any request is built from the GlobalVariable URLs.
        GlobalVariable.initializePath();

        initializeView();

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        toolBarTitle.setText(getResources().getString(R.string.title_activity_tyre_maintenance));

        SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
        // Falls back to "" when no username is stored, so the request is sent with nothing
        // appended.
        String username = sharedPreferences.getString("username", "");
        try {
            encodedUsername = URLEncoder.encode(username,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        getVehicleListing();

        eventListener();
    }

    private void initializeView(){
        View lanBar = findViewById(R.id.tyreMaintenanceBar);
        mToolbar = lanBar.findViewById(R.id.toolbar);
        toolBarTitle = lanBar.findViewById(R.id.toolbar_title);

        mRecyclerView = findViewById(R.id.tyre_list);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        errorTV = findViewById(R.id.errorTV);
        noDataTV = findViewById(R.id.noDataTV);
        loadingView = findViewById(R.id.avi_progress_indicator);

        searchPlate = findViewById(R.id.plate_number_input);
    }

    @SuppressLint("NonConstantResourceId")
    public void buttonOnClick(View view){
        switch (view.getId()){
            case R.id.btnSearch:
                displayTyreLog();
                searchPlate.clearFocus();
                break;
        }
    }

    private void getVehicleListing(){
        StringRequest vehicleListRequest = new StringRequest(GlobalVariable.HP_LIST_JSON_URL+encodedUsername,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // getBytes and InputStreamReader both use the platform default charset, so
                        // the text decodes as it was encoded.
                        InputStream inputStream = new ByteArrayInputStream(response.getBytes());
                        JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
                        ParseJsonVehicleList parseVehicleList = new ParseJsonVehicleList();
                        vehicleList = parseVehicleList.getPlateNo(reader);
                        // With an empty list no adapter is set, so the drop-down keeps offering no
                        // plates.
                        if(vehicleList != null && vehicleList.size() > 0){
                            ArrayList<String> plateNumber = new ArrayList<String>();
                            for (int i=0; i < vehicleList.size(); i++) {
                                // The drop-down shows each vehicle's vNum in vehicleList order.
                                plateNumber.add(vehicleList.get(i).vNum);
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(TyreMaintenanceActivity.this, android.R.layout.simple_list_item_1, plateNumber);
                            searchPlate.setAdapter(adapter);
                            // showDropDown is posted so that it runs after the new adapter is
                            // attached and the view has been laid out. It also runs when the empty
                            // list opened on focus is showing, so the plates show in it.
                            searchPlate.post(new Runnable() {
                                @Override
                                public void run() {
                                    searchPlate.showDropDown();
                                }
                            });
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Every failure of this request, whatever its type, shows the network
                        // error text.
                        showErrorMessage(getString(R.string.network_error_title), getString(R.string.network_error_message));
                        // Tapping the error text requests the vehicle list again.
                        errorTV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                errorTV.setVisibility(View.GONE);
                                getVehicleListing();
                            }
                        });
                    }
                });
        GlobalVariable.getInstance().addToRequestQueueReport(vehicleListRequest);
    }

    private void displayTyreLog(){
        // Empties the list and tells the current adapter, so old rows are not left on screen while
        // the new request runs.
        tyreList.clear();
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
        loadingView.show();
        loadingView.setVisibility(View.VISIBLE);
        noDataTV.setVisibility(View.GONE);
        errorTV.setVisibility(View.GONE);

        // The vehicle id is appended as is. With no plate picked, the base URL alone is requested.
        String url = GlobalVariable.TYRE_MAINTENANCE_JSON_URL+vehicleId;
        StringRequest tyreMaintenance = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        InputStream stream = new ByteArrayInputStream(response.getBytes());
                        JsonReader reader = new JsonReader(new InputStreamReader(stream));
                        showLog(reader);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // NoConnectionError is a subclass of Volley's NetworkError, so it must be
                        // tested first or the no-connection message would never appear.
                        // ServerError, ParseError and any other error share the generic tyre error
                        // text.
                        if (volleyError instanceof NoConnectionError) {
                            showErrorMessage(getString(R.string.no_connection_title), getString(R.string.no_connection_message));
                        } else if (volleyError instanceof TimeoutError) {
                            showErrorMessage(getString(R.string.time_out_title), getString(R.string.time_out_message));
                        } else if (volleyError instanceof ServerError) {
                            showErrorMessage(getString(R.string.error_title), getString(R.string.error_tyre_message));
                        } else if (volleyError instanceof NetworkError) {
                            showErrorMessage(getString(R.string.network_error_title), getString(R.string.network_error_message));
                        } else if (volleyError instanceof ParseError) {
                            showErrorMessage(getString(R.string.error_title), getString(R.string.error_tyre_message));
                        } else {
                            showErrorMessage(getString(R.string.error_title), getString(R.string.error_tyre_message));
                        }
                    }
                });

        GlobalVariable.getInstance().addToRequestQueueReport(tyreMaintenance);
    }

    private void showLog(final JsonReader reader){
        final ParseJsonMaintenance parseJsonMaintenance = new ParseJsonMaintenance();
        // The parser returns an empty list for a reply that is not a JSON object or that has no
        // usable "data" array, and this shows noDataTV.
        tyreList = parseJsonMaintenance.getTyreMaintenance(reader);
        if(tyreList == null || tyreList.size() == 0){
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
            errorTV.setVisibility(View.GONE);
            noDataTV.setVisibility(View.VISIBLE);
        }else {
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
            noDataTV.setVisibility(View.GONE);
            errorTV.setVisibility(View.GONE);
            // A new adapter is built from the parsed list and attached on each success, so the
            // RecyclerView shows only the latest search.
            mAdapter = new TyreMaintenanceListAdapter(tyreList, this);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    private void showErrorMessage(String title, String message){
        tyreList.clear();
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
        loadingView.hide();
        loadingView.setVisibility(View.GONE);
        noDataTV.setVisibility(View.GONE);
        errorTV.setVisibility(View.VISIBLE);
        // The string resource is formatted with the title and message as its two arguments.
        errorTV.setText(getResources().getString(R.string.refresh_list_label, title, message));
        // The retry reads vehicleId again, so a different plate picked after the failure is used
        // for the retry.
        errorTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorTV.setVisibility(View.GONE);
                displayTyreLog();
            }
        });
    }

    private void eventListener(){
        searchPlate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter, or the keyboard's Done action, runs the same search as the button.
                if (actionId == EditorInfo.IME_ACTION_NONE || actionId == EditorInfo.IME_ACTION_DONE) {
                    displayTyreLog();
                    searchPlate.clearFocus();
                    return true;
                }

                return false;
            }
        });

        searchPlate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    // Showing the drop-down is skipped when it is already open, so it is not
                    // reopened on every focus gain.
                    if(!searchPlate.isPopupShowing()) {
                        searchPlate.post(new Runnable() {
                            @Override
                            public void run() {
                                searchPlate.showDropDown();
                            }
                        });
                    }
                }else if(view != null) {
                    // Runs when focus leaves the field, including after each search calls
                    // clearFocus.
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        searchPlate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is found by matching the clicked text against vNum, not by position,
                // because filtering while typing changes the drop-down positions. If two vehicles
                // share a plate, the first one wins.
                if(vehicleList != null && vehicleList.size() > 0){
                    for(int i=0; i < vehicleList.size(); i++){
                        if(((String) parent.getItemAtPosition(position)).equals(vehicleList.get(i).vNum)){
                            vehicleId = vehicleList.get(i).vehicleId;
                            break;
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences defaultSharedPreference = PreferenceManager.getDefaultSharedPreferences(newBase);
        String language = defaultSharedPreference.getString("language_preference", "");
        // "English" maps to en and "Bahasa Melayu" to ms; any other stored value maps to zh, and
        // an empty or missing value maps to en.
        if (language != null && !language.equals("")) {
            if(language.equals("English")) {
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
            }else if (language.equals("Bahasa Melayu")){
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "ms"));
            }else{
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "zh"));
            }
        }else{
            super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the inflated menu show in the toolbar.
        getMenuInflater().inflate(R.menu.menu_fuel_consumption_report, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate arrives here and behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
