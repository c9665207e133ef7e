/*
 * Runs the sign-in screen: onCreate reads optional intent extras, restores the saved username, the
 * username history, the chosen server and the chosen language, then wires the input listeners.
 * Submitting checks that both fields are non-empty and sends them as a POST through the shared
 * Volley queue in GlobalVariable. A successful reply is written to the "login" preferences before
 * MainActivity starts and this screen finishes. A language change is saved to the default
 * preferences and the activity restarts itself, so attachBaseContext can wrap the new instance in
 * the matching locale before any layout is inflated.
 */
package com.torbelia.trackvisionidn.Login;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Main.LanguageContextWrapper;
import com.torbelia.trackvisionidn.Main.MainActivity;
import com.torbelia.trackvisionidn.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private static final int REQUEST_READ_CONTACTS = 0;
    private AutoCompleteTextView mEmailView;
    private Button mLoginBtn;
    private EditText mPasswordView;
    private TextView appVersionNumberTV, mForgotPassLink;
    private SharedPreferences settings;
    /**
     * Usernames typed into earlier attempts, backing the email field's drop-down. It is loaded in
     * onCreate, grown by addSearchInput and written back in onStop.
     */
    private Set history;
    /**
     * Both dialogs are built once in initializeView and reused for every attempt, so each show
     * call overwrites the texts set by the previous one.
     */
    private SweetAlertDialog loadingDialog, errorDialog;
    private RadioButton radioTV, radioTV2, radioEnglish, radioMalay, radioChinese;
    /**
     * Set only from the "status" intent extra and stays null when it is absent; checkStatus reads
     * it.
     */
    private String status;
    private boolean autoStartEnabled = false;
    /**
     * Comes from the "no_logged_in" extra; after a successful login, the value "NO" is forwarded
     * to MainActivity as the intent action.
     */
    private String noti_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.img_app_bg);
        setContentView(R.layout.activity_login);

        //Retrieve the value
        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the launching intent carried no extras, so both fields keep
        // their null defaults.
        if (extras != null) {
            if (extras.containsKey("no_logged_in")) {
                noti_text = extras.getString("no_logged_in");
            }
            if (extras.containsKey("status")) {
                status = extras.getString("status");
            }
        }

        // View lookups must come first, because every later step, the listeners included,
        // dereferences these fields.
        initializeView();
        eventListener();

        settings = getSharedPreferences("user_history", Context.MODE_PRIVATE);
        // The set is copied, because the one returned by getStringSet must not be modified in
        // place and later additions go into history.
        history = new HashSet<String>(settings.getStringSet("search_history", new HashSet<String>()));

        // Needs history, which is loaded just above, and mEmailView from initializeView.
        setAutoCompleteSource();
        showAutoFill();
        showVersionNumber();
        checkSelectedServer();
        checkSelectedLanguage();
        // Runs last, so any "changed" dialog appears over a screen that is already filled in.
        checkStatus();
    }

    private void showAutoFill() {
        // Missing keys fall back to empty strings, so a first launch takes the else branch and
        // leaves both fields blank.
        SharedPreferences sharePref = getSharedPreferences("login", Context.MODE_PRIVATE);
        String usernameSaved = sharePref.getString("username", "");
        String g_password_saved = sharePref.getString("password_plain", "");

        // No password is stored any more, only a copy of an earlier version until the next login
        // removes it; the username is offered without one.
        if (!TextUtils.isEmpty(usernameSaved)) {

            mEmailView.setText(usernameSaved);
            mPasswordView.setText(g_password_saved);
        }else{
            mEmailView.setText("");
            mPasswordView.setText("");
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Clears the red error markers left by a failed validation before the screen came back to
        // the front.
        mEmailView.setError(null);
        mPasswordView.setError(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Persisting here also keeps names added during attempts that end in a successful login,
        // since finish leads to onStop.
        saveUsernameHistory();
    }

    private void autoStartSetting() {
        if (!Build.BRAND.equalsIgnoreCase("xiaomi"))
            return;

        SharedPreferences sp = getSharedPreferences("auto_start", Context.MODE_PRIVATE);
        autoStartEnabled = sp.getBoolean("enabled", false);
        if (autoStartEnabled)
            return;

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.auto_start_dialog_title))
                .setMessage(getResources().getString(R.string.auto_start_dialog_content))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.auto_start_setting_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences sp = getSharedPreferences("auto_start", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("enabled", true);
                        editor.commit();
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.auto_start_cancel_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.colorPrimary));
    }

    private void initializeView(){
        appVersionNumberTV = (TextView) findViewById(R.id.version_number);
        mEmailView = (AutoCompleteTextView) findViewById(R.id.email_input);
        mPasswordView = (EditText) findViewById(R.id.password_input);
        mLoginBtn = (Button) findViewById(R.id.sign_in_button);
        mForgotPassLink = (TextView) findViewById(R.id.forgot_password_link);
        radioTV = (RadioButton) findViewById(R.id.radio_trackvision);
        radioTV2 = (RadioButton) findViewById(R.id.radio_trackvision_2);
        // The dialogs are tied to this activity's window and cannot be shown once it is finishing,
        // which showLoadingDialog and showErrorDialog check.
        loadingDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        errorDialog = new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE);
        radioEnglish = (RadioButton)findViewById(R.id.radio_en);
        radioMalay = (RadioButton)findViewById(R.id.radio_ms);
        radioChinese = (RadioButton)findViewById(R.id.radio_zhn);
    }

    private void showVersionNumber(){
        try {
            // The version_number format string receives versionName, for example "2.3". If the
            // package lookup fails, the label is hidden instead of showing an incomplete text.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            appVersionNumberTV.setText(getResources().getString(R.string.version_number, versionName));
        }catch (PackageManager.NameNotFoundException e){
            appVersionNumberTV.setVisibility(View.GONE);
        }
    }

    private void setAutoCompleteSource() {
        // The adapter is built from an array snapshot of history, so it has to be replaced each
        // time the set changes.
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, history.toArray(new String[history.size()]));
        mEmailView.setAdapter(adapter);

    }

    private void addSearchInput(String input) {
        // Duplicates are skipped, which also avoids rebuilding the adapter when a known name is
        // typed again.
        if (!history.contains(input)) {
            history.add(input);
            setAutoCompleteSource();

        }
    }

    private void saveUsernameHistory() {
        SharedPreferences.Editor editor = getSharedPreferences("user_history", Context.MODE_PRIVATE).edit();
        // commit writes synchronously, so the history is on disk before the activity is stopped
        // further.
        editor.putStringSet("search_history", history);
        editor.commit();
    }


    private void checkStatus(){

        if(status != null){
            // Only these two exact status texts trigger the dialog; any other value, or null,
            // shows nothing.
            if(status.equals("Username has been changed") || status.equals("Password has been changed")) {
                AlertDialog alert = new AlertDialog.Builder(LoginActivity.this)
                        .setTitle(getResources().getString(R.string.login_changed_dialog_title))
                        .setMessage(getResources().getString(R.string.login_changed_dialog_message))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.login_changed_dialog_pBtn), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                alert.show();
            }
        }
    }

    private void checkSelectedServer(){
        SharedPreferences sharePref = getSharedPreferences("server", Context.MODE_PRIVATE);
        // Defaults to "tv" when no choice was ever saved, so a first run checks the first button.
        // Any other stored value, including an empty one, checks the second.
        String serverName = sharePref.getString("server_name", "tv");

        if(serverName != null && serverName.equals("tv")){
            radioTV.setChecked(true);
        }else{
            radioTV2.setChecked(true);
        }
    }

    public void onRadioButtonClicked(View view) {
        // When the tapped button is unchecked or its id is neither server button, selectedServer
        // stays "" and that empty name is still saved.
        boolean checked = ((RadioButton) view).isChecked();
        String selectedServer = "";

        switch(view.getId()) {
            case R.id.radio_trackvision:
                if (checked)
                    selectedServer = "tv";
                break;
            case R.id.radio_trackvision_2:
                if (checked)
                    selectedServer = "tv2";
        }

        saveLink(selectedServer);
    }

    private void saveLink(String serverName){

        SharedPreferences sharePref = getSharedPreferences("server", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharePref.edit();
        editor.putString("server_name", serverName);
        editor.commit();

        // Called only after the commit, so the new server name is already stored when the paths
        // are rebuilt.
        GlobalVariable.initializePath();
    }

    private void eventListener(){

        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Both the Done key and an action of NONE submit. Returning true consumes the
                // event, so the keyboard does not run its own default for it.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_ACTION_NONE) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        mForgotPassLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the forgot-password address to whatever app handles ACTION_VIEW for it,
                // usually a browser.
                Uri uri = Uri.parse(GlobalVariable.FORGOT_PASSWORD_JSON_URL);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

    }

    private void getDeviceTimeZone(){
        try {
            Date serverTime;
            SimpleDateFormat serverDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            serverTime = serverDate.parse("2020-01-22 18:11:02");

            SimpleDateFormat servTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
            servTime.setTimeZone(TimeZone.getTimeZone("Asia/Kuala_Lumpur"));
            String cTime = servTime.format(serverTime);
            Toast.makeText(LoginActivity.this, cTime, Toast.LENGTH_LONG).show();
            Log.d("TIME_ZONE", cTime+" "+ TimeZone.getDefault().getID());
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void attemptLogin() {
        // Clears the errors from a previous attempt, so only fields that fail this time get
        // marked.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        final String username = mEmailView.getText().toString();
        final String password = mPasswordView.getText().toString();

        boolean cancel = false;
        // Recorded before validation, so a name enters the history even when the attempt is
        // cancelled or rejected by the server.
        addSearchInput(username);

        // Both checks always run so that both errors can show at once. When both fields are empty,
        // focus ends on the password field because its requestFocus runs last.
        if (TextUtils.isEmpty(username)) {
            mEmailView.setError(getString(R.string.error_field_required));
            cancel = true;
            mEmailView.requestFocus();
        }

        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            cancel = true;
            mPasswordView.requestFocus();
        }

        if (!cancel) {
            UserLoginTask(username, password);
        }
    }

    private void UserLoginTask(final String username, final String password){

        // Volley delivers both listeners on the main thread, which is why they can touch the
        // dialogs and start activities directly.
        StringRequest login_request = new StringRequest(Request.Method.POST, GlobalVariable.LOGIN_JSON_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            hideLoadingDialog();
                            hideErrorDialog();
                            // A missing "v", "user_id", "password" or "customer" key, or a body
                            // that is not JSON, throws JSONException and is reported like bad
                            // credentials.
                            JSONObject jsonObject = new JSONObject(response);
                            String v = jsonObject.getString("v");
                            String user_id = jsonObject.getString("user_id");
                            String g_password = jsonObject.getString("password");
                            boolean customer = jsonObject.getBoolean("customer");

                            // "v" is compared as a string. Any value other than "true" or "false"
                            // closes the dialogs and shows nothing further.
                            if(v.equals("true")){
                                SharedPreferences sharePref = getSharedPreferences("login", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharePref.edit();

                                // Only after this commit do the "loggedIn", "username", "password"
                                // and "id" keys describe the new session, so MainActivity is
                                // started after it.
                                editor.putBoolean("customer", customer);
                                editor.putBoolean("loggedIn", true);
                                editor.putString("username", username);
                                // The typed password is not kept on the device; a copy that an
                                // earlier version stored is removed.
                                editor.remove("password_plain");
                                // Stores the password value returned by the server, not the text
                                // typed into the field.
                                editor.putString("password", g_password);
                                editor.putString("id", user_id);
                                editor.commit();

                                // For example, a launch with no_logged_in set to "NO" opens
                                // MainActivity with action "NO"; every other case opens it with no
                                // action. Both branches call finish, so Back does not return to
                                // this screen.
                                if (noti_text != null && noti_text.equals("NO")) {
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    intent.setAction(noti_text);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }else if (v.equals("false")){
                                showErrorDialog("empty");
                            }

                        } catch (JSONException e) {
                            showErrorDialog("empty");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers timeouts, connection failures and HTTP error codes alike; the "" type
                // selects the generic failure texts.
                hideLoadingDialog();
                hideErrorDialog();
                showErrorDialog("");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> login_params = new HashMap<>();
                login_params.put("username", username);
                login_params.put("password",password);

                return login_params;
            }
        };

        // Access the RequestQueue through your singleton class.
        GlobalVariable.getInstance().addToRequestQueue(login_request);

        // Shown after enqueueing. The reply arrives later on the main thread, so the onResponse or
        // onErrorResponse call that dismisses it cannot run first.
        showLoadingDialog();
    }

    private void showLoadingDialog(){
        loadingDialog.getProgressHelper().setBarColor(ContextCompat.getColor(this, R.color.dialog));
        loadingDialog.setTitleText(getString(R.string.loading_login_desc));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        // Showing a dialog on a finishing activity would fail, and showing it again while it is
        // visible is skipped.
        if ((!loadingDialog.isShowing() && !isFinishing())) {
            loadingDialog.show();
        }
    }

    private void hideLoadingDialog(){
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showErrorDialog(String type){
        // "empty" selects the invalid-credentials texts and "" the generic failure texts. Any
        // other argument keeps whatever texts the dialog held before.
        if(type.equals("empty")){
            errorDialog.setTitleText(getResources().getString(R.string.invalid_username_password_title));
            errorDialog.setContentText(getResources().getString(R.string.login_failed_invalid_msg));
        }else if(type.equals("")){
            errorDialog.setTitleText(getResources().getString(R.string.login_failed_title));
            errorDialog.setContentText(getResources().getString(R.string.login_failed_error_msg));
        }

        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.setCancelable(false);
        // Reuses the confirm label of the "login changed" dialog for this button.
        errorDialog.setConfirmText(getString(R.string.login_changed_dialog_pBtn));
        errorDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
        {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismiss();
            }
        });

        if ((!errorDialog.isShowing() && !isFinishing())) {
            errorDialog.show();
        }
    }

    private void hideErrorDialog(){
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
    }

    private void checkSelectedLanguage(){
       String selectedLanguage = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).getString("language_preference", "");

       // Mirrors the mapping in attachBaseContext: an empty value checks English, and any
       // non-empty value other than the English or Malay labels checks the Chinese button.
       if(selectedLanguage != null && !selectedLanguage.equals("")){
           if(selectedLanguage.equals("English")){
               radioEnglish.setChecked(true);
           }else{
               if(selectedLanguage.equals("Bahasa Melayu")){
                   radioMalay.setChecked(true);
               }else{
                   radioChinese.setChecked(true);
               }
           }
        }else{
           radioEnglish.setChecked(true);
       }
    }

    public void onLangRadioButtonClicked(View view) {
        // When the tapped button is unchecked, selectedLanguage stays "" and that is saved. On
        // restart the empty value falls back to English.
        boolean checked = ((RadioButton) view).isChecked();
        String selectedLanguage = "";

        switch(view.getId()) {
            case R.id.radio_en:
                if (checked)
                    selectedLanguage = "English";
                break;
            case R.id.radio_ms:
                if (checked)
                    selectedLanguage = "Bahasa Melayu";
                break;
            case R.id.radio_zhn:
                if (checked)
                    selectedLanguage = "简体中文";
                break;
        }

        saveLocale(selectedLanguage);
    }

    private void saveLocale(String selectedLanguage){
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("language_preference", selectedLanguage);
        // apply updates the in-memory preferences at once and writes to disk later, so the
        // restarted instance already reads the new value.
        editor.apply();

        // The restart is what applies the language, because attachBaseContext only runs when an
        // activity is created. overridePendingTransition(0, 0) hides the switch animation.
        startActivity(getIntent());
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so the wrapped context decides which localized resources the
        // layout loads. The stored labels map to codes as follows: "English" to "en", "Bahasa
        // Melayu" to "ms", any other non-empty label to "zh", and an empty value to "en".
        String mSelectedLanguage = PreferenceManager.getDefaultSharedPreferences(base).getString("language_preference", "");

        if(mSelectedLanguage != null && !mSelectedLanguage.equals("")){
            if(mSelectedLanguage.equals("English")){
                super.attachBaseContext(LanguageContextWrapper.wrap(base, "en"));
            }else{
                if(mSelectedLanguage.equals("Bahasa Melayu")){
                    super.attachBaseContext(LanguageContextWrapper.wrap(base, "ms"));
                }else{
                    super.attachBaseContext(LanguageContextWrapper.wrap(base, "zh"));
                }
            }
        }else {
            super.attachBaseContext(LanguageContextWrapper.wrap(base, "en"));
        }
    }
}
