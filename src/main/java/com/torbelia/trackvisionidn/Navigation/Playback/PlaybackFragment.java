/*
 * Shows the signed-in user's vehicles for history playback and opens the playback screen for a
 * tapped vehicle. Once the activity exists, the stored username is URL-encoded and appended to the
 * list URL. The Volley reply is parsed by ParseJsonVehiclePlayback into vehicleList, and a new
 * VehiclePlaybackAdapter is built over that list. The search box filters vehicleList by plate and
 * hands the result to the adapter, so row clicks resolve through the adapter's current list. Every
 * reload path (start, swipe, refresh menu, tapping the error text) goes through getVehicleListing,
 * which clears the list before requesting again.
 */
package com.torbelia.trackvisionidn.Navigation.Playback;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.JsonReader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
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
import com.torbelia.trackvisionidn.Navigation.Track.RecyclerViewClickHelper;
import com.torbelia.trackvisionidn.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Acts as its own search listener. It is attached when the menu is built, detached when a load
 * fails with no rows, and attached again after a successful load.
 */
public class PlaybackFragment extends Fragment implements SearchView.OnQueryTextListener {
    /**
     * @Content :   Class for vehicle list for playback screen
     *
     * @Return  :   Listing of vehicle for history playback
     */

    /* Adapt vehicle object list for playback*/
    public ArrayList<VehiclePlaybackDataModel> vehicleList = new ArrayList<>();

    /* Layout elements */
    private RecyclerView.LayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private VehiclePlaybackAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private SearchView searchView;
    /**
     * Search menu item found in onCreateOptionsMenu.
     */
    private MenuItem item;

    /* Text view for error message and loading */
    private TextView errorTV, noVehicleList;
    private AVLoadingIndicatorView loadingView;

    /* String type for encoded email */
    private String encodedEmail = "";

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this the fragment's onCreateOptionsMenu is never called, so the search view and
        // refresh item would not exist.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_playback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /* Layout Elements */
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        mRecyclerView = view.findViewById(R.id.vehiclePlaybackList);
        noVehicleList = view.findViewById(R.id.noListTV);

