/*
 * Shows the logged-in user's critical alerts as a list. onCreate reads the username from the
 * "login" preferences, URL-encodes it, sets up the toolbar and list, then calls getReport once.
 * getReport queues a Volley request and shows a blocking progress dialog, which both callbacks
 * hide. On success the JSON is parsed and showReport turns each notification item into a report
 * row for CriticalReportAdapter; on error a toast is shown and no adapter is set. The dialog is
 * the state shared by the request, its callbacks and onDestroy.
 */
package com.torbelia.trackvisionidn.Navigation.Notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.JsonReader;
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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Main.LanguageContextWrapper;
import com.torbelia.trackvisionidn.R;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Report of the account's critical alerts, started by the report button of the critical
 * notification tab. It reads the same list as that tab (NOTIFICATION_CRITICAL_LIST_JSON_URL, parsed
 * by ParseJsonNotificationList) but without the tab's alert type filter. Each notification item
 * becomes one report row: its type (a push code of R.array.entries_critical_alert_type_value, given
 * to the adapter as the alert_* key of the same position in ALERT_KEYS) is the alert type, its
 * datetime the date and time, and its description the text.
 */
public class CriticalReportActivity extends AppCompatActivity {

    /** The adapter's alert_* keys, in the order of R.array.entries_critical_alert_type_value. */
    private static final String[] ALERT_KEYS = {"alert_sos", "alert_power_cut", "alert_geofence_prohibited_in",
            "alert_geofence_prohibited_out", "alert_illegal_driving", "alert_geofence_overtime",
            "alert_pto_trigger", "alert_low_fuel"};

    private RecyclerView mRecyclerView;
    private TextView noListTV;
    private SweetAlertDialog loadingDialog;
    /**
     * Stays "" if encoding fails, so the request then goes to the bare list URL.
     */
    private String encodedEmail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_critical_report);
        GlobalVariable.initializePath();

        SharedPreferences sharedPreferences = getSharedPreferences("login", 0);
        try {
            encodedEmail = URLEncoder.encode(sharedPreferences.getString("username", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        View bar = findViewById(R.id.criticalReportBar);
        Toolbar mToolbar = bar.findViewById(R.id.toolbar);
        TextView toolBarTitle = bar.findViewById(R.id.toolbar_title);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The built-in title is hidden because the layout's toolbar_title view shows the text
            // set below.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        toolBarTitle.setText(getResources().getString(R.string.noti_tab_title_2));

        noListTV = findViewById(R.id.noListTV);
        mRecyclerView = findViewById(R.id.criticalReportList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        loadingDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);

        getReport();
    }

    private void getReport() {
        // The encoded address is concatenated straight onto the URL constant, with no separator
        // added here.
        StringRequest request = new StringRequest(GlobalVariable.NOTIFICATION_CRITICAL_LIST_JSON_URL + encodedEmail,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden before parsing, so the dialog closes even if parsing or binding
                        // throws.
                        hideLoadingDialog();
                        // getBytes and InputStreamReader both use the platform default charset, so
                        // the text decodes back unchanged.
                        JsonReader reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(response.getBytes())));
                        showReport(new ParseJsonNotificationList().getJsonData(reader));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingDialog();
                Toast.makeText(CriticalReportActivity.this, getResources().getString(R.string.error_notification_message), Toast.LENGTH_LONG).show();
            }
        });

        // Volley posts its callbacks to the main thread, so neither can run before
        // showLoadingDialog below returns; that is why showing after queueing still works.
        GlobalVariable.getInstance().addToRequestQueue(request);
        showLoadingDialog();
    }

    private void showReport(ArrayList<NotificationListDataModel> notificationList) {
        ArrayList<CriticalReportDataModel> reportList = new ArrayList<>();
        // The array order must match ALERT_KEYS position by position, since an index into one is
        // used on the other.
        List<String> codes = Arrays.asList(getResources().getStringArray(R.array.entries_critical_alert_type_value));
        for (NotificationListDataModel item : notificationList) {
            // The adapter switches on the key, which must not be null; an unknown code gives "".
            int index = codes.indexOf(item.type);
            // For example, a type equal to the third code gives index 2 and the key
            // "alert_geofence_prohibited_in"; a type not in the array gives -1 and the key "".
            reportList.add(new CriticalReportDataModel(index >= 0 ? ALERT_KEYS[index] : "", item.time, item.content));
        }

        // With no rows the empty message shows; the adapter is still set, so the list is just
        // blank.
        noListTV.setVisibility(reportList.size() == 0 ? View.VISIBLE : View.GONE);
        // A new adapter is made for each response rather than updating an existing one.
        mRecyclerView.setAdapter(new CriticalReportAdapter(reportList, this));
    }

    private void showLoadingDialog() {
        loadingDialog.getProgressHelper().setBarColor(ContextCompat.getColor(this, R.color.dialog));
        loadingDialog.setTitleText(getResources().getString(R.string.loading_text));
        // Not cancelable, so only a callback or onDestroy can close the dialog while loading.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        // Guards against showing a window that is already on screen.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideLoadingDialog() {
        // Safe to call from onDestroy even when no request is in flight.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow enabled in onCreate just closes this screen and returns to whatever
            // started it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Closed here so the dialog window does not outlive the activity.
        hideLoadingDialog();
        super.onDestroy();
    }

    /**
     * "English" gives en, "Bahasa Melayu" gives ms, any other non-empty value gives zh, and an
     * unset preference gives en.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Read from newBase, because the activity's own context is not yet attached when this
        // runs.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        String mlanguage = preferences.getString("language_preference", "");

        if (!mlanguage.equals("")) {
            if (mlanguage.equals("English"))
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
            else if (mlanguage.equals("Bahasa Melayu"))
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "ms"));
            else
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "zh"));
        } else {
            super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
        }
    }
}
