/*
 * Shows the signed-in user's vehicles with their fixed maintenance due dates, fetched as JSON
 * through the shared Volley queue and parsed by ParseJsonMaintenance into MaintenanceDataModel
 * records. The saved login username is URL-encoded once and appended to the request URL.
 * getFixedMaintenance runs on start, on pull-to-refresh and when the error text is tapped. A
 * non-empty reply replaces mList and installs a new MaintenanceFixedAdapter; an empty reply shows
 * the no-vehicle text, and a failed request shows a retry message. Typing in the action-bar search
 * filters rows by plate, and tapping a row opens MaintenanceActivity with that vehicle's dates.
 */
package com.torbelia.trackvisionidn.Navigation.Maintenance;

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

public class MaintenanceFragment extends Fragment implements SearchView.OnQueryTextListener {
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private MaintenanceFixedAdapter mAdapter;
    /**
     * Holds the full result of the last successful load; search filters read from it without
     * changing it.
     */
    public ArrayList<MaintenanceDataModel> mList = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private MenuItem item;
    private SearchView searchView;
    private TextView errorTV;
    private TextView noVehicleList;
    private AVLoadingIndicatorView loadingView;
    /**
     * URL-encoded login username added to the request URL; it stays empty if nothing was saved or
     * encoding fails.
     */
    private String encodedEmail="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu is called and the search item is added.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_maintenance, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwipeRefreshLayout = view.findViewById(R.id.vehicle_refresh);
        mRecyclerView = view.findViewById(R.id.vehicleList);
        errorTV = view.findViewById(R.id.errorTV);
        noVehicleList = view.findViewById(R.id.noListTV);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        loadingView = view.findViewById(R.id.avi_progress_indicator);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the username from the "login" preferences in private mode (0); a missing value
        // gives an empty string.
        SharedPreferences prefs = getActivity().getSharedPreferences("login", 0);
        String email = prefs.getString("username", "");

