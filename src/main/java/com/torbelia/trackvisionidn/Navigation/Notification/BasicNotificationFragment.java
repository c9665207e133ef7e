/*
 * Shows the signed-in user's alerts in a swipe-to-refresh list fetched with Volley, and lets the
 * user open an alert's location in a maps app or delete it. onActivityCreated reads and
 * URL-encodes the stored username, then sendNetworkRequest builds a GET URL from it plus the
 * filter and maintenance settings. showJson parses a reply into notificationList and an adapter,
 * while showErrorMessage handles a failure and offers a tap to retry. Row taps go through
 * eventListener to callLocation, or to clearNotification after a confirmation dialog; a successful
 * delete removes the row and posts mRunnable to reload the list one second later.
 * notificationList, mAdapter and the status views are shared by all of these paths.
 */
package com.torbelia.trackvisionidn.Navigation.Notification;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.JsonReader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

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
import com.torbelia.trackvisionidn.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasicNotificationFragment extends Fragment{

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Starts as an empty adapter so eventListener and the early notifyDataSetChanged calls have an
     * object before any reply arrives; showJson replaces it with a filled one whenever the list is
     * non-empty.
     */
    private NotificationAdapter mAdapter = new NotificationAdapter();
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * showJson replaces this list with each parsed reply, and clearNotification removes entries
     * from it by index.
     */
    private ArrayList<NotificationListDataModel> notificationList = new ArrayList<>();
    private TextView noNotificationList, errorTV;
    private AVLoadingIndicatorView loadingView;
    private SharedPreferences sharedPreferences;
    /**
     * Username from the "login" preferences, URL-encoded once in onActivityCreated and appended to
     * every list URL; it stays empty if encoding fails.
     */
    private String encodedEmail="";
    /**
     * Created once in onViewCreated and reused for both the location request and the delete
     * request.
     */
    private SweetAlertDialog loadingDialog;

    /**
     * Handler() without a looper argument binds to the looper of the thread that builds the
     * fragment; it runs the delayed reload posted after a delete.
     */
    private Handler handler = new Handler();
    /**
     * Reloads with an empty flag, so the full-screen loading indicator stays hidden during this
     * refresh.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            sendNetworkRequest("");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobalVariable.initializePath();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.notification_tab_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwipeRefreshLayout =  view.findViewById(R.id.refreshList);
        mRecyclerView = view.findViewById(R.id.notificationList);
        noNotificationList = view.findViewById(R.id.noListTV);
        errorTV = view.findViewById(R.id.errorTV);
        loadingView = view.findViewById(R.id.avi_progress_indicator);

        mLayoutManager = new LinearLayoutManager(getActivity());
        // No adapter is set here; the list has none until showJson receives a non-empty reply.
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Only built here; showLoadingDialog applies its colour and text each time it is shown.
        loadingDialog = new SweetAlertDialog(requireActivity(), SweetAlertDialog.PROGRESS_TYPE);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getActivity()!=null){
            //Created a shared preference
            sharedPreferences = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        }
        // If no username was saved, the default is the empty string, so the list URL carries an
        // empty user value.
        String email = sharedPreferences.getString("username", "");
        try{
            encodedEmail = URLEncoder.encode(email,"UTF-8");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }

        // The first load passes "first" so the full-screen indicator appears; the swipe and click
        // listeners are attached after this request is queued.
        sendNetworkRequest("first");

        refreshContent();
        //Event Listener
        eventListener();
    }

    private void refreshContent(){

        // Setup refresh listener which triggers new data loading
        if(getActivity()!=null){
            // Guarded because getColor needs a context; without one the spinner keeps its default
            // colour.
            mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.dialog));
        }
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh(){
                // The request is asynchronous, so the swipe spinner is turned off at once rather
                // than when the reply arrives, and loadingView is not shown for a swipe either.
                sendNetworkRequest("");
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * isFirstCall only decides whether loadingView is shown. "first" (initial load) and "error"
     * (retry tap) show it, while "" from a swipe or the delayed reload does not; any other value
     * behaves like "".
     */
    private void sendNetworkRequest(String isFirstCall){

        if(isFirstCall.equals("first") || isFirstCall.equals("error")) {
            loadingView.show();
            loadingView.setVisibility(View.VISIBLE);
        }

        //Clear the recyclerview
        if(notificationList != null && notificationList.size() > 0)
            notificationList.clear();

        // Clearing and notifying first removes the old rows while the new request is in flight,
        // and hides the empty-list text until a reply decides again.
        mAdapter.notifyDataSetChanged();
        noNotificationList.setVisibility(View.GONE);

        String url = "";

        //For preference
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getActivity());
        // These settings come from the default preferences, not the "login" file. Maintenance
        // defaults to false, and the type set is null until the user has saved one, which selects
        // the branch below.
        boolean maintenanceVal=sharedPreferences.getBoolean("maintenance_preference", false);
        Set<String> typeValues=sharedPreferences.getStringSet("alert_type_preference", null);

        //Preference is set
        if(typeValues!=null) {
            try {


                // The chosen types become {"type":[...]} and then one URL-encoded query value. For
                // example, the set {a, b} gives {"type":["a","b"]} and then
                // %7B%22type%22%3A%5B%22a%22%2C%22b%22%5D%7D; the order inside the array follows
                // the set's iteration order.
                JSONArray jsonArray = new JSONArray();
                for(String s: typeValues)
                    jsonArray.put(s);

                JSONObject jsonObj = new JSONObject();
                jsonObj.put("type", jsonArray);
                String jsonString = jsonObj.toString();

                String type = "";

                try {
                    type = URLEncoder.encode(jsonString, "UTF-8");

                    // If the JSON step or the encoding step throws, url keeps the empty string it
                    // was given above.
                    url = GlobalVariable.NOTIFICATION_LIST_JSON_URL + encodedEmail + "&filterType=" + type + "&maintenance=" + String.valueOf(maintenanceVal);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //no data is set, do the normal
        else {

            // Without a saved filter, only the user and the maintenance flag are sent, e.g. base +
            // encodedEmail + "&maintenance=false".
            url = GlobalVariable.NOTIFICATION_LIST_JSON_URL+encodedEmail+"&maintenance="+String.valueOf(maintenanceVal);

        }

        StringRequest dataRequest = new StringRequest(Request.Method.GET, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //Reading the reponse and showing the response
                    InputStream in = new ByteArrayInputStream(
                        response.getBytes());
                    // getBytes and InputStreamReader both use the platform default charset, so the
                    // text is turned back into characters before showJson reads it as a stream.
                    JsonReader reader = null;
                    reader = new JsonReader(new InputStreamReader(in));
                    //Parse data
                    showJson(reader);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A reply that comes after the fragment left its activity is dropped.
                    if (!isAdded()) {
                        return;
                    }

                    // In Volley, NoConnectionError is a subclass of NetworkError, so it must be
                    // tested before NetworkError or it would get the generic network message.
                    // Server, parse and all other errors share one message.
                    if (error instanceof NoConnectionError) {
                        showErrorMessage(getString(R.string.no_connection_title),
                            getString(R.string.no_connection_message));
                    } else if (error instanceof TimeoutError) {
                        showErrorMessage(getString(R.string.time_out_title),
                            getString(R.string.time_out_message));
                    } else if (error instanceof ServerError) {
                        showErrorMessage(getString(R.string.error_title),
                            getString(R.string.error_notification_message));
                    } else if (error instanceof NetworkError) {
                        showErrorMessage(getString(R.string.network_error_title),
                            getString(R.string.network_error_message));
                    } else if (error instanceof ParseError) {

                        showErrorMessage(getString(R.string.error_title),
                            getString(R.string.error_notification_message));
                    }else{

                        showErrorMessage(getString(R.string.error_title),
                            getString(R.string.error_notification_message));
                    }
                }
            }
        );

        // Queued on the app-wide queue held by GlobalVariable; the listeners above run when the
        // request finishes.
        GlobalVariable.getInstance().addToRequestQueueReport(dataRequest);

    }

    //Parse and fill the notification
    private void showJson(JsonReader reader){

        ParseJsonNotificationList parseJsonNotificationList = new ParseJsonNotificationList();
        // getJsonData may return null or an empty list, and both lead to the empty-list text
        // below.
        notificationList = parseJsonNotificationList.getJsonData(reader);

        //JSON is empty
        if(notificationList==null || notificationList.size() == 0){

            loadingView.hide();
            loadingView.setVisibility(View.GONE);

            noNotificationList.setVisibility(View.VISIBLE);
            errorTV.setVisibility(View.GONE);

            // The previous adapter is kept and refreshed, so any rows it still showed are replaced
            // by the empty result.
            mAdapter.updateItems(notificationList);

        }
        //JSON is NOT empty
        else{

            loadingView.hide();
            loadingView.setVisibility(View.GONE);

            noNotificationList.setVisibility(View.GONE);
            errorTV.setVisibility(View.GONE);

            //Setting up the adapter
            mAdapter = new NotificationAdapter(notificationList, getActivity());
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.updateItems(notificationList);

        }
    }

    private void showErrorMessage(String title,String message){

        // Rows are dropped and the adapter is detached, so only the error text stays visible.
        if(notificationList != null && notificationList.size() > 0)
            notificationList.clear();


        mAdapter.notifyDataSetChanged();
        mRecyclerView.setAdapter(null);

        loadingView.hide();
        loadingView.setVisibility(View.GONE);

        String message_local = message;

        noNotificationList.setVisibility(View.GONE);
        errorTV.setVisibility(View.VISIBLE);
        // refresh_list_label is formatted with the title and the message as its two arguments.
        errorTV.setText(getResources().getString(R.string.refresh_list_label,title,message_local));
        errorTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                errorTV.setVisibility(View.GONE);
                // A retry passes "error" so the full-screen indicator returns while the list
                // reloads.
                sendNetworkRequest("error");
            }
        });
    }

    /**
     * Registers both row callbacks on the adapter held at call time. It is called once, from
     * onActivityCreated.
     */
    private void eventListener(){

        //----Item Click----
        mAdapter.setOnRecyclerViewItemClickListener(new NotificationAdapter.ItemListener() {
            @Override
            public void onItemClicked(View v, int position,String sender) {

                // Only taps on the map link view act; a callback from any other view id is
                // ignored.
                if( v.getId() == R.id.map_link ){

                    NotificationListDataModel g = (NotificationListDataModel) mAdapter.getItem(position);
                    // "link" means the row already has a location, which goes straight into a maps
                    // query. Any other sender asks the server for a position by device and alert
                    // time first.
                    if(sender.equals("link")){

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q="+g.location));
                        startActivity(intent);
                    }
                    else {
                        callLocation(g.deviceId,g.time);
                    }

                }

            }

            @Override
            public void onDeleteClicked(View v, int position,String id) {

                // Deletion needs confirmation. The dialog cannot be cancelled with back or an
                // outside tap, so one of the two buttons must be chosen.
                if( v.getId() == R.id.deleteImg ) {

                    AlertDialog alertDialog = new AlertDialog.Builder(requireActivity())
                        .setTitle(getResources().getString(R.string.notification_delete_title))
                        .setMessage(getResources().getString(R.string.notification_delete_message))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.notification_delete_pBtn), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                //Delete notification
                                clearNotification(position,id);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.notification_delete_nBtn), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                dialog.dismiss();

                            }
                        })
                        .create();
                    alertDialog.show();

                    // getButton returns the buttons only after the dialog is shown, so the
                    // colouring has to follow show().
                    Button pButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE );
                    Button nButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE );

                    pButton.setTextColor(Color.RED);
                    nButton.setTextColor(Color.GRAY);

                }

            }
        });
    }

    /**
     * Asks the server where the device was at the alert time. The reply must be a JSON object
     * whose "v" is the text "true" and whose "result" becomes the maps query; a missing key or any
     * other "v" ends in the generic error toast.
     */
    private void callLocation(String deviceId,String dateTime) {
        String url = GlobalVariable.NOTIFICATION_GET_LOCATION_JSON_URL + deviceId + "&datetime=" + dateTime;
        StringRequest notificationRequest = new StringRequest(Request.Method.GET, url,
            new Response.Listener<String>(){
                @Override
                public void onResponse(String response){
                    // getResources and startActivity need the fragment to be attached, so replies
                    // that arrive after it has left are ignored.
                    if (!isAdded()) {
                        return;
                    }
                    try {
                        // The dialog is dismissed before parsing, so it closes on the success path
                        // and on every failure path.
                        hideLoadingDialog();
                        JSONObject errorObject = new JSONObject(response);
                        if (errorObject.getString("v").equals("true")) {
                            String result = errorObject.getString("result");
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q="+result));
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), getResources().getString( R.string.error_message ),Toast.LENGTH_LONG ).show();
                        }

                    }catch (JSONException e){
                        Toast.makeText(getActivity(), getResources().getString( R.string.error_message ),Toast.LENGTH_LONG ).show();
                    }
                }
            },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) {
                        return;
                    }
                    hideLoadingDialog();
                    // Same type order as in sendNetworkRequest, but here the messages appear as
                    // toasts and the list is left untouched.
                    if (error instanceof NoConnectionError) {
                        Toast.makeText(getActivity(), getResources().getString( R.string.no_connection_message ),Toast.LENGTH_LONG ).show();
                    } else if (error instanceof TimeoutError) {
                        Toast.makeText(getActivity(), getResources().getString( R.string.time_out_message ),Toast.LENGTH_LONG ).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getActivity(), getResources().getString( R.string.error_notification_message ),Toast.LENGTH_LONG ).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getActivity(), getResources().getString( R.string.network_error_message ),Toast.LENGTH_LONG ).show();
                    } else if (error instanceof ParseError) {

                        Toast.makeText(getActivity(), getResources().getString( R.string.error_notification_message ),Toast.LENGTH_LONG ).show();
                    }else{

                        Toast.makeText(getActivity(), getResources().getString( R.string.error_notification_message ),Toast.LENGTH_LONG ).show();
                    }
                }
            });

        GlobalVariable.getInstance().addToRequestQueueReport(notificationRequest);
        // The dialog is shown after queuing; each listener hides it when the fragment is still
        // attached.
        showLoadingDialog();
    }

    /**
     * position is the adapter index captured when delete was tapped, and code is the row id sent
     * to the server. A reply with "status" equal to "true" means the row was deleted.
     */
    private void clearNotification(final int position,String code){

        String url = GlobalVariable.DELETE_NOTIFICATION_JSON_URL + code;
        StringRequest dataRequest = new StringRequest(Request.Method.GET, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (!isAdded()) {
                        return;
                    }

                    try {

                        hideLoadingDialog();
                        JSONObject data = new JSONObject(response);
                        String status_code = data.getString("status");

                        if(status_code.equals("true")){

                            // Both lists must be shortened at the same index so the adapter's
                            // count matches the removal that notifyItemRemoved reports.
                            notificationList.remove(position);
                            // The adapter shows its own copy (updateItems), so the row goes there too.
                            mAdapter.notificationList.remove(position);
                            // notifyItemRemoved animates just this row instead of rebinding the
                            // whole list.
                            mAdapter.notifyItemRemoved(position);

                            Toast.makeText(getActivity(), getResources().getString(R.string.notification_delete_success),Toast.LENGTH_LONG ).show();

                            // Poll and update list automatically after 1s
                            handler.postDelayed(mRunnable, 1000);

                        }else {
                            Toast.makeText(getActivity(), getResources().getString( R.string.error_message ),Toast.LENGTH_LONG ).show();
                        }

                    }catch (JSONException e){
                        Toast.makeText(getActivity(), getResources().getString( R.string.error_message ),Toast.LENGTH_LONG ).show();
                    }

                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) {
                        return;
                    }

                    hideLoadingDialog();
                    if (error instanceof NoConnectionError) {
                        Toast.makeText(getActivity(), getResources().getString( R.string.no_connection_message ),Toast.LENGTH_LONG ).show();
                    } else if (error instanceof TimeoutError) {
                        Toast.makeText(getActivity(), getResources().getString( R.string.time_out_message ),Toast.LENGTH_LONG ).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getActivity(), getResources().getString( R.string.error_notification_message ),Toast.LENGTH_LONG ).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getActivity(), getResources().getString( R.string.network_error_message ),Toast.LENGTH_LONG ).show();
                    } else if (error instanceof ParseError) {

                        Toast.makeText(getActivity(), getResources().getString( R.string.error_notification_message ),Toast.LENGTH_LONG ).show();
                    }else{

                        Toast.makeText(getActivity(), getResources().getString( R.string.error_notification_message ),Toast.LENGTH_LONG ).show();
                    }
                }
            });

        GlobalVariable.getInstance().addToRequestQueueReport(dataRequest);
        showLoadingDialog();

    }

    @Override
    public void onPause(){
        super.onPause();
        // Cancels a pending post-delete reload so it cannot run while the fragment is paused; it
        // is not posted again on resume.
        handler.removeCallbacks(mRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removed again in case the runnable was posted after onPause.
        handler.removeCallbacks(mRunnable);
    }

    private void showLoadingDialog(){
        // Colour, title and cancel settings are reapplied on each call, and the user cannot
        // dismiss the dialog; only hideLoadingDialog closes it.
        loadingDialog.getProgressHelper().setBarColor(ContextCompat.getColor(requireActivity(), R.color.dialog));
        loadingDialog.setTitleText(requireActivity().getString(R.string.loading_fc_text));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        // The check keeps overlapping requests from showing the dialog twice.
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }
    }

    private void hideLoadingDialog(){
        // Does nothing when the dialog is absent or already closed.
        if(loadingDialog!=null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }
}
