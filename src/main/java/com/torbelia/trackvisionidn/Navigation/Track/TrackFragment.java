/*
 * Shows a live, periodically refreshed list of the user's tracked vehicles, with status counters,
 * fleet-group filtering, a plate search and a pick-vehicles filter. A Handler-driven runnable
 * polls the server. The first tick after start or after a retry loads points of interest, then the
 * vehicle listing, then live details; later ticks fetch only details, whose parsed result comes
 * back through processFinish. Shared state lives in GlobalVariable lists: globalTrackingList holds
 * the latest details, globalFleetList maps devices to fleet groups and phone numbers, and
 * newFilteredTrackingList holds the current group or picked-vehicle subset. The flags isFiltered
 * and isFindTruck choose which list search, refresh and dialog taps work on.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.JsonReader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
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
import com.torbelia.trackvisionidn.AsyncTask.DataAsyncTask;
import com.torbelia.trackvisionidn.GeofencePOI.POIDataModel;
import com.torbelia.trackvisionidn.GeofencePOI.ParsePOI;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Serves as the search box listener, the receiver of parsed details from DataAsyncTask, and the
 * item listener for the status dialog's list, so all three kinds of callback act on this
 * fragment's shared fields.
 */
public class TrackFragment extends Fragment implements SearchView.OnQueryTextListener, DataAsyncTask.AsyncResponse, CustomArrayAdapter.ItemListener {
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment; mRunnable is scheduled and cancelled only through this handler.
     */
    private Handler handler = new Handler();
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private VehicleListAdapter mAdapter;
    private SearchView searchView;
    private TextView noVehicleList, errorTV, totalTV, onlineTV, offlineTV, movingTV, idlingTV, parkingTV;
    private MenuItem item;
    /**
     * URL-encoded login user name, appended to every request URL; it keeps its initial value if
     * encoding throws.
     */
    private String encodedEmail = "";
    /**
     * vehicleList is overwritten by each listing and details parse. newFilteredTrackingList is one
     * list object reused by the fleet-group filter, the picked-vehicle filter, search and dialog
     * taps, so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<VehicleListDataModel> vehicleList = new ArrayList<>(),
            newFilteredTrackingList = new ArrayList<>();
    /**
     * Loaded by getPOI and passed to each new VehicleListAdapter, which is why POIs are fetched
     * before the listing.
     */
    private ArrayList<POIDataModel> poiList = new ArrayList<>();
    /**
     * isRunning false makes the next runnable tick do a full reload starting with POIs; true makes
     * it fetch details only. initializedView lets the spinner ignore its first selection event.
     * isFiltered is true while a single fleet group is shown, and isFindTruck is true while the
     * picked-vehicle filter is in force.
     */
    private boolean isRunning = false,
            initializedView = false,
            isFiltered = false,
            isFindTruck = false;
    private Spinner selectionSpinner;
    private AVLoadingIndicatorView loadingView;
    private LinearLayout totalLL, onlineLL, offlineLL, movingLL, idlingLL, parkingLL;
    private RelativeLayout spinnerRL;
    /**
     * The last status dialog shown; onItemClick dismisses it after scrolling to the tapped
     * vehicle.
     */
    private AlertDialog dialogTrack;
    /**
     * Device IDs per status from the latest countTotal call; they stay null until the first count,
     * and showVehicles opens nothing for a null list.
     */
    private List<String> vTotal, vOnline, vOffline, vMoving, vIdling, vParking;
    /**
     * Adapter of the status dialog's list; onItemClick and onCallClick read device IDs from it by
     * position.
     */
    private CustomArrayAdapter adapter;
    /**
     * Device IDs chosen in the picked-vehicle dialog, matched again against fresh data on every
     * refresh while isFindTruck is set.
     */
    private ArrayList<String> checkedItemList = new ArrayList<>();
    /**
     * Spinner entries: ALL FLEET GROUP first, then each distinct group name found in the listing,
     * sorted.
     */
    private ArrayList<String> fleetGroupType = new ArrayList<>();