        try {
            encodedEmail = URLEncoder.encode(email, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The request is sent before the touch listener is added, but a row can only be clicked
        // once a reply has installed mAdapter.
        getFixedMaintenance();
        swipeToRefresh();

        mRecyclerView.addOnItemTouchListener(new RecyclerViewClickHelper(getActivity(), mRecyclerView, new RecyclerViewClickHelper.RecyclerViewItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The position refers to the adapter's current list, so after a search it picks
                // the filtered row that was tapped.
                MaintenanceDataModel vehicle = (MaintenanceDataModel) mAdapter.getItem(position);
                String vId = vehicle.vehicleId;
                String plateNo = vehicle.vehiclePlate;
                String permit = vehicle.permitDate;
                String roadTax = vehicle.roadTaxDate;
                String sgproadTax = vehicle.SGPRoadTaxDate;
                String puspakom = vehicle.puspakomDate;
                String ins = vehicle.insuranceDate;
                String service = vehicle.serviceDate;

                Intent intent = new Intent(getActivity(), MaintenanceActivity.class);
                // MaintenanceActivity receives the vehicle id under "vid" plus the plate and six
                // dates under the keys below.
                Bundle b = new Bundle();
                b.putString("vid", vId);
                b.putString("plateNo", plateNo);
                b.putString("permit", permit);
                b.putString("roadTax", roadTax);
                b.putString("sgproadTax", sgproadTax);
                b.putString("puspakom", puspakom);
                b.putString("ins", ins);
                b.putString("service", service);
                intent.putExtras(b);
                startActivity(intent);
            }
            @Override
            public void onLongClick(View view, int position) {
                //do nothing
            }
        }));

    }
    private void swipeToRefresh(){
        // The colour is looked up only while attached to an activity, since ContextCompat needs a
        // context.
        if (getActivity() != null) {
            mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.dialog));
        }

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFixedMaintenance();
                // The swipe spinner stops at once rather than when the reply arrives; loadingView
                // shows the progress instead.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void getFixedMaintenance() {
        // Until a search replaces the adapter's list, the adapter shares this list, so clearing
        // here empties it too, and the adapter is told.
        mList.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        loadingView.show();
        loadingView.setVisibility(View.VISIBLE);
        noVehicleList.setVisibility(View.GONE);
        errorTV.setVisibility(View.GONE);

        // The encoded email is appended directly to the base URL, with no separator added here.
        String url = GlobalVariable.FIXED_MAINTENANCE_JSON_URL+encodedEmail;
        StringRequest GroupRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // getBytes and InputStreamReader both use the platform default charset, so the
                // text comes back unchanged for the reader.
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(response.getBytes());
                JsonReader jsonReader = new JsonReader(new InputStreamReader(byteArrayInputStream));
                showFM(jsonReader);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A reply that comes after the fragment left its activity is dropped.
                if (!isAdded()) {
                    return;
                }
                // NoConnectionError is a subclass of Volley's NetworkError, so it must be tested
                // first or it would get the general network message.
                if (error instanceof NoConnectionError) {
                    showErrorMessage(getString(R.string.no_connection_title), getString(R.string.no_connection_message));
                } else if (error instanceof TimeoutError) {
                    showErrorMessage(getString(R.string.time_out_title), getString(R.string.time_out_message));
                } else if (error instanceof ServerError) {
                    showErrorMessage(getString(R.string.error_title), getString(R.string.error_pto_message));
                } else if (error instanceof NetworkError) {
                    showErrorMessage(getString(R.string.network_error_title), getString(R.string.network_error_message));
                } else if (error instanceof ParseError) {
                    showErrorMessage(getString(R.string.error_title), getString(R.string.error_pto_message));
                } else {
                    showErrorMessage(getString(R.string.error_title), getString(R.string.error_pto_message));
                }
            }
        });
        GlobalVariable.getInstance().addToRequestQueue(GroupRequest);
    }

    private void showFM(JsonReader jsonReader) {
        ParseJsonMaintenance json = new ParseJsonMaintenance();

        // Replaces mList with the parsed list, which later searches then filter; a null or empty
        // result takes the no-vehicle branch.
        mList = json.getFixedMaintenance(jsonReader);
        if (mList != null && mList.size() != 0) {
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
            noVehicleList.setVisibility(View.GONE);
            errorTV.setVisibility(View.GONE);

            // A new adapter is built on each successful load, sharing mList and replacing any
            // earlier adapter on the RecyclerView.
            mAdapter = new MaintenanceFixedAdapter(mList, getActivity());
            mRecyclerView.setAdapter(mAdapter);
        } else {
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
            errorTV.setVisibility(View.GONE);
            noVehicleList.setVisibility(View.VISIBLE);
        }
    }

    private void showErrorMessage(String message1, String message2) {
        // Clears the loaded records and notifies any adapter, so rows that share this list
        // disappear behind the error text.
        mList.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        loadingView.hide();
        loadingView.setVisibility(View.GONE);
        noVehicleList.setVisibility(View.GONE);
        errorTV.setVisibility(View.VISIBLE);
        // The two strings fill the first and second format arguments of refresh_list_label.
        errorTV.setText(getResources().getString(R.string.refresh_list_label, message1, message2));
        // Tapping the message hides it and sends the request again; the listener is set anew each
        // time an error is shown.
        errorTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorTV.setVisibility(View.GONE);
                getFixedMaintenance();
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves the submit to the SearchView's default handling, since filtering
        // already happens on each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Filters the full mList on every keystroke, so deleting characters widens the results
        // again; an empty query keeps every row, because any string contains "".
        ArrayList<MaintenanceDataModel> filteredLists = filter(mList, s);
        // Both branches hand the filtered list to the adapter; they differ only in whether the
        // no-vehicle text is shown.
        if (filteredLists.size() > 0 && !filteredLists.isEmpty()) {
            noVehicleList.setVisibility(View.GONE);
            if (mAdapter != null) {
                mAdapter.updateItems(filteredLists);
            }
        } else {
            noVehicleList.setVisibility(View.VISIBLE);
            if (mAdapter != null) {
                mAdapter.updateItems(filteredLists);
            }
        }
        return true;
    }

    private ArrayList<MaintenanceDataModel> filter(ArrayList<MaintenanceDataModel> list, String charText) {
        // Matching is a case-insensitive substring test on the plate only, using the default
        // locale; e.g. "ab 12" matches "AB 1234".
        charText = charText.toLowerCase();
        ArrayList<MaintenanceDataModel> filteredList = new ArrayList<>();
        for (MaintenanceDataModel item : list) {
            if (item.vehiclePlate.toLowerCase().contains(charText)) {
                //add the item if its plate matches the search text
                filteredList.add(item);
            }
        }
        return filteredList;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_maintenance_list, menu);

        item = menu.findItem(R.id.action_search);

        // The menu item's action view must be the androidx SearchView for this cast to succeed.
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);
        // Both callbacks return true, which lets the search item expand and collapse.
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
        return super.onOptionsItemSelected(item);
    }
}
