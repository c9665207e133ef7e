/*
 * Robolectric tests drive the vehicle detail screen end to end against the stub server's Data,
 * computing every expected value from that Data. The open helper logs in, waits for a Track row to
 * show a timestamp, taps it and keeps the started activity and its GoogleMap. Each test then works
 * through menu items, map clicks, FABs and dialogs, and compares what is drawn or sent with Data.
 * The remember/restore pair records the sizes of the alarm, live-share and workshop-rating lists
 * and truncates them after each test, because the engine-stop, live-update and rating tests append
 * to that data. Dialogs are found through ShadowDialog and started intents through the activity's
 * shadow. Host.idleFor and Host.waitUntil let timers and callbacks run before each assertion.
 */
package com.torbelia.trackvisionidn.Track;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.torbelia.trackvisionidn.GeofencePOI.GeofenceDataModel;
import com.torbelia.trackvisionidn.GeofencePOI.POIDataModel;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Host;
import com.torbelia.trackvisionidn.Main.MainActivity;
import com.torbelia.trackvisionidn.Navigation.LiveMap.VehicleLocationDataModel;
import com.torbelia.trackvisionidn.Navigation.Playback.StreetViewActivity;
import com.torbelia.trackvisionidn.Navigation.Track.AlarmInfoActivity;
import com.torbelia.trackvisionidn.Navigation.Track.VehicleListDetailActivity;
import com.torbelia.trackvisionidn.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubserver.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The vehicle detail screen, opened by tapping a row of the Track tab. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * WXA is the device id of the vehicle that open(DEMO, 0) reaches at row 0; its plate is WXA
     * 1234.
     */
    private static final String DEMO = "demo@fleet.test", WXA = "860000000000001";

    /**
     * Tests read expected values from this Data and also inspect what the app wrote into it, such
     * as new alarms, live shares, ratings and contact logs.
     */
    private final Data data = Host.server().data();
    /**
     * Both are set by open() and used by every helper that looks at the screen or its map.
     */
    private VehicleListDetailActivity detail;
    private GoogleMap map;
    /**
     * List sizes taken before each test, used by restore to drop whatever the test appended.
     */
    private int alarms, shares;
    /**
     * Rating count per workshop before the test, keyed by the workshop object itself so restore
     * can cut each list back.
     */
    private final Map<Data.Workshop, Integer> ratings = new HashMap<>();

    /** The server is shared by every test of the run: what these tests add is taken out again. */
    @Before
    public void remember() {
        alarms = data.alarms.size();
        shares = data.liveShares.size();
        // Each workshop's own ratings list is sized separately, since the rating test adds to one
        // workshop only.
        data.workshops.forEach(w -> ratings.put(w, w.ratings.size()));
    }

    @After
    public void restore() {
        // subList(n, size).clear() removes only the tail added since remember: with 5 alarms
        // before and 6 after, the 6th goes and the first 5 stay.
        data.alarms.subList(alarms, data.alarms.size()).clear();
        data.liveShares.subList(shares, data.liveShares.size()).clear();
        for (Data.Workshop w : data.workshops) {
            w.ratings.subList(ratings.get(w), w.ratings.size()).clear();
            // The reviews and contact_log keys are removed whole from every workshop, not cut back
            // to a count.
            w.json.remove("reviews");
            w.json.remove("contact_log");
        }
    }

    @Test
    public void detailsPanelAndTheVehicleOnTheMapRefreshedFromTheServer() {
        // Row 0 of the demo user's list opens WXA, so every expected value below comes from that
        // vehicle and its latest row.
        open(DEMO, 0);
        Data.Vehicle v = data.vehicle(WXA);
        Data.Row r = latest(WXA);
        // Speed gets a km/h suffix, the odometer divided by 1000 and rounded gives km, and the
        // location is the name of the demo user's geofence that contains the latest point.
        assertEquals(Arrays.asList(v.plateNo, String.join(", ", v.fleets), v.driver, v.driverPhone, r.speed + "km/h",
                Math.round(r.odometer / 1000) + "km", Data.geofenceAt(data.geofencesOf(DEMO), r.lat, r.lng).name),
                Arrays.asList(text(R.id.plateNoTV), text(R.id.fleetGroupTV), text(R.id.driverNameTV),
                        text(R.id.driverHPTV), text(R.id.speedTV), text(R.id.mileageTV), text(R.id.locationTV)));
        // The date label is day-first with seconds, taken from the latest row's time.
        assertEquals(r.time.format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss")), text(R.id.dateTimeTV));
        // The map draws every vehicle of the user, not only the opened one; plates() sorts, so the
        // expected list is sorted too.
        assertEquals(data.vehiclesOf(DEMO).stream().map(x -> x.plateNo).sorted().collect(Collectors.toList()), plates());
        // The camera is centred on the vehicle's latest position at zoom 17.
        assertEquals(new LatLng(r.lat, r.lng), map.getCameraPosition().target);
        assertEquals(17f, map.getCameraPosition().zoom, 0f);

        // The next refresh redraws the map from the map endpoint; the vehicle's info window shows it.
        List<Marker> first = vehicleMarkers(v.plateNo);
        // Idling 30000 ms lets the screen's scheduled refresh run; the wait then holds until the
        // plate's first marker is a new one.
        Host.idleFor(30000);
        Host.waitUntil("the refresh", () -> !vehicleMarkers(v.plateNo).isEmpty()
                && !vehicleMarkers(v.plateNo).get(0).getId().equals(first.get(0).getId()));
        // vehicleMarkers gives two markers per plate; the info window checked here is the one
        // shown for the second.
        map.performMarkerClick(vehicleMarkers(v.plateNo).get(1));
        View window = map.getInfoWindowView();
        assertEquals(Arrays.asList(v.plateNo, r.speed + "km/h", r.address, r.ignitionText()),
                Arrays.asList(Host.text(window, R.id.plateNoTV), Host.text(window, R.id.speedTV), Host.text(window, R.id.addressTV),
                        Host.text(window, R.id.ignitionTV)));
        // The redrawn marker must sit on the latest row's position.
        assertEquals(new LatLng(r.lat, r.lng), vehicleMarkers(v.plateNo).get(1).getPosition());
    }

    @Test
    public void mapLayersMyLocationAndStreetView() {
        open(DEMO, 0);
        // The layers menu opens a list dialog titled Map layers; choosing Satellite must set the
        // map type.
        menu(R.id.action_map_layers);
        assertEquals("Map layers", Host.texts(dialog()).get(0));
        Host.choose(dialog().getListView(), "Satellite");
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());

        // Fine-location permission, an enabled GPS provider and a last known fix are all prepared
        // so the device-location path reaches the map.
        shadowOf((Application) Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) detail.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(5.4141);
        here.setLongitude(100.3288);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        menu(R.id.action_device_location);
        LatLng mine = new LatLng(5.4141, 100.3288);
        // The own-location marker is drawn asynchronously, so the wait looks for any marker at
        // that position.
        Host.waitUntil("my location", () -> map.getMarkers().stream().anyMatch(m -> m.getPosition().equals(mine)));
        assertEquals(mine, map.getCameraPosition().target);
        // Own location uses zoom 13, lower than the 17 used for the vehicle.
        assertEquals(13f, map.getCameraPosition().zoom, 0f);

        Data.Row r = latest(WXA);
        // Street view opens for the vehicle's latest position; Host.follow returns the activity
        // the detail screen started.
        menu(R.id.action_street_view);
        Activity street = Host.follow(detail);
        assertEquals(StreetViewActivity.class, street.getClass());
        // A one-element array lets the callback lambda store the panorama's requested position.
        LatLng[] asked = new LatLng[1];
        ((StreetViewPanoramaView) street.findViewById(R.id.street_view_panorama))
                .getStreetViewPanoramaAsync(p -> asked[0] = p.getRequestedPosition());
        // Running the main looper once lets the async panorama callback fill the array.
        Host.idleFor(0);
        assertEquals(new LatLng(r.lat, r.lng), asked[0]);
        assertTrue(Host.texts(street).contains("WXA 1234"));
        // The street view screen shows this unavailable dialog here; its OK must finish the
        // activity.
        assertEquals(Arrays.asList("Street View unavailable", "Street View is not available at this location.", "OK"),
                Host.texts(dialog()));
        Host.click(dialog().getWindow().getDecorView(), "OK");
        assertTrue(street.isFinishing());
    }

    @Test
    public void myLocationAsksForThePermissionAndForGps() {
        open(DEMO, 0);
        // With no permission granted yet, the first tap requests fine location instead of moving
        // the map.
        menu(R.id.action_device_location);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered straight to onRequestPermissionsResult, as after the user
        // refuses the system prompt.
        detail.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        Host.idleFor(0);
        assertEquals("Permission required", Host.texts(dialog()).get(0));
        Host.click(dialog().getWindow().getDecorView(), "Open Settings");
        Intent settings = shadowOf(detail).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package: URI of the app's own package opens its settings page.
        assertEquals("package:" + detail.getPackageName(), settings.getDataString());

        shadowOf((Application) Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the permission granted but GPS switched off, the screen asks for the location
        // settings instead.
        shadowOf((LocationManager) detail.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        menu(R.id.action_device_location);
        assertEquals("Location is off", Host.texts(dialog()).get(0));
        Host.click(dialog().getWindow().getDecorView(), "Settings");
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(detail).getNextStartedActivity().getAction());
    }

    @Test
    public void aRefreshErrorShowsARetryDialogAndRetryResumes() {
        open(DEMO, 0);
        // The stored server address is changed to an unreachable one; initializePath is called so
        // the later refresh uses it.
        Host.prefs("server").edit().putString("address", "http://localhost:1/").commit();
        GlobalVariable.initializePath();
        Host.idleFor(30000);
        // The latest dialog can be another one than the error dialog, so the wait requires a
        // showing dialog that has a Retry button.
        Host.waitUntil("the error dialog", () -> ShadowDialog.getLatestDialog().isShowing()
                && Host.texts(ShadowDialog.getLatestDialog()).contains("Retry"));
        assertEquals(Arrays.asList("No connection", "Please check your internet connection.", "Cancel", "Retry"),
                Host.texts(ShadowDialog.getLatestDialog()));
        // Markers before the retry let the wait below tell a redraw from the old state.
        List<Marker> before = vehicleMarkers("WXA 1234");
        Host.useServer();
        Host.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Retry");
        // Retry runs against the restored server; the idle gives its request time to start before
        // waiting.
        Host.idleFor(1000);
        Host.waitUntil("the refresh", () -> !vehicleMarkers("WXA 1234").isEmpty()
                && !vehicleMarkers("WXA 1234").get(0).getId().equals(before.get(0).getId()));
    }

    @Test
    public void geofenceAndPoiLayersFindAndShareAPoi() throws Exception {
        open(DEMO, 0);
        List<String> fences = data.geofencesOf(DEMO).stream().map(g -> g.name).sorted().collect(Collectors.toList());
        // Each geofence is one polygon plus one label marker tagged with GeofenceDataModel whose
        // title is the fence name; POIs are markers tagged with POIDataModel.
        assertEquals(fences.size(), map.getPolygons().size());
        assertEquals(fences, tagged(GeofenceDataModel.class).stream().map(Marker::getTitle).sorted().collect(Collectors.toList()));
        assertEquals(data.poisOf(DEMO).size(), tagged(POIDataModel.class).size());

        // Each toggle hides or shows the layer and saves the choice in the login prefs; getBoolean
        // defaults to true, so assertFalse also fails if the key was never written.
        toggle(R.id.action_show_geofence);
        assertEquals(0, map.getPolygons().size());
        assertFalse(Host.prefs("login").getBoolean("load_geofence", true));
        toggle(R.id.action_show_geofence);
        assertEquals(fences.size(), map.getPolygons().size());
        toggle(R.id.action_show_poi);
        assertEquals(0, tagged(POIDataModel.class).size());
        assertFalse(Host.prefs("login").getBoolean("load_poi", true));
        toggle(R.id.action_show_poi);
        Data.Poi poi = data.poisOf(DEMO).get(0);
        Marker poiMarker = tagged(POIDataModel.class).get(0);
        // Tapping a POI marker toasts the POI's name.
        map.performMarkerClick(poiMarker);
        assertEquals(poi.name, ShadowToast.getTextOfLatestToast());

        // Geofence labels hide below zoom 12.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.getCameraPosition().target, 10));
        Host.idleFor(0);
        assertTrue(tagged(GeofenceDataModel.class).stream().noneMatch(Marker::isVisible));

        // The fourth fence of the demo user; its search result must centre the camera on the
        // middle of the fence's bounding box.
        Data.Geofence fence = data.geofencesOf(DEMO).get(3);
        menu(R.id.action_search_geofence_poi);
        Host.choose(dialog().getListView(), "Geofence");
        assertEquals("Select a geofence", Host.texts(dialog()).get(0));
        Host.choose(dialog().findViewById(R.id.poi_list), fence.name);
        // Sorted coordinates put the minimum first and the maximum last, so latitudes spanning
        // 5.10 to 5.30 give a centre of 5.20.
        double[] lat = fence.points.stream().mapToDouble(p -> p[0]).sorted().toArray();
        double[] lng = fence.points.stream().mapToDouble(p -> p[1]).sorted().toArray();
        assertEquals((lat[0] + lat[lat.length - 1]) / 2, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals((lng[0] + lng[lng.length - 1]) / 2, map.getCameraPosition().target.longitude, 1e-9);
        assertEquals(13f, map.getCameraPosition().zoom, 0f);
        menu(R.id.action_search_geofence_poi);
        // The POI search centres the camera exactly on the POI's coordinates.
        Host.choose(dialog().getListView(), "POI");
        Host.choose(dialog().findViewById(R.id.poi_list), poi.name);
        assertEquals(new LatLng(poi.lat, poi.lng), map.getCameraPosition().target);

        // The messaging app is registered first, since sharing to its package would otherwise not
        // resolve.
        whatsApp(true);
        menu(R.id.action_share_poi);
        Host.choose(dialog().getListView(), "WhatsApp");
        Host.choose(dialog().findViewById(R.id.poi_list), poi.name);
        // A shared POI is sent as a maps query URL with lat,lng.
        assertEquals("http://maps.google.com/maps?q=" + poi.lat + "," + poi.lng, shared("com.whatsapp"));
    }

    @Test
    public void routeBetweenTwoMapTapsAndNoRoute() {
        open(DEMO, 0);
        LatLng a = new LatLng(5.37, 100.405), b = new LatLng(5.3466, 100.47958);
        // The two taps go through the map's own click listener, as user taps would.
        map.getOnMapClickListener().onMapClick(a);
        map.getOnMapClickListener().onMapClick(b);
        // Two taps trigger a route request; the route arrives asynchronously as a single polyline.
        Host.waitUntil("the route", () -> map.getPolylines().size() == 1);
        List<LatLng> line = map.getPolylines().get(0).getPoints();
        // The line must start and end within 0.01 km of the tapped points, as the route follows
        // roads and need not hit them exactly.
        assertEquals(0, Data.distanceKm(a.latitude, a.longitude, line.get(0).latitude, line.get(0).longitude), 0.01);
        LatLng end = line.get(line.size() - 1);
        assertEquals(0, Data.distanceKm(b.latitude, b.longitude, end.latitude, end.longitude), 0.01);
        // The pins, the duration-and-distance label midway, and the two address labels.
        List<Marker> route = new ArrayList<>(map.getMarkers().subList(map.getMarkers().size() - 5, map.getMarkers().size()));
        assertEquals(Arrays.asList(a, b, a, b), Arrays.asList(route.get(0).getPosition(), route.get(1).getPosition(),
                route.get(3).getPosition(), route.get(4).getPosition()));
        // The start pin uses the green hue.
        assertEquals(BitmapDescriptorFactory.HUE_GREEN, route.get(0).getOptions().getIcon().getHue(), 0f);
        double[] lats = line.stream().mapToDouble(p -> p.latitude).sorted().toArray();
        double[] lngs = line.stream().mapToDouble(p -> p.longitude).sorted().toArray();
        // The middle label sits at the centre of the polyline's bounding box, not at a point on
        // the line.
        assertEquals(new LatLng((lats[0] + lats[lats.length - 1]) / 2, (lngs[0] + lngs[lngs.length - 1]) / 2),
                route.get(2).getPosition());

        // A third tap starts over; the same point again has no route.
        LatLng c = new LatLng(5.36, 100.41);
        // A third tap clears the drawn route and becomes the first point of a new one.
        map.getOnMapClickListener().onMapClick(c);
        assertTrue(map.getPolylines().isEmpty());
        // A second tap on the very same point ends in the No route found toast and no polyline.
        map.getOnMapClickListener().onMapClick(c);
        Host.waitUntil("the no-route toast", () -> "No route found.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(map.getPolylines().isEmpty());
    }

    @Test
    public void workshopDetailsCallAndRateAndARanger() {
        open(DEMO, 0);
        Data.Workshop w = data.workshop("1");
        // Removing the reviews lets the first rating below be accepted rather than refused as
        // already rated.
        w.json.remove("reviews");
        // contact_log may be missing, which counts as zero contacts.
        int contacts = w.json.has("contact_log") ? w.json.optJSONArray("contact_log").length() : 0;
        // Tapping the workshop marker opens the summary dialog, whose rating, speciality and
        // service labels come from the workshop's data.
        map.performMarkerClick(workshopMarker("1"));
        assertEquals(Arrays.asList("Rating: " + w.rating(), String.join(" | ", w.specialities), String.join(" | ", w.services)),
                Arrays.asList(Host.text(dialog().getWindow().getDecorView(), R.id.rating_summary),
                        Host.text(dialog().getWindow().getDecorView(), R.id.spec_text), Host.text(dialog().getWindow().getDecorView(), R.id.service_text)));
        // Call in the summary dialog opens the details dialog with name, address, number and
        // remark.
        Host.click(dialog().getWindow().getDecorView(), "Call");
        Dialog details = dialog();
        assertTrue(Host.texts(details).containsAll(Arrays.asList(w.name, w.address, w.hpNumber, w.remark)));

        details.findViewById(R.id.call_support_btn).performClick();
        // Dialling follows a server call that logs the contact, so the wait holds until an
        // activity is started.
        Host.waitUntil("the dialler", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + w.hpNumber, dial.getDataString());
        // The contact is logged for user id 1 and adds exactly one entry.
        assertEquals("1", last(w.json.optJSONArray("contact_log")).optString("user_id"));
        assertEquals(contacts + 1, w.json.optJSONArray("contact_log").length());

        int ratings = w.ratings.size();
        details.findViewById(R.id.rating_btn).performClick();
        AlertDialog rating = dialog();
        // OK with no stars set is refused with a toast and sends nothing.
        rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please give a rating.", ShadowToast.getTextOfLatestToast());
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) rating.findViewById(R.id.reviewInput)).setText("Quick and fair");
        rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitUntil("the thank-you", () -> Host.texts(dialog()).contains("Thank you"));
        assertEquals(ratings + 1, w.ratings.size());
        // The new rating is appended at the old list size, so its index is the old count.
        assertEquals(Integer.valueOf(4), w.ratings.get(ratings));
        assertEquals("Quick and fair", last(w.json.optJSONArray("reviews")).optString("review"));
        // A second rating by the same user is refused by the server; the count stays at one more
        // than before.
        details.findViewById(R.id.rating_btn).performClick();
        ((RatingBar) dialog().findViewById(R.id.ratingBar)).setRating(5);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitUntil("the already-rated warning", () -> Host.texts(dialog()).contains("Already rated"));
        assertEquals(ratings + 1, w.ratings.size());

        // A ranger team: the contact is logged before its details show, with no call button.
        Data.Workshop ranger = data.workshop("2");
        // Workshop 2 is a ranger team: its details appear only after the contact is logged, and
        // its details dialog has no call button.
        map.performMarkerClick(workshopMarker("2"));
        Host.click(dialog().getWindow().getDecorView(), "Call");
        Host.waitUntil("the ranger's details", () -> Host.texts(dialog()).contains(ranger.remark));
        assertFalse(dialog().findViewById(R.id.call_support_btn).isShown());
        assertEquals("1", last(ranger.json.optJSONArray("contact_log")).optString("user_id"));
    }

    @Test
    public void callNavigateSendLocationAndShareDriverInfo() throws Exception {
        open(DEMO, 0);
        Data.Vehicle v = data.vehicle(WXA);
        Data.Row r = latest(WXA);
        // The main FAB opens the action buttons: fab1 dials the driver, fab4 navigates, fab2
        // shares the location and fab5 shares driver info.
        detail.findViewById(R.id.fab).performClick();
        detail.findViewById(R.id.fab1).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + v.driverPhone, dial.getDataString());
        detail.findViewById(R.id.fab4).performClick();
        Intent nav = shadowOf(detail).getNextStartedActivity();
        // Navigation uses a loc: query of the latest row and is pinned to the maps app's package.
        assertEquals("http://maps.google.com/maps?q=loc:" + r.lat + "," + r.lng, nav.getDataString());
        assertEquals("com.google.android.apps.maps", nav.getPackage());

        // With activity checking on and the package not installed, choosing the messaging app
        // shows an install prompt instead of sending.
        whatsApp(false);
        detail.findViewById(R.id.fab2).performClick();
        Host.choose(dialog().getListView(), "WhatsApp");
        assertEquals(Arrays.asList("WhatsApp not installed", "WhatsApp is not installed. Install it now?", "Cancel", "Install"),
                Host.texts(dialog()));
        Host.click(dialog().getWindow().getDecorView(), "Cancel");

        whatsApp(true);
        detail.findViewById(R.id.fab2).performClick();
        Host.choose(dialog().getListView(), "WhatsApp");
        assertEquals("http://maps.google.com/maps?q=" + r.lat + "," + r.lng, shared("com.whatsapp"));
        detail.findViewById(R.id.fab5).performClick();
        Host.choose(dialog().getListView(), "WhatsApp");
        // Driver info is one text block of plate, name, IC and phone, each on its own line after a
        // header and a blank line.
        assertEquals("Driver Info\n\nTruck No: " + v.plateNo + "\nDriver Name: " + v.driver + "\nDriver IC: " + v.driverIc
                + "\nContact: " + v.driverPhone, shared("com.whatsapp"));
    }

    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void liveUpdateLinksPresetWithPoiCustomHoursAndCustomStart() throws Exception {
        // The small screen size set by the Config qualifiers is the case the layout checks below
        // cover.
        open(DEMO, 0);
        whatsApp(true);
        Data.Poi poi = data.poisOf(DEMO).get(1);
        Dialog period = periodDialog();
        // On a 320x470 dp screen each button of the dialog shows in full.
        View decor = period.getWindow().getDecorView();
        Host.waitUntil("the dialog's layout", decor::isLaidOut);
        for (int id : new int[]{R.id.custom_hour_input_btn, R.id.poi_btn, R.id.custom_date_time_input_btn}) {
            View button = period.findViewById(id);
            Rect shown = new Rect();
            // getGlobalVisibleRect returns false for a fully hidden view, and a visible height
            // smaller than the view's own height means it is cut off.
            assertTrue(button.getGlobalVisibleRect(shown) && shown.height() == button.getHeight());
        }
        period.findViewById(R.id.poi_btn).performClick();
        Host.choose(dialog().findViewById(R.id.poi_list), poi.name);
        assertEquals(poi.name, Host.text(period.getWindow().getDecorView(), R.id.poi_TV));
        // Choosing a preset period sends the link at once.
        Host.choose(period.findViewById(R.id.access_period_list), "6 hours");
        JSONObject share = link();
        // The server stores the period as an int of hours, the POI by id and its position as a
        // lat,lng string.
        assertEquals(Arrays.asList(WXA, "1", 6, poi.id, poi.lat + "," + poi.lng),
                Arrays.asList(share.get("device_id"), share.get("user_id"), share.get("period"), share.get("poi_id"),
                        share.get("poi_lat_lng")));
        // The end is exactly the start plus the chosen 6 hours.
        assertEquals(LocalDateTime.parse(share.getString("start"), Data.DATE_TIME).plusHours(6),
                LocalDateTime.parse(share.getString("end"), Data.DATE_TIME));

        // A POI and a start chosen in a dialog closed without a link are not sent with the next.
        period = periodDialog();
        period.findViewById(R.id.poi_btn).performClick();
        Host.choose(dialog().findViewById(R.id.poi_list), poi.name);
        LocalDate day = LocalDate.now().plusDays(1);
        start(period, day);
        // Cancelling closes this dialog without creating a share.
        period.cancel();

        // Custom hours: empty, then out of range, then 12.
        periodDialog().findViewById(R.id.custom_hour_input_btn).performClick();
        AlertDialog hours = dialog();
        EditText input = hours.findViewById(R.id.hour_input);
        // OK with an empty field sets an error on the field itself.
        hours.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please enter the number of hours", String.valueOf(input.getError()));
        input.setText("150");
        // 150 is outside 1 to 100, so a toast shows and the dialog stays open for another value.
        hours.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please enter between 1 and 100 hours.", ShadowToast.getTextOfLatestToast());
        assertTrue(hours.isShowing());
        input.setText("12");
        hours.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        share = link();
        assertEquals(12, share.getInt("period"));
        // The POI and the 14:05 start picked in the cancelled dialog are absent from this link.
        assertTrue(share.isNull("poi_id"));
        assertFalse((day + " 14:05:00").equals(share.get("start")));

        // Custom start: both date and time are needed.
        period = periodDialog();
        period.findViewById(R.id.custom_date_time_input_btn).performClick();
        // OK with neither a date nor a time picked only shows a toast.
        Host.click(dialog().getWindow().getDecorView(), "OK");
        assertEquals("Please choose both a start date and a start time.", ShadowToast.getTextOfLatestToast());
        start(period, day);
        // The chosen start shows as the ISO date followed by a 12-hour time.
        assertEquals(day + " 2:05 PM", Host.text(period.getWindow().getDecorView(), R.id.custom_date_time_TV));
        Host.choose(period.findViewById(R.id.access_period_list), "1 hour");
        share = link();
        // A one-hour link starting at the custom 14:05 ends at 15:05 the same day, both stored in
        // full date-time form.
        assertEquals(Arrays.asList(day + " 14:05:00", day + " 15:05:00"), Arrays.asList(share.get("start"), share.get("end")));

        // Manage lists the running links.
        detail.findViewById(R.id.fab3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.manageLiveUpdate).performClick();
        Activity manage = Host.follow(detail);
        Host.waitUntil("the links", () -> Host.texts(manage).contains(day + " 14:05"));
    }

    @Test
    public void engineStopWithPasswordThenItsAlarmInfo() {
        open(DEMO, 0);
        menu(R.id.action_alarm_info);
        // Before any command the vehicle has no alarm, so Alarm info shows a plain message instead
        // of opening a screen.
        assertEquals(Arrays.asList("Alarm info", "There is no alarm for this vehicle.", "OK"), Host.texts(dialog()));
        Host.click(dialog().getWindow().getDecorView(), "OK");

        // An empty password is refused before anything is sent, with a toast.
        engine("Stop engine", "");
        assertEquals("Please enter your password.", ShadowToast.getTextOfLatestToast());
        // A wrong password reaches the server, which answers with an error toast and adds no
        // alarm.
        engine("Stop engine", "demo12345");
        Host.waitUntil("the refusal", () -> "Error.Wrong password.".equals(ShadowToast.getTextOfLatestToast()));
        int alarms = data.alarms.size();
        // The correct password makes the server append exactly one alarm for this device.
        engine("Stop engine", "demo1234");
        Host.waitUntil("the result", () -> Host.texts(dialog()).contains("Stop Engine"));
        assertEquals(alarms + 1, data.alarms.size());
        JSONObject alarm = data.alarms.get(alarms);
        // The result dialog repeats the alarm's own datetime, sent and completed fields.
        assertEquals(Arrays.asList("Stop Engine", "Plate No :WXA 1234\nDate :" + alarm.optString("datetime") + "\nSent :"
                        + alarm.optString("sent") + "\nCompleted :" + alarm.optString("completed"), "OK"), Host.texts(dialog()));
        assertEquals(WXA, alarm.optString("device_id"));
        long silent = Duration.between(latest(WXA).time, LocalDateTime.now(data.zone)).toMinutes();
        // The command counts as completed only if the vehicle's latest row is under 10 minutes
        // old: a last fix 4 minutes ago gives Yes, 25 minutes gives No.
        assertEquals(silent < 10 ? "Yes" : "No", alarm.optString("completed"));
        Host.click(dialog().getWindow().getDecorView(), "OK");

        // With an alarm now present, Alarm info opens AlarmInfoActivity with the new alarm's id as
        // aid.
        menu(R.id.action_alarm_info);
        Activity info = Host.follow(detail);
        assertEquals(AlarmInfoActivity.class, info.getClass());
        assertEquals(alarm.optString("id"), info.getIntent().getStringExtra("aid"));
        Host.waitUntil("the alarm", () -> Host.texts(info).contains("Stop Engine"));
        assertTrue(Host.texts(info).containsAll(Arrays.asList("WXA 1234", alarm.optString("datetime"))));
    }

    @Test
    public void vehicleMultiSelectOnTheMap() {
        open(DEMO, 0);
        menu(R.id.action_vehicle_search);
        AlertDialog select = dialog();
        // OK with nothing checked is refused with a toast and the dialog stays open.
        select.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Please select at least one vehicle.", ShadowToast.getTextOfLatestToast());
        assertTrue(select.isShowing());
        ListView rows = select.findViewById(R.id.truck_list);
        // Only the row views currently in the ListView are searched, and each row's checkbox is
        // clicked for the two wanted plates.
        for (int i = 0; i < rows.getChildCount(); i++) {
            String plate = Host.text(rows.getChildAt(i), R.id.plateNoTV);
            if (plate.equals("WXA 1234") || plate.equals("JQA 8812")) {
                rows.getChildAt(i).findViewById(R.id.checkBox).performClick();
            }
        }
        select.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idleFor(0);
        assertFalse(select.isShowing());
        // Device 860000000000003 is the vehicle with plate JQA 8812.
        Data.Row wxa = latest(WXA), jqa = latest("860000000000003");
        double lat = map.getCameraPosition().target.latitude;
        // A camera latitude strictly between the two vehicles shows the map was framed around
        // both.
        assertTrue(lat > Math.min(wxa.lat, jqa.lat) && lat < Math.max(wxa.lat, jqa.lat));

        Host.idleFor(30000);
        // After the next refresh the map holds only the two selected plates.
        Host.waitUntil("the refresh with the two", () -> plates().equals(Arrays.asList("JQA 8812", "WXA 1234")));
    }

    @Test
    public void aCustomerSeesItsVehiclesOnlyWithTheMapLayersMenu() {
        open("customer@fleet.test", 0);
        // The customer account sees only its own two vehicles.
        assertEquals(Arrays.asList("JQA 8812", "JTT 5120"), plates());
        assertTrue(map.getPolygons().isEmpty());
        // A customer gets no geofence, POI or workshop layers, no FAB actions, and Map layers as
        // the only visible toolbar item.
        assertTrue(tagged(POIDataModel.class).isEmpty() && tagged(VehicleLocationDataModel.class).isEmpty());
        assertFalse(detail.findViewById(R.id.fab).isShown());
        Toolbar bar = detail.findViewById(R.id.vMapToolBar).findViewById(R.id.toolbar);
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < bar.getMenu().size(); i++) {
            if (bar.getMenu().getItem(i).isVisible()) {
                shown.add(bar.getMenu().getItem(i).getItemId());
            }
        }
        assertEquals(Arrays.asList(R.id.action_map_layers), shown);
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** Logs in, opens Main's Track tab and taps the row once it shows its details, as a user does. */
    private void open(String user, int row) {
        Host.loggedIn(user);
        // The list fills asynchronously, so Main is idled before the row is looked for.
        MainActivity main = Host.start(MainActivity.class);
        Host.idleFor(1000);
        RecyclerView list = main.findViewById(R.id.vehicleList);
        Host.waitUntil("the row's details", () -> {
            // Each pass lays the list out at 1920 px so the row has a view holder.
            Host.layOut(list, 1920);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
            // The row is ready once its dateTime text starts with a digit, meaning a real
            // timestamp has replaced the initial text.
            return holder != null && Host.text(holder.itemView, R.id.dateTime).matches("\\d.*");
        });
        Host.tapRow(list, row);
        detail = (VehicleListDetailActivity) Host.follow(main);
        map = Host.map(detail, R.id.detailsMap);
        // The vehicles are drawn asynchronously; the wait requires at least one plate on the map.
        Host.waitUntil("the vehicles on the map", () -> !plates().isEmpty());
        // Only non-customers wait for the geofence, POI and workshop layers, since a customer
        // never gets them.
        if (!Host.prefs("login").getBoolean("customer", false)) {
            Host.waitUntil("the layers", () -> !map.getPolygons().isEmpty() && !tagged(POIDataModel.class).isEmpty()
                    && !tagged(VehicleLocationDataModel.class).isEmpty());
        }
    }

    private Data.Row latest(String deviceId) {
        // The vehicle's latest row as of the current time in the server's zone, matching what the
        // server returns.
        return data.latest(deviceId, LocalDateTime.now(data.zone));
    }

    private String text(int id) {
        return Host.text(detail, id);
    }

    /** The plate label and the status icon of a vehicle. */
    private List<Marker> vehicleMarkers(String plate) {
        // Markers with a null title are never matched, since plate.equals(null) is false.
        return map.getMarkers().stream().filter(x -> plate.equals(x.getTitle())).collect(Collectors.toList());
    }

    /** The plates drawn on the map, sorted. */
    private List<String> plates() {
        // Only titles of three capital letters, a space and digits count as plates; distinct() is
        // needed because each vehicle has two markers with its plate.
        return map.getMarkers().stream().map(Marker::getTitle)
                .filter(t -> t != null && t.matches("[A-Z]{3} \\d+")).distinct().sorted().collect(Collectors.toList());
    }

    private List<Marker> tagged(Class<?> cls) {
        // isInstance is false for a null tag, so untagged markers are skipped.
        return map.getMarkers().stream().filter(x -> cls.isInstance(x.getTag())).collect(Collectors.toList());
    }

    private Marker workshopMarker(String id) {
        // get() throws if no workshop marker has that id, which fails the test.
        return tagged(VehicleLocationDataModel.class).stream()
                .filter(m -> id.equals(((VehicleLocationDataModel) m.getTag()).id)).findFirst().get();
    }

    private void menu(int id) {
        shadowOf(detail).clickMenuItem(id);
        // Idling lets the work started by the menu item, such as showing a dialog, run before the
        // caller looks.
        Host.idleFor(0);
    }

    /** Taps a checkable menu item as the toolbar menu holds it. */
    private void toggle(int id) {
        Toolbar bar = detail.findViewById(R.id.vMapToolBar).findViewById(R.id.toolbar);
        // The item comes from the toolbar's own menu, so its current checked state is the one the
        // handler reads.
        detail.onOptionsItemSelected(bar.getMenu().findItem(id));
        Host.idleFor(0);
    }

    /** The latest AlertDialog shown (the screen's own loading and error dialogs are others). */
    private static AlertDialog dialog() {
        // The list is scanned from the newest dialog back, skipping non-AlertDialog ones.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog) {
                return (AlertDialog) shown.get(i);
            }
        }
        throw new AssertionError("no AlertDialog shown");
    }

    /** As on a phone, an app-only intent fails unless the app is there; installs WhatsApp if asked. */
    private static void whatsApp(boolean installed) throws Exception {
        // With activity checking on, starting an intent that no installed activity can handle
        // fails as on a device.
        shadowOf((Application) Host.app()).checkActivities(true);
        if (installed) {
            ShadowPackageManager pm = shadowOf(Host.app().getPackageManager());
            // The ContactPicker activity is given a SEND text/plain filter so a share intent aimed
            // at the package resolves to it.
            ComponentName share = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
            pm.addActivityIfNotPresent(share);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("text/plain");
            pm.addIntentFilterForActivity(share, filter);
        }
    }

    /** The text of the next share intent, which must go to the package. */
    private String shared(String pkg) {
        // Shares can start after a server call, so the wait holds until an activity is started.
        Host.waitUntil("the share", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent send = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(pkg, send.getPackage());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** FAB → live update → Share → WhatsApp: the access-period dialog. */
    private Dialog periodDialog() {
        detail.findViewById(R.id.fab3).performClick();
        // The live-update dialog's Share button opens the app chooser; idling lets it show first.
        ShadowDialog.getLatestDialog().findViewById(R.id.shareLiveUpdate).performClick();
        Host.idleFor(0);
        Host.choose(dialog().getListView(), "WhatsApp");
        return dialog();
    }

    /** Custom start in the access-period dialog: the day at 2:05 PM, then OK. */
    private void start(Dialog period, LocalDate day) {
        period.findViewById(R.id.custom_date_time_input_btn).performClick();
        AlertDialog start = dialog();
        start.findViewById(R.id.start_date_btn).performClick();
        Host.idleFor(100);
        // The pickers are looked up by tag in the framework fragment manager; months are
        // zero-based there, so March is passed as 2.
        DatePickerDialog date = (DatePickerDialog) detail.getFragmentManager().findFragmentByTag("startDate");
        date.onDayOfMonthSelected(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        date.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        start.findViewById(R.id.start_time_btn).performClick();
        Host.idleFor(100);
        TimePickerDialog time = (TimePickerDialog) detail.getFragmentManager().findFragmentByTag("startTime");
        ((RadialPickerLayout) time.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker))
                .setTime(new Timepoint(14, 5));
        time.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        Host.idleFor(100);
        Host.click(start.getWindow().getDecorView(), "OK");
    }

    /** The share the server made for the link that went to WhatsApp. */
    private JSONObject link() throws Exception {
        String link = shared("com.whatsapp");
        // The share just created is the last one the server appended; the sent link must end in
        // its id.
        JSONObject share = data.liveShares.get(data.liveShares.size() - 1);
        assertEquals("https://fleet.test/live/" + share.getString("id"), link);
        return share;
    }

    private void engine(String option, String password) {
        menu(R.id.action_recover_shut_down);
        // The engine dialog's option and password are filled in, then OK is pressed and the
        // response given a chance to run.
        Host.choose(dialog().getListView(), option);
        ((EditText) dialog().findViewById(R.id.password_input)).setText(password);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idleFor(0);
    }

    private static JSONObject last(JSONArray a) {
        // optJSONObject returns null for index -1, so an empty array gives null here.
        return a.optJSONObject(a.length() - 1);
    }
}