    //override
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needed so the framework calls onCreateOptionsMenu, which builds the search and filter
        // actions.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_track, container, false);
    }

    //override
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only looks up views here; their listeners are attached in onActivityCreated.
        mRecyclerView = view.findViewById(R.id.vehicleList);
        noVehicleList = view.findViewById(R.id.noListTV);
        errorTV = view.findViewById(R.id.errorTV);

        totalTV = view.findViewById(R.id.totalVehTV);
        onlineTV = view.findViewById(R.id.onlineVehTV);
        offlineTV = view.findViewById(R.id.offlineVehTV);
        movingTV = view.findViewById(R.id.movingVehTV);
        idlingTV = view.findViewById(R.id.idlingVehTV);
        parkingTV = view.findViewById(R.id.parkingVehTV);

        totalLL = view.findViewById(R.id.totalLL);
        onlineLL = view.findViewById(R.id.onlineLL);
        offlineLL = view.findViewById(R.id.offlineLL);
        movingLL = view.findViewById(R.id.movingLL);
        idlingLL = view.findViewById(R.id.idlingLL);
        parkingLL = view.findViewById(R.id.parkingLL);

        spinnerRL = view.findViewById(R.id.sinnerRl);
        selectionSpinner = view.findViewById(R.id.group_selection_spinner);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        loadingView = view.findViewById(R.id.avi_progress_indicator);
    }

    //override
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads the user name saved in the login preferences; a missing entry yields an empty user
        // suffix on the request URLs.
        SharedPreferences settings = requireActivity().getSharedPreferences("login", 0);
        String user = settings.getString("username", "");

        // URLEncoder turns a space into a plus sign, so a saved name such as ali tan is sent as
        // ali+tan.
        try {
            encodedEmail = URLEncoder.encode(user, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Replaces the shared lists with empty ones each time the activity is created, so
        // filtering and lookups start from fresh state.
        GlobalVariable.globalTrackingList = new ArrayList<>();
        GlobalVariable.globalFleetList = new ArrayList<>();
        GlobalVariable.globalFindTruckList = new ArrayList<>();

        //pass data to detail activity
        mRecyclerView.addOnItemTouchListener(new RecyclerViewClickHelper(getActivity(), mRecyclerView, new RecyclerViewClickHelper.RecyclerViewItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Closes an open search first; collapsing also fires the collapse listener, which
                // schedules the next polling tick.
                if (!searchView.isIconified()) {
                    item.collapseActionView();
                }

                // Most fields come from the model, but speed and address are read from the text of
                // the row on screen, so requireNonNull throws if no bound view holder exists at
                // that position.
                VehicleListDataModel dataModel = (VehicleListDataModel) mAdapter.getItem(position);
                String deviceId = dataModel.deviceId,
                        vehicleId = dataModel.vehicleId,
                        vNum = dataModel.vNum,
                        driver = dataModel.driver,
                        firstDrive = dataModel.firstDrive,
                        dateTime = dataModel.dateTime,
                        speed = ((TextView) Objects.requireNonNull(mRecyclerView.findViewHolderForAdapterPosition(position)).itemView.findViewById(R.id.speed)).getText().toString(),
                        mile = dataModel.currMile,
                        totalMile = dataModel.currTotalMile,
                        fuel = dataModel.fuel,
                        fuelPercent = dataModel.fuelPercent,
                        address = ((TextView) Objects.requireNonNull(mRecyclerView.findViewHolderForAdapterPosition(position)).itemView.findViewById(R.id.currentAddress)).getText().toString(),
                        lat = dataModel.lat,
                        log = dataModel.log,
                        geofenceName = dataModel.geofenceName;


                // Every value is passed as a string extra under a fixed key that the detail
                // activity must use to read it back.
                Intent vehicleDetailIntent = new Intent(TrackFragment.this.getActivity(), VehicleListDetailActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("device_id", deviceId);
                mBundle.putString("vehicle_id", vehicleId);
                mBundle.putString("plate_no", vNum);
                mBundle.putString("driver_name", driver);
                mBundle.putString("first_drive", firstDrive);
                mBundle.putString("date_time", dateTime);
                mBundle.putString("speed", speed);
                mBundle.putString("mile", mile);
                mBundle.putString("total_mile", totalMile);
                mBundle.putString("fuel", fuel);
                mBundle.putString("fuelPercent", fuelPercent);
                mBundle.putString("address", address);
                mBundle.putString("lat", lat);
                mBundle.putString("log", log);
                mBundle.putString("geofenceName", geofenceName);
                vehicleDetailIntent.putExtras(mBundle);
                startActivity(vehicleDetailIntent);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        // Each status tile opens a dialog listing the device IDs counted under that status by the
        // last countTotal.
        totalLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVehicles(vTotal, "total");
            }
        });

        onlineLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVehicles(vOnline, "online");
            }
        });

        offlineLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVehicles(vOffline, "offline");
            }
        });

        movingLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVehicles(vMoving, "moving");
            }
        });

        idlingLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVehicles(vIdling, "idling");
            }
        });

        parkingLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVehicles(vParking, "parking");
            }
        });

        // Changing the fleet group refilters the list and counters.
        selectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String value = selectionSpinner.getSelectedItem().toString();

                // Setting the spinner adapter fires one selection event; skipping the first keeps
                // populating the spinner from triggering a refilter.
                if (!initializedView) {
                    initializedView = true;
                } else {

                    // Choosing a group ends picked-vehicle mode and empties its saved list before
                    // the group filter is applied.
                    isFindTruck = false;
                    if (GlobalVariable.globalFindTruckList != null && GlobalVariable.globalFindTruckList.size() > 0) {
                        GlobalVariable.globalFindTruckList.clear();
                    }
                    checkFilteredFleetGroup(value);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    //override
    @Override
    public void onPause() {
        super.onPause();
        // Stops the polling loop while the fragment is paused; onResume schedules it again.
        handler.removeCallbacks(mRunnable);
    }

    //override
    @Override
    public void onResume() {
        super.onResume();
        // Restarts polling; whether the first tick does a full reload or fetches details only
        // depends on isRunning as the last run left it.
        requestJsonData();
    }

    private void requestJsonData() {
        // The first tick runs after 1 s; later delays come from refreshSpeed.
        handler.postDelayed(mRunnable, 1000);
    }

    /**
     * Maps the auto-refresh preference text to a delay in milliseconds; for example, 3 minutes
     * gives 3 × 60000 = 180000. A missing activity, the default value or any unlisted text keeps
     * 30000.
     */
    private long refreshSpeed() {
        long time = 30000;
        if (getActivity() != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String refreshTimer = sharedPreferences.getString("auto_refresh_preference", "");

            if (refreshTimer.equals("15 secs")) {
                time = 15000;
            } else if (refreshTimer.equals("20 secs")) {
                time = 20000;
            } else if (refreshTimer.equals("30 secs")) {
                time = 30000;
            } else if (refreshTimer.equals("1 minute")) {
                time = 60000;
            } else if (refreshTimer.equals("3 minutes")) {
                time = 3 * 60000;
            } else if (refreshTimer.equals("5 minutes")) {
                time = 300000;
            }
        }
        return time;
    }

    /**
     * First step of a full reload: fetches points of interest and then chains into getListing, so
     * the listing adapter always receives a loaded POI list.
     */
    private void getPOI() {
        loadingView.show();
        loadingView.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(GlobalVariable.POI_JSON_URL + encodedEmail,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that comes after the fragment left its activity is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        // getBytes encodes with the platform default charset, and
                        // InputStreamReader decodes with that same default.
                        ByteArrayInputStream jsonStream = new ByteArrayInputStream(response.getBytes());
                        JsonReader reader = new JsonReader(new InputStreamReader(jsonStream));

                        ParsePOI parsePOI = new ParsePOI();
                        poiList = parsePOI.getPOI(reader);
                        // The listing is requested only after POIs are parsed, which fixes the
                        // order POI, then listing, then details.
                        getListing();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                // Any POI failure stops polling until the user taps the error text, which restarts
                // with a full reload.
                handler.removeCallbacks(mRunnable);
                // Only connection, timeout and network errors get their own messages; ServerError,
                // ParseError and any other error share the generic track-list message.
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
                } else {
                    showErrorMessage(getString(R.string.error_title), getString(R.string.error_track_list_message));
                }
            }
        }
        );
        GlobalVariable.getInstance().addToRequestQueueTracking(stringRequest);
    }


    /**
     * Second step of a full reload: fetches the vehicle listing and passes it to showJson, which
     * builds the adapter, counters and spinner.
     */
    private void getListing() {
        loadingView.show();
        loadingView.setVisibility(View.VISIBLE);
        noVehicleList.setVisibility(View.GONE);
        StringRequest stringRequest = new StringRequest(GlobalVariable.HP_LIST_JSON_URL + encodedEmail,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) {
                            return;
                        }
                        ByteArrayInputStream jsonStream = new ByteArrayInputStream(response.getBytes());
                        JsonReader reader = new JsonReader(new InputStreamReader(jsonStream));
                        showJson(reader);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                // As with POIs, a listing failure stops polling and leaves the retry to the error
                // text.
                handler.removeCallbacks(mRunnable);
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
                } else {
                    showErrorMessage(getString(R.string.error_title), getString(R.string.error_track_list_message));
                }
            }
        }
        );
        GlobalVariable.getInstance().addToRequestQueueTracking(stringRequest);
    }

    /**
     * Fetches live vehicle details. It runs at the end of each successful listing and on every
     * later runnable tick while isRunning is true.
     */
    private void getDetails() {
        StringRequest stringRequest = new StringRequest(GlobalVariable.Track_Vehicle_JSON_URL + encodedEmail,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ByteArrayInputStream jsonStream = new ByteArrayInputStream(response.getBytes());
                        JsonReader reader = new JsonReader(new InputStreamReader(jsonStream));
                        // Parsing and the handoff to DataAsyncTask happen in showDetails; the list
                        // is redrawn later in processFinish.
                        showDetails(reader);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) {
                    return;
                }
                // A details error stops polling and shows a toast. If building the toast throws,
                // the catch restarts polling in details-only mode after 1 s.
                handler.removeCallbacks(mRunnable);
                try {
                    if (error instanceof NoConnectionError) {
                        showErrorToast(getString(R.string.no_connection_title), getString(R.string.no_connection_message));
                    } else if (error instanceof TimeoutError) {
                        showErrorToast(getString(R.string.time_out_title), getString(R.string.time_out_message));
                    } else if (error instanceof ServerError) {
                        showErrorToast(getString(R.string.error_title), getString(R.string.error_track_list_message));
                    } else if (error instanceof NetworkError) {
                        showErrorToast(getString(R.string.network_error_title), getString(R.string.network_error_message));
                    } else if (error instanceof ParseError) {
                        showErrorToast(getString(R.string.error_title), getString(R.string.error_track_list_message));
                    } else {
                        showErrorToast(getString(R.string.error_title), getString(R.string.error_track_list_message));
                    }
                } catch (Exception e) {
                    handler.postDelayed(mRunnable, 1000);
                    isRunning = true;
                    searchView.setOnQueryTextListener(TrackFragment.this);
                }
            }
        }
        );
        GlobalVariable.getInstance().addToRequestQueueTracking(stringRequest);
    }

    /**
     * Builds the screen from a parsed listing: a new adapter with the POIs, fresh counters, the
     * fleet-group table and spinner, and then the first details fetch. A null or empty parse
     * instead shows a dash in every counter and the no-vehicle text.
     */
    private void showJson(JsonReader reader) {
        ParseJsonVehicleList parseJson = new ParseJsonVehicleList();
        vehicleList = parseJson.getPlateNo(reader);

        if (vehicleList != null && vehicleList.size() != 0) {
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
            errorTV.setVisibility(View.GONE);
            noVehicleList.setVisibility(View.GONE);
            SharedPreferences sharedPreferences = PreferenceManager.
                    getDefaultSharedPreferences(getActivity());
            // A new adapter replaces the old one on each full reload; details refreshes only call
            // updateItems on it.
            mAdapter = new VehicleListAdapter(vehicleList, getActivity(), poiList, sharedPreferences);
            mRecyclerView.setAdapter(mAdapter);
            countTotal(vehicleList);


            // Appends one fleet entry per vehicle, holding the group names, the group-check marker
            // text and the phone number that the group filter and call action read.
            for (int i = 0; i < vehicleList.size(); i++) {
                GlobalVariable.globalFleetList.add(new VehicleFleetGroupDataModel(
                        vehicleList.get(i).deviceId, vehicleList.get(i).fleetGroup,
                        vehicleList.get(i).fleetGroupCheck, vehicleList.get(i).hpNumber,
                        vehicleList.get(i).icNumber
                ));
            }

            if (GlobalVariable.globalFleetList != null &&
                    GlobalVariable.globalFleetList.size() != 0) {
                for (int i = 0; i < GlobalVariable.globalFleetList.size(); i++) {
                    // ALL FLEET GROUP is inserted before any group name is added, so it always
                    // sits at index 0.
                    if (!fleetGroupType.contains("ALL FLEET GROUP")) {
                        fleetGroupType.add("ALL FLEET GROUP");
                    }
                    // Each vehicle's groups are stored as one comma-space separated string, and
                    // each distinct name becomes an entry; for example, A, B and B, C give ALL
                    // FLEET GROUP, A, B, C.
                    String[] elements = GlobalVariable.globalFleetList.get(i).fleetGroup.split(", ");
                    for (String element : elements) {
                        if (!fleetGroupType.contains(element)) {
                            fleetGroupType.add(element);
                        }
                    }
                }

                // Sorts only from index 1 so ALL FLEET GROUP stays first; for example, ALL FLEET
                // GROUP, C, A becomes ALL FLEET GROUP, A, C.
                Collections.sort(fleetGroupType.subList(1, fleetGroupType.size()));
                FleetGroupSpinnerAdapter spinnerAdapter =
                        new FleetGroupSpinnerAdapter(getActivity(), fleetGroupType);

                selectionSpinner.setAdapter(spinnerAdapter);
            }
            // Details are fetched only after the adapter that processFinish updates has been set
            // up.
            getDetails();
        } else {
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
            errorTV.setVisibility(View.GONE);
            onlineTV.setText("-");
            offlineTV.setText("-");
            totalTV.setText("-");
            movingTV.setText("-");
            idlingTV.setText("-");
            parkingTV.setText("-");

            noVehicleList.setVisibility(View.VISIBLE);
            // searchView stays null until the options menu is built, so it is checked before use.
            if (searchView != null) {
                searchView.setOnQueryTextListener(TrackFragment.this);
            }
        }
    }

    /**
     * Parses live details and hands them to DataAsyncTask, which returns its result to
     * processFinish on this fragment; a null or empty parse leaves the screen unchanged.
     */
    private void showDetails(JsonReader reader) {
        ParseJsonVehicleList parseJson = new ParseJsonVehicleList();
        vehicleList = parseJson.getJsonData(reader);
        if (vehicleList != null && vehicleList.size() != 0) {
            DataAsyncTask dataTask = new DataAsyncTask(getActivity(), vehicleList, this);
            dataTask.execute();
        }
    }

    @SuppressLint("StringFormatMatches")
    public void countTotal(ArrayList<VehicleListDataModel> vehicleModel) {
        int offTotal = 0, onTotal = 0, total = 0, move = 0, idling = 0, parking = 0;
        vTotal = new ArrayList<>();
        vOnline = new ArrayList<>();
        vOffline = new ArrayList<>();
        vMoving = new ArrayList<>();
        vIdling = new ArrayList<>();
        vParking = new ArrayList<>();

        for (VehicleListDataModel dataModel : vehicleModel) {
            // A dash timestamp marks the vehicle offline without reading its speed or ignition.
            if (dataModel.dateTime.equals("-")) {
                offTotal++;//increase offline count by 1
                vOffline.add(dataModel.deviceId);
            } else {
                int speed = 0;
                // A dash or empty speed counts as 0. Otherwise km/h is removed and the rest must
                // be a plain integer or parseInt throws; for example, 45km/h gives 45.
                if (!dataModel.currSpeed.equals("-") && !dataModel.currSpeed.isEmpty()) {
                    speed = Integer.parseInt(dataModel.currSpeed.replace("km/h", ""));
                }
                int diffMinutes = 0;
                // A dash or empty minute count counts as 0; any other value must parse as an
                // integer.
                if (!dataModel.diffMinutes.equals("-") && !dataModel.diffMinutes.isEmpty()) {
                    diffMinutes = Integer.parseInt(dataModel.diffMinutes);
                }

                // Ten or more minutes since the last report counts as offline whatever the speed.
                // For example, 12 minutes at 60km/h is offline, while 9 minutes at 60km/h is
                // online and moving.
                if (diffMinutes >= 10) {
                    offTotal++;//increase offline count by 1
                    vOffline.add(dataModel.deviceId);
                } else {
                    // A stopped vehicle is idling if ignition is On and parking if it is Off. Any
                    // other ignition value, like a negative speed, counts only toward online.
                    if (speed == 0) {
                        if (dataModel.ignition.equals("On")) {
                            idling++;//increase idling count by 1
                            vIdling.add(dataModel.deviceId);
                        } else if (dataModel.ignition.equals("Off")) {
                            parking++;//increase parking count by 1
                            vParking.add(dataModel.deviceId);
                        }
                    } else if (speed > 0) {
                        move++;//increase moving count by 1
                        vMoving.add(dataModel.deviceId);
                    }
                    // Online includes moving, idling and parking vehicles alike.
                    onTotal++;//increase online count by 1
                    vOnline.add(dataModel.deviceId);
                }
            }
            total++;//increase total count by 1
            vTotal.add(dataModel.deviceId);
        }
        onlineTV.setText(String.valueOf(onTotal));
        offlineTV.setText(String.valueOf(offTotal));
        totalTV.setText(String.valueOf(total));
        movingTV.setText(String.valueOf(move));
        idlingTV.setText(String.valueOf(idling));
        parkingTV.setText(String.valueOf(parking));
    }

    @Override
    public void processFinish(ArrayList<VehicleListDataModel> dataModels) {
        if (dataModels != null && dataModels.size() != 0) {
            spinnerRL.setVisibility(View.VISIBLE);
            noVehicleList.setVisibility(View.GONE);
            GlobalVariable.globalTrackingList = dataModels;

            // Outside picked-vehicle mode, the spinner's group decides: ALL FLEET GROUP shows the
            // whole list, and any other group is refiltered against the new data.
            if (!isFindTruck) {
                // With no selected spinner item, nothing is redrawn on this tick.
                if (selectionSpinner.getSelectedItem() != null) {

                    if (selectionSpinner.getSelectedItem().toString().equals("ALL FLEET GROUP")) {
                        if (mAdapter != null) {
                            mAdapter.updateItems(dataModels);
                        }
                        countTotal(dataModels);
                    } else {
                        String fleetGroup = selectionSpinner.getSelectedItem().toString();
                        checkFilteredFleetGroup(fleetGroup);
                    }
                }
            } else {
                // In picked-vehicle mode, the saved device IDs are matched against the fresh data
                // so the subset shows current values.
                if (checkedItemList != null && checkedItemList.size() > 0) {

                    newFilteredTrackingList.clear();
                    if (GlobalVariable.globalTrackingList.size() != 0) {
                        for (VehicleListDataModel dataModel : GlobalVariable.globalTrackingList) {
                            boolean isSelected = false;

                            for (String item : checkedItemList) {
                                // A vehicle is kept if its device ID equals a checked ID or, used
                                // as a regular expression, matches the whole checked ID.
                                if (dataModel.deviceId.equals(item) || item.matches(dataModel.deviceId)) {
                                    isSelected = true;
                                }
                            }

                            if (isSelected) {
                                newFilteredTrackingList.add(dataModel);
                            }
                        }
                    }
                    if (mAdapter != null) {
                        mAdapter.updateItems(newFilteredTrackingList);
                    }
                    countTotal(newFilteredTrackingList);
                }
            }
        }
    }

    /**
     * Shows either the full tracking list or only the vehicles whose fleet entry carries the given
     * group, and updates the counters and isFiltered to match.
     */
    private void checkFilteredFleetGroup(String fleetGroup) {
        if (fleetGroup.equals("ALL FLEET GROUP")) {
            if (mAdapter != null) {
                mAdapter.updateItems(GlobalVariable.globalTrackingList);
            }
            countTotal(GlobalVariable.globalTrackingList);
            isFiltered = false;
        } else {
            // Cleared in place; globalFindTruckList may refer to this same list object, so it
            // empties too.
            newFilteredTrackingList.clear();

            if (GlobalVariable.globalTrackingList != null &&
                    GlobalVariable.globalTrackingList.size() != 0) {

                for (VehicleListDataModel tr : GlobalVariable.globalTrackingList) {
                    boolean filterTruck = false;
                    if (GlobalVariable.globalFleetList != null &&
                            GlobalVariable.globalFleetList.size() != 0) {

                        for (VehicleFleetGroupDataModel model : GlobalVariable.globalFleetList) {
                            if (tr.deviceId.equals(model.deviceId)) {
                                // The #ST# and #ED# markers bound each group name, so group North
                                // matches #ST#North#ED# but not #ST#North East#ED#.
                                if (model.fleetGroupCheck.contains("#ST#" + fleetGroup + "#ED#")) {
                                    filterTruck = true;
                                }
                            }
                        }
                    }
                    if (filterTruck) {
                        newFilteredTrackingList.add(tr);
                    }
                }
                // Shares the list object instead of copying it.
                GlobalVariable.globalFindTruckList = newFilteredTrackingList;
            }
            if (mAdapter != null) {
                mAdapter.updateItems(newFilteredTrackingList);
            }
            countTotal(newFilteredTrackingList);
            isFiltered = true;
        }
    }

    /**
     * Opens a dialog listing the device IDs for one status tile, with the count in its title; a
     * null or empty list opens nothing.
     */
    private void showVehicles(List<String> dataList, String state) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(requireActivity()));
        View view = getLayoutInflater().inflate(R.layout.vehicle_track_dialog, null);
        builder.setView(view);

        if (dataList != null && dataList.size() != 0) {

            // The state text picks the title string, and any state not matched above gets the
            // parking title.
            if (state.equals("total")) {
                builder.setTitle(getResources().getString(R.string.show_total, String.valueOf(dataList.size())));
            } else if (state.equals("online")) {
                builder.setTitle(getResources().getString(R.string.show_online, String.valueOf(dataList.size())));
            } else if (state.equals("offline")) {
                builder.setTitle(getResources().getString(R.string.show_offline, String.valueOf(dataList.size())));
            } else if (state.equals("moving")) {
                builder.setTitle(getResources().getString(R.string.show_moving, String.valueOf(dataList.size())));
            } else if (state.equals("idling")) {
                builder.setTitle(getResources().getString(R.string.show_idling, String.valueOf(dataList.size())));
            } else {
                builder.setTitle(getResources().getString(R.string.show_parking, String.valueOf(dataList.size())));
            }
            builder.setPositiveButton(R.string.alarm_info_dialog_positive_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            ListView vehTrackLV = view.findViewById(R.id.vehTrackLV);
            // Passing this fragment as the listener routes row taps and call taps to onItemClick
            // and onCallClick.
            adapter = new CustomArrayAdapter(this, requireActivity(), dataList, state);
            vehTrackLV.setAdapter(adapter);

            AlertDialog dialog = builder.create();
            dialog.show();
            // Kept so onItemClick can close the dialog after scrolling.
            dialogTrack = dialog;
        }
    }

    @Override
    public void onItemClick(int position) {
        int pos = -1;
        // With no group or picked-vehicle filter, the index comes from globalTrackingList;
        // otherwise it comes from newFilteredTrackingList.
        if (!isFiltered && !isFindTruck) {
            if (GlobalVariable.globalTrackingList != null &&
                    GlobalVariable.globalTrackingList.size() > 0) {

                String item = adapter.getItem(position);

                for (int i = 0; i < GlobalVariable.globalTrackingList.size(); i++) {
                    if (item != null && item.equals(GlobalVariable.globalTrackingList.get(i).deviceId)) {
                        pos = i;
                        mRecyclerView.smoothScrollToPosition(pos);
                        mAdapter.toggleScroll(pos);
                        break;
                    }
                }
                dialogTrack.dismiss();
            }
        } else {
            if (newFilteredTrackingList != null && newFilteredTrackingList.size() > 0) {
                String item = adapter.getItem(position);
                for (int i = 0; i < newFilteredTrackingList.size(); i++) {
                    if (item != null && item.equals(newFilteredTrackingList.get(i).deviceId)) {
                        pos = i;
                        mRecyclerView.smoothScrollToPosition(pos);
                        mAdapter.toggleScroll(pos);
                        break;
                    }
                }
                dialogTrack.dismiss();
            }
        }
    }

    @Override
    public void onCallClick(int position) {
        String item = adapter.getItem(position);

        for (VehicleFleetGroupDataModel dataModel : GlobalVariable.globalFleetList) {
            if (item != null && item.equals(dataModel.deviceId)) {
                if (dataModel.hpNumber != null && !dataModel.hpNumber.equals("")) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + dataModel.hpNumber));
                    startActivity(callIntent);
                } else {
                    Toast.makeText(requireActivity(), getResources().getString(R.string.fab_contact_message), Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    //show error message
    private void showErrorMessage(String title, String message) {
        // Replaces the loading and empty views with error text that also serves as a retry button.
        loadingView.hide();
        loadingView.setVisibility(View.GONE);
        noVehicleList.setVisibility(View.GONE);
        errorTV.setVisibility(View.VISIBLE);
        errorTV.setText(getResources().getString(R.string.refresh_list_label, title, message));
        errorTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorTV.setVisibility(View.GONE);
                // Retry schedules a tick after 1 s with isRunning false, so it does a full reload
                // from POIs, and it reattaches the search listener.
                handler.postDelayed(mRunnable, 1000);
                isRunning = false;
                searchView.setOnQueryTextListener(TrackFragment.this);
            }
        });
    }

    private void showErrorToast(String title, String message) {
        // Joins the parts with periods; for example, title Timeout and message Try again give
        // Timeout.Try again.
        String errorMessage = title + "." + message + ".";
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
    }

    //declaration of runnable
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {

            if (!isRunning) {
                // isRunning is set as soon as the POI request is queued, so later ticks fetch
                // details even while the reload is still in flight.
                getPOI();
                isRunning = true;
            } else {
                getDetails();
            }
            //repeat runnable in x milliseconds
            handler.postDelayed(this, refreshSpeed());
        }
    };
    //override
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending tick so the loop cannot outlive the fragment through the handler.
        handler.removeCallbacks(mRunnable);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        ArrayList<VehicleListDataModel> filteredModelList;

        if (!isFindTruck && !isFiltered) {
            //searching from current tracking list
            filteredModelList = filter(GlobalVariable.globalTrackingList, newText);

            if (filteredModelList.size() > 0) {
                noVehicleList.setVisibility(View.GONE);
            } else {
                noVehicleList.setVisibility(View.VISIBLE);
            }
            if (mAdapter != null) {
                mAdapter.updateItems(filteredModelList);
            }
        } else {
            //searching from newFilteredList (filtered fleet group & find truck)
            filteredModelList = filter(newFilteredTrackingList, newText);

            if (filteredModelList.size() > 0) {
                noVehicleList.setVisibility(View.GONE);
            } else {
                noVehicleList.setVisibility(View.VISIBLE);
            }
            if (mAdapter != null) {
                mAdapter.updateItems(filteredModelList);
            }

        }
        return true;
    }

    @SuppressLint("DefaultLocale")
    private ArrayList<VehicleListDataModel> filter(ArrayList<VehicleListDataModel> list, String query) {
        query = query.toLowerCase();

        final ArrayList<VehicleListDataModel> filteredModelList = new ArrayList<>();
        for (VehicleListDataModel dataModelList : list) {

            final String text = dataModelList.vNum.toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(dataModelList);
            }
        }
        return filteredModelList;
    }

    //override
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_track_list_fragment, menu);
        item = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setOnQueryTextListener(this);

        MenuItemCompat.setOnActionExpandListener(item,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        handler.postDelayed(mRunnable, refreshSpeed());
                        return true;                  // Return true to collapse action view
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        handler.removeCallbacks(mRunnable);
                        return true;                 // Return true to expand action view
                    }
                });
    }

    //override
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_filter_truck) {
            // The picked-vehicle dialog opens only after details have arrived, since its choices
            // come from globalTrackingList.
            if (GlobalVariable.globalTrackingList != null &&
                    GlobalVariable.globalTrackingList.size() > 0) {
                vehicleSearch();
            }

            return true;
        }
        else if(id==R.id.action_status_info){
            Intent intent=new Intent(getActivity(),VehicleStatusInfoActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a checklist of all tracked plates with a text filter and a select-all box. Confirming
     * with at least one vehicle checked filters the list and counters to those vehicles and
     * switches on isFindTruck.
     */
    private void vehicleSearch(){
        if(getActivity()!=null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View view = getLayoutInflater().inflate(R.layout.custom_chekbox_vehicle_list, null);
            builder.setView(view);

            final EditText searchText = view.findViewById(R.id.searchTruck);
            final ListView truckList = view.findViewById(R.id.truck_list);
            final CheckBox selectAllBox = view.findViewById(R.id.select_all);
            ArrayList<VehicleListCustomDataModel> list = new ArrayList<>();
            if (GlobalVariable.globalTrackingList != null &&
                    GlobalVariable.globalTrackingList.size() > 0) {

                for (int i = 0; i < GlobalVariable.globalTrackingList.size(); i++) {
                    list.add(new VehicleListCustomDataModel(GlobalVariable.globalTrackingList.get(i).vNum,
                            GlobalVariable.globalTrackingList.get(i).deviceId, false));
                }
            }
            final VehicleListCustomAdapter adapter = new VehicleListCustomAdapter(getActivity(), list);
            truckList.setAdapter(adapter);

            builder.setTitle(getResources().getString(R.string.vehicle_search_menu_title));
            // Not cancelable, so the dialog closes only through its buttons.
            builder.setCancelable(false);
            // Given no listener here so that a click does not auto-dismiss the dialog; the real
            // handler is attached after show, once getButton can return the button.
            builder.setPositiveButton(getString(R.string.whatsApp_dialog_access_period_pBtn), null);
            builder.setNegativeButton(getString(R.string.whatsApp_dialog_access_period_nBtn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            final AlertDialog alert = builder.create();
            alert.show();
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With nothing checked, the dialog stays open and a toast asks for a choice.
                    TrackFragment.this.checkedItemList = adapter.getCheckedItems();
                    if (checkedItemList!= null && checkedItemList.size() >0) {
                        alert.dismiss();

                        newFilteredTrackingList.clear();

                        if (GlobalVariable.globalTrackingList != null && GlobalVariable.globalTrackingList.size() != 0) {
                            for (VehicleListDataModel dataModel : GlobalVariable.globalTrackingList) {
                                boolean isSelected = false;

                                for (String item : checkedItemList) {
                                    if (dataModel.deviceId.equals(item) || item.matches(dataModel.deviceId)) {
                                        isSelected = true;
                                    }
                                }

                                if (isSelected) {
                                    newFilteredTrackingList.add(dataModel);
                                }
                            }
                            GlobalVariable.globalFindTruckList = newFilteredTrackingList;
                        }

                        if (mAdapter != null) {
                            mAdapter.updateItems(newFilteredTrackingList);
                        }

                        countTotal(newFilteredTrackingList);
                        // Set after the filtering so later refreshes and searches use
                        // newFilteredTrackingList; isFiltered is left as it was.
                        isFindTruck = true;
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.vehicle_search_no_plate), Toast.LENGTH_LONG).show();
                    }
                }
            });

            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Narrows the checklist as the user types.
                    adapter.getFilter().filter(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            selectAllBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking the box selects every row in the adapter, and unchecking clears
                    // them all.
                    if (isChecked) {
                        adapter.selectAll();
                    } else {
                        adapter.deselectAll();
                    }
                }
            });
        }
    }
}