        /* Setup recycler view for vehicle listing */
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);


        /* Error message text view and loading indicator */
        errorTV = view.findViewById(R.id.errorTV);
        loadingView = view.findViewById(R.id.avi_progress_indicator);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /* Fetch out user email for network request */
        SharedPreferences sharedPreference = requireActivity().getSharedPreferences("login", 0);
        String userName = sharedPreference.getString("username", "");
        try {
            encodedEmail = URLEncoder.encode(userName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        /* Retrieve vehicle listing from server */
        getVehicleListing();

        /* Implement swipe to refresh for refreshing feature */
        swipeToRefresh();

        /* Enable recycler click listener */
        mRecyclerView.addOnItemTouchListener(new RecyclerViewClickHelper(getActivity(),
                mRecyclerView,
                new RecyclerViewClickHelper.RecyclerViewItemClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // The row is looked up through the adapter, not vehicleList, because after
                        // a search the adapter holds the filtered copy and position counts rows in
                        // that copy.
                        VehiclePlaybackDataModel vehiclePlaybackDataModel = (VehiclePlaybackDataModel) mAdapter.getItem(position);
                        String vehicleId = vehiclePlaybackDataModel.vehicleId;
                        String vehiclePlate = vehiclePlaybackDataModel.vehiclePlate;
                        Intent intent = new Intent(getActivity(), VehiclePlaybackActivity.class);
                        Bundle bundle = new Bundle();
                        // VehiclePlaybackActivity receives the id and plate under the keys
                        // vehicle_id and plate_no.
                        bundle.putString("vehicle_id", vehicleId);
                        bundle.putString("plate_no", vehiclePlate);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                    }
                }));
    }

    private void swipeToRefresh() {

        /* Enable swipe to refresh */
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.dialog));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The request runs asynchronously, so the swipe spinner is hidden straight after
                // starting it and the loading indicator shown by getVehicleListing covers the
                // wait.
                getVehicleListing();
                /* Hide swipe to refresh icon animation */
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Starts one list request. The reply arrives later through Volley's callbacks on the main
     * thread, which call showListing on success or showErrorMessage on failure.
     */
    private void getVehicleListing() {

        /* Initialize vehicle list array list */
        vehicleList.clear();
        // The adapter shares this list until a search, so it is told of the cleared rows.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        /* Show loading indicator */
        loadingView.show();
        loadingView.setVisibility(View.VISIBLE);

        /* Hide no list text view */
        noVehicleList.setVisibility(View.GONE);

        /* Amend url for vehicle list request */
        StringRequest stringRequest = new StringRequest(GlobalVariable.HP_LIST_JSON_URL + encodedEmail, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The text is turned into bytes and read back with the platform default charset on
                // both sides, so JsonReader sees the same characters.
                ByteArrayInputStream input = new ByteArrayInputStream(response.getBytes());
                JsonReader reader = new JsonReader(new InputStreamReader(input));
                showListing(reader);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A reply that comes after the fragment left its activity is dropped.
                if (!isAdded()) {
                    return;
                }

                // NoConnectionError is checked before NetworkError because in Volley
                // NoConnectionError is a subclass of NetworkError. Server, parse and any other
                // errors share the generic list error text.
                if (error instanceof NoConnectionError) {
                    showErrorMessage(getString(R.string.no_connection_title), getString(R.string.no_connection_message));
                } else if (error instanceof TimeoutError) {
                    showErrorMessage(getString(R.string.time_out_title), getString(R.string.time_out_message));
                } else if (error instanceof ServerError) {
                    showErrorMessage(getString(R.string.error_title), getString(R.string.error_track_list_message));
                } else if (error instanceof NetworkError) {
                    showErrorMessage(getString(R.string.network_error_title), getString(R.string.network_error_message));
                } else if (error instanceof ParseError) {
                    showErrorMessage(getString(R.string.error_title), getString(R.string.error_track_list_message));
                } else
                    showErrorMessage(getString(R.string.error_title), getString(R.string.error_track_list_message));
            }
        });

        // The request is sent through the app-wide queue kept by GlobalVariable.
        GlobalVariable.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Replaces vehicleList with the freshly parsed list, dropping the list object cleared in
     * getVehicleListing, then chooses between showing rows and showing the empty-list text.
     */
    private void showListing(JsonReader jsonReader) {
        ParseJsonVehiclePlayback parseJsonVehiclePlayback = new ParseJsonVehiclePlayback();
        vehicleList = parseJsonVehiclePlayback.getJsonPlayback(jsonReader);
        if (vehicleList != null && vehicleList.size() != 0) {
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
            errorTV.setVisibility(View.GONE);
            noVehicleList.setVisibility(View.GONE);
            // A new adapter replaces any earlier one, so a list filtered by a past search is
            // dropped on reload.
            mAdapter = new VehiclePlaybackAdapter(vehicleList, getActivity());
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            // Search comes back with a list, after showErrorMessage turned it off.
            searchView.setOnQueryTextListener(this);
        } else {
            // A null or empty result shows the no-list text instead; any earlier adapter stays on
            // the RecyclerView.
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
            errorTV.setVisibility(View.GONE);
            noVehicleList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the loader and shows the formatted error with a tap-to-retry listener. When there are
     * no rows, it also shows the no-list text.
     */
    private void showErrorMessage(String errorTitle, String errorMessage) {

        /* Hide loading indicator */
        loadingView.hide();
        loadingView.setVisibility(View.GONE);

        /* Hide no list text view */
        noVehicleList.setVisibility(View.GONE);

        /* Show error message text view */
        errorTV.setVisibility(View.VISIBLE);
        // refresh_list_label is formatted with the title and message as its two arguments.
        errorTV.setText(getResources().getString(R.string.refresh_list_label, errorTitle, errorMessage));

        /* Listener on click for text view */
        errorTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /* Hide error text view */
                errorTV.setVisibility(View.GONE);

                /* Retrieve vehicle list again from server */
                getVehicleListing();

            }
        });

        // A failed load after the list was cleared has no rows, so search is switched off until
        // showListing turns it on again.
        if (vehicleList == null || vehicleList.size() == 0) {

            noVehicleList.setVisibility(View.VISIBLE);

            /* Disable search while there is no list */
            searchView.setOnQueryTextListener(null);
        } else {
            noVehicleList.setVisibility(View.GONE);
        }
    }


    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Filters the full vehicleList rather than the adapter's rows, so deleting characters widens
     * the result again. An empty query matches every vehicle.
     */
    @Override
    public boolean onQueryTextChange(String newText) {

        /*Search function algorithm*/
        ArrayList<VehiclePlaybackDataModel> arrayFilterData = filter(vehicleList, newText);

        /*Check filtered vehicle data size and it related to view layout element*/
        if (arrayFilterData.size() > 0 && !arrayFilterData.isEmpty()) {

            // When rows match, the no-list text is hidden and the adapter swaps in a copy of the
            // matches.
            noVehicleList.setVisibility(View.GONE);

            /*Passing vehicle list*/
            mAdapter.updateItems(arrayFilterData);

        } else {

            // With no match, the no-list text is shown and the adapter, when one exists, is
            // emptied.
            noVehicleList.setVisibility(View.VISIBLE);

            /*Passing vehicle list*/
            if (mAdapter != null) {
                mAdapter.updateItems(arrayFilterData);
            }

        }
        return true;
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; filtering already happens on
        // each text change.
        return false;
    }

    /*Search function algorithm*/
    private ArrayList<VehiclePlaybackDataModel> filter(ArrayList<VehiclePlaybackDataModel> vehicleList, String query) {
        // Both the query and each plate are lower-cased with the default locale.
        query = query.toLowerCase();

        /*Define a array list with data model*/
        final ArrayList<VehiclePlaybackDataModel> filterList = new ArrayList<>();

        for (final VehiclePlaybackDataModel model : vehicleList) {

            final String text = model.vehiclePlate.toLowerCase();
            if (text.contains(query)) {

                filterList.add(model);
            }
        }
        return filterList;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        /*set up menu xml file for use in search list*/
        inflater.inflate(R.menu.menu_vehicle_playback_list, menu);
        item = menu.findItem(R.id.action_search);
        // The search view is taken from the inflated menu item's action view and listens from the
        // start.
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);
        // Both callbacks return true, so the search item is allowed to expand and collapse.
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
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_refresh:
                // The swipe spinner is shown and hidden around the call. Since the request is
                // asynchronous, the spinner appears only briefly and the loading indicator shows
                // progress.
                mSwipeRefreshLayout.setRefreshing(true);
                getVehicleListing();
                mSwipeRefreshLayout.setRefreshing(false);
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
