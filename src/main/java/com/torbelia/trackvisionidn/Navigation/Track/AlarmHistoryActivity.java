/*
 * Shows the logged-in user's alarm history in a RecyclerView. loadHistoryList sends a request to
 * GlobalVariable.ALARM_HISTORY_JSON_URL with the URL-encoded username appended through the shared
 * Volley queue. The JSON response is parsed into alarmHistoryList, which is then handed to a new
 * adapter. A blocking loading dialog appears only for the first load; swipe and menu refreshes
 * reload without it. An empty list, a "v" value other than "true", bad JSON or a network failure
 * hides the dialog and shows the "no list" text. attachBaseContext applies the locale chosen by
 * "language_preference" before anything else runs.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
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
import com.torbelia.trackvisionidn.Main.LanguageContextWrapper;
import com.torbelia.trackvisionidn.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmHistoryActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private TextView toolBarTitle;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private AlarmHistoryAdapter mAdapter;

    /**
     * Reused across loads and shared by reference with the adapter. It is cleared only when a
     * valid response arrives.
     */
    public ArrayList<AlarmHistoryDataModel> alarmHistoryList = new ArrayList<>();
    private TextView noVehicleList;

    private SweetAlertDialog loadingDialog;
    /**
     * Kept between loads; if encoding ever failed, the previous value, or "" the first time, would
     * be used in the URL.
     */
    private String encodedName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.img_app_bg);
        setContentView(R.layout.activity_alarm_history);
        // Runs before loadHistoryList below reads GlobalVariable.ALARM_HISTORY_JSON_URL.
        GlobalVariable.initializePath();

        // Must come before setSupportActionBar, which needs mToolbar to be already looked up.
        initializeView();

        // to disable the display of the app name on the toolbar
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        toolBarTitle.setText(getResources().getString(R.string.title_activity_alarm_history));

        // "first" is the only option that shows the loading dialog.
        loadHistoryList("first");
        swipeToRefresh();
    }

    private void initializeView() {
        View custom_toolbarView = findViewById(R.id.alarmBar);
        mToolbar = (Toolbar) custom_toolbarView.findViewById(R.id.toolbar);
        toolBarTitle = (TextView) custom_toolbarView.findViewById(R.id.toolbar_title);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        mRecyclerView = (RecyclerView)findViewById(R.id.alarmHistoryList);
        noVehicleList = (TextView) findViewById(R.id.noListTV);

        // A vertical linear list; the adapter is attached later, once data has arrived.
        mLayoutManager = new LinearLayoutManager(AlarmHistoryActivity.this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // create the loading dialog
        loadingDialog = new SweetAlertDialog(this,
                SweetAlertDialog.PROGRESS_TYPE);
    }


    private void swipeToRefresh() {
        // pull to refresh the alarm history list.
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.dialog));
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadHistoryList("");
                        // Runs as soon as the request is queued, not when it finishes, because
                        // Volley delivers the response later; the spinner stops before the data
                        // arrives.
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );
    }

    private void loadHistoryList(String option){
        SharedPreferences loginPref = getSharedPreferences("login", MODE_PRIVATE);
        // With no stored username the value is "", so the request goes to the base URL alone.
        String username = loginPref.getString("username", "");
        try {
            // UTF-8 form encoding turns, for example, "ali bin" into "ali+bin". UTF-8 is always
            // supported by the Java platform.
            encodedName = URLEncoder.encode(username, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = GlobalVariable.ALARM_HISTORY_JSON_URL + encodedName;
        StringRequest stringRequest =
                new StringRequest(url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject jsonObject1 = new JSONObject(response);
                                    // the server marks a valid result with "v" set to "true".
                                    if (jsonObject1.getString("v").equals("true")) {

                                        // Cleared only on a valid result, so a failed load leaves
                                        // the earlier rows in memory while the empty-list text is
                                        // shown.
                                        alarmHistoryList.clear();

                                        JSONArray jsonArray = jsonObject1.getJSONArray("data");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject obj = jsonArray.getJSONObject(i);

                                            // Every field is required. A missing one throws, stops
                                            // the parse part-way and falls into the catch with
                                            // whatever rows were already added.
                                            String id = obj.getString("Id");
                                            String plateNo = obj.getString("PlateNo");
                                            String type = obj.getString("Type");
                                            String date = obj.getString("Datetime");
                                            String sentDate = obj.getString("Sent");
                                            String completeDate = obj.getString("Completed");

                                            alarmHistoryList.add(new AlarmHistoryDataModel(
                                                    id,
                                                    plateNo,
                                                    type,
                                                    date,
                                                    sentDate,
                                                    completeDate)
                                            );
                                        }
                                        // A non-empty result always gets a new adapter built on
                                        // the shared list.
                                        if (alarmHistoryList.size() != 0) {
                                            hideLoadingDialog();
                                            noVehicleList.setVisibility(View.GONE);
                                            mAdapter = new AlarmHistoryAdapter(alarmHistoryList, AlarmHistoryActivity.this);
                                            mRecyclerView.setAdapter(mAdapter);
                                            mAdapter.notifyDataSetChanged();
                                        } else {
                                            // For an empty result, an existing adapter shares the
                                            // now-cleared list, so notifying it empties the rows.
                                            // If no adapter has been set yet, there is nothing to
                                            // refresh.
                                            if (mAdapter != null) {
                                                mAdapter.notifyDataSetChanged();
                                            }
                                            hideLoadingDialog();
                                            noVehicleList.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        // A "v" other than "true" is treated like an empty
                                        // history.
                                        hideLoadingDialog();
                                        noVehicleList.setVisibility(View.VISIBLE);
                                    }
                                } catch (JSONException e) {
                                    hideLoadingDialog();
                                    noVehicleList.setVisibility(View.VISIBLE);
                                    showErrorToast(getString(R.string.error_title), getString(R.string.error_message));
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // NoConnectionError is a subclass of Volley's NetworkError, so it must be
                        // tested before the NetworkError branch or it would get the generic
                        // network message.
                        if (error instanceof NoConnectionError){
                            showErrorToast(getString(R.string.no_connection_title), getString(R.string.no_connection_message));
                        } else if (error instanceof TimeoutError){
                            showErrorToast(getString(R.string.time_out_title), getString(R.string.time_out_message));
                        } else if (error instanceof ServerError){
                            showErrorToast(getString(R.string.error_title), getString(R.string.error_message));
                        } else if (error instanceof NetworkError){
                            showErrorToast(getString(R.string.network_error_title), getString(R.string.network_error_message));
                        } else if (error instanceof ParseError){
                            showErrorToast(getString(R.string.error_title), getString(R.string.error_message));
                        } else {
                            showErrorToast(getString(R.string.error_title), getString(R.string.error_message));
                        }
                    }
                });

        GlobalVariable.getInstance().

                addToRequestQueue(stringRequest);

        // Shown after queuing is safe, because Volley delivers the response on the main thread
        // later, after this method returns.
        if(option.equals("first")){

            showLoadingDialog();
        }
    }

    private void showErrorToast(String title, String des){
        // Every error path also dismisses the loader and shows the empty-list text. The toast
        // reads "Title.Message." with a period after each part.
        hideLoadingDialog();
        noVehicleList.setVisibility(View.VISIBLE);
        Toast.makeText(AlarmHistoryActivity.this, title + "." + des + ".", Toast.LENGTH_LONG).show();
    }

    private void showLoadingDialog(){
        loadingDialog.getProgressHelper().setBarColor(ContextCompat.getColor(this, R.color.dialog));
        loadingDialog.setTitleText(getString(R.string.loading_alarm_history_text));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        // The guard keeps a repeat call from showing the dialog a second time.
        if (!loadingDialog.isShowing()){
            loadingDialog.show();
        }
    }

    private void hideLoadingDialog(){
        if (loadingDialog != null){
            if (loadingDialog.isShowing()){
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Dismisses the dialog so it is not left attached to the window of a destroyed activity.
        hideLoadingDialog();
    }

    // inflate the menu_alarm_history; This adds items to the action bar if it is present.
    @Override
    public boolean onCreateOptionsMenu(Menu menu){

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_alarm_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // handle action bar item clicks here.

        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            // Same behaviour as a swipe: the spinner is turned off right after queuing, and no
            // loading dialog appears.
            mSwipeRefreshLayout.setRefreshing(true);
            loadHistoryList("");
            mSwipeRefreshLayout.setRefreshing(false);
            return true;
        }

        // The toolbar's up arrow, enabled in onCreate, behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate. "English" maps to en and "Bahasa Melayu" to ms; any other
        // non-empty name gives zh, and a missing or empty value gives en.
        SharedPreferences languagePreferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        String languageName = languagePreferences.getString("language_preference", "");

        if (languageName != null && !languageName.equals("")){
            if (languageName.equals("English")){
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));

            } else if (languageName.equals("Bahasa Melayu")){
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "ms"));

            } else {
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "zh"));

            }

        } else {
            super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
        }
    }
}
