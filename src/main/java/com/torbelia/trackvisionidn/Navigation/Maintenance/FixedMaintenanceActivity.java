/*
 * Fetches the signed-in user's vehicles with their fixed maintenance dates and lists them, with
 * pull-to-refresh and a search by plate number, and opens MaintenanceActivity for a tapped
 * vehicle. onCreate URL-encodes the stored login name for the request URL, and getFixedMaintenance
 * then queues a Volley string request. A response goes through showFM into a new adapter, and a
 * failure goes to showErrorMessage, which offers tap-to-retry. The search box filters mList by
 * plate on every keystroke and hands the result to the adapter. mList and mAdapter are the shared
 * state: each load or error clears mList, and a successful load replaces both.
 */
package com.torbelia.trackvisionidn.Navigation.Maintenance;

import android.content.Context;
import android.content.Intent;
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
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.torbelia.trackvisionidn.Navigation.Track.RecyclerViewClickHelper;
import com.torbelia.trackvisionidn.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class FixedMaintenanceActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    private Toolbar mToolbar;
    private TextView toolBarTitle;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private MaintenanceFixedAdapter mAdapter;
    private TextView noVehicleList;
    private TextView errorTV;
    private SearchView searchView;
    private MenuItem item;
    private AVLoadingIndicatorView loadingView;

    /**
     * Rows from the last load that came back with data, and the source every search filters from.
     * showFM replaces this reference rather than filling the existing list.
     */
    public ArrayList<MaintenanceDataModel> mList = new ArrayList<>();

    /**
     * Appended to the request URL. It stays empty if encoding throws, though Java requires every
     * platform to support UTF-8, so the catch below is not reached in practice.
     */
    private String encodedEmail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.img_app_bg);
        setContentView(R.layout.activity_fixed_maintenance);

        GlobalVariable.initializePath();

        initializeView();

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        toolBarTitle.setText(getResources().getString(R.string.maintenance));

        // A missing "username" entry gives an empty string, which also encodes to an empty string.
        SharedPreferences prefs = getSharedPreferences("login", MODE_PRIVATE);
        String emailAddress = prefs.getString("username", "");

        try {
            encodedEmail = URLEncoder.encode(emailAddress, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        getFixedMaintenance();
        swipeToRefresh();

        // Recycler View Click Event
        mRecyclerView.addOnItemTouchListener(new RecyclerViewClickHelper(
                FixedMaintenanceActivity.this,
                mRecyclerView,
                new RecyclerViewClickHelper.RecyclerViewItemClickListener() {

                    // Reads the tapped row through the adapter and hands its plate, document dates
                    // and remaining mileage to MaintenanceActivity. The extra keys must match the
                    // keys that MaintenanceActivity.getIntentData looks up, for example
                    // "sgproadTax" and "ins". If a key is renamed on one side only, that field
                    // arrives null.
                    @Override
                    public void onClick(View view, int position) {
                        MaintenanceDataModel data_list = (MaintenanceDataModel) mAdapter.getItem(position);

                        String vid = data_list.vehicleId;
                        String plateNo = data_list.vehiclePlate;
                        String permit = data_list.permitDate;
                        String roadTax = data_list.roadTaxDate;
                        String sgroadTax = data_list.SGPRoadTaxDate;
                        String puspakom = data_list.puspakomDate;
                        String insurance = data_list.insuranceDate;
                        String service = data_list.serviceDate;
                        String remainingMile = data_list.remaining_mile;

                        Intent intent = new Intent(FixedMaintenanceActivity.this, MaintenanceActivity.class);
                        Bundle b = new Bundle();

                        b.putString("vid", vid);
                        b.putString("plateNo", plateNo);
                        b.putString("permit", permit);
                        b.putString("roadTax", roadTax);
                        b.putString("sgproadTax", sgroadTax);
                        b.putString("puspakom", puspakom);
                        b.putString("ins", insurance);
                        b.putString("service", service);
                        b.putString("remainingMile", remainingMile);
                        intent.putExtras(b);
                        startActivity(intent);
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                    }
                }));
    }

    /**
     * The toolbar and its title sit inside the included fixedMaintenanceBar view, so they are
     * looked up on that view.
     */
    private void initializeView() {
        View myToolbar = findViewById(R.id.fixedMaintenanceBar);
        mToolbar = myToolbar.findViewById(R.id.toolbar);
        toolBarTitle = myToolbar.findViewById(R.id.toolbar_title);

        mSwipeRefreshLayout = findViewById(R.id.vehicle_refresh);
        mRecyclerView = findViewById(R.id.vehicleList);
        errorTV = findViewById(R.id.errorTV);
        noVehicleList = findViewById(R.id.noListTV);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        loadingView = findViewById(R.id.avi_progress_indicator);
    }

    /**
     * The swipe spinner is switched off as soon as the request is queued, not when it finishes;
     * loadingView shows progress in the meantime.
     */
    private void swipeToRefresh() {

        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.dialog));

        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            getFixedMaintenance();
            mSwipeRefreshLayout.setRefreshing(false);
        });
    }

    /**
     * Puts the screen into its loading state and queues a GET request for the encoded login name.
     * The response goes to showFM and a failure goes to showErrorMessage, and both hide
     * loadingView again.
     */
    private void getFixedMaintenance() {
        // Old rows are dropped before the new request, from the adapter too, which shares the list
        // until a search. The list is replaced again when a response arrives.
        mList.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        loadingView.show();
        loadingView.setVisibility(View.VISIBLE);

        noVehicleList.setVisibility(View.GONE);
        errorTV.setVisibility(View.GONE);

        StringRequest stringRequest = new StringRequest(
                GlobalVariable.FIXED_MAINTENANCE_JSON_URL + encodedEmail,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body string is turned back into a stream so that
                        // ParseJsonMaintenance can read it with a streaming JsonReader.
                        ByteArrayInputStream stream = new ByteArrayInputStream(response.getBytes());
                        JsonReader reader = new JsonReader(new InputStreamReader(stream));
                        showFM(reader);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested
                // first; otherwise it would get the general network message.
                if (error instanceof NoConnectionError) {
                    showErrorMessage(
                            getString(R.string.no_connection_title),
                            getString(R.string.no_connection_message)
                    );
                } else if (error instanceof TimeoutError) {
                    showErrorMessage(
                            getString(R.string.time_out_title),
                            getString(R.string.time_out_message)
                    );
                } else if (error instanceof ServerError) {
                    showErrorMessage(
                            getString(R.string.error_title),
                            getString(R.string.error_pto_message)
                    );
                } else if (error instanceof NetworkError) {
                    showErrorMessage(
                            getString(R.string.network_error_title),
                            getString(R.string.network_error_message)
                    );
                } else if (error instanceof ParseError) {
                    showErrorMessage(
                            getString(R.string.error_title),
                            getString(R.string.error_pto_message)
                    );
                } else {
                    showErrorMessage(
                            getString(R.string.error_title),
                            getString(R.string.error_pto_message)
                    );
                }
            }
        });
        // Volley delivers both callbacks on the main thread by default, which is why they update
        // views directly.
        GlobalVariable.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Parses the response into a new list and points mList at it. A null or empty result shows the
     * no-vehicle message and leaves any earlier adapter over the list that getFixedMaintenance
     * already cleared. Otherwise a new MaintenanceFixedAdapter is built over mList and attached to
     * the RecyclerView.
     */
    private void showFM(JsonReader reader) {
        ParseJsonMaintenance parseJson = new ParseJsonMaintenance();
        mList = parseJson.getFixedMaintenance(reader);

        if (mList == null || mList.size() == 0) {
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
            errorTV.setVisibility(View.GONE);
            noVehicleList.setVisibility(View.VISIBLE);
        } else {
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
            noVehicleList.setVisibility(View.GONE);
            errorTV.setVisibility(View.GONE);

            mAdapter = new MaintenanceFixedAdapter(mList, FixedMaintenanceActivity.this);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * Empties the list so that no stale rows stay visible, then shows title and message in errorTV
     * through the refresh_list_label format. Tapping errorTV hides it and calls
     * getFixedMaintenance again, so a retry follows the same loading path as the first request.
     */
    private void showErrorMessage(String title, String message) {
        mList.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        loadingView.hide();
        loadingView.setVisibility(View.GONE);
        noVehicleList.setVisibility(View.GONE);
        errorTV.setVisibility(View.VISIBLE);
        errorTV.setText(getResources().getString(R.string.refresh_list_label, title, message));
        errorTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorTV.setVisibility(View.GONE);
                getFixedMaintenance();
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        ArrayList<MaintenanceDataModel> newList = filter(mList, newText);

        if (newList.size() > 0) {
            noVehicleList.setVisibility(View.GONE);
        } else {
            noVehicleList.setVisibility(View.VISIBLE);
        }

        if (mAdapter != null) {
            mAdapter.updateItems(newList);
        }
        return true;
    }

    /**
     * Keeps, in their original order, the models whose plate contains the query, ignoring case.
     * For example, "ab" matches "AB1234" and "XAB9" but not "A1B". An empty query keeps every
     * model, because every string contains the empty string.
     */
    private ArrayList<MaintenanceDataModel> filter(ArrayList<MaintenanceDataModel> models, String query) {
        query = query.toLowerCase();

        final ArrayList<MaintenanceDataModel> filteredModelList = new ArrayList<>();
        for (MaintenanceDataModel model : models) {
            final String vehicle = model.vehiclePlate.toLowerCase();
            if (vehicle.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Connects the search action's SearchView to this activity's query callbacks. Both expand
     * callbacks return true, which lets the action view open and close.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_maintenance_list, menu);
        item = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        });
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
     * Wraps the base context in the chosen locale before any resource is loaded, so this screen's
     * strings use that language. "English" gives "en", and so does a missing or empty setting.
     * "Bahasa Melayu" gives "ms". Any other non-empty value gives "zh"; for example, a stored
     * "english" in lower case also ends up as "zh".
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
