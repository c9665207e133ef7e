/*
 * Shows a live fleet map that polls the vehicle position service on a timer. Each poll parses the
 * reply, passes it through LiveMapAsyncTask and reaches processFinish, which clears the map and
 * redraws everything: plate labels, direction icons, status counters and the searchable plate
 * list. Geofence polygons, points of interest and workshop markers are fetched once after the map
 * is ready and kept in lists, so each clear can re-add them; a two-tap driving route is kept the
 * same way and re-requested. Marker tags hold the backing data model objects, so onMarkerClick
 * tells overlay markers apart by reference. The polling Runnable, the map, the dialogs and the
 * flags isRunning, isFirstLoad, isFocus and isAdapterUpdate are shared state, and the drawing code
 * expects onMapReady to have set mMap first.
 */
package com.torbelia.trackvisionidn.Navigation.LiveMap;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.JsonReader;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.ui.IconGenerator;
import com.mypopsy.drawable.SearchArrowDrawable;
import com.mypopsy.widget.FloatingSearchView;
import com.mypopsy.widget.internal.ViewUtils;
import com.torbelia.trackvisionidn.AsyncTask.LiveMapAsyncTask;
import com.torbelia.trackvisionidn.GeofencePOI.GeofenceDataModel;
import com.torbelia.trackvisionidn.GeofencePOI.POIDataModel;
import com.torbelia.trackvisionidn.GeofencePOI.ParseGeofence;
import com.torbelia.trackvisionidn.GeofencePOI.ParsePOI;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Main.LanguageContextWrapper;
import com.torbelia.trackvisionidn.Main.SplashScreenActivity;
import com.torbelia.trackvisionidn.R;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the map-ready, async-result, search-menu and marker,
 * info-window and camera listener. Passing `this` in onCreate, searchListener, showMap and
 * onMapReady therefore routes those callbacks into the overridden methods below.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback, LiveMapAsyncTask.AsyncResponse, ActionMenuView.OnMenuItemClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnInfoWindowClickListener {
    private Toolbar mToolbar;
    private TextView toolBarTitle;

    private FloatingSearchView mSearchView;
    /**
     * Order matters: changeMapLayers maps choice indices 0 to 3 to these labels. The same four
     * strings are compared against the map_type_preference value in onMapReady.
     */
    private CharSequence[] values = {"Map", "Hybrid", "Satellite", "Terrain"};
    /**
     * Starts as an empty adapter so the text watcher can call updateItems before any data arrives.
     * The first processFinish with vehicles replaces it with one built from that list and attaches
     * it to the search view.
     */
    private SearchAdapter mAdapter = new SearchAdapter();
    private GoogleMap mMap;
    /**
     * Shared pending camera move. Map-loaded callbacks read this field when they fire, not when
     * they are registered, so a later assignment changes what an earlier callback applies.
     */
    CameraUpdate cu;
    /**
     * Holds the most recent plate-label marker created in processFinish; its id keys the info
     * window data.
     */
    Marker marker;
    /**
     * Holds the most recent direction-icon marker. processFinish resets it to null per vehicle,
     * because some status branches add no icon.
     */
    Marker marker2;
    private TextView vehCount;
    private TextView vehMCount;
    private TextView vehICount;
    private TextView vehPCount;
    private TextView vehOCount;

    /**
     * Replaced wholesale by each geofence parse. It outlives mMap.clear(), so showGeoFencePolyGon
     * can redraw the polygons after every poll.
     */
    private ArrayList<GeofenceDataModel> gfList = new ArrayList<>();
    /**
     * Replaced by each POI parse and redrawn from here after every map clear; onMarkerClick also
     * scans it to match marker tags.
     */
    private ArrayList<POIDataModel> poiList = new ArrayList<>();

    Marker polyMarker;
    Marker poiMarker;
    private AlertDialog mapTypeDialog;
    private SweetAlertDialog loadingDialog;
    private Handler handler;
    private Runnable mRunnable;
    private SweetAlertDialog errorDialog;
    private SharedPreferences sharedPref;

    private ImageButton arrowBtn;
    private ImageButton arrowBtn2;
    private LinearLayout detailsLL;

    /**
     * Star count chosen in the rating dialog, truncated to an int; 0 means nothing picked yet, and
     * the submit button refuses to send in that case.
     */
    private int rateValue;
    Bitmap bitmap;

    /**
     * Start and end pins plus the two address labels of the tapped route. The third map tap
     * removes them all before a new route starts.
     */
    private ArrayList<Marker> routeMarkerList = new ArrayList<>();
    Marker routeMarker;
    Marker startMarker;
    Marker endMarker;
    Marker addressMarker;
    /**
     * Tapped route endpoints. Index 0 is the origin and index 1 the destination; a tap that finds
     * two entries already present clears the list first, so it never holds more than two.
     */
    private ArrayList<LatLng> markerTapPoints = new ArrayList<>();
    /**
     * Route polylines drawn so far, kept so the next route tap can remove them from the map.
     */
    private ArrayList<Polyline> rPoly = new ArrayList<>();
    private Polygon polygon;
    private Polyline rPolyline;

    /**
     * False until the first poll has run. The Runnable passes "first" while it is false, which
     * shows the loading dialog and makes a retry restart in loading mode.
     */
    boolean isRunning = false;
    /**
     * Toggled by the auto-focus menu item. When true, each processFinish fits the camera to all
     * vehicle markers and fades them in.
     */
    boolean isFocus = false;
    /**
     * True until a camera fit covering at least one vehicle has been scheduled. It stays true
     * across polls that return no plottable coordinates.
     */
    boolean isFirstLoad = true;
    /**
     * False until the search adapter has been rebuilt from real vehicle data; after that each poll
     * only calls updateItems.
     */
    boolean isAdapterUpdate = false;

    /**
     * Latest parsed vehicle list, replaced by every showMap. The search text watcher and
     * result-click handler read it.
     */
    public ArrayList<VehicleLocationDataModel> vehicleLocation = new ArrayList<>();
    /**
     * Workshop and support entries from loadWorkShop. Marker tags point to these objects, and
     * dialog handlers index into the list by position.
     */
    public ArrayList<VehicleLocationDataModel> workShop = new ArrayList<>();

    /**
     * Direction-icon markers gathered during processFinish. They are emptied only when a camera
     * fit (first load or focus mode) reads them.
     */
    private ArrayList<Marker> markerList = new ArrayList<>();
    /**
     * Plate-label markers, collected and emptied together with markerList for the camera fit.
     */
    private ArrayList<Marker> markerList2 = new ArrayList<>();
    /**
     * Workshop markers currently on the map; camera-move handling toggles their visibility by
     * zoom.
     */
    private ArrayList<Marker> wsMarkerList = new ArrayList<>();
    private ArrayList<Marker> poiMarkerList = new ArrayList<>();
    private ArrayList<Marker> gfMarkerList = new ArrayList<>();
    /**
     * Geofence polygons, kept alongside gfMarkerList so removeGeoFence can take both off the map.
     */
    private ArrayList<Polygon> gfPolygonList = new ArrayList<>();


    /**
     * Reused bounds builder; each camera fit replaces it with a fresh instance so earlier
     * positions don't widen the new bounds.
     */
    LatLngBounds.Builder builder;
    /**
     * URL-encoded login name appended to the vehicle, geofence and POI URLs; stays empty if
     * encoding throws.
     */
    private String encodedEmail = "";

    Marker wsMarker;

    //Anchor for the vehicle direction icons
    private final float anchorU = .60f;
    /**
     * With anchorU, places the direction icon's anchor 60% across and 60% down its bitmap, so the
     * icon sits slightly off-centre over the position.
     */
    private final float anchorV = .6f;

    //GeoFence Stroke & Fill Color
    private final String[] strokeColor = new String[]{
            "#2a4a96",     // Blue
            "#ff5a1e",     // Orange
            "#168418"      // Green
    };
    /**
     * Same three hues as strokeColor with an 80 alpha byte in AARRGGBB form, making fills about
     * half transparent. Indices must stay aligned with strokeColor, because addGeoFence picks both
     * by the same geofence mode.
     */
    private final String[] fillColor = new String[]{
            "#802A4A96",     // Blue
            "#80FF5A1E",     // Orange
            "#80168418"      // Green
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        // Reads the name saved under "login"; if no user is stored it is empty, and the request
        // URLs carry no user part.
        String email = getSharedPreferences("login", Context.MODE_PRIVATE).getString("username", "");

        // Encoding keeps characters such as '@' and '+' intact in the query string. UTF-8 support
        // is guaranteed by Java, so the catch is not expected to run.
        try {
            encodedEmail = URLEncoder.encode(email, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Must precede setSupportActionBar, because mToolbar is only assigned inside
        // initializeView.
        initializeView();

        setSupportActionBar(mToolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        //Build Loading Dialog
        loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        loadingDialog.getProgressHelper().setBarColor(ContextCompat.getColor(this, R.color.dialog));
        loadingDialog.setTitleText(getResources().getString(R.string.loading_alarm_history_text));
        loadingDialog.setContentText(getResources().getString(R.string.data_loading_message));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        //Build Error Dialog
        errorDialog = new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE);

        // Map setup is asynchronous; onMapReady runs later, stores mMap and starts the overlay
        // fetches.
        SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        toolBarTitle.setText(getResources().getString(R.string.title_activity_maps));

        // Polling starts without waiting for onMapReady; the first poll is delayed by one second.
        getJsonFullMap();
        // Wires the search view's icon, menu, text, focus and result-click listeners once per
        // activity.
        searchListener();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Removes pending posts of the self-rescheduling Runnable. Without this, the Handler keeps
        // polling and touching views after the activity is destroyed.
        if (handler != null) handler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    /**
     * Looks up the toolbar, arrow buttons, details panel, counters and search view. It also loads
     * the default preferences used for map type, traffic, refresh interval, idling threshold and
     * workshop visibility.
     */
    private void initializeView() {
        View toolBar = findViewById(R.id.mapToolBar);
        mToolbar = toolBar.findViewById(R.id.toolbar);
        toolBarTitle = toolBar.findViewById(R.id.toolbar_title);
        arrowBtn = findViewById(R.id.arrow);
        arrowBtn2 = findViewById(R.id.arrow2);
        detailsLL = findViewById(R.id.linearLayout);
        vehCount = findViewById(R.id.vehicle_text_count);
        vehMCount = findViewById(R.id.vehicle_moving_count);
        vehICount = findViewById(R.id.vehicle_idling_count);
        vehPCount = findViewById(R.id.vehicle_parking_count);
        vehOCount = findViewById(R.id.vehicle_offline_count);

        // Only one of the two arrow buttons is visible at a time; changeArrow swaps them with the
        // details panel.
        arrowBtn2.setVisibility(View.GONE);

        mSearchView = findViewById(R.id.search);
        mSearchView.showLogo(true);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Configures the floating search: typing filters vehicles by plate, and tapping a result row
     * moves the camera to that vehicle.
     */
    private void searchListener() {
        final Drawable drawable = DrawableCompat.wrap(new SearchArrowDrawable(mSearchView.getContext()));

        DrawableCompat.setTint(drawable, ViewUtils.getThemeAttrColor(mSearchView.getContext(), R.attr.colorControlNormal));
        mSearchView.setIcon(drawable);
        mSearchView.setIcon(new SearchArrowDrawable(mSearchView.getContext()));

        mSearchView.setOnIconClickListener(new FloatingSearchView.OnIconClickListener() {
                                               @Override
                                               public void onNavigationClick() {
                                                   // The navigation icon toggles the expanded search
                                                   // state.
                                                   mSearchView.setActivated(!mSearchView.isActivated());
                                               }
                                           }
        );

        mSearchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSearchAction(CharSequence charSequence) {
                // Submitting the search only collapses it; camera moves happen through result
                // clicks.
                mSearchView.setActivated(false);
            }
        });

        // Clear-button taps come back to onMenuItemClick below.
        mSearchView.setOnMenuItemClickListener(this);
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button shows only while there is text and the search is expanded.
                showClearButton(charSequence.length() > 0 && mSearchView.isActivated());

                // Example: typing "ab" keeps plates such as "WAB1234" and "ABC9", whatever their
                // case. When nothing matches, the adapter keeps its previous list rather than
                // showing an empty one.
                ArrayList<VehicleLocationDataModel> results = filter(vehicleLocation, charSequence.toString());
                if (results.size() > 0 && mAdapter != null) {
                    mAdapter.updateItems(results);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mSearchView.setOnSearchFocusChangedListener(new FloatingSearchView.OnSearchFocusChangedListener() {
            @Override
            public void onFocusChanged(boolean focused) {
                final boolean isEmpty = mSearchView.getText().length() == 0;

                // Mirrors the text watcher: the clear button needs focus and text, and the logo
                // shows only when the search is unfocused and empty.
                showClearButton(focused && !isEmpty);
                mSearchView.showLogo(!focused && isEmpty);
            }
        });

        // Starts with an empty query so the clear button and logo begin in their empty-state
        // settings.
        mSearchView.setText(null);

        // A tap on a row (linearLayout) picks the vehicle and moves to it. A tap on arrow_up only
        // copies the plate into the query, so the user can refine it.
        mAdapter.setOnRecyclerViewItemClickListener(new SearchAdapter.ItemListener() {
            @Override
            public void onItemClicked(View view, String plateNo) {
                if (view.getId() == R.id.linearLayout) {
                    mSearchView.setActivated(false);
                    mSearchView.setText(plateNo);
                    // Every entry with that plate is checked. A "0" or "-" in either coordinate
                    // counts as no fix and shows the toast instead of moving the camera.
                    for (int i = 0; i < vehicleLocation.size(); i++) {
                        if (plateNo.equals(vehicleLocation.get(i).plateNo) &&
                                !vehicleLocation.get(i).log.equals("0") &&
                                !vehicleLocation.get(i).lat.equals("0") &&
                                !vehicleLocation.get(i).log.equals("-") &&
                                !vehicleLocation.get(i).lat.equals("-")) {

                            // Zoom 18 frames one vehicle closely. The move is stored in cu and
                            // applied by the map-loaded callback.
                            cu = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(vehicleLocation.get(i).lat),
                                    Double.parseDouble(vehicleLocation.get(i).log)), 18f);
                            // The animation is deferred to the map-loaded callback. Registering a
                            // new callback replaces any earlier one, including a pending
                            // first-load fit.
                            mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                                            @Override
                                                            public void onMapLoaded() {
                                                                mMap.animateCamera(cu);
                                                            }
                                                        }
                            );
                        } else if (plateNo.equals(vehicleLocation.get(i).plateNo) &&
                                (vehicleLocation.get(i).log.equals("0") ||
                                        vehicleLocation.get(i).lat.equals("0") ||
                                        vehicleLocation.get(i).log.equals("-") ||
                                        vehicleLocation.get(i).lat.equals("-"))) {
                            Toast.makeText(getApplicationContext(), "No location found for this vehicle", Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (view.getId() == R.id.arrow_up) {
                    mSearchView.setText(plateNo);
                }
            }
        });
    }

    /**
     * Called from the layout with the tapped view. It toggles the details panel and swaps which
     * arrow is shown, so exactly one arrow is visible.
     */
    public void changeArrow(View view) {
        if (detailsLL.getVisibility() == View.VISIBLE) {
            detailsLL.setVisibility(View.GONE);
            arrowBtn.setVisibility(View.GONE);
            arrowBtn2.setVisibility(View.VISIBLE);
        } else {
            detailsLL.setVisibility(View.VISIBLE);
            arrowBtn.setVisibility(View.VISIBLE);
            arrowBtn2.setVisibility(View.GONE);
        }
    }

    /**
     * Case-insensitive substring match on plate numbers. An empty query returns every model, in
     * the input order.
     */
    private ArrayList<VehicleLocationDataModel> filter(ArrayList<VehicleLocationDataModel> models, String query) {
        query = query.toLowerCase();

        final ArrayList<VehicleLocationDataModel> filteredModelList = new ArrayList<>();
        for (VehicleLocationDataModel model : models) {
            final String text = model.plateNo.toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Assumes the search menu contains menu_clear; the item is only hidden or shown, never
     * removed.
     */
    private void showClearButton(boolean isVisible) {
        mSearchView.getMenu().findItem(R.id.menu_clear).setVisible(isVisible);
    }

    /**
     * Clears the query with a key-tap haptic. Returns true for every item, so no menu item falls
     * through to other handling.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.menu_clear) {
            mSearchView.setText(null);

            mSearchView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        }
        return true;
    }

    /**
     * Runs once the map is ready. It applies saved map settings, starts the three overlay fetches
     * and registers all map listeners on the activity.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // An empty or unrecognised value changes nothing, leaving the library default normal map
        // type.
        String getMapType = sharedPref.getString("map_type_preference", "");
        if (getMapType.equals("Map")) {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else if (getMapType.equals("Hybrid")) {
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else if (getMapType.equals("Satellite")) {
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else if (getMapType.equals("Terrain")) {
            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        }

        // Traffic defaults to on; when the preference is false the layer is simply not enabled.
        boolean getTraffic = sharedPref.getBoolean("map_traffic_preference", true);
        if (getTraffic) {
            mMap.setTrafficEnabled(true);
        }

        // Rotation is disabled while scroll, tilt, zoom buttons and the map toolbar stay enabled.
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setScrollGesturesEnabled(true);
        mMap.getUiSettings().setTiltGesturesEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(true);

        // These requests run in parallel, and each response draws its own overlay when it arrives.
        // Each later processFinish clears the map and redraws all three from the stored lists.
        loadWorkShop();
        loadGeoFence();
        loadPOI();

        // The camera-move listener set here is later replaced by the one addGeoFence installs to
        // toggle geofence labels.
        mMap.setOnCameraIdleListener(this);
        mMap.setOnCameraMoveStartedListener(this);
        mMap.setOnCameraMoveListener(this);
        mMap.setOnCameraMoveCanceledListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);
        // Taps build a two-point route. Tap one adds a green start pin, tap two adds a red end pin
        // and requests directions, and tap three clears the route and becomes the new start.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

                // Runs only when a finished route exists, i.e. two taps were already stored. It
                // clears the points, removes the distance label, the route pins and labels, and
                // the polylines.
                if (markerTapPoints.size() > 1) {
                    markerTapPoints.clear();
                    if (routeMarker != null) routeMarker.remove();
                    if (routeMarkerList != null && routeMarkerList.size() != 0) {
                        for (Marker mark : routeMarkerList) {
                            mark.setTag(null);
                            mark.remove();
                        }
                        routeMarkerList.clear();
                    }

                    if (rPoly != null && rPoly.size() != 0) {
                        for (Polyline line : rPoly) {
                            line.remove();
                        }
                        rPoly.clear();
                    }
                }

                // Example: with an empty list this tap becomes the origin; with one stored point
                // it becomes the destination and the route request below is sent.
                markerTapPoints.add(latLng);
                if (markerTapPoints.size() == 1) {
                    startMarker = mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
                    routeMarkerList.add(startMarker);
                } else if (markerTapPoints.size() == 2) {
                    endMarker = mMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                    routeMarkerList.add(endMarker);
                }

                if (markerTapPoints.size() >= 2) {
                    LatLng origin = markerTapPoints.get(0);
                    LatLng dest = markerTapPoints.get(1);

                    // Origin and destination are written as "lat,lng" from the doubles; the key
                    // comes from GlobalVariable.
                    String url = "https://maps.googleapis.com/maps/api/directions/json?origin=" + origin.latitude + ","
                            + origin.longitude + "&destination=" + dest.latitude + "," + dest.longitude + "&key=" + GlobalVariable.google_direction_api_key;

                    // Request the route from the Google Directions API
                    getFullRoute(url);
                }
            }
        });
    }

    /**
     * Fetches directions JSON through Volley and collects the overview polyline, distance and
     * duration texts and both addresses, then draws them with showRoute. Failures are swallowed,
     * so nothing is drawn and no message appears.
     */
    private void getFullRoute(String url) {
        JsonObjectRequest reportRequest = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray routes = response.getJSONArray("routes");
                    String points = "";
                    String distance = "";
                    String duration = "";
                    String startAddress = "";
                    String endAddress = "";
                    // Every route and leg is visited, and later ones overwrite earlier values.
                    // With the usual single route and single leg, the values are those of that
                    // leg.
                    for (int i = 0; i < routes.length(); i++) {
                        JSONObject pointObject = routes.getJSONObject(i);
                        if (pointObject.has("overview_polyline")) {
                            JSONObject pointObject2 = pointObject.getJSONObject("overview_polyline");
                            if (pointObject2.has("points")) points = pointObject2.getString("points");
                        }
                        if (pointObject.has("legs")) {
                            JSONArray legs = pointObject.getJSONArray("legs");
                            for (int j = 0; j < legs.length(); j++) {
                                JSONObject legObject = legs.getJSONObject(j);
                                if (legObject.has("distance")) {
                                    JSONObject distanceObject = legObject.getJSONObject("distance");
                                    if (distanceObject.has("text"))
                                        distance = distanceObject.getString("text");
                                }

                                if (legObject.has("duration")) {
                                    JSONObject durationObject = legObject.getJSONObject("duration");
                                    if (durationObject.has("text"))
                                        duration = durationObject.getString("text");
                                }

                                if (legObject.has("start_address"))
                                    startAddress = legObject.getString("start_address");
                                if (legObject.has("end_address"))
                                    endAddress = legObject.getString("end_address");
                            }
                        }
                    }
                    // Called even when no polyline was found. showRoute then falls to its toast
                    // for an empty points string.
                    showRoute(points, distance, duration, startAddress, endAddress);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        GlobalVariable.getInstance().addToRequestQueue(reportRequest);
    }

    /**
     * Decodes the encoded polyline into points and draws it. A label with duration and distance
     * goes at the route's centre, and address labels go on the tapped endpoints.
     */
    private void showRoute(String points, String distance, String duration, String startAddress, String endAddress) {
        ArrayList<LatLng> latLngs = new ArrayList<>();
        PolylineOptions polylineOptions = new PolylineOptions();
        if (points != null && !points.equals("")) {
            // PolyUtil.decode expands the encoded-polyline string into the route's LatLng list.
            List<LatLng> decodePoints = PolyUtil.decode(points);
            for (int j = 0; j < decodePoints.size(); j++) {
                double lati = decodePoints.get(j).latitude;
                double longi = decodePoints.get(j).longitude;
                latLngs.add(new LatLng(lati, longi));
            }
            polylineOptions.addAll(latLngs);
            // The route is drawn 10 px wide, geodesic, in the primary colour, and tracked in rPoly
            // for later removal.
            polylineOptions.width(10);
            polylineOptions.geodesic(true);
            polylineOptions.color(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            rPolyline = mMap.addPolyline(polylineOptions);
            rPoly.add(rPolyline);

            // The label goes at the centre of the route's bounding box, which need not lie on the
            // route itself.
            LatLng centerPoint = getPolygonCenterPoint(latLngs);
            IconGenerator iconFactory = new IconGenerator(getApplicationContext());
            iconFactory.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.custom_map_icon_bg));
            // The inflated view becomes the icon content, so the text views must be filled before
            // makeIcon renders the bitmap.
            View routeView = getLayoutInflater().inflate(R.layout.route_details_info_window, null);
            iconFactory.setContentView(routeView);

            TextView tvDuration = routeView.findViewById(R.id.duration);
            TextView tvDistance = routeView.findViewById(R.id.distance);

            tvDuration.setText(duration);
            tvDistance.setText(distance);

            routeMarker = mMap.addMarker(new MarkerOptions().position(centerPoint)
                    .icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon())).anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV()));

            IconGenerator iconFactory2 = new IconGenerator(getApplicationContext());
            iconFactory2.setContentPadding(5, 5, 5, 5);

            // Point 0 gets the start address and any later point the end address. Each label is
            // anchored at (0.5, 0.3), so most of the bubble hangs below the tap point.
            if (markerTapPoints != null && markerTapPoints.size() > 0) {
                for (int k = 0; k < markerTapPoints.size(); k++) {
                    if (k == 0) {
                        addressMarker = mMap.addMarker(new MarkerOptions().position(markerTapPoints.get(k)).icon(BitmapDescriptorFactory.fromBitmap(iconFactory2.makeIcon(startAddress))).anchor(0.5F, 0.3F));
                    } else {
                        addressMarker = mMap.addMarker(new MarkerOptions().position(markerTapPoints.get(k)).icon(BitmapDescriptorFactory.fromBitmap(iconFactory2.makeIcon(endAddress))).anchor(0.5F, 0.3F));
                    }
                    routeMarkerList.add(addressMarker);
                }
            }

        } else {
            // Reached when the response had no overview polyline, for example an empty routes
            // array.
            Toast.makeText(this, getResources().getString(R.string.no_route_message), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called after mMap.clear() in each poll. It re-adds the pins from markerTapPoints and, with
     * two points, requests the route again, so a shown route costs one directions request per
     * poll.
     */
    private void redrawRoute() {
        if (markerTapPoints != null && markerTapPoints.size() > 0) {
            for (int l = 0; l < markerTapPoints.size(); l++) {
                if (l == 0) {
                    startMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(markerTapPoints.get(l).latitude, markerTapPoints.get(l).longitude)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
                    routeMarkerList.add(startMarker);
                } else {
                    endMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(markerTapPoints.get(l).latitude, markerTapPoints.get(l).longitude)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                    routeMarkerList.add(endMarker);
                }
            }
            if (markerTapPoints.size() >= 2) {
                LatLng origin = markerTapPoints.get(0);
                LatLng dest = markerTapPoints.get(1);
                String url = "https://maps.googleapis.com/maps/api/directions/json?origin=" + origin.latitude + ","
                        + origin.longitude + "&destination=" + dest.latitude + "," + dest.longitude + "&key=" + GlobalVariable.google_direction_api_key;
                getFullRoute(url);
            }
        }
    }

    /**
     * Builds the polling Runnable and starts it after one second. From then on it reposts itself
     * after each request until an error, onBackPressed or onDestroy removes it.
     */
    private void getJsonFullMap() {
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // The first run passes "first", so getVehicleLocation shows the loading dialog;
                // later runs poll quietly.
                if (!isRunning) {
                    getVehicleLocation("first");
                    isRunning = true;
                } else {
                    getVehicleLocation("");
                }
                // Reposts right after the request is queued, so the interval runs from send to
                // send, not from reply to send. refreshSpeed is re-read each time, so a changed
                // preference applies from the next cycle.
                handler.postDelayed(this, refreshSpeed());
            }
        };
        handler = new Handler();
        handler.postDelayed(mRunnable, 1000);
    }

    /**
     * Maps the auto-refresh preference text to milliseconds. Example: "1 minute" gives 60000,
     * while an empty or unknown value keeps the 30000 default.
     */
    private long refreshSpeed() {
        String getRefreshSpeed = sharedPref.getString("auto_refresh_preference", "");
        long updateSpeed = 30000;
        if (getRefreshSpeed.equals("15 secs")) {
            updateSpeed = 15000;
        } else if (getRefreshSpeed.equals("20 secs")) {
            updateSpeed = 20000;
        } else if (getRefreshSpeed.equals("30 secs")) {
            updateSpeed = 30000;
        } else if (getRefreshSpeed.equals("1 minute")) {
            updateSpeed = 60000;
        } else if (getRefreshSpeed.equals("3 minutes")) {
            updateSpeed = 180000;
        } else if (getRefreshSpeed.equals("5 minutes")) {
            updateSpeed = 300000;
        }
        return updateSpeed;
    }

    /**
     * Maps the idling-speed preference text to a km/h threshold. Speeds at or below it count as
     * stationary when icons are chosen; unknown values give 5.
     */
    private int idlingSpeed() {
        String getIdlingSpeed = sharedPref.getString("idling_speed_preference", "");
        int idlingSpeed = 5;
        if (getIdlingSpeed.equals("0 km/h")) {
            idlingSpeed = 0;
        } else if (getIdlingSpeed.equals("1 km/h")) {
            idlingSpeed = 1;
        } else if (getIdlingSpeed.equals("2 km/h")) {
            idlingSpeed = 2;
        } else if (getIdlingSpeed.equals("3 km/h")) {
            idlingSpeed = 3;
        } else if (getIdlingSpeed.equals("4 km/h")) {
            idlingSpeed = 4;
        } else if (getIdlingSpeed.equals("5 km/h")) {
            idlingSpeed = 5;
        }
        return idlingSpeed;
    }

    /**
     * Requests the user's vehicle list. On success the reply goes to showMap; on failure polling
     * stops and the error dialog offers a retry that keeps the same check mode.
     */
    private void getVehicleLocation(final String check) {
        StringRequest stringRequest = new StringRequest(GlobalVariable.Track_Vehicle_JSON_URL + encodedEmail, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                // The response text is turned back into a stream so ParseJsonVehicleLocation can
                // read it with the streaming JsonReader.
                ByteArrayInputStream inputStream = new ByteArrayInputStream(s.getBytes());
                JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
                showMap(reader);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stops further polls until the user taps retry, so failures don't stack error
                // dialogs on every tick.
                handler.removeCallbacks(mRunnable);
                hideLoadingDialog();
                hideErrorDialog();
                showErrorDialog(check);
            }
        });
        GlobalVariable.getInstance().addToRequestQueueReport(stringRequest);
        // Only the first poll shows the blocking loading dialog; a response or error dismisses it.
        if (check.equals("first")) {
            showLoadingDialog();
        }
    }

    /**
     * Parses the vehicle reply and, if any vehicles came back, hands them to LiveMapAsyncTask,
     * which reports back through processFinish.
     */
    private void showMap(JsonReader reader) {
        ParseJsonVehicleLocation jsonVehicleLocation = new ParseJsonVehicleLocation();
        vehicleLocation = jsonVehicleLocation.getMapData(reader);

        // A null or empty result only closes the dialogs; the map keeps showing the previous
        // poll's markers.
        if (vehicleLocation == null || vehicleLocation.size() == 0) {
            hideLoadingDialog();
            hideErrorDialog();
        } else {
            LiveMapAsyncTask liveMapAsyncTask = new LiveMapAsyncTask(this, vehicleLocation, this);
            liveMapAsyncTask.execute();
        }
    }

    /**
     * Rebuilds the whole map from the processed vehicle list. It clears the map, restores the
     * overlays and the route, updates counters and the search list, adds a label and a direction
     * icon for each positioned vehicle, attaches info windows and optionally fits the camera.
     */
    @Override
    public void processFinish(ArrayList<VehicleLocationDataModel> output) {
        hideLoadingDialog();
        hideErrorDialog();

        if (output.size() != 0) {
            // clear() also wipes the geofences, POIs, workshops and route, which is why the next
            // four calls redraw them from their stored lists.
            mMap.clear();
            showPOIMarker();
            showGeoFencePolyGon();
            showWorkShop();
            redrawRoute();

            //Start Total Number Animation
            startCountAnimation(output);
            //Add Item to Adapter
            if (!isAdapterUpdate) {
                // Only the first non-empty result builds a new adapter and attaches it to the
                // search view; later results just refresh its items.
                mAdapter = null;
                mAdapter = new SearchAdapter(output, this.getApplicationContext());
                mSearchView.setAdapter(mAdapter);
                isAdapterUpdate = true;
            } else {
                mAdapter.updateItems(output);
            }
            // Maps marker id to info window data for LiveMapAdapter. Both the label and the
            // direction icon of a vehicle share one holder, so either marker shows the same
            // details.
            HashMap<String, InfoWindowHolder> infoWindowHolders = new HashMap<>();

            // One generator renders every plate label with the custom background and text style, 5
            // px padding on each side.
            IconGenerator iconFactory = new IconGenerator(this.getApplicationContext());

            iconFactory.setTextAppearance(R.style.CustomMapIconColor);
            iconFactory.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.custom_map_icon_bg));
            iconFactory.setContentPadding(5, 5, 5, 5);

            int speed;
            int diffMins;

            for (int i = 0; i < output.size(); i++) {
                // Vehicles with a "0" or "-" coordinate get no marker here but are still counted
                // by countTotal.
                if (!output.get(i).log.equals("0") &&
                        !output.get(i).lat.equals("0") &&
                        !output.get(i).log.equals("-") &&
                        !output.get(i).lat.equals("-")) {

                    // An anchor v of -0.8 puts the anchor above the bitmap, so the plate label is
                    // drawn below the vehicle position. Its title and snippet are the plate and
                    // address.
                    marker = mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.parseDouble(output.get(i).lat), Double.parseDouble(output.get(i).log)))
                            .icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(output.get(i).plateNo)))
                            .anchor(0.5f, -0.8f).title(output.get(i).plateNo).snippet(output.get(i).address));
                    markerList2.add(marker);

                    marker2 = null;
                    String currStatus;
                    // A dateTime of "-" means no report time, so the vehicle gets the "default"
                    // icon set. Otherwise its age and speed pick the icon colour.
                    if (!output.get(i).dateTime.equals("-")) {
                        speed = 0;
                        if (!output.get(i).speed.equals("-") && !output.get(i).speed.isEmpty()) {
                            // Removes the unit before parsing. Example: "45km/h" gives 45, and "-"
                            // or an empty string leaves 0.
                            speed = Integer.parseInt(output.get(i).speed.replace("km/h", ""));
                        }
                        diffMins = 0;
                        if (!output.get(i).diffMinutes.equals("-") && !output.get(i).diffMinutes.isEmpty()) {
                            diffMins = Integer.parseInt(output.get(i).diffMinutes);
                        }
                        // Example: diffMinutes "12" takes this branch, giving the "r" icon set and
                        // a reported status of "0km/h" whatever the speed field says.
                        if (diffMins >= 10) { // Greater or equal to 10 minutes then red
                            marker2 = mMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(Double.parseDouble(output.get(i).lat), Double.parseDouble(output.get(i).log)))
                                    .title(output.get(i).plateNo)
                                    .icon(GetVehIcon(Integer.parseInt(output.get(i).direction), "r"))
                                    .anchor(anchorU, anchorV));
                            currStatus = "0km/h";
                        } else {
                            // Example with the default threshold 5: speed 3 and ignition "On"
                            // gives "o", and "Off" gives "b". Any other ignition text adds no
                            // icon, leaving marker2 null.
                            if (speed <= idlingSpeed()) { // At or below idling speed
                                if (output.get(i).ignition.equals("On")) { //Ignition On
                                    marker2 = mMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(Double.parseDouble(output.get(i).lat), Double.parseDouble(output.get(i).log)))
                                            .title(output.get(i).plateNo)
                                            .icon(GetVehIcon(Integer.parseInt(output.get(i).direction), "o"))
                                            .anchor(anchorU, anchorV));

                                } else if (output.get(i).ignition.equals("Off")) { //Ignition Off
                                    marker2 = mMap.addMarker(new MarkerOptions()
                                            .position(new LatLng(Double.parseDouble(output.get(i).lat), Double.parseDouble(output.get(i).log)))
                                            .title(output.get(i).plateNo)
                                            .icon(GetVehIcon(Integer.parseInt(output.get(i).direction), "b"))
                                            .anchor(anchorU, anchorV));
                                }
                            } else if (speed > 0) { // Above 0KM
                                marker2 = mMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(Double.parseDouble(output.get(i).lat), Double.parseDouble(output.get(i).log)))
                                        .title(output.get(i).plateNo)
                                        .icon(GetVehIcon(Integer.parseInt(output.get(i).direction), "g"))
                                        .anchor(anchorU, anchorV));
                            }
                            currStatus = output.get(i).speed;
                        }
                    } else {
                        marker2 = mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(output.get(i).lat), Double.parseDouble(output.get(i).log)))
                                .title(output.get(i).plateNo)
                                .icon(GetVehIcon(Integer.parseInt(output.get(i).direction), "default"))
                                .anchor(anchorU, anchorV));
                        currStatus = output.get(i).speed;
                    }
                    if (marker2 != null) markerList.add(marker2);
                    InfoWindowHolder infoHolder = new InfoWindowHolder(
                            currStatus,
                            output.get(i).mileage,
                            output.get(i).fuel,
                            output.get(i).fuelPercent,
                            output.get(i).ignition,
                            output.get(i).address,
                            output.get(i).temperature,
                            output.get(i).temperature2,
                            output.get(i).dateTime
                    );
                    // The label marker always gets an entry; the icon marker only if one was
                    // created.
                    infoWindowHolders.put(marker.getId(), infoHolder);
                    if (marker2 != null) infoWindowHolders.put(marker2.getId(), infoHolder);
                }
            }

            // Installed after the loop so the adapter sees every holder added above.
            mMap.setInfoWindowAdapter(new LiveMapAdapter(getLayoutInflater(), infoWindowHolders));

            // Fits the camera to every vehicle marker once. Example: a 1080 px wide screen gives a
            // 108 px padding around the bounds.
            if (isFirstLoad) {
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                int padding = (int) (width * 0.10);
                // Checked before the lists are cleared. With no plottable vehicles, no fit happens
                // and isFirstLoad stays true for the next poll.
                boolean hasPoints = !markerList2.isEmpty() || !markerList.isEmpty();

                builder = new LatLngBounds.Builder();
                for (Marker m : markerList2) {
                    builder.include(m.getPosition());
                }
                markerList2.clear();

                for (Marker m : markerList) {
                    builder.include(m.getPosition());
                }
                markerList.clear();

                if (hasPoints) {
                    cu = CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, padding);
                    // The move waits for the map-loaded callback. Bounds with explicit width and
                    // height can be built before the map view has been laid out.
                    mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                                    @Override
                                                    public void onMapLoaded() {
                                                        mMap.moveCamera(cu);
                                                    }
                                                }
                    );
                    // Cleared only after a fit was scheduled, so later polls leave the user's
                    // camera alone unless focus mode is on.
                    isFirstLoad = false;
                }
            }

            // Focus mode refits and animates the camera to all vehicles on every poll. It works
            // from copies of the marker lists because the lists are cleared before the callback
            // runs.
            if (isFocus) {
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                int padding = (int) (width * 0.10);
                final ArrayList<Marker> fadeMarkers = new ArrayList<>(markerList2);
                fadeMarkers.addAll(markerList);
                builder = new LatLngBounds.Builder();
                for (Marker m : markerList2) {
                    builder.include(m.getPosition());
                }
                markerList2.clear();

                for (Marker m : markerList) {
                    builder.include(m.getPosition());
                }
                markerList.clear();

                // When the first-load block already ran in this same call, the lists are empty
                // here and nothing is animated.
                if (fadeMarkers.isEmpty()) {
                    return;
                }
                cu = CameraUpdateFactory.newLatLngBounds(builder.build(), width, height, padding);
                // After the camera move, every vehicle marker has its alpha ramped from 0 to 1 by
                // fadeOutMarker.
                mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                                @Override
                                                public void onMapLoaded() {
                                                    mMap.animateCamera(cu);
                                                    for (Marker m : fadeMarkers) {
                                                        fadeOutMarker(m);
                                                    }
                                                }
                                            }
                );
            }
        }
    }

    /**
     * Picks a cached vehicle bitmap by status and heading. Headings fall into 16 bins; "o", "b",
     * "g" and "r" use offsets 0, 16, 32 and 48 in resizedImageNew, and any other status uses
     * resizedImage 0 to 15. Example: direction 90 with "g" lies in 80 < d < 100, bin 3, so index
     * 35. Directions 0 to 9, 351 and up, and values outside 0 to 360 land in the final bin 15.
     */
    public BitmapDescriptor GetVehIcon(int direction, String status) {
        try {
            if (status.equals("o")) {
                if (direction >= 10 && direction <= 35) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(0));
                } else if (direction > 35 && direction < 55) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(1));
                } else if (direction >= 55 && direction <= 80) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(2));
                } else if (direction > 80 && direction < 100) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(3));
                } else if (direction >= 100 && direction <= 125) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(4));
                } else if (direction > 125 && direction < 145) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(5));
                } else if (direction >= 145 && direction <= 170) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(6));
                } else if (direction > 170 && direction < 190) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(7));
                } else if (direction >= 190 && direction <= 215) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(8));
                } else if (direction > 215 && direction < 235) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(9));
                } else if (direction >= 235 && direction <= 260) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(10));
                } else if (direction > 260 && direction < 280) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(11));
                } else if (direction >= 280 && direction <= 305) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(12));
                } else if (direction > 305 && direction < 325) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(13));
                } else if (direction >= 325 && direction <= 350) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(14));
                } else {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(15));
                }
            } else if (status.equals("b")) {
                if (direction >= 10 && direction <= 35) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(16));
                } else if (direction > 35 && direction < 55) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(17));
                } else if (direction >= 55 && direction <= 80) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(18));
                } else if (direction > 80 && direction < 100) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(19));
                } else if (direction >= 100 && direction <= 125) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(20));
                } else if (direction > 125 && direction < 145) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(21));
                } else if (direction >= 145 && direction <= 170) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(22));
                } else if (direction > 170 && direction < 190) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(23));
                } else if (direction >= 190 && direction <= 215) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(24));
                } else if (direction > 215 && direction < 235) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(25));
                } else if (direction >= 235 && direction <= 260) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(26));
                } else if (direction > 260 && direction < 280) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(27));
                } else if (direction >= 280 && direction <= 305) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(28));
                } else if (direction > 305 && direction < 325) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(29));
                } else if (direction >= 325 && direction <= 350) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(30));
                } else {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(31));
                }
            } else if (status.equals("g")) {
                if (direction >= 10 && direction <= 35) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(32));
                } else if (direction > 35 && direction < 55) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(33));
                } else if (direction >= 55 && direction <= 80) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(34));
                } else if (direction > 80 && direction < 100) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(35));
                } else if (direction >= 100 && direction <= 125) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(36));
                } else if (direction > 125 && direction < 145) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(37));
                } else if (direction >= 145 && direction <= 170) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(38));
                } else if (direction > 170 && direction < 190) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(39));
                } else if (direction >= 190 && direction <= 215) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(40));
                } else if (direction > 215 && direction < 235) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(41));
                } else if (direction >= 235 && direction <= 260) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(42));
                } else if (direction > 260 && direction < 280) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(43));
                } else if (direction >= 280 && direction <= 305) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(44));
                } else if (direction > 305 && direction < 325) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(45));
                } else if (direction >= 325 && direction <= 350) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(46));
                } else {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(47));
                }
            } else if (status.equals("r")) {
                if (direction >= 10 && direction <= 35) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(48));
                } else if (direction > 35 && direction < 55) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(49));
                } else if (direction >= 55 && direction <= 80) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(50));
                } else if (direction > 80 && direction < 100) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(51));
                } else if (direction >= 100 && direction <= 125) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(52));
                } else if (direction > 125 && direction < 145) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(53));
                } else if (direction >= 145 && direction <= 170) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(54));
                } else if (direction > 170 && direction < 190) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(55));
                } else if (direction >= 190 && direction <= 215) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(56));
                } else if (direction > 215 && direction < 235) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(57));
                } else if (direction >= 235 && direction <= 260) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(58));
                } else if (direction > 260 && direction < 280) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(59));
                } else if (direction >= 280 && direction <= 305) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(60));
                } else if (direction > 305 && direction < 325) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(61));
                } else if (direction >= 325 && direction <= 350) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(62));
                } else {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImageNew.get(63));
                }
            } else {
                if (direction >= 10 && direction <= 35) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(0));
                } else if (direction > 35 && direction < 55) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(1));
                } else if (direction >= 55 && direction <= 80) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(2));
                } else if (direction > 80 && direction < 100) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(3));
                } else if (direction >= 100 && direction <= 125) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(4));
                } else if (direction > 125 && direction < 145) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(5));
                } else if (direction >= 145 && direction <= 170) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(6));
                } else if (direction > 170 && direction < 190) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(7));
                } else if (direction >= 190 && direction <= 215) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(8));
                } else if (direction > 215 && direction < 235) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(9));
                } else if (direction >= 235 && direction <= 260) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(10));
                } else if (direction > 260 && direction < 280) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(11));
                } else if (direction >= 280 && direction <= 305) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(12));
                } else if (direction > 305 && direction < 325) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(13));
                } else if (direction >= 325 && direction <= 350) {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(14));
                } else {
                    return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(15));
                }
            }
        } catch (NullPointerException e) {
            SplashScreenActivity.resizeDrawable(MapsActivity.this);
            SplashScreenActivity.resizeDrawable2(MapsActivity.this);
            SplashScreenActivity.resizeMarker(MapsActivity.this);
            return GetVehIcon(direction, status);
        }
    }

    /**
     * Fetches the user's geofences, parses them into gfList and draws them. Errors are ignored, so
     * no geofences appear.
     */
    private void loadGeoFence() {
        StringRequest stringRequest = new StringRequest(GlobalVariable.GEOFENCE_JSON_URL + encodedEmail, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ByteArrayInputStream inputStream = new ByteArrayInputStream(s.getBytes());
                JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
                ParseGeofence geofence = new ParseGeofence();
                gfList = geofence.getGeofence(reader);
                showGeoFencePolyGon();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        GlobalVariable.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Always removes the current polygons and labels first, so redrawing never duplicates them. It
     * then re-adds them only if load_geofence in the "login" prefs is true (default true).
     */
    private void showGeoFencePolyGon() {
        removeGeoFence();
        SharedPreferences preferences = this.getSharedPreferences("login", Context.MODE_PRIVATE);
        boolean loadGF = preferences.getBoolean("load_geofence", true);
        if (loadGF) {
            addGeoFence();
        }
    }

    /**
     * Draws one polygon and one name label per geofence with coordinates, colouring by mode. It
     * also installs the camera-move listener that shows labels only when zoomed in.
     */
    private void addGeoFence() {
        if (gfList != null && gfList.size() != 0) {
            for (int i = 0; i < gfList.size(); i++) {
                String color1, color2;
                // Mode "81" picks the second colour pair and "82" the third. "80" and any other
                // mode use the first.
                switch (gfList.get(i).mode) {
                    case "81":
                        color1 = strokeColor[1];
                        color2 = fillColor[1];
                        break;
                    case "82":
                        color1 = strokeColor[2];
                        color2 = fillColor[2];
                        break;
                    case "80":
                        color1 = strokeColor[0];
                        color2 = fillColor[0];
                        break;
                    default:
                        color1 = strokeColor[0];
                        color2 = fillColor[0];
                        break;
                }

                String gfCoords = gfList.get(i).coordinates;
                ArrayList<LatLng> points = new ArrayList<>();
                if (gfCoords != null) {
                    String[] strLatLng;
                    // Coordinates are "lat,lng" pairs joined by " | ". Example: "3.1,101.6 |
                    // 3.2,101.7" gives two points.
                    strLatLng = gfCoords.split(" \\| ");
                    for (int j = 0; j < strLatLng.length; j++) {
                        String[] chkLatLng = strLatLng[j].split(",");
                        points.add(new LatLng(Double.parseDouble(chkLatLng[0]), Double.parseDouble(chkLatLng[1])));
                    }

                    // zIndex -1 keeps the polygons under markers and routes drawn at the default
                    // z; they are also clickable.
                    PolygonOptions polygonOptions = new PolygonOptions()
                            .strokeColor(Color.parseColor(color1))
                            .fillColor(Color.parseColor(color2))
                            .zIndex(-1)
                            .addAll(points).clickable(true);

                    polygon = mMap.addPolygon(polygonOptions);

                    LatLng centerPoint = getPolygonCenterPoint(points);
                    IconGenerator iconFactory = new IconGenerator(this.getApplicationContext());

                    iconFactory.setTextAppearance(R.style.CustomGFIconColor);
                    iconFactory.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.custom_gf_icon_bg));
                    iconFactory.setContentPadding(5, 5, 5, 5);
                    // The name label sits at the centre of the polygon's bounding box.
                    polyMarker = mMap.addMarker(new MarkerOptions().position(centerPoint).icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon(gfList.get(i).name))).anchor(iconFactory.getAnchorU(), iconFactory.getAnchorV()).title(gfList.get(i).name));
                    // The tag links the label to its GeofenceDataModel; onMarkerClick compares
                    // tags by reference to show the name.
                    polyMarker.setTag(gfList.get(i));
                    gfPolygonList.add(polygon);
                    gfMarkerList.add(polyMarker);
                }
            }
            // Replaces the activity's own camera-move listener. New labels start visible whatever
            // the zoom and are hidden below zoom 12 from the next camera move on.
            mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                @Override
                public void onCameraMove() {
                    for (Marker label : gfMarkerList) {
                        label.setVisible(mMap.getCameraPosition().zoom >= 12);
                    }
                }
            });
        }
    }

    /**
     * Removes the polygons and labels from the map and empties both lists. Clearing the tags drops
     * each marker's reference to its model.
     */
    private void removeGeoFence() {
        if (gfPolygonList != null && gfPolygonList.size() != 0) {
            for (Polygon p : gfPolygonList) {
                p.remove();
            }
            gfPolygonList.clear();
        }

        if (gfMarkerList != null && gfMarkerList.size() != 0) {
            for (Marker m : gfMarkerList) {
                m.setTag(null);
                m.remove();
            }
            gfMarkerList.clear();
        }
    }

    /**
     * Returns the centre of the bounding box of the points. Example: (3.1, 101.6) and (3.3, 101.8)
     * give (3.2, 101.7). The list needs at least one point, since LatLngBounds.Builder.build
     * throws with none.
     */
    private LatLng getPolygonCenterPoint(ArrayList<LatLng> polygonPointsList) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < polygonPointsList.size(); i++) {
            builder.include(polygonPointsList.get(i));
        }
        LatLngBounds bounds = builder.build();
        return bounds.getCenter();
    }

    /**
     * Fetches the user's points of interest, parses them into poiList and draws them; errors are
     * ignored.
     */
    private void loadPOI() {
        StringRequest stringRequest = new StringRequest(GlobalVariable.POI_JSON_URL + encodedEmail, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ByteArrayInputStream inputStream = new ByteArrayInputStream(s.getBytes());
                JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
                ParsePOI poi = new ParsePOI();
                poiList = poi.getPOI(reader);
                showPOIMarker();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        GlobalVariable.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Removes existing POI markers first so repeated calls don't duplicate them. It re-adds them
     * only if load_poi in the "login" prefs is true (default true).
     */
    private void showPOIMarker() {
        removePOIMarker();
        SharedPreferences preferences = this.getSharedPreferences("login", Context.MODE_PRIVATE);
        boolean loadPOI = preferences.getBoolean("load_poi", true);
        if (loadPOI) {
            addPOIMarker();
        }
    }

    /**
     * Adds one marker per POI, with the icon chosen by GetIcon from the POI's icon file name and a
     * tag pointing to its model.
     */
    private void addPOIMarker() {
        if (poiList != null && poiList.size() != 0) {
            for (int i = 0; i < poiList.size(); i++) {
                poiMarker = mMap.addMarker(new MarkerOptions().icon(GetIcon(poiList.get(i).icon)).position(new LatLng(Double.parseDouble(poiList.get(i).lat), Double.parseDouble(poiList.get(i).lng))));
                poiMarker.setTag(poiList.get(i));
                poiMarkerList.add(poiMarker);
            }
        }
    }

    /**
     * Removes every tracked POI marker and empties the list; tags are nulled before removal.
     */
    private void removePOIMarker() {
        if (poiMarkerList != null && poiMarkerList.size() != 0) {
            for (Marker m : poiMarkerList) {
                m.setTag(null);
                m.remove();
            }
            poiMarkerList.clear();
        }
    }

    /**
     * Maps a POI icon file name to a cached bitmap at resizedImage indices 18 to 50. Any unknown
     * name falls back to index 45. On NullPointerException it rebuilds the caches and retries.
     */
    private BitmapDescriptor GetIcon(String icon) {
        try {
            if (icon.equals("building1.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(18));
            } else if (icon.equals("building2.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(19));
            } else if (icon.equals("building3.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(20));
            } else if (icon.equals("building4.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(21));
            } else if (icon.equals("building5.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(22));
            } else if (icon.equals("building6.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(23));
            } else if (icon.equals("factory1.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(24));
            } else if (icon.equals("factory2.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(25));
            } else if (icon.equals("factory3.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(26));
            } else if (icon.equals("mechanic1.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(27));
            } else if (icon.equals("mechanic2.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(28));
            } else if (icon.equals("mechanic3.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(29));
            } else if (icon.equals("money1.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(30));
            } else if (icon.equals("money2.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(31));
            } else if (icon.equals("petrol1.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(32));
            } else if (icon.equals("petrol2.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(33));
            } else if (icon.equals("bank.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(34));
            } else if (icon.equals("computer.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(35));
            } else if (icon.equals("dart.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(36));
            } else if (icon.equals("group.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(37));
            } else if (icon.equals("mail.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(38));
            } else if (icon.equals("office.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(39));
            } else if (icon.equals("person.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(40));
            } else if (icon.equals("phone.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(41));
            } else if (icon.equals("up.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(42));
            } else if (icon.equals("down.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(43));
            } else if (icon.equals("left.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(44));
            } else if (icon.equals("workshop.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(46));
            } else if (icon.equals("rangers.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(47));
            } else if (icon.equals("one_gps_1.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(48));
            } else if (icon.equals("one_gps_2.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(49));
            } else if (icon.equals("one_gps_3.png")) {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(50));
            } else {
                return BitmapDescriptorFactory.fromBitmap(GlobalVariable.resizedImage.get(45));
            }
        } catch (NullPointerException e) {
            SplashScreenActivity.resizeDrawable(MapsActivity.this);
            SplashScreenActivity.resizeDrawable2(MapsActivity.this);
            SplashScreenActivity.resizeMarker(MapsActivity.this);
            return GetIcon(icon);
        }
    }

    /**
     * Ramps the marker's alpha from 0 to 1 over 5000 ms, so the marker turns fully transparent at
     * once and then fades in.
     */
    private void fadeOutMarker(final Marker marker) {
        final ValueAnimator valueAnimator;
        final float finalAlpha = 1.0f;
        valueAnimator = ValueAnimator.ofFloat(0.0f, finalAlpha);
        valueAnimator.setDuration(5000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                marker.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        valueAnimator.start();
    }

    /**
     * Only delegates to countTotal.
     */
    private void startCountAnimation(ArrayList<VehicleLocationDataModel> output) {
        countTotal(output);
    }

    /**
     * Counts vehicles by status and animates five counters from 0 to their totals over 4 seconds.
     * Reports 10 or more minutes old, or without a dateTime, count as offline. Otherwise speed
     * exactly 0 counts as idling with ignition "On" and parking with "Off", and any positive speed
     * counts as moving. Stationary vehicles with other ignition text appear only in the total.
     */
    public void countTotal(ArrayList<VehicleLocationDataModel> output) {
        int diffMins;
        int speed;

        int total = 0;
        int movingTotal = 0;
        int idlingTotal = 0;
        int parkingTotal = 0;
        int offlineTotal = 0;

        total = output.size();
        for (VehicleLocationDataModel vdm : output) {
            if (!vdm.dateTime.equals("-")) {
                speed = 0;
                if (!vdm.speed.equals("-") && !vdm.speed.isEmpty()) {
                    speed = Integer.parseInt(vdm.speed.replace("km/h", ""));
                }
                diffMins = 0;
                if (!vdm.diffMinutes.equals("-") && !vdm.diffMinutes.isEmpty()) {
                    diffMins = Integer.parseInt(vdm.diffMinutes);
                }
                if (diffMins >= 10) { // Greater or equal to 10 minutes then red
                    offlineTotal += 1;
                } else { //less then 10 minutes
                    // The test here is speed == 0, while processFinish colours icons against
                    // idlingSpeed(). A vehicle at 3 km/h can show a stationary icon yet count as
                    // moving.
                    if (speed == 0) {
                        if (vdm.ignition.equals("On")){
                            idlingTotal += 1;
                        } else if (vdm.ignition.equals("Off")){
                            parkingTotal += 1;
                        }
                    } else if (speed > 0){
                            movingTotal += 1;
                        }
                }
            } else {
                offlineTotal += 1;
            }

        }

        // The total is output.size(), including vehicles without coordinates that got no marker.
        ValueAnimator totalAnimator = ValueAnimator.ofInt(0, total);
        totalAnimator.setDuration(4000);
        totalAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The total_active_vehicle format string takes a label and a number, and is reused
                // by all five counters with different labels.
                vehCount.setText(getResources().getString(R.string.total_active_vehicle, getResources().getString(R.string.total_active_vehicle_text), animation.getAnimatedValue().toString()));
            }
        });
        totalAnimator.start();

        ValueAnimator movingAnimator = ValueAnimator.ofInt(0, movingTotal);
        movingAnimator.setDuration(4000);
        movingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                vehMCount.setText(getResources().getString(R.string.total_active_vehicle, getResources().getString(R.string.total_moving_vehicle_text), animation.getAnimatedValue().toString()));
            }
        });
        movingAnimator.start();

        ValueAnimator idlingAnimator = ValueAnimator.ofInt(0, idlingTotal);
        idlingAnimator.setDuration(4000);
        idlingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                vehICount.setText(getResources().getString(R.string.total_active_vehicle, getResources().getString(R.string.total_idling_vehicle_text), animation.getAnimatedValue().toString()));
            }
        });
        idlingAnimator.start();

        ValueAnimator parkingAnimator = ValueAnimator.ofInt(0, parkingTotal);
        parkingAnimator.setDuration(4000);
        parkingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                vehPCount.setText(getResources().getString(R.string.total_active_vehicle, getResources().getString(R.string.total_parking_vehicle_text), animation.getAnimatedValue().toString()));
            }
        });
        parkingAnimator.start();

        ValueAnimator offlineAnimator = ValueAnimator.ofInt(0, offlineTotal);
        offlineAnimator.setDuration(4000);
        offlineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                vehOCount.setText(getResources().getString(R.string.total_active_vehicle, getResources().getString(R.string.total_offline_vehicle_text), animation.getAnimatedValue().toString()));
            }
        });
        offlineAnimator.start();
    }

    /**
     * The isFinishing check avoids showing a dialog on an activity that is closing, which the
     * window manager would reject.
     */
    private void showLoadingDialog() {
        if (!loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.show();
        }
    }

    /**
     * Safe to call at any time; it dismisses only when the dialog exists and is showing.
     */
    private void hideLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Fills the error dialog with retry and cancel. Retry reposts the poll after one second. For a
     * failed first load it resets isRunning, so the retry shows the loading dialog again. Cancel
     * only closes the dialog, leaving polling stopped.
     */
    private void showErrorDialog(final String check) {
        errorDialog.setTitleText(getResources().getString(R.string.pb_failed_title));
        errorDialog.setContentText(getResources().getString(R.string.pb_error_msg));
        errorDialog.setConfirmText(getResources().getString(R.string.pb_retry_text));
        errorDialog.setCancelable(false);
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setCancelText(getResources().getString(R.string.sa_dialog_cancel_msg));
        errorDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                if (check.equals("first")) {
                    handler.postDelayed(mRunnable, 1000);
                    isRunning = false;
                } else {
                    handler.postDelayed(mRunnable, 1000);
                    isRunning = true;
                }
                sweetAlertDialog.dismiss();
            }
        });

        errorDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        });

        if (!errorDialog.isShowing() && !isFinishing()) {
            errorDialog.show();
        }
    }

    private void hideErrorDialog() {
        if (errorDialog != null) {
            if (errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
        }
    }

    /**
     * Syncs the two check marks with the saved load_geofence and load_poi flags each time the menu
     * is prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem itemGF = menu.findItem(R.id.action_show_geofence);
        SharedPreferences preferences = this.getSharedPreferences("login", Context.MODE_PRIVATE);
        boolean loadGF = preferences.getBoolean("load_geofence", true);
        if (loadGF) {
            itemGF.setChecked(true);
        } else {
            itemGF.setChecked(false);
        }

        MenuItem itemPOI = menu.findItem(R.id.action_show_poi);
        boolean loadPOI = preferences.getBoolean("load_poi", true);
        if (loadPOI) {
            itemPOI.setChecked(true);
        } else {
            itemPOI.setChecked(false);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.maps, menu);
        return true;
    }

    /**
     * Handles up navigation, auto-focus, map layers, geofence or POI search, and the geofence and
     * POI visibility toggles.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            case R.id.action_auto_focus: {
                // Flips the check mark and isFocus together; the next processFinish starts or
                // stops refitting the camera.
                if (item.isChecked()) {
                    item.setChecked(false);
                    isFocus = false;
                } else {
                    item.setChecked(true);
                    isFocus = true;
                }
                return true;
            }
            case R.id.action_map_layers: {
                changeMapLayers();
                return true;
            }
            case R.id.action_search_geofence_poi: {
                final CharSequence[] options = new String[]{getResources().getString(R.string.geofence_option), getResources().getString(R.string.poi_option)};
                final AlertDialog alert = new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.search_desc))
                        .setItems(options, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                switch (item) {
                                    case 0: {
                                        // Searching needs loaded data; empty lists only show a
                                        // toast.
                                        if (gfList != null && gfList.size() > 0) {
                                            searchGeoFencePOI("gf");
                                        } else {
                                            Toast.makeText(MapsActivity.this, getResources().getString(R.string.no_geofence_message), Toast.LENGTH_LONG).show();
                                        }
                                        break;
                                    }
                                    case 1: {
                                        if (poiList != null && poiList.size() > 0) {
                                            searchGeoFencePOI("poi");
                                        } else {
                                            Toast.makeText(MapsActivity.this, getResources().getString(R.string.whatsApp_menu_share_poi_message), Toast.LENGTH_LONG).show();
                                        }

                                        break;
                                    }
                                }
                            }
                        }).create();
                alert.show();
                return true;
            }
            case R.id.action_show_geofence: {
                // Saves the new state to "login" prefs so later polls and onPrepareOptionsMenu
                // follow it. commit() writes synchronously before returning.
                SharedPreferences.Editor preferences = this.getSharedPreferences("login", Context.MODE_PRIVATE).edit();
                if (item.isChecked()) {
                    item.setChecked(false);
                    preferences.putBoolean("load_geofence", false);
                    // Turning off removes the overlay now; turning on draws it from the stored
                    // list without waiting for the next poll.
                    removeGeoFence();
                } else {
                    item.setChecked(true);
                    preferences.putBoolean("load_geofence", true);
                    addGeoFence();
                }
                preferences.commit();
                return true;
            }
            case R.id.action_show_poi: {
                SharedPreferences.Editor preferences = this.getSharedPreferences("login", Context.MODE_PRIVATE).edit();
                if (item.isChecked()) {
                    item.setChecked(false);
                    preferences.putBoolean("load_poi", false);
                    removePOIMarker();
                } else {
                    item.setChecked(true);
                    preferences.putBoolean("load_poi", true);
                    addPOIMarker();
                }
                preferences.commit();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Lets the user switch map type for this session. The choice is not written to
     * map_type_preference, so onMapReady uses the saved value next time. Nothing starts selected
     * (-1), and picking an item closes the dialog.
     */
    private void changeMapLayers() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.map_layers_dialog_title));
        builder.setSingleChoiceItems(values, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0: {
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        break;
                    }
                    case 1: {
                        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        break;
                    }
                    case 2: {
                        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        break;
                    }
                    case 3: {
                        mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        break;
                    }
                }
                mapTypeDialog.dismiss();
            }
        });
        mapTypeDialog = builder.create();
        mapTypeDialog.show();
    }

    /**
     * Shows a filterable, case-insensitively sorted list of POI names ("poi") or geofence names
     * (any other type). Picking one moves the camera to it at zoom 13.
     */
    private void searchGeoFencePOI(final String type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custom_access_link_period_poi, null);
        builder.setView(dialogView);

        EditText editText = dialogView.findViewById(R.id.searchPOI);
        ListView listView = dialogView.findViewById(R.id.poi_list);

        ArrayList<String> nameList = new ArrayList<>();
        if (type.equals("poi")) {
            for (int i = 0; i < poiList.size(); i++) {
                nameList.add(poiList.get(i).name);
            }
            Collections.sort(nameList, String.CASE_INSENSITIVE_ORDER);
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nameList);
            listView.setAdapter(adapter);
            builder.setTitle(getResources().getString(R.string.whatsApp_dialog_access_period_poi_subtitle));
            final AlertDialog alert = builder.create();
            alert.show();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The first model whose name equals the picked text is used; with duplicate
                    // names the later ones are never reached.
                    String itemValue = (adapterView.getItemAtPosition(i)).toString();
                    String getLat = null;
                    String getLng = null;
                    for (int j = 0; j < poiList.size(); j++) {
                        if (poiList.get(j).name.equals(itemValue)) {
                            getLat = poiList.get(j).lat;
                            getLng = poiList.get(j).lng;
                            break;
                        }
                    }

                    CameraUpdate center = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .target(new LatLng(Double.parseDouble(getLat), Double.parseDouble(getLng))).zoom(13).build());
                    mMap.moveCamera(center);

                    alert.dismiss();
                }
            });

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // ArrayAdapter's built-in filter narrows the visible names as the user types.
                    adapter.getFilter().filter(s);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } else {
            for (int i = 0; i < gfList.size(); i++) {
                nameList.add(gfList.get(i).name);
            }
            Collections.sort(nameList, String.CASE_INSENSITIVE_ORDER);
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, nameList);
            listView.setAdapter(adapter);
            builder.setTitle(getResources().getString(R.string.geofence_title));
            final AlertDialog alert = builder.create();
            alert.show();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    String itemValue = (adapterView.getItemAtPosition(i)).toString();
                    String gfCoords = "";
                    for (int j = 0; j < gfList.size(); j++) {
                        if (gfList.get(j).name.equals(itemValue)) {
                            gfCoords = gfList.get(j).coordinates;
                            break;
                        }
                    }

                    ArrayList<LatLng> points = new ArrayList<>();
                    // Geofences are centred on the bounding box of their parsed " | "-separated
                    // points, as on the map.
                    if (gfCoords != null) {
                        String[] strLatLng;
                        strLatLng = gfCoords.split(" \\| ");
                        for (int j = 0; j < strLatLng.length; j++) {
                            String[] chkLatLng = strLatLng[j].split(",");
                            points.add(new LatLng(Double.parseDouble(chkLatLng[0]), Double.parseDouble(chkLatLng[1])));
                        }

                        LatLng centerPoint = getPolygonCenterPoint(points);
                        CameraUpdate center = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                                .target(centerPoint).zoom(13).build());
                        mMap.moveCamera(center);
                    }
                    alert.dismiss();
                }
            });
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    adapter.getFilter().filter(s);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * Fetches the workshop and support list, which is not tied to a user, and draws it. Unlike the
     * geofence and POI loads, failures here dismiss the loading dialog and show a toast by error
     * type.
     */
    private void loadWorkShop() {
        StringRequest stringRequest = new StringRequest(GlobalVariable.WORKSHOP_JSON_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                ByteArrayInputStream inputStream = new ByteArrayInputStream(s.getBytes());
                JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
                ParseJsonVehicleLocation parseJson = new ParseJsonVehicleLocation();
                workShop = parseJson.getWorkShop(reader);
                showWorkShop();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingDialog();
                if (error instanceof NoConnectionError) {
                    showErrorToast(getString(R.string.no_connection_title), getString(R.string.no_connection_message));
                } else if (error instanceof TimeoutError) {
                    showErrorToast(getString(R.string.time_out_title), getString(R.string.time_out_message));
                } else if (error instanceof ServerError) {
                    showErrorToast(getString(R.string.error_title), getString(R.string.ws_error_message));
                } else if (error instanceof NetworkError) {
                    showErrorToast(getString(R.string.network_error_title), getString(R.string.network_error_message));
                } else if (error instanceof ParseError) {
                    showErrorToast(getString(R.string.error_title), getString(R.string.ws_error_message));
                } else {
                    showErrorToast(getString(R.string.error_title), getString(R.string.ws_error_message));
                }
            }
        });
        GlobalVariable.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Example: title "Error" and message "Try again" show "Error.Try again.".
     */
    private void showErrorToast(String title, String message) {
        Toast.makeText(this, title + "." + message + ".", Toast.LENGTH_LONG).show();
    }

    /**
     * Redraws workshop markers if work_shop_preference is true (default true). Types containing
     * "WS" get the workshop icon and others the rangers icon. Markers start hidden and appear only
     * when the current zoom is 8 or more.
     */
    private void showWorkShop() {
        removeWorkShop();

        boolean loadWS = sharedPref.getBoolean("work_shop_preference", true);
        if (loadWS) {
            if (workShop != null && workShop.size() != 0) {
                for (int i = 0; i < workShop.size(); i++) {
                    if (workShop.get(i).type.contains("WS")) {
                        wsMarker = mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(workShop.get(i).lat), Double.parseDouble(workShop.get(i).log)))
                                .icon(GetIcon("workshop.png")));
                    } else {
                        wsMarker = mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(workShop.get(i).lat), Double.parseDouble(workShop.get(i).log)))
                                .icon(GetIcon("rangers.png")));
                    }

                    // The tag lets onMarkerClick find the entry and open its breakdown dialog.
                    wsMarker.setTag(workShop.get(i));
                    wsMarkerList.add(wsMarker);
                    wsMarker.setVisible(false);
                }

                if (wsMarkerList != null && wsMarkerList.size() > 0) {
                    for (Marker m : wsMarkerList) {
                        if (mMap.getCameraPosition().zoom >= 8) {
                            m.setVisible(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the workshop markers and empties wsMarkerList, so the redraw in showWorkShop starts
     * fresh.
     */
    private void removeWorkShop() {
        if (wsMarkerList != null && wsMarkerList.size() > 0) {
            for (Marker m : wsMarkerList) {
                m.setTag(null);
                m.remove();
            }
            wsMarkerList.clear();
        }
    }

    @Override
    public void onCameraIdle() {
    }

    @Override
    public void onCameraMove() {
    }

    /**
     * On gesture or API-animation moves, workshop markers are shown at zoom 8 or more and hidden
     * below. The zoom is read when the move starts, so it reflects the camera before the move;
     * other reasons leave visibility unchanged.
     */
    @Override
    public void onCameraMoveStarted(final int reason) {
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            if (wsMarkerList != null && wsMarkerList.size() > 0) {
                for (Marker m : wsMarkerList) {
                    if (mMap.getCameraPosition().zoom >= 8) {
                        m.setVisible(true);
                    } else {
                        m.setVisible(false);
                    }
                }
            }
        } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION) {
            if (wsMarkerList != null && wsMarkerList.size() > 0) {
                for (Marker m : wsMarkerList) {
                    if (mMap.getCameraPosition().zoom >= 8) {
                        m.setVisible(true);
                    } else {
                        m.setVisible(false);
                    }
                }
            }
        }
    }

    @Override
    public void onCameraMoveCanceled() {
    }

    /**
     * Identifies overlay markers by comparing tags with model objects by reference. POIs and
     * geofences toast their names, and workshops open the breakdown dialog; each returns true to
     * suppress the default behaviour. Vehicle markers fall through to false, so the map shows
     * their info window.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {
        if (poiList != null && poiList.size() != 0) {
            for (int i = 0; i < poiList.size(); i++) {
                if (marker.getTag() == poiList.get(i)) {
                    Toast.makeText(this, poiList.get(i).name, Toast.LENGTH_LONG).show();
                    return true;
                }
            }
        }

        if (gfList != null && gfList.size() != 0) {
            for (int i = 0; i < gfList.size(); i++) {
                if (marker.getTag() == gfList.get(i)) {
                    Toast.makeText(this, gfList.get(i).name, Toast.LENGTH_LONG).show();
                    return true;
                }
            }
        }

        if (workShop != null && workShop.size() != 0) {
            for (int i = 0; i < workShop.size(); i++) {
                if (workShop.get(i) == marker.getTag()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.breakdown_support_layout, null);
                    builder.setView(dialogView);
                    View dialogTitle = inflater.inflate(R.layout.custom_breakdown_support_title_layout, null);
                    builder.setCustomTitle(dialogTitle);

                    TextView ratingTV = dialogTitle.findViewById(R.id.rating_summary);
                    TextView modelTV = dialogView.findViewById(R.id.spec_text);
                    TextView serviceTV = dialogView.findViewById(R.id.service_text);

                    if (workShop.get(i).rating != null) {
                        ratingTV.setText(getResources().getString(R.string.break_down_dialog_rating_summary, workShop.get(i).rating));
                    }

                    String s;
                    // Lists are joined with " | ". Example: ["A", "B"] shows "A | B", and a null
                    // or empty list shows "N/A".
                    if (workShop.get(i).spec_code == null || workShop.get(i).spec_code.size() == 0) {
                        s = "N/A";
                        modelTV.setText(s);
                    } else {
                        StringBuilder sb = new StringBuilder();
                        for (String str : workShop.get(i).spec_code) {
                            if (sb.length() > 0) sb.append(" | ");
                            sb.append(str);
                        }
                        modelTV.setText(sb.toString());
                    }

                    if (workShop.get(i).service_code == null || workShop.get(i).service_code.size() == 0) {
                        s = "N/A";
                        serviceTV.setText(s);
                    } else {
                        StringBuilder sb = new StringBuilder();
                        for (String str : workShop.get(i).service_code) {
                            if (sb.length() > 0) sb.append(" | ");
                            sb.append(str);
                        }
                        serviceTV.setText(sb.toString());
                    }

                    builder.setCancelable(false);

                    // Copied to a final for the dialog callback. The positive button opens details
                    // directly for "WS" types; other types first log the access through updateLog,
                    // whose success opens the details.
                    final int pos = i;
                    builder.setPositiveButton(getString(R.string.break_down_dialog_pBtn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (workShop.get(pos).type.contains("WS")) {
                                openMore(workShop, pos);
                            } else {
                                String user_id = getSharedPreferences("login", Context.MODE_PRIVATE).getString("id", "");
                                updateLog(workShop.get(pos).hp_number, workShop.get(pos).id, user_id, workShop.get(pos).type, pos);
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.break_down_dialog_nBtn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    // The buttons exist only after show(), so colouring must come after it.
                    Button pBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button nBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    pBtn.setTextColor(Color.RED);
                    nBtn.setTextColor(Color.GRAY);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tapping the info window just closes it.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        marker.hideInfoWindow();
    }

    /**
     * Shows workshop details from the entry at pos, hiding empty fields. Call and contact rows
     * appear only for "WS" types with a contact number. The call button logs through updateLog
     * before dialling, and the rating button opens the rating dialog.
     */
    private void openMore(ArrayList<VehicleLocationDataModel> workShop, int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.breakdown_support_details_layout, null);
        builder.setView(dialogView);
        View dialogTitle = inflater.inflate(R.layout.custom_breakdown_support_title_layout, null);
        builder.setCustomTitle(dialogTitle);

        TextView wsName = dialogView.findViewById(R.id.wsName);
        TextView wsAddress = dialogView.findViewById(R.id.wsAddressTV);
        TextView wsContact = dialogView.findViewById(R.id.wsContact);
        TextView wsContactTV = dialogView.findViewById(R.id.wsContactTV);
        TextView wsRemark = dialogView.findViewById(R.id.wsRemark);
        TextView wsRemarkTV = dialogView.findViewById(R.id.wsRemarkTV);
        AppCompatButton callSupportBtn = dialogView.findViewById(R.id.call_support_btn);
        AppCompatButton ratingBtn = dialogView.findViewById(R.id.rating_btn);

        final String id, name, address, contact, remark, type;
        id = workShop.get(pos).id;
        name = workShop.get(pos).name;
        type = workShop.get(pos).type;
        address = workShop.get(pos).address;
        contact = workShop.get(pos).hp_number;
        remark = workShop.get(pos).remark;

        if (name == null || name.equals("")) {
            wsName.setVisibility(View.INVISIBLE);
        } else {
            wsName.setText(name);
        }

        if (address == null || address.equals("")) {
            wsAddress.setVisibility(View.INVISIBLE);
        } else {
            wsAddress.setText(address);
        }

        if (type.contains("WS")) {
            if (contact == null || contact.equals("")) {
                wsContactTV.setVisibility(View.INVISIBLE);
                callSupportBtn.setVisibility(View.GONE);
            } else {
                wsContactTV.setText(contact);
            }
        } else {
            wsContact.setVisibility(View.GONE);
            wsContactTV.setVisibility(View.GONE);
            callSupportBtn.setVisibility(View.GONE);
        }

        if (remark == null || remark.equals("")) {
            wsRemark.setVisibility(View.GONE);
            wsRemarkTV.setVisibility(View.GONE);
        } else {
            wsRemarkTV.setText(remark);
        }

        final String user_id = getSharedPreferences("login", Context.MODE_PRIVATE).getString("id", "");

        callSupportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateLog(contact, id, user_id, type, pos);
            }
        });

        ratingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRatingDialog(id, user_id, name);
            }
        });

        builder.setCancelable(false);
        builder.setNegativeButton(getResources().getString(R.string.break_down_dialog_nBtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.GRAY);
    }

    /**
     * POSTs the workshop id and user id to the access log. When the reply's "update" is "true",
     * "WS" types open the phone dialler with the contact and other types open the details dialog.
     * Anything else, bad JSON or a network error gives a toast.
     */
    private void updateLog(final String contact, final String id, final String uid, final String type, final int pos) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, GlobalVariable.WORKSHOP_UPDATE_LOG_JSON_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    hideLoadingDialog();
                    JSONObject job = new JSONObject(s);
                    String upload = job.getString("update");

                    if (upload.equals("true")) {

                        if (type.contains("WS")) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            // ACTION_DIAL only pre-fills the dialler; the user still places the
                            // call.
                            intent.setData(Uri.parse("tel:" + contact));
                            startActivity(intent);
                        } else {
                            openMore(workShop, pos);
                        }
                    } else {
                        showErrorToast(getString(R.string.error_title), getString(R.string.error_message));
                    }
                } catch (JSONException e) {
                    hideLoadingDialog();
                    showErrorToast(getString(R.string.error_title), getString(R.string.error_message));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingDialog();
                if (error instanceof NoConnectionError) {
                    showErrorToast(getString(R.string.no_connection_title), getString(R.string.no_connection_message));
                } else if (error instanceof TimeoutError) {
                    showErrorToast(getString(R.string.time_out_title), getString(R.string.time_out_message));
                } else if (error instanceof ServerError) {
                    showErrorToast(getString(R.string.error_title), getString(R.string.error_message));
                } else if (error instanceof NetworkError) {
                    showErrorToast(getString(R.string.network_error_title), getString(R.string.network_error_message));
                } else if (error instanceof ParseError) {
                    showErrorToast(getString(R.string.error_title), getString(R.string.error_message));
                } else {
                    showErrorToast(getString(R.string.error_title), getString(R.string.error_message));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("ws_id", id);
                params.put("user_id", uid);
                return params;
            }
        };
        GlobalVariable.getInstance().addToRequestQueue(stringRequest);
        // The loading dialog is shown after queueing, and both the success and error paths dismiss
        // it.
        showLoadingDialog();
    }

    /**
     * Collects a star rating and an optional review for a workshop. The rating is cast to int, so
     * 3.5 stars send 3, and a half star becomes 0 and is refused.
     */
    private void openRatingDialog(final String wid, final String uid, String name) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.breakdown_support_rating_layout, null);
        builder.setView(dialogView);

        TextView ratingTV = dialogView.findViewById(R.id.wsName);
        final RatingBar ratingBar = dialogView.findViewById(R.id.ratingBar);
        final EditText reviewInput = dialogView.findViewById(R.id.reviewInput);

        View dialogTitle = inflater.inflate(R.layout.custom_breakdown_support_rating_title_layout, null);
        builder.setCustomTitle(dialogTitle);

        ratingTV.setText(name);
        rateValue = 0;

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                rateValue = (int) ratingBar.getRating();
            }
        });

        builder.setCancelable(false);
        // The positive button gets no listener here. Its click handler is set after show(), so the
        // dialog stays open when no rating was chosen.
        builder.setPositiveButton(getResources().getString(R.string.break_down_dialog_rating_pBtn), null);

        builder.setNegativeButton(getResources().getString(R.string.break_down_dialog_nBtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog alert = builder.create();
        alert.show();
        Button pBtn = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        Button nBtn = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        pBtn.setTextColor(Color.RED);
        nBtn.setTextColor(Color.GRAY);

        pBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rateValue != 0) {
                    String getReviewInput = reviewInput.getText().toString();
                    updateRating(wid, uid, rateValue, getReviewInput);
                    alert.dismiss();
                } else {
                    Toast toast = Toast.makeText(MapsActivity.this, getResources().getString(R.string.break_down_dialog_empty_rate), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    /**
     * POSTs id, rate, review and user_id. Status 0 shows the warning dialog, 1 the success dialog,
     * and anything else, bad JSON or a network error a toast.
     */
    private void updateRating(final String wid, final String uid, final int rateValue, final String review) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, GlobalVariable.WORKSHOP_UPDATE_RATING_JSON_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    hideLoadingDialog();
                    JSONObject job = new JSONObject(s);
                    int status = job.getInt("status");

                    if (status == 0) {
                        new AlertDialog.Builder(MapsActivity.this)
                                .setTitle(getResources().getString(R.string.break_down_dialog_warning_title))
                                .setMessage(getResources().getString(R.string.break_down_dialog_warning_message))
                                .setIcon(R.drawable.ic_warning)
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.login_changed_dialog_pBtn), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create().show();
                    } else if (status == 1) {
                        new AlertDialog.Builder(MapsActivity.this)
                                .setTitle(getResources().getString(R.string.break_down_dialog_success_title))
                                .setMessage(getResources().getString(R.string.break_down_dialog_success_message))
                                .setIcon(R.drawable.ic_success)
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.login_changed_dialog_pBtn), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create().show();
                    } else {
                        showErrorToast(getString(R.string.error_title), getString(R.string.error_message));
                    }
                } catch (JSONException e) {
                    hideLoadingDialog();
                    showErrorToast(getString(R.string.error_title), getString(R.string.error_message));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingDialog();
                if (error instanceof NoConnectionError) {
                    showErrorToast(getString(R.string.no_connection_title), getString(R.string.no_connection_message));
                } else if (error instanceof TimeoutError) {
                    showErrorToast(getString(R.string.time_out_title), getString(R.string.time_out_message));
                } else if (error instanceof ServerError) {
                    showErrorToast(getString(R.string.error_title), getString(R.string.error_message));
                } else if (error instanceof NetworkError) {
                    showErrorToast(getString(R.string.network_error_title), getString(R.string.network_error_message));
                } else if (error instanceof ParseError) {
                    showErrorToast(getString(R.string.error_title), getString(R.string.error_message));
                } else {
                    showErrorToast(getString(R.string.error_title), getString(R.string.error_message));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id", wid);
                params.put("rate", String.valueOf(rateValue));
                params.put("review", review);
                params.put("user_id", uid);
                return params;
            }
        };
        GlobalVariable.getInstance().addToRequestQueue(stringRequest);
        showLoadingDialog();
    }

    /**
     * Wraps the base context in the chosen locale before resources load. "English" gives "en",
     * "Bahasa Melayu" gives "ms", any other non-empty value gives "zh", and an empty value gives
     * "en".
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(newBase);
        String localLang = sp.getString("language_preference", "");
        if (localLang != null && !localLang.equals("")) {
            if (localLang.equals("English")) {
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
            } else if (localLang.equals("Bahasa Melayu")) {
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "ms"));
            } else {
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "zh"));
            }
        } else {
            super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
        }
    }

    /**
     * Resets the poll and display flags, closes both dialogs and stops the polling Runnable before
     * finishing, so no poll reply arrives to redraw the closing screen.
     */
    @Override
    public void onBackPressed() {
        isRunning = false;
        isAdapterUpdate = false;
        isFocus = false;
        isFirstLoad = true;

        hideLoadingDialog();
        hideErrorDialog();

        if (handler != null) handler.removeCallbacks(mRunnable);
        finish();
    }
}
