/*
 * Robolectric tests of the live map screen, each reaching MapsActivity through openFromMore
 * (except the failure test, which starts it directly) and checking the GoogleMap against
 * Host.server().data(). vehicleMarkers, tagged and workshopMarker pick markers out of
 * map.getMarkers() by title or by tag class. Vehicle markers come in pairs, a plate label then a
 * heading icon, and several tests depend on that order. Toolbar actions go through menu, and
 * dialogs are read back with ShadowDialog.getLatestDialog(), so each check must follow the click
 * that opens the dialog it reads.
 */
package com.torbelia.trackvisionidn.LiveMap;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.util.JsonReader;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.mypopsy.widget.FloatingSearchView;
import com.torbelia.trackvisionidn.GeofencePOI.POIDataModel;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Host;
import com.torbelia.trackvisionidn.Main.MainActivity;
import com.torbelia.trackvisionidn.Navigation.LiveMap.MapsActivity;
import com.torbelia.trackvisionidn.Navigation.LiveMap.ParseJsonVehicleLocation;
import com.torbelia.trackvisionidn.Navigation.LiveMap.VehicleLocationDataModel;
import com.torbelia.trackvisionidn.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fleet's live map, from More → Live Map. */
@RunWith(RobolectricTestRunner.class)
public class LiveMapTest {

    @Test
    public void theLiveParsersSkipOtherKeysAndEntriesThatAreNotObjects() {
        // The array holds a null before the one object, and the reply has keys besides "data", so
        // both parsers must step past the null and the extra keys to return the single plate.
        String json = "{\"status\":\"ok\",\"data\":[null,{\"PlateNo\":\"WXA 1234\"}],\"count\":{\"all\":1}}";
        ParseJsonVehicleLocation parser = new ParseJsonVehicleLocation();
        assertEquals("WXA 1234", parser.getMapData(new JsonReader(new StringReader(json))).get(0).plateNo);
        // getWorkShop reads the same payload from a fresh reader and counts only the object entry,
        // giving 1 rather than 2.
        assertEquals(1, parser.getWorkShop(new JsonReader(new StringReader(json))).size());
    }

