/*
 * Shows the details of one vehicle alert. onCreate reads the deviceId and type extras from the
 * launching intent, looks up the views, then calls getDetails. getDetails picks an icon and title
 * from the type code and sends a Volley GET to the notification-details URL with the device id
 * appended. A good reply fills the plate, fleet, contacts and driver fields; bad data or a network
 * failure shows a toast instead. The back key is ignored, and attachBaseContext applies the saved
 * language before any of this runs.
 */
package com.torbelia.trackvisionidn.Navigation.Notification;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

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
import com.torbelia.trackvisionidn.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationDetailsActivity extends AppCompatActivity {

    /**
     * deviceID starts as null, so a missing deviceId extra makes the URL end in the text null.
     * type starts empty, so the switch in getDetails matches no case instead of throwing on a null
     * string.
     */
    private String deviceID, type = "";
    private TextView alertType, plateNo, fleetGroup, emergencyContacts, driverName, driverHP;
    private RelativeLayout detailsRL;
    private ProgressBar circularProgress;
    private ImageView statusIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_details);

        GlobalVariable.initializePath();
        // Extras are read and views found before getDetails, because getDetails needs type,
        // deviceID and every view. Calling it earlier would use the default values and null views.
        onNewIntent(getIntent());
        initializeView();
        getDetails();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        // Each key is copied only when present, so a missing key keeps the value already held,
        // which is the field default on first launch.
        if (bundle != null){
            if (bundle.containsKey("deviceId"))
                deviceID = bundle.getString("deviceId");

            if (bundle.containsKey("type"))
                type = bundle.getString("type");
        }
    }

    /**
     * Must run after setContentView, since findViewById searches the content view set there, and
     * before getDetails, which writes to all of these views.
     */
    private void initializeView(){
        statusIcon = findViewById(R.id.status_image);
        alertType = findViewById(R.id.title);
        plateNo = findViewById(R.id.plateTV);
        fleetGroup = findViewById(R.id.fleetTV);
        emergencyContacts = findViewById(R.id.contactTV);
        driverName = findViewById(R.id.driverNameTV);
        driverHP = findViewById(R.id.driverHpTV);

        detailsRL = findViewById(R.id.qrDetailsRL);
        circularProgress = findViewById(R.id.progress_indicator);
    }

    private void getDetails(){
        // Maps the short alert code to an icon and title. For example, "pgfi" and "pgfo" share the
        // geofence icon but get different titles. Any other code, including the empty default,
        // keeps the layout's own icon and title.
        switch (type) {
            case "p":
                statusIcon.setImageDrawable(ContextCompat.getDrawable(NotificationDetailsActivity.this, R.drawable.power_cut));
                alertType.setText(getResources().getString(R.string.power_cut_tile));
                break;

            case "s":
                statusIcon.setImageDrawable(ContextCompat.getDrawable(NotificationDetailsActivity.this, R.drawable.sos));
                alertType.setText(getResources().getString(R.string.sos_title));
                break;

            case "lf":
                statusIcon.setImageDrawable(ContextCompat.getDrawable(NotificationDetailsActivity.this, R.drawable.low_fuel));
                alertType.setText(getResources().getString(R.string.low_fuel_title));
                break;

            case "pp":
                statusIcon.setImageDrawable(ContextCompat.getDrawable(NotificationDetailsActivity.this, R.drawable.illegal_driving));
                alertType.setText(getResources().getString(R.string.illegal_driving_title));
                break;
            case "gfot":
                statusIcon.setImageDrawable(ContextCompat.getDrawable(NotificationDetailsActivity.this, R.drawable.overtime));
                alertType.setText(getResources().getString(R.string.overtime_title));
                break;

            case "pgfi":
                statusIcon.setImageDrawable(ContextCompat.getDrawable(NotificationDetailsActivity.this, R.drawable.geofence));
                alertType.setText(getResources().getString(R.string.prohibited_in__title));
                break;

            case "pgfo":
                statusIcon.setImageDrawable(ContextCompat.getDrawable(NotificationDetailsActivity.this, R.drawable.geofence));
                alertType.setText(getResources().getString(R.string.prohibited_out_title));
                break;

            case "ptot":
                statusIcon.setImageDrawable(ContextCompat.getDrawable(NotificationDetailsActivity.this, R.drawable.pto));
                alertType.setText(getResources().getString(R.string.pto_trigger_title));
                break;
        }

        // The details panel stays hidden behind the spinner until the request returns.
        detailsRL.setVisibility(View.INVISIBLE);
        circularProgress.setVisibility(View.VISIBLE);

        String url = GlobalVariable.NOTIFICATION_DETAILS_JSON_URL + deviceID;
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The panel is shown before parsing, so it stays visible with its layout defaults
                // even when the reply turns out invalid and only a toast follows.
                detailsRL.setVisibility(View.VISIBLE);
                circularProgress.setVisibility(View.INVISIBLE);

                StringBuilder modifyString = new StringBuilder();

                try {
                    JSONObject object = new JSONObject(s);
                    // JSONObject.getString coerces the value to text, so a JSON true and the
                    // string "true" both pass. A missing key throws and lands in the catch below.
                    String vSuccess = object.getString("v");

                    if (vSuccess.equals("true")) {
                        // All keys are read before any view is written, so if one is absent
                        // nothing is updated and only the error toast appears.
                        String vPlateNo = object.getString("plateNo");
                        String vFleetGroup = object.getString("fleet");
                        String vDriverName = object.getString("driverName");
                        String vDriverHP = object.getString("driverContact");
                        JSONArray array = object.getJSONArray("contacts");

                        // Every contact is followed by " ,". For ["A","B"] the builder holds "A ,B
                        // ,", and the substring below drops only the final comma, giving "A ,B "
                        // with a trailing space.
                        for (int count = 0; count < array.length(); count++) {
                            modifyString.append(array.getString(count));
                            modifyString.append(" ,");
                        }

                        String vEmergency = modifyString.toString();

                        // Guards an empty contacts array, where substring(0, -1) would throw.
                        if (vEmergency.length() > 0) {
                            vEmergency = vEmergency.substring(0, vEmergency.length() - 1);
                        }

                        plateNo.setText(vPlateNo);
                        fleetGroup.setText(vFleetGroup);
                        emergencyContacts.setText(vEmergency);
                        emergencyContacts.setTextIsSelectable(true);

                        // getString turns a JSON null into the text "null", so a JSON null and a
                        // literal "null" both show as a dash.
                        if(!vDriverName.equals("null")){
                            driverName.setText(vDriverName);
                        }else{
                            driverName.setText("-");
                        }

                        if(!vDriverHP.equals("null")){
                            driverHP.setText(vDriverHP);
                            // OR-ing keeps the existing paint flags and adds the underline that
                            // marks the number as tappable.
                            driverHP.setPaintFlags(driverHP.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                            driverHP.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // ACTION_DIAL opens the dialer with the number filled in and
                                    // leaves placing the call to the user.
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:" + vDriverHP));
                                    startActivity(intent);
                                }
                            });
                        }else{
                            driverHP.setText("-");
                        }

                    } else {
                        Toast.makeText(NotificationDetailsActivity.this, getResources().getString(R.string.error_message), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException je) {
                    Toast.makeText(NotificationDetailsActivity.this, getResources().getString(R.string.error_message), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure both the panel and the spinner are hidden, leaving only the toast.
                detailsRL.setVisibility(View.INVISIBLE);
                circularProgress.setVisibility(View.INVISIBLE);

                // Volley's NoConnectionError extends NetworkError, so it must be tested first to
                // get its own message. Server, parse and other errors share the generic message.
                if (error instanceof NoConnectionError) {
                    Toast.makeText(NotificationDetailsActivity.this, getResources().getString(R.string.no_connection_message), Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(NotificationDetailsActivity.this, getResources().getString(R.string.time_out_message), Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(NotificationDetailsActivity.this, getResources().getString(R.string.error_message), Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(NotificationDetailsActivity.this, getResources().getString(R.string.network_error_message), Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(NotificationDetailsActivity.this, getResources().getString(R.string.error_message), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(NotificationDetailsActivity.this, getResources().getString(R.string.error_message), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Volley delivers both callbacks on the main thread, which is why they can touch views
        // directly.
        GlobalVariable.getInstance().addToRequestQueueReport(request);
    }

    /**
     * Closes the screen only when the view is the close button. Any other view passed here does
     * nothing.
     */
    public void buttonOnClick(View v) {
        if (v.getId() == R.id.btn_close) {
            finish();
        }
    }

    /**
     * Leaving out the super call makes the back key do nothing, so finish() in buttonOnClick is
     * how this screen closes itself.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Runs before onCreate, so the chosen locale applies to every resource this activity loads.
     * "English" and an empty or missing preference map to en, and "Bahasa Melayu" maps to ms. Any
     * other stored value, such as "Deutsch", maps to zh.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        String mlanguage = preferences.getString("language_preference","");

        if(!mlanguage.equals("")){
            if (mlanguage.equals("English"))
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
            else if (mlanguage.equals("Bahasa Melayu"))
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "ms"));
            else
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "zh"));
        }else{
            super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
        }
    }
}
