/*
 * Shows a full-screen alert for one device and alert type, playing a looping sound until it is
 * stopped. onCreate reads the alert from the launching intent, fills the labels and schedules the
 * sound cutoff. It then registers the screen in a static map keyed by deviceId plus type,
 * finishing any earlier screen under that key, and sets a showing flag in the show_time
 * preferences. While resumed, a local broadcast receiver finishes or relaunches alert screens.
 * Tapping the description fetches the vehicle's plate and group over the network.
 */
package com.torbelia.trackvisionidn.FCM;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Main.LanguageContextWrapper;
import com.torbelia.trackvisionidn.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertMessageActivity extends AppCompatActivity {

    /**
     * Maps deviceId joined with the alert type to the screen now showing that alert. Every
     * instance shares it, so a newer alert for the same key can finish the older screen; deviceId
     * "123" with type "p" gives key "123p".
     */
    public static HashMap<String, Activity> activities = new HashMap<>();

    private MediaPlayer mp;
    /**
     * Posts mRunnable to cut the sound after the stopSoundTimer delay; onDestroy removes that
     * pending callback.
     */
    private Handler h = new Handler();

    private TextView sos_desc, sos_type, sos_received_time;

    private String type, deviceId, plate, received_time;
    /**
     * Stays null unless the intent carries a message; showDetail then falls back to resource text.
     */
    private String message = null;
    private AppCompatButton sos_stop_btn;
    private AVLoadingIndicatorView loadingView;
    private BroadcastReceiver mAlertBR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_alert_message);
        initializeView();
        // The sound starts before the extras are read. Looping is what every stop path checks with
        // isLooping before it stops and releases the player.
        mp = MediaPlayer.create(this, R.raw.alert);
        mp.start();
        mp.setLooping(true);
        Intent intent = getIntent();
        // Each extra is copied only when present, so a missing one leaves its field null.
        // showDetail calls type.equals directly, so the intent must supply aType.
        if (intent != null) {
            if (intent.getStringExtra("aType") != null) {
                type = getIntent().getStringExtra("aType");
            }
            if (intent.getStringExtra("pn") != null) {
                plate = getIntent().getStringExtra("pn");
            }
            if (intent.getStringExtra("deviceId") != null) {
                deviceId = getIntent().getStringExtra("deviceId");
            }
            if (intent.getStringExtra("dateTime") != null) {
                received_time = getIntent().getStringExtra("dateTime");
            }
            if (intent.getStringExtra("message") != null) {
                message = getIntent().getStringExtra("message");
            }
        }

        showDetail(type, plate, received_time, message);
        // The cutoff delay is in milliseconds from the user preference; "4 minutes" gives 240000.
        h.postDelayed(mRunnable, stopSoundTimer());
        // Finishes any screen already registered for the same deviceId plus type before the put
        // below replaces the entry with this one, so the map holds one screen per key.
        final Activity activity = activities.get(deviceId + type);
        try {
            if (activity != null) {
                activity.finish();
            }
        } catch (Exception ignore) {
        }
        activities.put(deviceId + type, this);
        // commit writes synchronously. The key is "showing" + deviceId + type; it is set true here
        // and set false by the stop button, or by onDestroy while this screen is still registered.
        SharedPreferences sp = getSharedPreferences("show_time", 0);
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean("showing" + deviceId + type, true);
        spe.commit();

        // Handles local "SOS_RESET_TIME" broadcasts. Its locals shadow this activity's deviceId
        // and message fields, so it acts on the broadcast's key, which may belong to a different
        // alert than this screen.
        mAlertBR = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null) {
                    if (intent.getAction().equals("SOS_RESET_TIME")) {
                        final String aType = intent.getStringExtra("aType");
                        final String deviceId = intent.getStringExtra("deviceId");
                        final String pn = intent.getStringExtra("pn");
                        final String dateTime = intent.getStringExtra("dateTime");
                        final String mode = intent.getStringExtra("mode");
                        final String message = intent.getStringExtra("message");

                        // The broadcast must carry a mode extra, because mode.equals is called on
                        // it directly. In "new" mode a screen already registered for the key is
                        // only finished, with no relaunch; when none is registered, a new screen
                        // is started with the broadcast's data.
                        if (mode.equals("new")) {
                            final Activity activity = activities.get(deviceId + aType);
                            Boolean isEndedFirstActivity = false;
                            if (activity != null) {
                                try {
                                    isEndedFirstActivity = true;
                                    activity.finish();
                                } catch (Exception ignore) {
                                }
                            }

                            if (!isEndedFirstActivity) {
                                Intent ai = new Intent(context, AlertMessageActivity.class);
                                ai.putExtra("aType", aType);
                                ai.putExtra("pn", pn);
                                ai.putExtra("deviceId", deviceId);
                                ai.putExtra("dateTime", dateTime);
                                ai.putExtra("message", message);
                                startActivity(ai);
                            }
                        } else {
                            // Any other mode stops this screen's own sound if it is playing,
                            // removes and finishes the screen registered under the broadcast's
                            // key, and then always starts a fresh screen. With no registered
                            // screen, finish throws inside the try and is swallowed, so the
                            // relaunch still happens.
                            final Activity activity = activities.get(deviceId + aType);
                            try {
                                if (mp.isPlaying()) {
                                    mp.stop();
                                    mp.release();
                                }
                            } catch (IllegalStateException ignore) {
                            }
                            try {
                                activities.remove(deviceId + aType);
                                activity.finish();
                            } catch (Exception ignore) {
                            }
                            Intent ai = new Intent(context, AlertMessageActivity.class);
                            ai.putExtra("aType", aType);
                            ai.putExtra("pn", pn);
                            ai.putExtra("deviceId", deviceId);
                            ai.putExtra("dateTime", dateTime);
                            ai.putExtra("message", message);
                            startActivity(ai);
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "Error occurred", Toast.LENGTH_LONG).show();
                    }
                }
            }
        };

        // Records the current time as dd-MM-yyyy HH:mm under "stop" + deviceId + type in
        // stop_time. It then clears the showing flag, stops the sound and finishes the screen.
        sos_stop_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());
                Calendar c = Calendar.getInstance();
                String stopTime = sdf.format(c.getTime());
                SharedPreferences sp = getSharedPreferences("stop_time", 0);
                SharedPreferences.Editor spe = sp.edit();
                spe.putString("stop" + deviceId + type, stopTime);
                spe.commit();

                SharedPreferences sp2 = getSharedPreferences("show_time", 0);
                SharedPreferences.Editor spe2 = sp2.edit();
                spe2.putBoolean("showing" + deviceId + type, false);
                spe2.commit();

                // This uses the same guard as the timer, onDestroy and the receiver: it stops only
                // while the player is looping and ignores IllegalStateException.
                try {
                    if (mp.isLooping()) {
                        mp.stop();
                        mp.release();
                    }
                } catch (IllegalStateException ignore) {
                }
                finish();
            }
        });
    }


    /**
     * Runs once the configured delay passes and silences the alert. The screen stays open until it
     * is stopped or finished.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (mp.isLooping()) {
                    mp.stop();
                    mp.release();
                }
            } catch (IllegalStateException ignore) {

            }
        }
    };

    /**
     * Maps the auto-stop preference text to milliseconds. Any value other than the three listed,
     * including the empty default, keeps 2 minutes (120000 ms).
     */
    private long stopSoundTimer() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        long time = 2 * 60 * 1000;
        String t = sp.getString("auto_stop_sound_preference", "");
        if (t != null) {
            if (t.equals("2 minutes")) {
                time = 2 * 60 * 1000;
            } else if (t.equals("4 minutes")) {
                time = 4 * 60 * 1000;
            } else if (t.equals("6 minutes")) {
                time = 6 * 60 * 1000;
            }

        }
        return time;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered only between onResume and onPause, so broadcasts sent while
        // this screen is paused do not reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mAlertBR,
                new IntentFilter("SOS_RESET_TIME"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAlertBR);
    }

    /**
     * With back ignored, the screen closes only through the stop button or a finish call made
     * through the activities map.
     */
    @Override
    public void onBackPressed() {
        // disable back button

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The showing flag is cleared here only under the condition below; commit still runs on an
        // empty edit otherwise.
        SharedPreferences sp2 = getSharedPreferences("show_time", 0);
        SharedPreferences.Editor spe2 = sp2.edit();
        // Runs only while this screen is still the registered one, so a newer screen keeps its flag.
        if (activities.get(deviceId + type) == this) {
            activities.remove(deviceId + type);
            spe2.putBoolean("showing" + deviceId + type, false);
        }
        spe2.commit();

        // Also stops the sound and removes the pending timer, so mRunnable does not run after the
        // screen is gone.
        try {
            if (mp.isLooping()) {
                mp.stop();
                mp.release();
            }
        } catch (IllegalStateException ignore) {
        }
        h.removeCallbacks(mRunnable);
    }

    private void initializeView() {
        sos_type = (TextView) findViewById(R.id.sos_type_title);
        sos_desc = (TextView) findViewById(R.id.sos_desc_tv);
        sos_received_time = (TextView) findViewById(R.id.sos_current_datetime_tv);
        sos_stop_btn = (AppCompatButton) findViewById(R.id.sos_stop_button);
        loadingView = (AVLoadingIndicatorView) findViewById(R.id.avi_progress_indicator);
    }

    /**
     * Picks the title and body by type code. "p", "pgfi", "pgfo", "gfot" and unknown codes prefer
     * a non-empty message over resource text. "s", "pp" and "ptot" always use resource text
     * formatted with the plate; for example, type "p" with message "" shows power_cut_message with
     * the plate.
     */
    private void showDetail(String type, String number, String received_time, String message) {
        if (type.equals("s")) {
            sos_type.setText(getResources().getString(R.string.sos_title));
            sos_desc.setText(getResources().getString(R.string.sos_message, number));
        } else if (type.equals("p")) {
            sos_type.setText(getResources().getString(R.string.power_cut_tile));
            if (message != null && !message.equals("")) {
                sos_desc.setText(message);
            } else {
                sos_desc.setText(getResources().getString(R.string.power_cut_message, number));
            }
        } else if (type.equals("pgfi")) {
            sos_type.setText(getResources().getString(R.string.prohibited_in__title));
            if (message != null && !message.equals("")) {
                sos_desc.setText(message);
            } else {
                sos_desc.setText(getResources().getString(R.string.geofence_in_message, number));
            }
        } else if (type.equals("pgfo")) {
            sos_type.setText(getResources().getString(R.string.prohibited_out_title));
            if (message != null && !message.equals("")) {
                sos_desc.setText(message);
            } else {
                sos_desc.setText(getResources().getString(R.string.geofence_out_message, number));
            }
        } else if (type.equals("pp")) {
            sos_type.setText(getResources().getString(R.string.illegal_driving_title));
            sos_desc.setText(getResources().getString(R.string.illegal_driving_message, number));
        } else if (type.equals("gfot")) {
            sos_type.setText(getResources().getString(R.string.overtime_title));
            if (message != null && !message.equals("")) {
                sos_desc.setText(message);
            } else {
                sos_desc.setText(getResources().getString(R.string.geofence_overtime_message, number));
            }
        } else if (type.equals("ptot")) {
            sos_type.setText(getResources().getString(R.string.pto_trigger_title));
            sos_desc.setText(getResources().getString(R.string.pto_trigger_message, number));
        } else {
            sos_type.setText(getResources().getString(R.string.alert_error_title));
            if (message != null && !message.equals("")) {
                sos_desc.setText(message);
            } else {
                sos_desc.setText(getResources().getString(R.string.alert_error_message, number));
            }
        }
        sos_received_time.setText(received_time);
        // Tapping the body starts the fleet lookup for this screen's deviceId.
        sos_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFleet();
            }
        });
    }

    /**
     * Sends a GET to the fleet URL with deviceId appended and shows the spinner until a response
     * or error; every branch hides it again. A "v" field equal to "true" opens a dialog with plate
     * and fleet. Any other value, bad JSON, or a Volley error shows a toast.
     */
    private void showFleet() {
        loadingView.show();
        loadingView.setVisibility(View.VISIBLE);
        StringRequest fleetRequest = new StringRequest(Request.Method.GET,
                GlobalVariable.VEHICLE_FLEET_JSON_URL + deviceId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject root = new JSONObject(response);
                            // getString throws JSONException when "v", "plate" or "fleet" is
                            // missing, which lands in the catch with the generic error toast.
                            if (root.getString("v").equals("true")) {
                                loadingView.hide();
                                loadingView.setVisibility(View.GONE);
                                String plate = root.getString("plate");
                                String fleet = root.getString("fleet");
                                new AlertDialog.Builder(AlertMessageActivity.this)
                                        .setTitle("Info")
                                        .setMessage("Plate Number : " + plate + "\n" + "Group : " + fleet)
                                        .setCancelable(false)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        }).create().show();
                            } else {
                                loadingView.hide();
                                loadingView.setVisibility(View.GONE);
                                showErrorToast(getString(R.string.error_title), getString(R.string.error_message));
                            }
                        } catch (JSONException e) {
                            loadingView.hide();
                            loadingView.setVisibility(View.GONE);
                            showErrorToast(getString(R.string.error_title), getString(R.string.error_message));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingView.hide();
                loadingView.setVisibility(View.GONE);
                // Order matters: in Volley, NoConnectionError is a subclass of NetworkError, so it
                // must be tested first to get its own no-connection text.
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
        });
        // Sent through the shared request queue held by GlobalVariable.
        GlobalVariable.getInstance().addToRequestQueue(fleetRequest);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Chooses the locale before any resources load. "English" gives en, "Bahasa Melayu" gives
        // ms, any other non-empty value gives zh, and an empty preference gives en.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(newBase);
        String t = sp.getString("language_preference", "");
        if (t != null && !t.equals("")) {
            if (t.equals("English")) {
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
            } else if (t.equals("Bahasa Melayu")) {
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "ms"));
            } else {
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "zh"));
            }
        } else {
            super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
        }
    }

    private void showErrorToast(String title, String message) {
        // Joins title and message with periods; "Error" and "Try again" show "Error.Try again.".
        Toast.makeText(AlertMessageActivity.this, title + "." + message + ".", Toast.LENGTH_LONG).show();
    }
}
