package com.torbelia.trackvisionidn.Navigation.Track;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.torbelia.trackvisionidn.AsyncTask.LiveMapAsyncTask;
import com.torbelia.trackvisionidn.GeofencePOI.GeofenceDataModel;
import com.torbelia.trackvisionidn.GeofencePOI.POIDataModel;
import com.torbelia.trackvisionidn.R;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Vehicle detail screen with a map. The shown code opens WhatsApp or WhatsApp Business share
 * dialogs and moves the camera to a chosen POI or geofence.
 */
public class VehicleListDetailActivity extends AppCompatActivity implements
        OnMapReadyCallback, LiveMapAsyncTask.AsyncResponse, GoogleMap.OnMarkerClickListener,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnCameraMoveStartedListener,
        GoogleMap.OnCameraMoveListener,
        GoogleMap.OnCameraMoveCanceledListener,
        GoogleMap.OnInfoWindowClickListener {

    private String lat, plateNo, longitude, latitude;
    /**
     * These stay null until the user picks a POI or a start time, and they are passed to
     * getRequestLink as they are.
     */
    private String poi_id = null, poi_lat_lng = null, poi_lat = null, poi_lng = null, startDateTime = null;
    private String driverName, ic, hp;
    private TextView tv, tv2;
    private GoogleMap map;

    private ArrayList<GeofenceDataModel> gfList = new ArrayList<>();
    private ArrayList<POIDataModel> poiList = new ArrayList<>();
    /**
     * Access period in hours for the shared link. It defaults to 1 and is overwritten by every
     * list choice or custom entry.
     */
    private int range = 1;

    private void sharePOI(String type){
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(VehicleListDetailActivity.this);
        final View mView = getLayoutInflater().inflate(R.layout.custom_access_link_period_poi, null);
        mBuilder.setView(mView);
        EditText searchPOI = (EditText) mView.findViewById(R.id.searchPOI);
        ListView listPOI = (ListView) mView.findViewById(R.id.poi_list);
        ArrayList<String> poiNames = new ArrayList<>();
        if (poiList!=null && poiList.size()>0) {
            for (int i = 0; i < poiList.size(); i++) {
                poiNames.add(poiList.get(i).name);
            }
        }
        // The names are sorted case-insensitively for display, so "alpha" and "Beta" list in that
        // order.
        Collections.sort(poiNames, String.CASE_INSENSITIVE_ORDER);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(VehicleListDetailActivity.this,
                android.R.layout.simple_list_item_1, poiNames);
        listPOI.setAdapter(adapter);
        mBuilder.setTitle(getResources().getString(R.string.whatsApp_dialog_access_period_poi_subtitle));
        final AlertDialog dialog = mBuilder.create();
        dialog.show();

         listPOI.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // The row is looked up by name because sorting and filtering break the link
                // between list position and poiList index.
                String item = parent.getItemAtPosition(position).toString();
                for (int i = 0; i < poiList.size(); i++) {
                    if (poiList.get(i).name.equals(item)) {
                        poi_lat = poiList.get(i).lat;
                        poi_lng = poiList.get(i).lng;
                        break;
                    }
                }
                // "w" targets WhatsApp and any other value targets WhatsApp Business. setPackage
                // limits the intent to that app, so startActivity throws when it is not installed,
                // and the catch falls back to installWhatsApp.
                if (type.equals("w")){//WhatsApp
                    try {
                        String poiUrl = "http://maps.google.com/maps?q=" + poi_lat + "," + poi_lng;
                        Intent whatsApp = new Intent();
                        whatsApp.setAction(Intent.ACTION_SEND);
                        whatsApp.putExtra(Intent.EXTRA_TEXT, poiUrl);
                        whatsApp.setType("text/plain"); //plain text
                        whatsApp.setPackage("com.whatsapp");
                        startActivity(whatsApp);
                    } catch (Exception e) {
                        installWhatsApp("w");
                    }
                }else {//WhatsApp Business
                    try {
                        String poiUrl = "http://maps.google.com/maps?q=" + poi_lat + "," + poi_lng;
                        Intent whatsApp = new Intent();
                        whatsApp.setAction(Intent.ACTION_SEND);
                        whatsApp.putExtra(Intent.EXTRA_TEXT, poiUrl);
                        whatsApp.setType("text/plain"); //plain text
                        whatsApp.setPackage("com.whatsapp.w4b");
                        startActivity(whatsApp);
                    } catch (Exception e) {
                        installWhatsApp("wb");
                    }
                }
                dialog.dismiss();
            }
        });

        searchPOI.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * value "poi" lists POIs and any other value lists geofences. In both cases a selection moves
     * the camera at zoom 13 without animation.
     */
    private void searchGeoFencePOI(String value){
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(VehicleListDetailActivity.this);
        final View mView = getLayoutInflater().inflate(R.layout.custom_access_link_period_poi, null);
        mBuilder.setView(mView);
        EditText searchPOI = (EditText) mView.findViewById(R.id.searchPOI);
        ListView listPOI = (ListView) mView.findViewById(R.id.poi_list);
        ArrayList<String> poiNames = new ArrayList<>();
        ArrayAdapter<String> adapter;

        if (value.equals("poi")) {
            for (int i = 0; i < poiList.size(); i++) {
                poiNames.add(poiList.get(i).name);
            }
            Collections.sort(poiNames, String.CASE_INSENSITIVE_ORDER);
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, poiNames);
            listPOI.setAdapter(adapter);
            mBuilder.setTitle(getResources().getString(R.string.whatsApp_dialog_access_period_poi_subtitle));
        }else {
            for (int i = 0; i < gfList.size(); i++) {
                poiNames.add(gfList.get(i).name);
            }
            Collections.sort(poiNames, String.CASE_INSENSITIVE_ORDER);
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, poiNames);
            listPOI.setAdapter(adapter);
            mBuilder.setTitle(getResources().getString(R.string.geofence_title));
        }

        final AlertDialog dialog = mBuilder.create();
        dialog.show();

        listPOI.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // The adapter may be filtered by the search box, so position is an index into the
                // filtered, sorted list and not into poiList or gfList. The row is therefore
                // matched back by its name.
                String item = parent.getItemAtPosition(position).toString();
                if (value.equals("poi")) {
                    // Matching is by exact name and the first match wins, so with duplicate names
                    // only the first entry's coordinates are used. If nothing matches, poi_lat and
                    // poi_lng keep the values from an earlier selection.
                    for (int i = 0; i < poiList.size(); i++) {
                        if (poiList.get(i).name.equals(item)) {
                            poi_lat = poiList.get(i).lat;
                            poi_lng = poiList.get(i).lng;
                            break;
                        }
                    }
                    CameraPosition camera_POI = new CameraPosition.Builder()
                            .target(new LatLng( Double.parseDouble(poi_lat),  Double.parseDouble(poi_lng)))
                            .zoom(13)
                            .build();

                    CameraUpdate cameraUpdate_POI = CameraUpdateFactory.newCameraPosition(camera_POI);
                    map.moveCamera(cameraUpdate_POI);

                }else {
                    String coordinates = "";
                    for (int i = 0; i < gfList.size(); i++) {
                        if (gfList.get(i).name.equals(item)) {
                            coordinates = gfList.get(i).coordinates;
                            break;
                        }
                    }
                    LatLng centerPoint;
                    ArrayList<LatLng> listLatLng = new ArrayList<>();
                    String fenceCoordinates[];
                    // The center is taken from every parsed vertex of the fence.
                    if (coordinates!=null) {
                        // coordinates are "lat,lng" pairs separated by " | "
                        String[] newCoordinates = coordinates.split(" \\| ");
                        for (int i = 0; i < newCoordinates.length; i++) {
                            fenceCoordinates = newCoordinates[i].split(",");
                            listLatLng.add(new LatLng(Double.parseDouble(fenceCoordinates[0]), Double.parseDouble(fenceCoordinates[1])));
                        }
                        centerPoint = getPolygonCenterPoint(listLatLng);

                        CameraPosition camera_POI = new CameraPosition.Builder()
                                .target(centerPoint)
                                .zoom(13)
                                .build();

                        CameraUpdate cameraUpdate_POI = CameraUpdateFactory.newCameraPosition(camera_POI);
                        map.moveCamera(cameraUpdate_POI);
                    }
                }
                dialog.dismiss();
            }
        });

        searchPOI.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void sendLocation(String type){
        // Same routing as in sharePOI. "w" goes to WhatsApp and anything else to WhatsApp
        // Business, with installWhatsApp used when startActivity fails.
        if (type.equals("w")){//WhatsApp
            try {
                // latitude and longitude are concatenated as they are, so a null field appears as
                // the text "null" in the link.
                String poiUrl = "http://maps.google.com/maps?q=" + latitude + "," + longitude;
                Intent whatsApp = new Intent();
                whatsApp.setAction(Intent.ACTION_SEND);
                whatsApp.putExtra(Intent.EXTRA_TEXT, poiUrl);
                whatsApp.setType("text/plain"); //plain text
                whatsApp.setPackage("com.whatsapp");
                startActivity(whatsApp);
            } catch (Exception e) {
                installWhatsApp("w");
            }
        }else {//WhatsApp Business
            try {
                String poiUrl = "http://maps.google.com/maps?q=" + latitude + "," + longitude;
                Intent whatsApp = new Intent();
                whatsApp.setAction(Intent.ACTION_SEND);
                whatsApp.putExtra(Intent.EXTRA_TEXT, poiUrl);
                whatsApp.setType("text/plain"); //plain text
                whatsApp.setPackage("com.whatsapp.w4b");
                startActivity(whatsApp);
            } catch (Exception e) {
                installWhatsApp("wb");
            }
        }
    }

    private void shareLocation(final String type){
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(VehicleListDetailActivity.this);
        final View mView = getLayoutInflater().inflate(R.layout.custom_access_link_period, null);
        mBuilder.setView(mView);
        ListView listView = (ListView) mView.findViewById(R.id.access_period_list);
        AppCompatButton poiBtn = (AppCompatButton) mView.findViewById(R.id.poi_btn);
        // tv and tv2 are reassigned on each call, so they refer to the latest share dialog's
        // labels.
        tv = (TextView) mView.findViewById(R.id.poi_TV);
        AppCompatButton customDTBtn = (AppCompatButton) mView.findViewById(R.id.custom_date_time_input_btn);
        tv2 = (TextView) mView.findViewById(R.id.custom_date_time_TV);
        AppCompatButton hourBtn = (AppCompatButton) mView.findViewById(R.id.custom_hour_input_btn);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, getResources().
                getStringArray(R.array.whatsApp_dialog_access_period_array));
        listView.setAdapter(arrayAdapter);
        mBuilder.setTitle(getResources().getString(R.string.whatsApp_dialog_access_period_title));
        final AlertDialog dialog = mBuilder.create();
        dialog.show();

        poiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPOIDialog(tv);
            }
        });

        customDTBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPickerDialog(tv2);
            }
        });

        hourBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom-hour dialog calls getRequestLink itself, with the same type as this
                // dialog.
                openCustomInputDialog(type);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions must follow the order of whatsApp_dialog_access_period_array. They
                    // map to 1, 2, 3, 6, 9, 12, 24 and 48 hours; any other position only dismisses
                    // the dialog.
                    switch (position){
                        case 0://1hour
                            range = 1;
                            // poi_id, poi_lat_lng and startDateTime are still null unless the POI
                            // or date-time buttons were used first.
                            getRequestLink(range,poi_id,poi_lat_lng,startDateTime,type);
                            break;
                        case 1://2hour
                            range = 2;
                            getRequestLink(range,poi_id,poi_lat_lng,startDateTime,type);
                            break;
                        case 2://3hour
                            range = 3;
                            getRequestLink(range,poi_id,poi_lat_lng,startDateTime,type);
                            break;
                        case 3://6hour
                            range = 6;
                            getRequestLink(range,poi_id,poi_lat_lng,startDateTime,type);
                            break;
                        case 4://9hour
                            range = 9;
                            getRequestLink(range,poi_id,poi_lat_lng,startDateTime,type);
                            break;
                        case 5://12hour
                            range = 12;
                            getRequestLink(range,poi_id,poi_lat_lng,startDateTime,type);
                            break;
                        case 6://1day
                            range = 24;
                            getRequestLink(range,poi_id,poi_lat_lng,startDateTime,type);
                            break;
                        case 7://2day
                            range = 48;
                            getRequestLink(range,poi_id,poi_lat_lng,startDateTime,type);
                            break;
                    }
                    // The dialog is dismissed even for a position outside 0 to 7.
                    dialog.dismiss();
                }
        });
    }

    private void openCustomInputDialog(final String type){

        AlertDialog.Builder builder = new AlertDialog.Builder(VehicleListDetailActivity.this);
        View view = getLayoutInflater().inflate(R.layout.custom_hour_input_dialog, null);
        builder.setView(view);
        final EditText hourInput = view.findViewById(R.id.hour_input);

        builder.setTitle(getResources().getString(R.string.whatsApp_dialog_access_period_custom_desc));
        // Back and outside taps do not close this dialog. Only the negative button or a valid hour
        // does.
        builder.setCancelable(false);

        builder.setPositiveButton(getResources().getString(R.string.login_changed_dialog_pBtn), null);
        builder.setNegativeButton(getResources().getString(R.string.whatsApp_dialog_negative_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
        // getButton only returns the button after show(), so the listener is replaced here.
        // Passing null to setPositiveButton creates the button without an auto-dismiss handler, so
        // invalid input keeps the dialog open.
        Button positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setCustomHour(hourInput,alert,type);
            }
        });

        hourInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only NONE and DONE submit. Returning false for other actions leaves them to the
                // default editor handling.
                if (actionId == EditorInfo.IME_ACTION_NONE ||
                        actionId == EditorInfo.IME_ACTION_DONE) {
                    setCustomHour(hourInput,alert,type);
                    return true;
                }
                return false;
            }
        });
    }

    private void setCustomHour(EditText editText, AlertDialog dialog, String type){

        // An empty field shows an inline error instead of a toast and keeps the focus in the
        // field.
        String hourText = editText.getText().toString();//convert the EditText to string
        if (!TextUtils.isEmpty(hourText)) {
            range = Integer.parseInt(hourText);
            // Only whole hours from 1 to 100 inclusive are accepted. The range field is assigned
            // before this check, so a rejected value still overwrites it.
            if (range >= 1 && range <= 100) {
                dialog.dismiss();
                getRequestLink(range, poi_id, poi_lat_lng, startDateTime, type);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.custom_hour_error), Toast.LENGTH_LONG).show();
            }
        }else {
            editText.setError(getString(R.string.custom_hour_empty));
            editText.requestFocus();
        }
    }

    private void shareDriverInfo(final String type){
        if (type.equals("w")){// WhatsApp
            try {
                String title = getResources().getString(R.string.whatsApp_driver_info_title);
                String truck = getResources().getString(R.string.whatsApp_truck_number);
                String name = getResources().getString(R.string.whatsApp_driver_name);
                String icLabel = getResources().getString(R.string.whatsApp_driver_ic);
                String contact = getResources().getString(R.string.whatsApp_driver_contact);

                String driverNameText;
                // A driver name of "-" counts as missing, while hp and ic count as missing when
                // null or empty. Each missing value is shown as "N/A".
                if(driverName != null && !driverName.equals("-")){
                    driverNameText = this.driverName;
                }else {
                    driverNameText = "N/A";
                }

                String hpText;
                if(hp != null && !hp.equals("")){
                    hpText = this.hp;
                }else {
                    hpText = "N/A";
                }

                String icText;
                if(ic != null && !ic.equals("")){
                    icText = this.ic;
                }else {
                    icText = "N/A";
                }

                // The labels are joined straight to their values with no separator, so the label
                // strings must carry their own spacing. The result is the title, a blank line, and
                // then truck, name, ic and contact on separate lines.
                String text = title + "\n" + "\n" +
                        truck +
                        plateNo + "\n" +
                        name +
                        driverNameText + "\n" +
                        icLabel +
                        icText + "\n" +
                        contact +
                        hpText;

                Intent whatsApp = new Intent();
                whatsApp.setAction(Intent.ACTION_SEND);
                whatsApp.putExtra(Intent.EXTRA_TEXT, text);
                whatsApp.setType("text/plain"); //plain text
                whatsApp.setPackage("com.whatsapp"); //send to WhatsApp only
                startActivity(whatsApp);
            } catch (Exception e) {
                installWhatsApp("w");
            }
        }else {//WhatsApp Business
            try {
                String title = getResources().getString(R.string.whatsApp_driver_info_title);
                String truck = getResources().getString(R.string.whatsApp_truck_number);
                String name = getResources().getString(R.string.whatsApp_driver_name);
                String icLabel = getResources().getString(R.string.whatsApp_driver_ic);
                String contact = getResources().getString(R.string.whatsApp_driver_contact);

                String driverNameText;
                if(driverName != null && !driverName.equals("-")){
                    driverNameText = this.driverName;
                }else {
                    driverNameText = "N/A";
                }

                String hpText;
                if(hp != null && !hp.equals("")){
                    hpText = this.hp;
                }else {
                    hpText = "N/A";
                }

                String icText;
                if(ic != null && !ic.equals("")){
                    icText = this.ic;
                }else {
                    icText = "N/A";
                }

                String text = title + "\n" + "\n" +
                        truck +
                        plateNo + "\n" +
                        name +
                        driverNameText + "\n" +
                        icLabel +
                        icText + "\n" +
                        contact +
                        hpText;

                Intent whatsApp = new Intent();
                whatsApp.setAction(Intent.ACTION_SEND);
                whatsApp.putExtra(Intent.EXTRA_TEXT, text);
                whatsApp.setType("text/plain"); //plain text
                whatsApp.setPackage("com.whatsapp.w4b"); //send to WhatsApp Business only
                startActivity(whatsApp);
            } catch (Exception e) {
                installWhatsApp("wb");
            }
        }
    }

    private void openPOIDialog(final TextView tv){
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(VehicleListDetailActivity.this);
        final View mView = getLayoutInflater().inflate(R.layout.custom_access_link_period_poi, null);
        mBuilder.setView(mView);
        EditText searchPOI = mView.findViewById(R.id.searchPOI);
        ListView listPOI = mView.findViewById(R.id.poi_list);
        ArrayList<String> poiNames = new ArrayList<>();

        // An empty or null poiList gives an empty, still searchable list.
        if (poiList!=null && poiList.size()>0) {
            for (int i = 0; i < poiList.size(); i++) {
                poiNames.add(poiList.get(i).name);
            }
        }
        Collections.sort(poiNames, String.CASE_INSENSITIVE_ORDER);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, poiNames);
        listPOI.setAdapter(adapter);
        mBuilder.setTitle(getResources().getString(R.string.whatsApp_dialog_access_period_poi_subtitle));
        final AlertDialog dialog = mBuilder.create();
        dialog.show();

        listPOI.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // This stores the id and a "lat,lng" string such as "3.1,101.6" for the next
                // getRequestLink call, and shows the chosen name in the share dialog's label.
                String item = parent.getItemAtPosition(position).toString();
                for (int i = 0; i < poiList.size(); i++) {
                    if (poiList.get(i).name.equals(item)) {
                        poi_id = poiList.get(i).id;
                        poi_lat_lng = poiList.get(i).lat + "," + poiList.get(i).lng;
                        tv.setText(poiList.get(i).name);
                        break;
                    }
                }
                dialog.dismiss();
            }
        });

        searchPOI.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Filtering replaces the visible rows only; poiList itself is never changed.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

}
