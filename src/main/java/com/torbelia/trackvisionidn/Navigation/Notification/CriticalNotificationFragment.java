/*
 * Shows the signed-in user's critical notifications in a pull-to-refresh list and opens a map for
 * a chosen one. onActivityCreated reads the saved username, URL-encodes it and starts the first
 * load. sendNetworkRequest builds the list URL, adding the alert-type filter from default
 * preferences when one is saved, and queues a Volley string request. A successful reply goes to
 * showJson, which parses it and either swaps in a new adapter or shows the empty message; a failed
 * one goes to showErrorMessage, whose tap-to-retry label calls sendNetworkRequest again. Map-link
 * taps either open the row's stored location or fetch one through callLocation behind a blocking
 * progress dialog.
 */
package com.torbelia.trackvisionidn.Navigation.Notification;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.JsonReader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CriticalNotificationFragment extends Fragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * Starts as an empty adapter so that notifyDataSetChanged in sendNetworkRequest and the
     * listener registration in eventListener have an object to call before any reply arrives;
     * showJson later replaces it with a filled one.
     */
    private CNotificationAdapter mAdapter  = new CNotificationAdapter();
    private RecyclerView.LayoutManager mLayoutManager;
    // Notification list
    private ArrayList<NotificationListDataModel> notificationList = new ArrayList<>();
    private TextView noNotificationList, errorTV;
    // Hide and display progress dialog
    private AVLoadingIndicatorView loadingView;
    private SweetAlertDialog loadingDialog;

    // shared preferences
    private SharedPreferences sharedPreferences;
    // email address string
    private String encodedEmail = "";

    /**
     * GlobalVariable.initializePath runs here, before onActivityCreated builds any request URL
     * from the GlobalVariable URL constants.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialise global url
        GlobalVariable.initializePath();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notification_tab_fragment, container, false);
    }

    /**
     * Only looks up views and builds the dialog; no data is loaded until onActivityCreated, so
     * every view field used by the request and reply code is set by then.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set swipeRefreshLayout, recyclerView
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshList);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.notificationList);
        noNotificationList = (TextView) view.findViewById(R.id.noListTV);
        errorTV = (TextView) view.findViewById(R.id.errorTV);
        loadingView = (AVLoadingIndicatorView) view.findViewById(R.id.avi_progress_indicator);

        // Set recyclerView layout
        mLayoutManager = new LinearLayoutManager(getActivity());
        // A vertical LinearLayoutManager is set now, while the adapter is only attached in
        // showJson once data has arrived.
        mRecyclerView.setLayoutManager(mLayoutManager);

        // initialize sweet alert dialog
        loadingDialog = new SweetAlertDialog(requireActivity(), SweetAlertDialog.PROGRESS_TYPE);
    }

    /**
     * The order matters: encodedEmail must be filled before sendNetworkRequest, because the list
     * URL is built from it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            sharedPreferences = getActivity().getSharedPreferences("login", 0);
        }

        // Reads the username saved in the "login" preferences file; with no saved value it falls
        // back to an empty string, and an empty encodedEmail is then appended to the URL.
        String email = sharedPreferences.getString("username", "");
        try {
            encodedEmail = URLEncoder.encode(email, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Send network request
        sendNetworkRequest("first");

        // Refresh content when the user pulls down from the top
        refreshContent();

        // Event listener
        eventListener();
    }

    /**
     * refresh content
     */
    private void refreshContent() {
        // Tints the refresh spinner with the app's dialog colour; skipped when the fragment has no
        // activity.
        if (getActivity() != null){
            mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getActivity(), R.color.dialog));
        }
        mSwipeRefreshLayout.setOnRefreshListener (new SwipeRefreshLayout.OnRefreshListener () {
            @Override
            public void onRefresh () {
                // An empty "from" skips the centre loading indicator, because the user already
                // sees the pull gesture.
                sendNetworkRequest("");
                // The spinner is stopped straight away rather than when the reply arrives, so it
                // only marks that the gesture was taken.
                mSwipeRefreshLayout.setRefreshing (false);
            }
        });

    }

    /**
     * Create and send json request into the server
     *
     * */
    private void sendNetworkRequest(String from) {
        // Only the first load and a retry after an error show the centre loading indicator;
        // pull-to-refresh passes "" and does not.
        if (from.equals("first") || from.equals("error")) {
            // Show loading indicator
            loadingView.show();
            loadingView.setVisibility(View.VISIBLE);
        }

        // refresh viewing list
        if (notificationList != null && notificationList.size() > 0) {
            // Emptying the list and notifying the adapter before the request clears old rows, so
            // stale items do not stay on screen while the new reply is pending.
            notificationList.clear();
        }
        mAdapter.notifyDataSetChanged();

        // hidden noNotificationList textView
        noNotificationList.setVisibility(View.GONE);

        // Stays empty if building the filtered URL below throws, since only the success path
        // assigns it.
        String jsonRequestUrl = "";
        //  add filter type
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Set<String> defVa = null;
        // The saved alert-type set is read from the default preferences, separate from the "login"
        // file, and is null when the user has never saved one.
        Set<String> criticalAlertType = sharedPref.getStringSet("critical_alert_type_preference", defVa);
        if(criticalAlertType != null ) {
            // convert string set into json array
            try {
                // The set becomes a JSON array wrapped as {"type": [...]}; for the set
                // {"alert_sos"} the string is {"type":["alert_sos"]}, which URL-encodes to
                // %7B%22type%22%3A%5B%22alert_sos%22%5D%7D.
                JSONArray jArr = new JSONArray();
                for(String s : criticalAlertType) {
                    jArr.put(s);
                }
                JSONObject obj = new JSONObject();
                obj.put("type", jArr);
                String json = obj.toString();

                // url encoder
                String filterType = null;
                try {
                    filterType = URLEncoder.encode(json, "UTF-8");
                    // The email and filter are appended straight after the base URL constant, so
                    // the constant is expected to end in the query parameter that takes the email.
                    jsonRequestUrl = GlobalVariable.NOTIFICATION_CRITICAL_LIST_JSON_URL + encodedEmail +"&filterType=" + filterType;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            // Without a saved filter the request carries only the email.
            jsonRequestUrl = GlobalVariable.NOTIFICATION_CRITICAL_LIST_JSON_URL + encodedEmail;
        }
        StringRequest stringRequest = new StringRequest(jsonRequestUrl,
                new Response.Listener <String> () {
                    @Override
                    public void onResponse (String response) {
                        // read the response with a JsonReader
                        ByteArrayInputStream in = new ByteArrayInputStream(response.getBytes());
                        // String.getBytes() and this InputStreamReader both use the platform
                        // default charset, so the text goes through the byte round-trip unchanged
                        // before the streaming JsonReader parses it.
                        JsonReader reader = new JsonReader(new InputStreamReader(in));
                        showJson(reader);
                    }
                }, new Response.ErrorListener() {
            // Picks a title and message pair by Volley error subclass; server, parse and any other
            // errors share the same generic pair.
            @Override
            public void onErrorResponse (VolleyError error) {
                // A reply that comes after the fragment left its activity is dropped.
                if (!isAdded()) {
                    // getString needs the fragment attached to a context, so the message is only
                    // built while isAdded is true.
                    return;
                }
                // Show a message matching the error type
                if (error instanceof NoConnectionError) {
                    showErrorMessage(getString(R.string.no_connection_title), getString(R.string.no_connection_message));
                } else if (error instanceof TimeoutError) {
                    showErrorMessage(getString(R.string.time_out_title), getString(R.string.time_out_message));
                } else if (error instanceof ServerError) {
                    showErrorMessage(getString(R.string.error_title), getString(R.string.error_notification_message));
                } else if (error instanceof NetworkError) {
                    showErrorMessage(getString(R.string.network_error_title), getString(R.string.network_error_message));
                } else if (error instanceof ParseError) {
                    showErrorMessage( getString(R.string.error_title), getString(R.string.error_notification_message));
                }else {
                    showErrorMessage(getString(R.string.error_title), getString(R.string.error_notification_message));
                }
            }
        });

        // Add request to queue
        GlobalVariable.getInstance().addToRequestQueueReport(stringRequest);
    }

    /**
     * Collect data from backend and show it to the front end
     *
     * **/
    private void showJson(JsonReader reader) {
        // notificationList is replaced by the parsed list, so later clear calls act on this new
        // list.
        ParseJsonNotificationList parseJsonNotificationList =  new ParseJsonNotificationList();
        notificationList = parseJsonNotificationList.getJsonData(reader);

        // if the notification is empty show the no notifications message
        if (notificationList != null && notificationList.size() != 0) {
            // A non-empty reply hides every status view and the indicator before showing rows.
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
            noNotificationList.setVisibility(View.GONE);
            errorTV.setVisibility(View.GONE);

            // Pass it to the notification adapter
            mAdapter = new CNotificationAdapter(notificationList, getActivity());

            // A fresh adapter built around the parsed list is attached on each successful load, so
            // mAdapter now points to it rather than the one created with the field.
            mRecyclerView.setAdapter(mAdapter);
            // Update recyclerView
            mAdapter.updateItems(notificationList);
        } else {
            // No list display no list message
            loadingView.hide();
            // An empty or null result hides the indicator and error label and shows the
            // no-notification message instead.
            loadingView.setVisibility(View.GONE);
            errorTV.setVisibility(View.GONE);
            // updateItems is still called on the current adapter so any rows it holds are replaced
            // with the empty result.
            noNotificationList.setVisibility(View.VISIBLE);
            // Update recyclerView
            mAdapter.updateItems(notificationList);
        }
    }

    /**
     * Handle error, display error message to user
     * */
    private void showErrorMessage(String errorTitle, String errorMessage) {

        // refresh viewing list
        if (notificationList != null && notificationList.size() > 0) {
            notificationList.clear();
        }
        // Detaching the adapter after notifying it leaves the RecyclerView blank behind the error
        // label until a later successful showJson attaches a new one.
        mAdapter.notifyDataSetChanged();
        mRecyclerView.setAdapter(null);

        loadingView.hide();
        loadingView.setVisibility(View.GONE);
        noNotificationList.setVisibility(View.GONE);
        errorTV.setVisibility(View.VISIBLE);
        // refresh_list_label is a format string that takes the title and the message as its two
        // arguments.
        errorTV.setText(getResources().getString(R.string.refresh_list_label, errorTitle, errorMessage));
        // The error label itself is the retry control; tapping it hides the label and reloads with
        // "error", which brings the centre indicator back.
        errorTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorTV.setVisibility(View.GONE);
                sendNetworkRequest("error");
            }
        });
    }

    /**
     * Handle all event listener
     *
     * */
    private void eventListener() {

        // Only clicks on the view with id map_link are handled; clicks from any other view id fall
        // through the switch and do nothing.
        mAdapter.setOnRecyclerViewItemClickListener(new CNotificationAdapter.ItemListener() {
            @Override
            public void onItemClicked(View v, int pos, String which) {
                switch (v.getId()) {
                    case R.id.map_link:
                        // pos is the adapter position passed by the row, and the item is read from
                        // whichever adapter mAdapter points to at click time.
                        NotificationListDataModel notificationListDataModel = (NotificationListDataModel) mAdapter.getItem(pos);
                        // "link" means the row already has a location; the NotificationAdapter in
                        // this package sends "link" for rows with a usable location and "call"
                        // otherwise, and here any value other than "link" leads to a server
                        // lookup.
                        if (which.equals("link")) {
                            // The location string is passed unchanged as the q parameter of a
                            // public maps URL and opened with an ACTION_VIEW intent.
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=" + notificationListDataModel.location));
                            startActivity(mapIntent);
                        } else {
                            callLocation(notificationListDataModel.deviceId, notificationListDataModel.time);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Request the location of a device at the given time
     **/
    private void callLocation(String deviceId, String datetime) {
        // The request URL is the base constant followed by the device id and the row's time as the
        // datetime parameter.
        StringRequest request = new StringRequest (GlobalVariable.NOTIFICATION_GET_LOCATION_JSON_URL + deviceId + "&datetime=" + datetime,
                new Response.Listener <String> () {
                    @Override
                    public void onResponse (String response) {
                        // A reply that arrives after the fragment left its activity is ignored,
                        // since startActivity and getResources need it attached.
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            // The dialog is hidden before parsing, so it goes away whatever the
                            // reply contains.
                            hideLoadingDialog();
                            JSONObject jsonObject = new JSONObject(response);

                            // The reply is read as an object whose "v" string must equal "true"
                            // for its "result" field to be used as the location; any other "v"
                            // value, or a missing key that makes getString throw, shows the
                            // generic error toast.
                            String responseV = jsonObject.getString("v");

                            if (responseV.equals("true")) {
                                String location = jsonObject.getString("result");

                                Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?q=" + location));
                                startActivity(mapIntent);
                            } else {
                                // display error message
                                Toast.makeText(getActivity(), getResources().getString(R.string.error_message), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // display error message
                            Toast.makeText(getActivity(), getResources().getString(R.string.error_message), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse (VolleyError error) {
                // The same isAdded guard as the success path; the progress dialog is then
                // dismissed before the toast is picked.
                if (!isAdded()) {
                    return;
                }
                // Error kinds map to toasts as in the list request, with server, parse and other
                // errors sharing one message.
                hideLoadingDialog();
                // Show a message matching the error type
                if (error instanceof NoConnectionError) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_connection_message), Toast.LENGTH_LONG).show();
                } else if (error instanceof TimeoutError) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.time_out_message), Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_notification_message), Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.network_error_message), Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_notification_message), Toast.LENGTH_LONG).show();
                }else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_notification_message), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Add request to queue
        GlobalVariable.getInstance().addToRequestQueueReport(request);
        // show loading dialog
        showLoadingDialog();
    }

    /**
     * Loading Dialog setting
     *
     **/
    private void showLoadingDialog() {

        // The dialog is set up again on every call; it cannot be cancelled by back or an outside
        // touch, so it stays until a reply or an error dismisses it.
        loadingDialog.getProgressHelper().setBarColor(ContextCompat.getColor(requireActivity(), R.color.dialog));
        loadingDialog.setTitleText(requireActivity().getString(R.string.loading_fc_text));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        // if loading dialog is not shown
        if (!loadingDialog.isShowing()) {
            // The isShowing check keeps a second tap from showing the same dialog twice while a
            // lookup is pending.
            loadingDialog.show();
        }
    }

    /**
     * Safe to call when no dialog is showing; it only dismisses an existing, visible dialog.
     */
    private void hideLoadingDialog() {
        // check if loading dialog is shown
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
