/*
 * Shows a list fetched from the server for the logged-in user id, and lets each row be stopped
 * through a second request. sendNetworkRequest fetches the data and passes the JSON to showJson,
 * which builds the adapter, or calls showErrorMessage, which shows a tap-to-retry message. Swipe
 * refresh and the retry text call the same method. A Stop tap reaches the adapter's static
 * listener, which opens a confirmation dialog. Confirming marks the row as stopped so it shows its
 * progress view, then calls stopPermission, which removes the row on success or clears the flag on
 * failure. After a success, handler posts a reload one second later, and onPause and onDestroy
 * cancel it.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.JsonReader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveUpdateActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView toolBarTitle;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Holds the rows. After showJson the same list object is passed into the adapter, so clear and
     * remove calls here change what the adapter shows before it is notified.
     */
    private ArrayList<IdlingReportDataModel> liveUpdateList = new ArrayList<>();
    /**
     * Starts as an empty adapter that is not attached to the RecyclerView. It lets eventListener
     * register the click listener, and lets notify calls run, before any data arrives. showJson
     * replaces it.
     */
    private LiveUpdateListAdapter mAdapter = new LiveUpdateListAdapter();
    private TextView errorTV, noDataTV;
    private AVLoadingIndicatorView loadingView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Runs mRunnable, which reloads the list; used for the delayed reload after a successful stop.
     */
    private Handler handler = new Handler();
    private Runnable mRunnable = new Runnable()
    {
        @Override
        public void run() {
            sendNetworkRequest();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(R.drawable.img_app_bg);
        setContentView(R.layout.activity_live_update);
        GlobalVariable.initializePath();

        initializeView();
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        toolBarTitle.setText(getResources().getString(R.string.manage_permission_title));
        // Loads first, then wires swipe refresh and the row click listener. The listener is stored
        // in a static field of the adapter class, so registering it on the placeholder adapter
        // also covers the adapter built later in showJson.
        sendNetworkRequest();
        refreshContent();
        eventListener();
    }

    private void initializeView()
    {
        View toolbarBar = findViewById(R.id.liveUpdateBar);
        mToolbar = toolbarBar.findViewById(R.id.toolbar);
        toolBarTitle = toolbarBar.findViewById(R.id.toolbar_title);
        mRecyclerView = findViewById(R.id.liveUpdateList);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        errorTV = findViewById(R.id.errorTV);
        noDataTV = findViewById(R.id.noDataTV);
        loadingView = findViewById(R.id.avi_progress_indicator);
        mSwipeRefreshLayout = findViewById(R.id.refreshList);
    }

    /**
     * Resets the screen to its loading state and requests the list for the stored user id. It is
     * reached from onCreate, swipe refresh, an error-text tap and the delayed runnable.
     */
    private void sendNetworkRequest()
    {
        // Because the adapter shares this list, clearing it first removes the old rows while
        // loading.
        liveUpdateList.clear();
        mAdapter.notifyDataSetChanged();

        loadingView.show();
        loadingView.setVisibility(View.VISIBLE);
        noDataTV.setVisibility(View.GONE);
        errorTV.setVisibility(View.GONE);

        SharedPreferences loginDetails = getSharedPreferences("login", Context.MODE_PRIVATE);
        // Falls back to an empty string when no id has been saved, and the URL is then sent with
        // nothing appended.
        String id = loginDetails.getString("id","");

        StringRequest reportList = new StringRequest(GlobalVariable.LIVE_UPDATE_LIST_JSON_URL+id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
                        JsonReader reader = new JsonReader(new InputStreamReader(is));
                        showJson(reader);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the title and message vary by error type. Server, parse and any other
                // errors share the same pair.
                if (error instanceof NoConnectionError)
                {
                    showErrorMessage(getString(R.string.no_connection_title), getString(R.string.no_connection_message));

                } else if (error instanceof TimeoutError){
                    showErrorMessage(getString(R.string.time_out_title), getString(R.string.time_out_message));

                } else if (error instanceof ServerError) {
                    showErrorMessage(getString(R.string.error_title), getString(R.string.error_idling_message));

                } else if (error instanceof NetworkError) {
                    showErrorMessage(getString(R.string.network_error_title), getString(R.string.network_error_message));

                } else if (error instanceof ParseError) {
                    showErrorMessage(getString(R.string.error_title), getString(R.string.error_idling_message));

                } else {
                    showErrorMessage(getString(R.string.error_title), getString(R.string.error_idling_message));
                }
            }
        });
        GlobalVariable.getInstance().addToRequestQueueReport(reportList);
    }

    /**
     * Hands the reader to the parser and shows the list. If the parser returns null or an empty
     * list, it shows the no-data text instead. Either way the loading indicator is hidden.
     */
    private void showJson(JsonReader json) {

        ParseJsonVehicleList liveUpdatePermission = new ParseJsonVehicleList();
        // Replaces the field with the parser's list, so later clear, remove and indexOf calls work
        // on this new object.
        liveUpdateList = liveUpdatePermission.getLiveUpdate(json);

        if (liveUpdateList != null && liveUpdateList.size() != 0)
        {
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
            noDataTV.setVisibility(View.GONE);
            errorTV.setVisibility(View.GONE);

            // A new adapter is built on each load; the click listener carries over because it is
            // held in a static field.
            mAdapter = new LiveUpdateListAdapter(liveUpdateList, this);
            mRecyclerView.setAdapter(mAdapter);

        } else {
            loadingView.hide();
            loadingView.setVisibility(View.GONE);
            errorTV.setVisibility(View.GONE);
            noDataTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empties the list, hides the loading and no-data views, and shows title and message through
     * the refresh_list_label format string. Tapping the text hides it and retries.
     */
    private void showErrorMessage(String title, String error)
    {
        liveUpdateList.clear();
        mAdapter.notifyDataSetChanged();
        loadingView.hide();
        loadingView.setVisibility(View.GONE);
        noDataTV.setVisibility(View.GONE);
        errorTV.setVisibility(View.VISIBLE);
        errorTV.setText(getResources().getString(R.string.refresh_list_label, title, error));
        errorTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorTV.setVisibility(View.GONE);
                sendNetworkRequest();
            }
        });
    }

    private void eventListener(){
        mAdapter.setOnRecyclerViewItemClickListener(new LiveUpdateListAdapter.ItemListener() {
            @Override
            public void onItemClicked(final View view, final int position, final String id) {

                // Only the stop button triggers anything, since the adapter passes the stop button
                // as the view.
                if (view.getId() == R.id.btnStop)
                {
                    AlertDialog alertDialog = new AlertDialog.Builder(LiveUpdateActivity.this)
                            .setTitle(getResources().getString(R.string.btn_stop_permission))
                            .setMessage(getResources().getString(R.string.stop_permission_message))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.stop_permission_pBtn),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // The list may have been cleared or reloaded while the
                                            // dialog was open, so a position past the end is
                                            // ignored instead of indexed.
                                            if (position >= liveUpdateList.size()) {
                                                return;
                                            }
                                            // The request is only queued here and its reply
                                            // arrives later on the main thread. So the row first
                                            // redraws with its progress view and no stop button.
                                            stopPermission(position, id);
                                            liveUpdateList.get(position).stopped = true;
                                            mAdapter.notifyItemChanged(position);

                                        }
                                    }).setNegativeButton(getResources().getString(R.string.notification_delete_nBtn),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    })
                            .create();
                    alertDialog.show();

                    // The dialog's buttons exist only after show(), so they are coloured after it.
                    Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    positiveButton.setTextColor(Color.RED);
                    negativeButton.setTextColor(Color.GRAY);
                }
            }
        });
    }

    /**
     * Sends the stop request for the row's id. The row is then settled by object rather than by
     * position, since the list can shift or be reloaded before the reply arrives.
     */
    private void stopPermission(final int position, final String id)
    {
        final IdlingReportDataModel item = liveUpdateList.get(position);
        StringRequest deleteVehicle = new StringRequest(GlobalVariable.LIVE_UPDATE_STOP_JSON_URL+id,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject responseObj = new JSONObject(response);
                            // Only the exact string "true" under key "v" counts as success; any
                            // other value takes the failure branch. A missing key throws
                            // JSONException, which is handled the same way.
                            String result = responseObj.getString("v");
                            if (result.equals("true"))
                            {
                                item.stopped = false;
                                // indexOf finds the item's current position. A result of -1 means
                                // the list was reloaded meanwhile, and then nothing is removed.
                                int index = liveUpdateList.indexOf(item);
                                if (index >= 0) {
                                    liveUpdateList.remove(index);
                                    mAdapter.notifyItemRemoved(index);
                                }
                                Toast.makeText(LiveUpdateActivity.this, getResources().getString(R.string.stop_permission_success), Toast.LENGTH_LONG).show();
                                // Reloads the list after one second; onPause and onDestroy remove
                                // this pending callback.
                                handler.postDelayed(mRunnable,1000);
                            } else {
                                item.stopped = false;
                                refreshRow(item);
                                Toast.makeText(LiveUpdateActivity.this, getResources().getString(R.string.error_message), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            item.stopped = false;
                            refreshRow(item);
                            Toast.makeText(LiveUpdateActivity.this, getResources().getString(R.string.error_message), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure clears the flag and redraws the row so the stop button comes back.
                // Only the toast text depends on the error type.
                item.stopped = false;
                refreshRow(item);
                if (error instanceof NoConnectionError)
                {
                    Toast.makeText(LiveUpdateActivity.this, getResources().getString(R.string.no_connection_message), Toast.LENGTH_LONG).show();

                } else if (error instanceof TimeoutError){
                    Toast.makeText(LiveUpdateActivity.this, getResources().getString(R.string.time_out_message), Toast.LENGTH_LONG).show();

                } else if (error instanceof ServerError) {
                    Toast.makeText(LiveUpdateActivity.this, getResources().getString(R.string.error_notification_message), Toast.LENGTH_LONG).show();

                } else if (error instanceof NetworkError) {
                    Toast.makeText(LiveUpdateActivity.this, getResources().getString(R.string.network_error_message), Toast.LENGTH_LONG).show();

                } else if (error instanceof ParseError) {
                    Toast.makeText(LiveUpdateActivity.this, getResources().getString(R.string.error_notification_message), Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(LiveUpdateActivity.this, getResources().getString(R.string.error_notification_message), Toast.LENGTH_LONG).show();
                }
            }
        });
        GlobalVariable.getInstance().addToRequestQueueReport(deleteVehicle);
    }

    /**
     * Redraws the row that holds item, or does nothing when it is no longer in the list.
     */
    private void refreshRow(IdlingReportDataModel item)
    {
        int index = liveUpdateList.indexOf(item);
        if (index >= 0) {
            mAdapter.notifyItemChanged(index);
        }
    }

    private void refreshContent()
    {   // Setup refresh listener which triggers new data loading
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                sendNetworkRequest();
                // The swipe spinner stops at once; progress is then shown by the loading indicator
                // that sendNetworkRequest started.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    public void onPause() {
        super.onPause();
        handler.removeCallbacks(mRunnable);
    }

    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(mRunnable);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        String language = preferences.getString("language_preference", "");
        // Maps the saved language name to a locale code. "English" or an empty value gives "en",
        // "Bahasa Melayu" gives "ms", and any other non-empty value gives "zh". For example,
        // "Bahasa Melayu" wraps newBase with "ms".
        if(language != null && !language.equals("")) {
            if (language.equals("English")) {
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
            } else if (language.equals("Bahasa Melayu")) {
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "ms"));
            } else {
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "zh"));
            }
        } else {
            super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fuel_consumption_report, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {
            // The toolbar's up arrow acts like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);

        }
    }
}
