package com.torbelia.trackvisionidn.Navigation.Track;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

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
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torbelia.trackvisionidn.AsyncTask.LiveMapAsyncTask;
import com.torbelia.trackvisionidn.GeofencePOI.GeofenceDataModel;
import com.torbelia.trackvisionidn.GeofencePOI.POIDataModel;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Navigation.LiveMap.VehicleLocationDataModel;
import com.torbelia.trackvisionidn.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map screen that shows workshop and ranger markers next to POI and geofence markers. Tapping one
 * opens dialogs that log a contact, start a call or send a rating.
 */
public class VehicleListDetailActivity extends AppCompatActivity implements OnMapReadyCallback,
        LiveMapAsyncTask.AsyncResponse, GoogleMap.OnMarkerClickListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraMoveCanceledListener, GoogleMap.OnInfoWindowClickListener {
    private SharedPreferences sharedPref;
    private GoogleMap map;
    private LatLngBounds.Builder builder;
    public ArrayList<VehicleLocationDataModel> workShop = new ArrayList<>();
    private int rateValue;
    private ArrayList<GeofenceDataModel> gfList = new ArrayList<>();
    private ArrayList<POIDataModel> poiList = new ArrayList<>();
    Marker wsMarker, marker;
    private ArrayList<Marker> wsMarkerList = new ArrayList<>();
    private String type = "";

    /**
     * Redraws every workshop and ranger marker from workShop. Old markers are removed first so
     * repeated calls do not stack duplicates. Nothing is drawn when the "work_shop_preference"
     * setting is off; it defaults to on.
     */
    private void showWorkShop() {
        // clear the old markers before drawing the work shop / ranger markers again
        removeWorkShop();
        if (sharedPref.getBoolean("work_shop_preference", true)) {
            if (workShop != null && workShop.size() != 0) {
                for (int i = 0; i < workShop.size(); i++) {
                    // Any type containing "WS" anywhere gets the workshop icon; every other type
                    // is drawn as a ranger.
                    if (workShop.get(i).type.contains("WS")) { // work shop icon
                        wsMarker = map.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(workShop.get(i).lat),
                                        Double.parseDouble(workShop.get(i).log))).icon(GetIcon("workshop.png")));
                    } else { // ranger icon
                        wsMarker = map.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(workShop.get(i).lat),
                                        Double.parseDouble(workShop.get(i).log))).icon(GetIcon("rangers.png")));
                    }
                    // The tag is the data object itself, so onMarkerClick can find this entry
                    // again by reference.
                    wsMarker.setTag(workShop.get(i));
                    wsMarkerList.add(wsMarker);
                    // Markers start hidden and are only shown below when the camera is at zoom 8
                    // or closer, e.g. 7.5 stays hidden and 8.0 shows.
                    wsMarker.setVisible(false);
                }
                // only show the markers when zoomed in close enough
                if (wsMarkerList != null && wsMarkerList.size() > 0) {
                    for (Marker marker : wsMarkerList) {
                        if (map.getCameraPosition().zoom >= 8.0F) {
                            marker.setVisible(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears each tag before removing the marker, so a removed marker no longer matches any
     * workShop entry in onMarkerClick.
     */
    private void removeWorkShop() {
        if (wsMarkerList != null && wsMarkerList.size() > 0) {
            for (Marker marker : wsMarkerList) {
                marker.setTag(null);
                marker.remove();
            }
        }
    }

    /**
     * Uses the zoom at the moment the move starts, not where it ends. Only gestures and API
     * animations update visibility; any other start reason leaves the markers as they are.
     */
    @Override
    public void onCameraMoveStarted(int reason) {
        // toggle the work shop markers by zoom level when moved by gesture or api animation
        if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
            if (wsMarkerList != null && wsMarkerList.size() > 0) {
                for (Marker marker : wsMarkerList) {
                    marker.setVisible(map.getCameraPosition().zoom >= 8.0F);
                }
            }
        } else if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_API_ANIMATION) {
            if (wsMarkerList != null && wsMarkerList.size() > 0) {
                for (Marker marker : wsMarkerList) {
                    marker.setVisible(map.getCameraPosition().zoom >= 8.0F);
                }
            }
        }
    }

    /**
     * Checks POI markers first, then geofences, then workshops and rangers, and stops at the first
     * match. Matching uses ==, so a marker's tag must be the same object held in the list, not an
     * equal copy. Returning true consumes the tap, so the map does not run its default info-window
     * and camera behaviour. Returning false lets that default behaviour happen for unmatched
     * markers.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {//will be triggered when tap any marker
        if (poiList != null && poiList.size() != 0) { // check poi marker tapping
            for (int i = 0; i < poiList.size(); i++) { //check the marker's tag whether is same as poi data list
                if (marker.getTag() == poiList.get(i)) {
                    Toast.makeText(VehicleListDetailActivity.this, poiList.get(i).name, Toast.LENGTH_LONG).show();
                    //trigger poi marker tap
                    return true;
                }
            }
        }
        if (gfList != null && gfList.size() != 0) { //check gf marker tapping
            for (int i = 0; i < gfList.size(); i++) { //check the marker's tag whether is same as gf data list
                if (marker.getTag() == gfList.get(i)) {
                    Toast.makeText(VehicleListDetailActivity.this, gfList.get(i).name, Toast.LENGTH_LONG).show();
                    //trigger gf marker tap
                    return true;
                }
            }
        }
        if (workShop != null && workShop.size() != 0) { //check ws/r marker taping
            for (int i = 0; i < workShop.size(); i++) { //check the marker's tag whether is same as ws/r data list
                if (workShop.get(i) == marker.getTag()) { //marker tagged

                    AlertDialog.Builder breakDownSupportDialogBuilder = new AlertDialog.Builder(VehicleListDetailActivity.this);

                    View breakDownSupportInfoLayout = getLayoutInflater().inflate(R.layout.breakdown_support_layout, null);
                    breakDownSupportDialogBuilder.setView(breakDownSupportInfoLayout);

                    View title = getLayoutInflater().inflate(R.layout.custom_breakdown_support_title_layout, null);
                    breakDownSupportDialogBuilder.setCustomTitle(title);

                    // store dialog element as variable
                    TextView ratingSummary = title.findViewById(R.id.rating_summary);
                    TextView spec = breakDownSupportInfoLayout.findViewById(R.id.spec_text);
                    TextView service = breakDownSupportInfoLayout.findViewById(R.id.service_text);

                    //set the value into the element
                    if (workShop.get(i).rating != null) {
                        ratingSummary.setText(getResources().getString(R.string.break_down_dialog_rating_summary, workShop.get(i).rating));
                    }
                    // if the retrieve spec value is null or empty then show N/A else show spec info
                    if (workShop.get(i).spec_code == null || workShop.get(i).spec_code.size() == 0) {
                        spec.setText("N/A");
                    } else {
                        StringBuilder s = new StringBuilder();
                        for (String operand : workShop.get(i).spec_code) {
                            if (s.length() > 0) {
                                s.append(" | ");
                            }
                            s.append(operand);
                        }
                        spec.setText(s.toString());
                    }

                    // if the retrieve service value is null or empty then show N/A else show service info
                    if (workShop.get(i).service_code == null || workShop.get(i).service_code.size() == 0) {
                        service.setText("N/A");
                    } else {
                        StringBuilder s = new StringBuilder();
                        for (String operand : workShop.get(i).service_code) {
                            if (s.length() > 0) {
                                s.append(" | ");
                            }
                            s.append(operand);
                        }
                        service.setText(s.toString());
                    }

                    // The dialog can only be left through its buttons, not by back or an outside
                    // tap.
                    breakDownSupportDialogBuilder.setCancelable(false);
                    // Copied to a final local because the listener's own int parameter, also named
                    // i, is the clicked button and hides the loop index.
                    final int position = i;
                    breakDownSupportDialogBuilder.setPositiveButton(getString(R.string.break_down_dialog_pBtn), new DialogInterface.OnClickListener() {
                        //trigger when tap the OK button
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) { //work shops open the detail layout, rangers update the contact log first
                            // A workshop goes straight to its detail dialog. A ranger first logs
                            // the contact, and updateLog opens the detail dialog only after the
                            // server confirms.
                            if (workShop.get(position).type.contains("WS")) {
                                // open more lay out
                                openMore(workShop, position);
                            } else {
                                // An empty string is sent as the user id when no login id is
                                // stored.
                                String uid = getSharedPreferences("login", Context.MODE_PRIVATE).getString("id", "");
                                updateLog(workShop.get(position).hp_number, workShop.get(position).id, uid, workShop.get(position).type, position);
                            }
                        }
                    });
                    // trigger when tap the cancel button
                    breakDownSupportDialogBuilder.setNegativeButton(getString(R.string.break_down_dialog_nBtn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    // show the dialog
                    AlertDialog alertDialog = breakDownSupportDialogBuilder.create();
                    // getButton only returns the buttons after show(); called before it, the
                    // colour lines below would get null.
                    alertDialog.show();
                    Button positiveBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    Button negativeBtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    positiveBtn.setTextColor(Color.RED);
                    negativeBtn.setTextColor(Color.GRAY);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

        marker.hideInfoWindow();

    }

    /**
     * Shows the detail dialog for data.get(pos). The call and rating buttons capture this entry's
     * values when the dialog opens.
     */
    private void openMore(final ArrayList<VehicleLocationDataModel> data, final int pos) {
        //open the layout of breakdown support detail
        AlertDialog.Builder moreDialogBuilder = new AlertDialog.Builder(VehicleListDetailActivity.this);
        View breakDownSupportDetailInfoLayout = getLayoutInflater().inflate(R.layout.breakdown_support_details_layout, null);
        moreDialogBuilder.setView(breakDownSupportDetailInfoLayout);
        View title = getLayoutInflater().inflate(R.layout.custom_breakdown_support_title_layout, null);
        moreDialogBuilder.setCustomTitle(title);

        final TextView wsName = breakDownSupportDetailInfoLayout.findViewById(R.id.wsName);
        TextView wsAddress = breakDownSupportDetailInfoLayout.findViewById(R.id.wsAddressTV);
        TextView wsContact = breakDownSupportDetailInfoLayout.findViewById(R.id.wsContact);
        TextView wsContactTV = breakDownSupportDetailInfoLayout.findViewById(R.id.wsContactTV);
        TextView wsRemarks = breakDownSupportDetailInfoLayout.findViewById(R.id.wsRemark);
        TextView wsRemarksTV = breakDownSupportDetailInfoLayout.findViewById(R.id.wsRemarkTV);
        AppCompatButton call = breakDownSupportDetailInfoLayout.findViewById(R.id.call_support_btn);
        AppCompatButton rating = breakDownSupportDetailInfoLayout.findViewById(R.id.rating_btn);
        //reading all workshop details
        final String wid = data.get(pos).id;
        final String wName = data.get(pos).name;
        final String type = data.get(pos).type;
        String wAddress = data.get(pos).address;
        final String wHp = data.get(pos).hp_number;
        String Remarks = data.get(pos).remark;
        // checking for the details whether is empty or not
        if (wName != null && !wName.equals("")) {
            wsName.setText(wName);
        } else {
            // INVISIBLE keeps the row's space in the layout; the fields below use GONE where the
            // whole row should collapse.
            wsName.setVisibility(View.INVISIBLE);
        }

        if (wAddress != null && !wAddress.equals("")) {
            wsAddress.setText(wAddress);
        } else {
            wsAddress.setVisibility(View.INVISIBLE);
        }

        // Rangers never get a contact row or call button. A workshop with no phone keeps its label
        // but hides the number and the call button.
        if (type.contains("WS")) { // check whether is workshop
            if (wHp != null && !wHp.equals("")) {
                wsContactTV.setText(wHp);
            } else {
                wsContactTV.setVisibility(View.INVISIBLE);
                call.setVisibility(View.GONE);
            }
        } else { // for ranger
            wsContact.setVisibility(View.GONE);
            wsContactTV.setVisibility(View.GONE);
            call.setVisibility(View.GONE);
        }


        if (Remarks != null && !Remarks.equals("")) {
            wsRemarksTV.setText(Remarks);
        } else {
            wsRemarks.setVisibility(View.GONE);
            wsRemarksTV.setVisibility(View.GONE);
        }

        // The user id is read once here and reused by both button listeners.
        final String cUser = getSharedPreferences("login", Context.MODE_PRIVATE).getString("id", "");
        //see the call button will trigger when tap it
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the contact on the server first. The dialer only opens if that update
                // succeeds.
                updateLog(wHp, wid, cUser, type, pos);
            }
        });
        // see rating button
        rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRatingDialog(wid, cUser, wName);
            }
        });

        moreDialogBuilder.setCancelable(false);

        moreDialogBuilder.setNegativeButton(getResources().getString(R.string.break_down_dialog_nBtn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        //show dialog
        AlertDialog alertDialog1 = moreDialogBuilder.create();
        alertDialog1.show();
        Button nBtn = alertDialog1.getButton(DialogInterface.BUTTON_NEGATIVE);
        nBtn.setTextColor(Color.GRAY);
    }

    /**
     * Posts ws_id and user_id. hp, type and pos are only used once the response arrives. A
     * workshop success opens the dialer; any other type reopens the detail dialog for
     * workShop.get(pos).
     */
    private void updateLog(final String hp, final String id, final String user_id, final String type, final int pos) { //update number of contacting
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                GlobalVariable.WORKSHOP_UPDATE_LOG_JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            hideLoadingDialog();
                            JSONObject jObj = new JSONObject(response);
                            // A missing "update" key throws JSONException and ends in the generic
                            // error toast. Any value other than "true" counts as failure.
                            String responseSuccess = jObj.getString("update");
                            if (responseSuccess.equals("true")) { // check the response is success or not
                                if (type.contains("WS")) {  //WS
                                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                    // ACTION_DIAL only fills in the dialer and does not place the
                                    // call, so no call permission is needed.
                                    callIntent.setData(Uri.parse("tel:" + hp));
                                    startActivity(callIntent);
                                } else //opent detail layout
                                    openMore(workShop, pos);
                            } else {
                                showErrorToast(getString(R.string.error_title), getString(R.string.error_message));
                            }
                        } catch (JSONException e) {
                            hideLoadingDialog();
                            //JSON error
                            showErrorToast(getString(R.string.error_title), getString(R.string.error_message));
                            return;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoadingDialog();
                        // NoConnectionError is a subclass of NetworkError in Volley, so it must be
                        // tested before NetworkError or it would show the wrong message.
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
                //Adding parameters to request
                Map<String, String> params = new HashMap<>();
                params.put("ws_id", id);
                params.put("user_id", user_id);
                //returning parameter
                return params;
            }


        };
        // The loading dialog is shown right after queuing. Volley delivers the response on the
        // main thread, so hideLoadingDialog cannot run before this show.
        GlobalVariable.getInstance().addToRequestQueue(stringRequest);
        showLoadingDialog("");
    }

    /**
     * Rating dialog for one workshop. rateValue is reset to 0 each time it opens, so an earlier
     * rating never carries over.
     */
    private void openRatingDialog(final String wsId, final String uid, String wsName) {
        // opent the rating dialog
        AlertDialog.Builder ratingDialogBuilder = new AlertDialog.Builder(VehicleListDetailActivity.this);
        View ratingInfoLayout = getLayoutInflater().inflate(R.layout.breakdown_support_rating_layout, null);
        ratingDialogBuilder.setView(ratingInfoLayout);

        //stored as variable
        TextView ratingLabel = ratingInfoLayout.findViewById(R.id.wsName);
        RatingBar ratingBar = ratingInfoLayout.findViewById(R.id.ratingBar);
        final EditText reviewInputText = ratingInfoLayout.findViewById(R.id.reviewInput);
        View rTitle = getLayoutInflater().inflate(R.layout.custom_breakdown_support_rating_title_layout, null);
        ratingDialogBuilder.setCustomTitle(rTitle);
        //set the ratinglabel as the workshop name
        ratingLabel.setText(wsName);
        rateValue = 0;
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                //store the rating
                rateValue = (int) ratingBar.getRating();
            }
        });

        ratingDialogBuilder.setCancelable(false);

        // The listener is left null here and set on the button after show(). That way a tap with
        // no stars keeps the dialog open instead of closing it automatically.
        ratingDialogBuilder.setPositiveButton(getResources().getString(R.string.break_down_dialog_rating_pBtn), null);

        ratingDialogBuilder.setNegativeButton(getResources().getString(R.string.break_down_dialog_nBtn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        final AlertDialog alert = ratingDialogBuilder.create();
        alert.show();
        Button pBtn = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        Button nBtn = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        pBtn.setTextColor(Color.RED);
        nBtn.setTextColor(Color.GRAY);
        //trigger after positive button is clicked
        pBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 means no star was picked; a hint toast shows and the dialog stays open.
                if (rateValue != 0) {
                    //update
                    String review = reviewInputText.getText().toString();
                    updateRating(wsId, uid, rateValue, review);
                    alert.dismiss();
                } else {
                    Toast toast = Toast.makeText(VehicleListDetailActivity.this, getResources().getString(R.string.break_down_dialog_empty_rate), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    /**
     * Posts id, rate, review and user_id. A status of 0 shows a warning and 1 shows success; any
     * other number gives the generic error toast. A missing status key throws JSONException.
     */
    private void updateRating(final String wsId, final String uid, final int rate, final String review) { //update to server
        StringRequest strReq = new StringRequest(Request.Method.POST,
                GlobalVariable.WORKSHOP_UPDATE_RATING_JSON_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    // Hidden before parsing so the loading dialog closes on both the success path
                    // and the JSON error path.
                    hideLoadingDialog();
                    JSONObject jObj = new JSONObject(response);
                    int status = jObj.getInt("status");
                    if (status == 0) { //error
                        new AlertDialog.Builder(VehicleListDetailActivity.this)
                                .setTitle(VehicleListDetailActivity.this.getResources().getString(R.string.break_down_dialog_warning_title))
                                .setMessage(VehicleListDetailActivity.this.getResources().getString(R.string.break_down_dialog_warning_message))
                                .setIcon(R.drawable.ic_warning)
                                .setCancelable(false)
                                .setPositiveButton(VehicleListDetailActivity.this.getResources().getString(R.string.login_changed_dialog_pBtn), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .create().show();

                    } else if (status == 1) { //success
                        new AlertDialog.Builder(VehicleListDetailActivity.this)
                                .setTitle(VehicleListDetailActivity.this.getResources().getString(R.string.break_down_dialog_success_title))
                                .setMessage(VehicleListDetailActivity.this.getResources().getString(R.string.break_down_dialog_success_message))
                                .setIcon(R.drawable.ic_success)
                                .setCancelable(false)
                                .setPositiveButton(VehicleListDetailActivity.this.getResources().getString(R.string.login_changed_dialog_pBtn), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .create().show();

                    } else {
                        showErrorToast(getString(R.string.error_title), getString(R.string.error_message));

                    }

                } catch (JSONException e) {
                    hideLoadingDialog();
                    //JSON error
                    showErrorToast(getString(R.string.error_title), getString(R.string.error_message));

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingDialog();
                // Same error order as updateLog: NoConnectionError must come before its parent
                // class NetworkError.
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
                //Adding parameters to request
                params.put("id", wsId);
                // Sent as decimal text, e.g. 4 becomes "4".
                params.put("rate", String.valueOf(rate));
                // The review may be an empty string when nothing was typed.
                params.put("review", review);
                params.put("user_id", uid);
                return params;
            }
        };
        GlobalVariable.getInstance().addToRequestQueue(strReq);
        showLoadingDialog("");
    }
}