    @Test
    public void showsEveryVehicleByStateWithCountsAndRefreshesAtTheSetInterval() {
        // The interval is written before the screen opens, so the 15 s refresh tested at the end
        // is read from this preference.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putString("auto_refresh_preference", "15 secs").commit();
        MapsActivity maps = openFromMore();
        GoogleMap map = Host.map(maps, R.id.map);
        Data data = Host.server().data();
        // The camera target after the first load is kept so the auto-focus refresh can be checked
        // against it at the end.
        LatLng fleetCentre = map.getCameraPosition().target;

        // One plate label and one heading icon per vehicle, the icon from the colour block of its
        // state: orange idling, blue parked, green moving, red offline.
        Map<String, Integer> block = new HashMap<>();
        // Moving is 2 (WXA and JTT), idling 1, parking 1 and offline 1, which are the five counts
        // asserted after the loop.
        block.put("PKB 4521", 0);
        block.put("JQA 8812", 1);
        block.put("WXA 1234", 2);
        block.put("JTT 5120", 2);
        block.put("WVR 3390", 3);
        for (Data.Vehicle v : data.vehicles) {
            Data.Row last = data.latest(v.deviceId, LocalDateTime.now());
            List<Marker> own = vehicleMarkers(map, v.plateNo);
            // The plate is the failure message, so a wrong marker count names the vehicle it
            // belongs to.
            assertEquals(v.plateNo, 2, own.size());
            assertEquals(last.address, own.get(0).getSnippet());
            assertEquals(new LatLng(last.lat, last.lng), own.get(0).getPosition());
            // The icon's bitmap is looked up by identity in GlobalVariable.resizedImageNew, and
            // its index fixes its colour block.
            int icon = GlobalVariable.resizedImageNew.indexOf(own.get(1).getOptions().getIcon().getBitmap());
            // Each block holds 16 icons, so integer division gives the block. For example, an
            // index of 37 gives 37 / 16 = 2, the green block expected for WXA 1234 and JTT 5120.
            assertEquals(v.plateNo, (int) block.get(v.plateNo), icon / 16);
        }
        Host.idleFor(4100);
        assertTrue(Host.texts(maps).containsAll(Arrays.asList(
                "Total: 5", "Moving: 2", "Idling: 1", "Parking: 1", "Offline: 1")));

        // The arrow hides the counts panel, the other arrow shows it again.
        maps.findViewById(R.id.arrow).performClick();
        // The counts panel is gone from the visible texts once the first arrow is tapped.
        assertFalse(Host.texts(maps).contains("Total: 5"));
        maps.findViewById(R.id.arrow2).performClick();
        assertTrue(Host.texts(maps).contains("Total: 5"));

        // A tap on the vehicle opens its info window.
        Data.Row wxa = data.latest("860000000000001", LocalDateTime.now());
        // get(1) is the heading icon, because vehicleMarkers returns the label first and the icon
        // second.
        map.performMarkerClick(vehicleMarkers(map, "WXA 1234").get(1));
        View window = map.getInfoWindowView();
        assertEquals("WXA 1234", Host.text(window, R.id.plateNoTV));
        assertEquals(wxa.address, Host.text(window, R.id.addressTV));
        // Speed is shown as the raw number followed by "km/h" with no space.
        assertEquals(wxa.speed + "km/h", Host.text(window, R.id.speedTV));
        assertEquals("On", Host.text(window, R.id.ignitionTV));
        // The window's date is the latest row's time in day-month-year order with seconds.
        assertEquals(wxa.time.format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss")),
                Host.text(window, R.id.dateTimeTV));

        // Auto focus: the user pans away and turns it on; the next refresh, 15 s after the last,
        // redraws the vehicles and brings them all back into view.
        String firstLabel = vehicleMarkers(map, "WXA 1234").get(0).getId();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(3.0, 101.0), 15));
        menu(maps, R.id.action_auto_focus);
        Host.idleFor(14000);
        // 14 s after auto focus is turned on, the id is unchanged, so no refresh has run before
        // the 15 s interval.
        assertEquals(firstLabel, vehicleMarkers(map, "WXA 1234").get(0).getId());
        // One more second brings the total to 14000 + 1000 = 15000 ms, the "15 secs" interval,
        // after which a redraw is expected.
        Host.idleFor(1000);
        // The list is checked for emptiness first because markers may be cleared between the old
        // and the new set.
        Host.waitUntil("the refresh", () -> !vehicleMarkers(map, "WXA 1234").isEmpty()
                && !vehicleMarkers(map, "WXA 1234").get(0).getId().equals(firstLabel));
        Host.idleFor(100);
        // The refreshed view returns exactly to the target recorded after the first load, not to
        // the point (3.0, 101.0) the camera was panned to.
        assertEquals(fleetCentre, map.getCameraPosition().target);
    }

    @Test
    public void plateSearchZoomsToTheVehicleOrSaysItHasNoLocation() throws Exception {
        // A vehicle of the user's fleet that has never reported a position.
        Constructor<Data.Vehicle> make = Data.Vehicle.class.getDeclaredConstructor(JSONObject.class);
        make.setAccessible(true);
        Data.Vehicle silent = make.newInstance(new JSONObject("{device_id:'860000000000099', vehicle_id:'1099',"
                + " plate_no:'NEW 0001', fleets:['Northern Fleet'], tank_litres:60, odometer_km:0}"));
        List<Data.Vehicle> vehicles = Host.server().data().vehicles;
        // The vehicle joins the server's own list, so the screen sees a sixth plate that has no
        // rows.
        vehicles.add(silent);
        try {
            MapsActivity maps = openFromMore();
            GoogleMap map = Host.map(maps, R.id.map);
            FloatingSearchView search = maps.findViewById(R.id.search);
            RecyclerView rows = (RecyclerView) Host.find(search, v -> v instanceof RecyclerView);

            search.setActivated(true);
            search.setText("jqa");
            // The lowercase query "jqa" still matches "JQA 8812", and only that one row.
            assertEquals(1, rows.getAdapter().getItemCount());
            Host.tapRow(rows, 0);
            Host.idleFor(100);
            Data.Row jqa = Host.server().data().latest("860000000000003", LocalDateTime.now());
            assertEquals(new LatLng(jqa.lat, jqa.lng), map.getCameraPosition().target);
            // A found vehicle is centred at zoom 18.
            assertEquals(18f, map.getCameraPosition().zoom, 0f);

            search.setActivated(true);
            search.setText("new 0");
            Host.tapRow(rows, 0);
            // For a plate with no rows, a toast is shown in place of a camera move.
            assertEquals("No location found for this vehicle", ShadowToast.getTextOfLatestToast());
            // The latitude is still JQA 8812's, which proves the failed search left the camera
            // where it was.
            assertEquals(jqa.lat, map.getCameraPosition().target.latitude, 0);
        } finally {
            // The added vehicle is removed even when an assertion fails, so the list is left as it
            // was.
            vehicles.remove(silent);
        }
    }

    @Test
    public void layersGeofencesPoisAndARouteBetweenTwoTaps() {
        MapsActivity maps = openFromMore();
        GoogleMap map = Host.map(maps, R.id.map);
        Data data = Host.server().data();

        menu(maps, R.id.action_map_layers);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());

        // Geofences are drawn as polygons with name labels, POIs as icons; a tap names the place.
        int geofences = data.geofencesOf("demo@fleet.test").size();
        assertEquals(geofences, map.getPolygons().size());
        List<Marker> pois = tagged(map, POIDataModel.class);
        assertEquals(data.poisOf("demo@fleet.test").size(), pois.size());
        map.performMarkerClick(pois.get(0));
        // A POI's toast text is the name held in its marker tag.
        assertEquals(((POIDataModel) pois.get(0).getTag()).name, ShadowToast.getTextOfLatestToast());
        menu(maps, R.id.action_show_geofence);
        assertEquals(0, map.getPolygons().size());
        // The default is true, so reading false shows the hidden state was written to the "login"
        // preferences.
        assertFalse(Host.prefs("login").getBoolean("load_geofence", true));
        menu(maps, R.id.action_show_geofence);
        assertEquals(geofences, map.getPolygons().size());
        menu(maps, R.id.action_show_poi);
        assertTrue(tagged(map, POIDataModel.class).isEmpty());
        // Hiding POIs is stored under its own key, separate from the geofence key.
        assertFalse(Host.prefs("login").getBoolean("load_poi", true));

        // Find a geofence by name: the map centres on it.
        menu(maps, R.id.action_search_geofence_poi);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Dialog names = ShadowDialog.getLatestDialog();
        ((TextView) names.findViewById(R.id.searchPOI)).setText("kulim");
        ListView list = names.findViewById(R.id.poi_list);
        // The list is polled until the "kulim" filter leaves one name, since filtering may finish
        // after setText returns.
        Host.waitUntil("the filtered names", () -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        assertEquals(5.365, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(100.562, map.getCameraPosition().target.longitude, 1e-6);
        // A geofence found by name is centred at zoom 13, coarser than the 18 used for a vehicle.
        assertEquals(13f, map.getCameraPosition().zoom, 0f);

        // Two taps: a green and a red pin, then the route the Directions stand-in computes.
        LatLng from = new LatLng(5.37, 100.405), to = new LatLng(5.365, 100.562);
        // The click listener is called directly with fixed points, and the second point is the
        // geofence centre found above.
        map.getOnMapClickListener().onMapClick(from);
        map.getOnMapClickListener().onMapClick(to);
        List<Float> pins = new ArrayList<>(); // default (pin) markers, by hue
        for (Marker m : map.getMarkers()) {
            // Pins made from a default marker carry no bitmap, which sets them apart from the
            // bitmap icons used for vehicles and POIs.
            if (m.getOptions().getIcon().getBitmap() == null) {
                pins.add(m.getOptions().getIcon().getHue());
            }
        }
        // The first tap gets the green pin and the second the red, in the order the markers are
        // listed.
        assertEquals(Arrays.asList(BitmapDescriptorFactory.HUE_GREEN, BitmapDescriptorFactory.HUE_RED), pins);
        Host.waitUntil("the route", () -> map.getPolylines().size() == 1);
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        // The route is only checked at its ends: it starts at the first tap's latitude and ends at
        // the second tap's longitude, within 1e-5.
        assertEquals(from.latitude, route.get(0).latitude, 1e-5);
        assertEquals(to.longitude, route.get(route.size() - 1).longitude, 1e-5);
    }

    @Test
    public void aServerFailureShowsTheErrorDialogAndRetryLoadsTheMap() {
        Host.loggedIn("demo@fleet.test");
        // The server address is pointed at port 1 on localhost so the vehicle request fails.
        Host.prefs("server").edit().putString("address", "http://localhost:1/").commit();
        // initializePath runs after the address is written and before MapsActivity starts, the
        // order this test uses so the screen requests the failing address.
        GlobalVariable.initializePath();
        MapsActivity maps = Host.start(MapsActivity.class);
        Host.idleFor(1000);
        Host.waitUntil("the error dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && Host.texts(ShadowDialog.getLatestDialog()).contains("Unable to load the vehicle data."));
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(error).contains("Failed"));

        // The working server is restored before Retry, so the retry reaches it.
        Host.useServer();
        Host.click(error.getWindow().getDecorView(), "Retry");
        Host.idleFor(1000);
        GoogleMap map = Host.map(maps, R.id.map);
        Host.waitUntil("the vehicles", () -> vehicleMarkers(map, "WXA 1234").size() == 2);
        // A successful retry closes the error dialog.
        assertFalse(error.isShowing());
    }

    @Test
    public void workshopsAndRangersWithContactLogAndRating() {
        MapsActivity maps = openFromMore();
        GoogleMap map = Host.map(maps, R.id.map);
        Data data = Host.server().data();
        Data.Workshop w = data.workshop("3");
        // Workshop 3's "reviews" entry is removed, so its dialog must build the summary without
        // it; the expected text still comes from w.rating().
        w.json.remove("reviews");

        map.performMarkerClick(workshopMarker(map, "3"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Rating: " + w.rating(), Host.text(dialog.getWindow().getDecorView(), R.id.rating_summary));
        // Services are joined with " | " into a single line.
        assertEquals(String.join(" | ", w.services), Host.text(dialog.getWindow().getDecorView(), R.id.service_text));
        Host.click(dialog.getWindow().getDecorView(), "Call");
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(details).containsAll(Arrays.asList(w.name, w.address, w.hpNumber, w.remark)));
        details.findViewById(R.id.call_support_btn).performClick();
        // The dialler intent may start after the click returns, so the test waits for it.
        Host.waitUntil("the dialler", () -> shadowOf(maps).peekNextStartedActivity() != null);
        assertEquals("tel:" + w.hpNumber, shadowOf(maps).getNextStartedActivity().getDataString());
        JSONArray log = w.json.optJSONArray("contact_log");
        assertEquals("1", log.optJSONObject(log.length() - 1).optString("user_id"));

        int ratings = w.ratings.size();
        details.findViewById(R.id.rating_btn).performClick();
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(4);
        rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.waitUntil("the thank-you", () -> Host.texts(ShadowDialog.getLatestDialog()).contains("Thank you"));
        // The new rating of 4 is appended at the old list size, after all earlier ratings.
        assertEquals(Integer.valueOf(4), w.ratings.get(ratings));

        // A ranger team's details show once the contact is logged, without a call button.
        Data.Workshop ranger = data.workshop("5");
        map.performMarkerClick(workshopMarker(map, "5"));
        Host.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Call");
        Host.waitUntil("the ranger's details", () -> Host.texts(ShadowDialog.getLatestDialog()).contains(ranger.remark));
        // The call button exists in a ranger's dialog but is not shown.
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.call_support_btn).isShown());
        log = ranger.json.optJSONArray("contact_log");
        // Ranger contacts are logged just as workshop calls are.
        assertEquals("1", log.optJSONObject(log.length() - 1).optString("user_id"));
    }

    /** More tab → row 0, as the user taps them, then the screen that opens once its vehicles are drawn. */
    private static MapsActivity openFromMore() {
        Host.loggedIn("demo@fleet.test");
        MainActivity main = Host.start(MainActivity.class);
        main.findViewById(R.id.nav_more).performClick();
        Host.idleFor(100);
        // The More tab's list is found by fragment tag, so the fragment must be added under
        // "MoreFragment".
        RecyclerView rows = main.getSupportFragmentManager().findFragmentByTag("MoreFragment")
                .requireView().findViewById(R.id.item_list);
        Host.tapRow(rows, 0);
        Activity next = Host.follow(main);
        assertEquals(MapsActivity.class, next.getClass());
        MapsActivity maps = (MapsActivity) next;
        Host.idleFor(1000);
        GoogleMap map = Host.map(maps, R.id.map);
        // The screen counts as ready only when WXA 1234 has both its label and its icon.
        Host.waitUntil("the vehicles", () -> vehicleMarkers(map, "WXA 1234").size() == 2);
        return maps;
    }

    /** Taps a toolbar menu item as the toolbar's menu holds it (checked state included). */
    private static void menu(MapsActivity maps, int id) {
        Toolbar bar = maps.findViewById(R.id.mapToolBar).findViewById(R.id.toolbar);
        // Going through the toolbar menu runs the same handler a tap would, with the item's
        // current checked state.
        bar.getMenu().performIdentifierAction(id, 0);
        Host.idleFor(10);
    }

    private static List<Marker> tagged(GoogleMap map, Class<?> cls) {
        List<Marker> out = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            // isInstance is false for a null tag, so untagged markers such as vehicle labels and
            // pins are skipped.
            if (cls.isInstance(m.getTag())) {
                out.add(m);
            }
        }
        return out;
    }

    private static Marker workshopMarker(GoogleMap map, String id) {
        for (Marker m : tagged(map, VehicleLocationDataModel.class)) {
            if (id.equals(((VehicleLocationDataModel) m.getTag()).id)) {
                return m;
            }
        }
        // A missing workshop fails the test with its id rather than returning null.
        throw new AssertionError("no workshop " + id);
    }

    /** The plate label and the heading icon of a vehicle, in that order. */
    private static List<Marker> vehicleMarkers(GoogleMap map, String plate) {
        List<Marker> own = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            // Markers with no title never match, because equals is called on the plate.
            if (plate.equals(m.getTitle())) {
                own.add(m);
            }
        }
        return own;
    }
}
