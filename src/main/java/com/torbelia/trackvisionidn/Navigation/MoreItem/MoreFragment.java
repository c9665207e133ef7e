/*
 * Shows the More tab as a list of menu rows and acts on taps by row position. A normal user gets
 * ten rows and a customer gets only logout, chosen by the "customer" flag in the "login"
 * preferences. Taps open other activities, show dialogs, swap in the vehicle rating screen, or log
 * out. The settings row starts SettingsActivity for a result. On success, onActivityResult reads
 * the user's alert preferences and passes them to updateLog. updateLog posts them to the server
 * behind a shared loading dialog and reports the outcome in a Snackbar.
 */
package com.torbelia.trackvisionidn.Navigation.MoreItem;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Login.LoginActivity;
import com.torbelia.trackvisionidn.Main.MainActivity;
import com.torbelia.trackvisionidn.Navigation.LiveMap.MapsActivity;
import com.torbelia.trackvisionidn.Navigation.Maintenance.FixedMaintenanceActivity;
import com.torbelia.trackvisionidn.Navigation.Maintenance.TyreMaintenanceActivity;
import com.torbelia.trackvisionidn.Navigation.Settings.SettingsActivity;
import com.torbelia.trackvisionidn.Navigation.Track.AlarmHistoryActivity;
import com.torbelia.trackvisionidn.Navigation.Track.LiveUpdateActivity;
import com.torbelia.trackvisionidn.Navigation.Track.RecyclerViewClickHelper;
import com.torbelia.trackvisionidn.Navigation.Vehicle.VehicleFragment;
import com.torbelia.trackvisionidn.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private MoreAdapter mAdapter;
    /**
     * Created once in onViewCreated and reused by showLoadingDialog and hideLoadingDialog for each
     * settings upload.
     */
    private SweetAlertDialog loadingDialog;
    /**
     * Passed to startActivityForResult for SettingsActivity and matched in onActivityResult. Only
     * a result with this code and RESULT_OK triggers an upload.
     */
    private int SETTINGS_REQUEST_CODE = 1;
    /**
     * The vehicle rating list, shown in MainActivity's tab container in place of this tab.
     */
    private final Fragment vehicleFragment = new VehicleFragment();

    public MoreFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = view.findViewById(R.id.item_list);
        // Rows are stacked vertically. The adapter is attached later, in onActivityCreated, which
        // runs after this method, so mRecyclerView is already set there.
        mRecyclerView.setLayoutManager(mLayoutManager = new LinearLayoutManager(getActivity()));

        //init loading dialog
        loadingDialog = new SweetAlertDialog(requireActivity(), SweetAlertDialog.PROGRESS_TYPE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SharedPreferences mSettings = requireActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        // A missing key reads as false, so a user without the flag gets the full normal menu.
        boolean custExist = mSettings.getBoolean("customer", false);

        // Stays empty when the package lookup fails, so the updates row then shows no version.
        // Otherwise it becomes a space, "v" and the version name, passed as a format argument to
        // R.string.updates.
        String versionName = "";
        try {
            PackageInfo pInfo = Objects.requireNonNull(requireActivity()).getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0);
            versionName = " v" + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            //do nothing
        }

        mAdapter = new MoreAdapter(getActivity());

        // The order of these addItem calls sets each row's position, and the click switch below
        // relies on it. For example, the vehicle rating row is the tenth add, so it is position 9.
        // Inserting or moving a row means renumbering the cases to match.
        if (custExist == false) { //normal user
            mAdapter.addItem(new MoreDataModel(R.drawable.ic_map, getResources().getString(R.string.live_map)));
            mAdapter.addItem(new MoreDataModel(R.drawable.ic_vehicle, getResources().getString(R.string.maintenance)));
            mAdapter.addItem(new MoreDataModel(R.drawable.ic_settings, getResources().getString(R.string.tyre_maintenance)));
            mAdapter.addItem(new MoreDataModel(R.drawable.ic_speaker, getResources().getString(R.string.alarm_history)));
            mAdapter.addItem(new MoreDataModel(R.drawable.ic_business, getResources().getString(R.string.manage_permission_option)));
            mAdapter.addItem(new MoreDataModel(R.drawable.ves_logo, getResources().getString(R.string.ves)));
            mAdapter.addItem(new MoreDataModel(R.drawable.ic_settings_applications, getResources().getString(R.string.setting)));
            mAdapter.addItem(new MoreDataModel(R.drawable.ic_help, getResources().getString(R.string.updates,versionName)));
            mAdapter.addItem(new MoreDataModel(R.drawable.ic_exit_to_app, getResources().getString(R.string.log_out)));
            mAdapter.addItem(new MoreDataModel(R.drawable.ic_vehicle, getResources().getString(R.string.vehicle_rating)));
        } else { //customer user
            // Only one row exists here, so position 0 is the only position a customer can tap.
            mAdapter.addItem(new MoreDataModel(R.drawable.ic_exit_to_app, getResources().getString(R.string.log_out)));
        }

        mRecyclerView.setAdapter(mAdapter);
        // RecyclerViewClickHelper reports taps by adapter position. custExist is captured by the
        // listener, so the choice between the two switches is fixed when the list is built.
        mRecyclerView.addOnItemTouchListener(new RecyclerViewClickHelper(getActivity(),
                mRecyclerView, new RecyclerViewClickHelper.RecyclerViewItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (custExist == false) { //normal user
                    switch (position) { //option
                        case 0: //live map
                            Intent i0 = new Intent(getActivity(), MapsActivity.class);
                            startActivity(i0);
                            break;
                        case 1: //maintenance
                            Intent i1 = new Intent(getActivity(), FixedMaintenanceActivity.class);
                            startActivity(i1);
                            break;
                        case 2: //tyre maintenance
                            Intent i2 = new Intent(getActivity(), TyreMaintenanceActivity.class);
                            startActivity(i2);
                            break;
                        case 3: //alarm
                            Intent i3 = new Intent(getActivity(), AlarmHistoryActivity.class);
                            startActivity(i3);
                            break;
                        case 4: //manage permission
                            Intent i4 = new Intent(getActivity(), LiveUpdateActivity.class);
                            startActivity(i4);
                            break;
                        // Opens the fixed web address with ACTION_VIEW, leaving it to whatever app
                        // on the device handles that link.
                        case 5: //marketplace
                            Intent i5 = new Intent(Intent.ACTION_VIEW);
                            i5.setData(Uri.parse("http://marketplace.example/"));
                            startActivity(i5);
                            break;
                        case 6: //setting
                            //open setting activity
                            Intent i6 = new Intent(getActivity(), SettingsActivity.class);
                            // Uses startActivityForResult, rather than startActivity, so that
                            // onActivityResult receives the settings screen's "name" and "model"
                            // extras.
                            startActivityForResult(i6, SETTINGS_REQUEST_CODE);
                            break;
                        case 7: //about
                            // The dialog cannot be dismissed by back or an outside tap; only its
                            // single button closes it.
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getResources().getString(R.string.updates_content_title))
                                    .setMessage(getResources().getString(R.string.updates_content))
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.updates_content_pBtn), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create()
                                    .show();
                            break;
                        case 8: //logout
                            logout();
                            break;
                        // Hands this fragment, the stored rating fragment and the number 5 to
                        // MainActivity.switchContent, then retitles the toolbar. This cast throws
                        // if the host activity is not a MainActivity.
                        case 9: //vehicle rating
                            ((MainActivity) requireActivity()).switchContent(MoreFragment.this, vehicleFragment, 5);
                            ((MainActivity) requireActivity()).toolBarTitle.setText(R.string.vehicle_rating);
                            break;
                    }
                }else {
                    // A customer's menu has only the logout row, so every other position is
                    // ignored.
                    switch (position) { //option
                        case 0: //logout
                            logout();
                            break;
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Asks for confirmation before logging out. Cancel just closes the dialog. Confirm clears the
     * saved login and server values, opens LoginActivity, clears all notifications, finishes the
     * current activity and resets GlobalVariable's shared state.
     */
    private void logout() {
        AlertDialog zoomDialog = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.logout_dialog_title))
                .setMessage(getResources().getString(R.string.logout_dialog_desc))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.logout_dialog_confirm_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //clear preference
                        SharedPreferences mSettings = requireActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
                        SharedPreferences mSettings2 = requireActivity().getSharedPreferences("server", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mSettings.edit();
                        SharedPreferences.Editor editor1 = mSettings2.edit();
                        editor.remove("loggedIn");
                        editor.remove("id");
                        editor.remove("password");
                        editor.remove("load_geofence");
                        editor.remove("load_poi");
                        editor1.remove("server_name");
                        // commit writes synchronously, so the removed keys are stored before
                        // LoginActivity is started on the next steps.
                        editor.commit();
                        editor1.commit();

                        //go to login activity
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        // The login screen is started before finish, so the user lands on it
                        // rather than on whatever was beneath this activity.
                        startActivity(intent);

                        //clear all notification
                        NotificationManager mNotificationManager = (NotificationManager) requireActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.cancelAll();

                        //finish current activity
                        requireActivity().finish();

                        //notice to the user
                        Toast customToast = Toast.makeText(getActivity(), getResources().getString(R.string.logout_success), Toast.LENGTH_LONG);
                        customToast.show();

                        // The tracking and fleet lists are cleared and set to null only when
                        // non-empty. An empty list is left in place as it is.
                        GlobalVariable.initializePath();
                        if (GlobalVariable.globalTrackingList != null) {
                            if(GlobalVariable.globalTrackingList.size() > 0) {
                                GlobalVariable.globalTrackingList.clear();
                                GlobalVariable.globalTrackingList = null;
                            }
                        }

                        if (GlobalVariable.globalFleetList != null) {
                            if(GlobalVariable.globalFleetList.size() > 0) {
                                GlobalVariable.globalFleetList.clear();
                                GlobalVariable.globalFleetList = null;
                            }
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.logout_dialog_cancel_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        zoomDialog.show();
        // getButton returns the button only after show has built the dialog's views, so the colour
        // is set after show.
        Button positiveButton = zoomDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
    }

    /**
     * Posts the user's alert settings and device details to the settings log endpoint through
     * GlobalVariable's request queue. Both listeners first check isAdded, hide the loading dialog,
     * then show a Snackbar on the activity's content view.
     */
    private void updateLog(final String userId, final boolean showAlert, final Set<String> alertType, final String deviceName, final String deviceModel) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, GlobalVariable.ALERT_SETTINGS_LOG_JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An answer that comes back after the fragment left its activity (Main
                        // restarted for a new language) is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            // Hidden before parsing, so the dialog closes even when the JSON is
                            // malformed.
                            hideLoadingDialog();
                            JSONObject jObject = new JSONObject(response);
                            String checkAlert = jObject.getString("update");

                            // Only the string "true" in "update" counts as success. Any other
                            // value shows the error message, as does a missing key, which throws
                            // JSONException into the catch below.
                            if(checkAlert.equals("true"))
                            {
                                Snackbar.make(requireActivity().findViewById(android.R.id.content), Html.fromHtml("<font color=\"#ffffff\">" + getResources().getString(R.string.app_settings_success_message) + "</font>"), Snackbar.LENGTH_LONG).show();
                            }else
                            {
                                Snackbar.make(requireActivity().findViewById(android.R.id.content), getResources().getString(R.string.app_settings_error_message), Snackbar.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            Snackbar.make(requireActivity().findViewById(android.R.id.content), getResources().getString(R.string.app_settings_error_message), Snackbar.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) {
                            return;
                        }
                        // NoConnectionError must be tested before NetworkError because in Volley
                        // it is a subclass of NetworkError. Reversed, an offline device would get
                        // the generic network message instead of the no-connection one. Server,
                        // parse and unlisted errors all show the same settings error.
                        hideLoadingDialog();
                        // error
                        if( error instanceof NoConnectionError)
                        {
                            Snackbar.make(requireActivity().findViewById(android.R.id.content), getResources().getString(R.string.no_connection_message), Snackbar.LENGTH_LONG).show();
                        } else if( error instanceof TimeoutError)
                        {
                            Snackbar.make(requireActivity().findViewById(android.R.id.content), getResources().getString(R.string.time_out_message), Snackbar.LENGTH_LONG).show();
                        }else if( error instanceof ServerError)
                        {
                            Snackbar.make(requireActivity().findViewById(android.R.id.content), getResources().getString(R.string.app_settings_error_message), Snackbar.LENGTH_LONG).show();
                        }else if( error instanceof NetworkError)
                        {
                            Snackbar.make(requireActivity().findViewById(android.R.id.content), getResources().getString(R.string.network_error_message), Snackbar.LENGTH_LONG).show();
                        }else if( error instanceof ParseError)
                        {
                            Snackbar.make(requireActivity().findViewById(android.R.id.content), getResources().getString(R.string.app_settings_error_message), Snackbar.LENGTH_LONG).show();
                        }else{
                            Snackbar.make(requireActivity().findViewById(android.R.id.content), getResources().getString(R.string.app_settings_error_message), Snackbar.LENGTH_LONG).show();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley reads these values when it sends the request, not when updateLog is
                // called; the captured arguments are final, so they do not change in between.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", userId);
                // true becomes "Yes" and false becomes "No".
                params.put("show_alert", String.valueOf(showAlert).equals("true") ? "Yes" : "No");

                // A null set and an empty set both send "null". Any other set sends its string
                // form, such as "[speed]" for a set holding one value speed.
                if(!String.valueOf(alertType).equals("null")) //if not null
                {
                    if(!String.valueOf(alertType).equals("[]")) { //if not empty array
                        params.put("alert_type", String.valueOf(alertType));
                    }else{ //empty array
                        params.put("alert_type", "null");
                    }
                }else{ // null
                    params.put("alert_type", "null");
                }

                params.put("device_name", deviceName);
                params.put("device_model", deviceModel);

                return params;
            }
        };

        // Show a loading dialog while the request runs
        showLoadingDialog();

        // Add the request to the RequestQueue.
        GlobalVariable.getInstance().addToRequestQueue(postRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled settings screen returns a non-OK code, and nothing is sent.
        if (requestCode == SETTINGS_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Either extra may be absent, and the value is then passed on as null.
                String name = data.getStringExtra("name");
                String model = data.getStringExtra("model");

                SharedPreferences preferences = requireActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
                // A missing id is sent as an empty string.
                final String userId = preferences.getString("id","");

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // The alerts switch counts as on when it has never been saved.
                final boolean show_dialog = prefs.getBoolean("activation_preference", true);
                // Null when the user never chose alert types; getParams turns that into "null".
                final Set<String> alert_type = prefs.getStringSet("critical_alert_type_preference", null);

                //post log update to api
                updateLog(userId, show_dialog, alert_type, name, model);
            }
        }
    }

    /**
     * Resets the colour, title and non-cancelable flags on every call, then shows the dialog only
     * if it is not already up, so a second upload does not show it twice.
     */
    private void showLoadingDialog() {
        loadingDialog.getProgressHelper().setBarColor(ContextCompat.getColor(requireActivity(), R.color.dialog));
        loadingDialog.setTitleText(getString(R.string.loading_update_setting_desc));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        if(!loadingDialog.isShowing())
            loadingDialog.show();
    }

    private void hideLoadingDialog() {
        // The null check covers a call made before onViewCreated has built the dialog.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
