/*
 * Shows the details of one alarm whose id arrives as the "aid" intent extra. onCreate reads the
 * extra and binds the views and toolbar, then getInfo queues a Volley request for the alarm URL
 * plus that id and shows a blocking progress dialog. The response listener either fills five
 * TextViews or shows a no-result toast, and the error listener maps the Volley error type to a
 * toast. The refresh button repeats the same request, and attachBaseContext picks the UI language
 * from a stored preference before any resources load.
 */
package com.torbelia.trackvisionidn.Navigation.Track;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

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

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmInfoActivity extends AppCompatActivity {

    private Toolbar mToolbar;

    private TextView toolBarTitle;

    private TextView plateNo;
    private TextView type;
    private TextView date;
    private TextView sent;
    private TextView complete;
    private AppCompatButton refreshBtn;

    private String alarmId;

    private SweetAlertDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_info);

        // Called before any request URL is built from GlobalVariable.
        GlobalVariable.initializePath();

        // Must run before getInfo, which appends alarmId to the request URL.
        getIntentData();

        // Assigns mToolbar and loadingDialog, which the next steps use, so it has to run before
        // setSupportActionBar and getInfo.
        initializeView();

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The built-in title is hidden because the layout's own toolbar_title TextView shows
            // the title instead.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        toolBarTitle.setText(getResources().getString(R.string.title_activity_alarm_info));

        getInfo();

        eventListener();
    }


    private void initializeView() {

        View toolbar = findViewById(R.id.alarmBar);

        mToolbar = toolbar.findViewById(R.id.toolbar);
        toolBarTitle = toolbar.findViewById(R.id.toolbar_title);

        plateNo = findViewById(R.id.plateNoTV);
        type = findViewById(R.id.typeTV);
        date = findViewById(R.id.dateTV);
        sent = findViewById(R.id.sentTV);
        complete = findViewById(R.id.completeTV);
        refreshBtn = findViewById(R.id.refresh_button);

        loadingDialog = new SweetAlertDialog(AlarmInfoActivity.this, SweetAlertDialog.PROGRESS_TYPE);

    }

    /**
     * Leaves alarmId null when there are no extras or no "aid" key.
     */
    private void getIntentData() {

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {

            if (bundle.containsKey("aid")) {
                alarmId = bundle.getString("aid");
            }
        }
    }

    private void eventListener() {

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getInfo();
            }
        });
    }

    private void getInfo() {

        StringRequest strReq = new StringRequest(GlobalVariable.ALARM_SPECIFIC_JSON_URL + alarmId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {


                            JSONObject jsonObject = new JSONObject(response);
                            // Every key is read before "v" is tested, so a response missing any of
                            // them lands in the JSONException branch and shows the generic error
                            // toast, even when "v" is not "true".
                            String value = jsonObject.getString("v");
                            jsonObject.getString("Id");
                            String platenum = jsonObject.getString("PlateNo");
                            String alarmType = jsonObject.getString("Type");
                            String datetime = jsonObject.getString("Datetime");
                            String sentDateTime = jsonObject.getString("Sent");
                            String completeDateTime = jsonObject.getString("Completed");

                            // Only the exact string "true" counts as success; any other value,
                            // such as "false", shows the no-history toast and leaves the fields as
                            // they were.
                            if (value.equals("true")) {

                                hideLoadingDialog();

                                plateNo.setText(platenum);
                                type.setText(alarmType);
                                date.setText(datetime);
                                sent.setText(sentDateTime);
                                complete.setText(completeDateTime);


                            } else {

                                hideLoadingDialog();

                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_history_result), Toast.LENGTH_LONG).show();

                            }
                        } catch (JSONException e) {
                            hideLoadingDialog();
                            showErrorToast(getString(R.string.error_title), getString(R.string.error_message));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // In Volley, NoConnectionError is a subclass of NetworkError, so it has to be
                // tested first or its specific message would never appear.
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

        // Adding request to request queue
        GlobalVariable.getInstance().addToRequestQueue(strReq);
        // Volley delivers the listeners on the main thread after this method returns, so the
        // dialog is already up when a response or error hides it.
        showLoadingDialog();
    }


    /**
     * Dismisses the progress dialog, then joins title and message with periods, e.g. "Error" and
     * "Try again" become "Error.Try again.".
     */
    private void showErrorToast(String title, String message) {
        hideLoadingDialog();
        Toast.makeText(AlarmInfoActivity.this, title + "." + message + ".", Toast.LENGTH_LONG).show();
    }

    private void showLoadingDialog() {

        loadingDialog.getProgressHelper().setBarColor(ContextCompat.getColor(AlarmInfoActivity.this, R.color.dialog));
        loadingDialog.setTitleText("Loading...");
        // Neither back nor outside taps dismiss it; only hideLoadingDialog closes it, and every
        // success, no-result and error path reaches that method.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        // Because of the isShowing guard, repeated calls only reconfigure the one dialog.
        if (!loadingDialog.isShowing())
            loadingDialog.show();
    }

    private void hideLoadingDialog() {

        if (loadingDialog != null) {
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing so it does not outlive the activity's window.
        hideLoadingDialog();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_alarm_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The home id comes from the up arrow enabled in onCreate, and it behaves like the back
        // button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(newBase);
        String langPref = preferences.getString("language_preference", "");

        if (langPref != null && !langPref.equals("")) {
            if (langPref.equals("English")) {
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
            } else if (langPref.equals("Bahasa Melayu")) {
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "ms"));
            } else {
                super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "zh"));
            }
        } else {
            super.attachBaseContext(LanguageContextWrapper.wrap(newBase, "en"));
        }
    }
}
