/*
 * Runs the launch screen. It builds every map marker bitmap, asks Play whether an immediate update
 * must run first, and then re-checks the saved credentials with the server to choose the next
 * screen. Control goes from onCreate to checkForUpdate, then either into the update flow, whose
 * result returns through onActivityResult and onResume, or to checkUserLogin. checkUserLogin posts
 * the stored username and password with Volley and routes by the JSON status. Failures go through
 * showErrorDialog, whose retry restarts at checkForUpdate. attachBaseContext applies the saved
 * language before any of this runs.
 */
package com.torbelia.trackvisionidn.Main;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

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
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Login.LoginActivity;
import com.torbelia.trackvisionidn.R;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Copied from the "login" preferences in checkUserLogin and read back by getParams when Volley
     * builds the POST body; both are empty strings when nothing was saved.
     */
    private String username,password;
    /**
     * Saved login flag. It only matters once the server confirms the credentials, where true leads
     * to MainActivity and false to LoginActivity.
     */
    private boolean loggedIn = false;

    /**
     * Shown by checkUserLogin while the request is in flight and hidden again on every response
     * and error path.
     */
    private AVLoadingIndicatorView loadingView;
    private TextView loadingText;

    /**
     * Passed to startUpdateFlowForResult both on the first check and when onResume reopens the
     * flow, so that onActivityResult can pick out the update flow's result.
     */
    private static final int APP_UPDATE_REQUEST_CODE = 1;

    /**
     * Created in checkForUpdate on API 21 and above and reused by onResume, which only touches it
     * behind the same version check.
     */
    private AppUpdateManager appUpdateManager;
    /**
     * Info from the most recent successful update check, stored here and then handed to
     * startUpdate.
     */
    private AppUpdateInfo appUpdateInfo;

    /**
     * Sets up the splash layout and builds all marker bitmaps synchronously on the main thread.
     * Only then does it start the update check that leads on to the login check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        //Initialize loading indicator
        loadingView = (AVLoadingIndicatorView) findViewById(R.id.avi_progress_indicator);
        // Both views are kept in fields because checkUserLogin shows them, and the response
        // listener and showErrorDialog hide them long after onCreate returns.
        loadingText = (TextView) findViewById(R.id.avi_progress_text);

        //Resize the custom marker
        resizeDrawable(this);
        // resizeDrawable must run before resizeMarker. It replaces GlobalVariable.resizedImage
        // with a new list holding the 16 car bitmaps at indices 0 to 15, and resizeMarker then
        // appends 38 more. Swapping the two calls would lose the appended marker bitmaps when the
        // list is replaced.
        resizeDrawable2(this);
        resizeMarker(this);

        //Check for updates
        checkForUpdate();
    }

    /**
     * Starts the launch sequence and is re-entered from the retry buttons of both dialogs. Each
     * call builds a fresh AppUpdateManager and asks Play for the update state. Every path that
     * does not launch an update flow ends in checkUserLogin, because a Task reports either success
     * or failure.
     */
    private void checkForUpdate()
    {
        // The Play update API is only used on Lollipop (API 21) and above; older devices go
        // straight to the login check.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
        {
            //Initialize the update manager
            appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());

            //Check for update
            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

            //Get update info
            appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                @Override
                public void onSuccess(AppUpdateInfo appUpdateInfotemp) {
                    appUpdateInfo = appUpdateInfotemp;
                    // Any exception thrown while starting the flow, not only SendIntentException,
                    // falls back to the login check, so the user is not left stuck on the splash
                    // screen.
                    try
                    {
                        startUpdate(appUpdateManager,appUpdateInfo);
                    }
                    catch(Exception e)
                    {
                        checkUserLogin();
                    }
                }
            });

            // When the update state cannot be fetched, the app carries on to the login check as if
            // no update existed.
            appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    checkUserLogin();
                }
            });
        }
        else
        {
            checkUserLogin();
        }
    }

    /**
     * Launches an update only when Play reports one available and the IMMEDIATE type is allowed.
     * For example, an available update that allows only FLEXIBLE takes the else branch and the
     * user goes on to log in. When the flow does start, no login check happens here; the outcome
     * arrives later in onActivityResult.
     */
    private void startUpdate(AppUpdateManager updateManager , AppUpdateInfo info)
    {
        //Checking for app update availability
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
        {
            // If the update intent cannot be sent, the login check runs and the method returns
            // early, so no channels are deleted and no toast is shown.
            try
            {
                updateManager.startUpdateFlowForResult(info,AppUpdateType.IMMEDIATE,SplashScreenActivity.this,APP_UPDATE_REQUEST_CODE);
            }
            catch (IntentSender.SendIntentException e)
            {
                checkUserLogin();
                return;
            }
            //Check android version
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            {
                //Get notification manager
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                //Get list of notification channel
                List<NotificationChannel> notificationChannels = notificationManager.getNotificationChannels();
                //Delete every notification channel
                for (int i = 0; notificationChannels != null && i < notificationChannels.size(); i++)
                {
                    // On API 26 and above, each notification channel this app has registered is
                    // deleted once the update flow has been launched. The null test in the loop
                    // condition keeps a missing list from throwing.
                    notificationManager.deleteNotificationChannel(notificationChannels.get(i).getId());
                }
            }
            // Reached only on the path where the update flow was actually launched.
            Toast.makeText(SplashScreenActivity.this,"Updates are available", Toast.LENGTH_LONG).show();
        }
        else
        {
            checkUserLogin();
        }
    }

    /**
     * Runs after onCreate on every launch and whenever the user returns to the screen. If Play
     * reports an update the app itself started that is still in progress, the immediate flow is
     * reopened with the same request code; any other state is ignored here.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
        {
            // Each resume makes a new info request instead of reusing the appUpdateInfo field.
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                @Override
                public void onSuccess(AppUpdateInfo appUpdateInfo)
                {
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS)
                    {
                        try
                        {
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, SplashScreenActivity.this, APP_UPDATE_REQUEST_CODE);
                        }
                        catch (IntentSender.SendIntentException e)
                        {
                            // When the flow cannot be reopened, the user is let through to the
                            // login check instead.
                            checkUserLogin();
                        }
                    }
                }
            });
        }
    }

    /**
     * Receives the outcome of the immediate update flow. RESULT_OK does nothing here. Any other
     * result code opens a dialog offering to retry the update or to skip it and log in.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == APP_UPDATE_REQUEST_CODE)
        {
            if (resultCode != RESULT_OK)
            {
                // setCancelable(false) stops back presses and outside taps from dismissing the
                // dialog, so one of the two buttons must choose the next step.
                new AlertDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.dialog_update_cancel_title))
                        .setMessage(getResources().getString(R.string.dialog_update_cancel_message))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.dialog_update_cancel_pBtn), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                // Retry restarts the whole sequence, which queries Play again and
                                // builds a new AppUpdateManager.
                                checkForUpdate();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.dialog_update_cancel_nBtn), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                // Declining skips the update and continues as if none were
                                // available.
                                checkUserLogin();
                            }
                        }).create().show();
            }
        }
    }

    /**
     * Loads the saved credentials and posts them to the login check endpoint; the JSON status then
     * picks the next screen. Every outcome either finishes this activity or opens showErrorDialog.
     * With nothing saved, empty username and password and loggedIn false are still sent, and the
     * server's reply decides the route.
     */
    private void checkUserLogin()
    {
        // initializePath runs on every call, retries included, before CHECK_LOGIN_JSON_URL is read
        // for the request below.
        GlobalVariable.initializePath();
        SharedPreferences sharedPreferences = getSharedPreferences("login", Context.MODE_PRIVATE);

        username = sharedPreferences.getString("username","");
        password = sharedPreferences.getString("password","");
        loggedIn = sharedPreferences.getBoolean("loggedIn",false);

        // The indicator is shown before the request is queued; the response listener or
        // showErrorDialog hides it again.
        loadingView.setVisibility(View.VISIBLE);
        loadingView.show();
        loadingText.setVisibility(View.VISIBLE);

        // The anonymous StringRequest subclass overrides getParams, so username and password
        // travel as form fields in the POST body.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, GlobalVariable.CHECK_LOGIN_JSON_URL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            // The views are hidden first, so they are already gone if the JSON
                            // parsing below throws and the error dialog opens.
                            loadingView.hide();
                            loadingView.setVisibility(View.GONE);
                            loadingText.setVisibility(View.GONE);

                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws JSONException when the body is not JSON or has no
                            // status key. That lands in the catch below, which shows the generic
                            // error dialog.
                            String jsonResponse = jsonObject.getString("status");

                            //Successfully login system
                            if (jsonResponse.equals("Username and Password are matched"))
                            {
                                //User has been logged in
                                if (loggedIn)
                                {
                                    // For a user still flagged as logged in, the whole "show_time"
                                    // preference file is cleared with a synchronous commit, so the
                                    // clear is written before MainActivity starts.
                                    SharedPreferences.Editor editor = getSharedPreferences("show_time", MODE_PRIVATE).edit();
                                    editor.clear();
                                    editor.commit();

                                    Intent intent = new Intent(SplashScreenActivity.this,MainActivity.class);
                                    startActivity(intent);
                                    // finish removes the splash screen from the back stack, so
                                    // pressing back on the next screen does not return here.
                                    finish();
                                }
                                //User has been logged out
                                else
                                {
                                    // The credentials match but the saved flag is false, so the
                                    // login screen opens without any extra.
                                    Intent intent = new Intent(SplashScreenActivity.this,LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                            //User has update their password or username
                            else if (jsonResponse.equals("Username has been changed") || jsonResponse.equals("Password has been changed"))
                            {
                                // The server's status text is passed to LoginActivity under the
                                // key "status", so the login screen receives which of the two
                                // change messages applied.
                                Intent intent = new Intent(SplashScreenActivity.this,LoginActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("status",jsonResponse);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            }
                            else
                            {
                                // Any other status string also goes to LoginActivity, but without
                                // the status extra.
                                Intent intent = new Intent(SplashScreenActivity.this,LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        }
                        catch (JSONException e)
                        {
                            // Parse failures share the generic splash title and message with
                            // server, parse and unclassified Volley errors.
                            showErrorDialog(SplashScreenActivity.this.getString(R.string.splash_title),SplashScreenActivity.this.getString(R.string.splash_error_message));
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // NoConnectionError is tested before NetworkError because Volley's
                        // NoConnectionError is a subclass of NetworkError. With the order
                        // reversed, a missing connection would show the network error text
                        // instead.
                        if (error instanceof NoConnectionError)
                        {
                            showErrorDialog(SplashScreenActivity.this.getString(R.string.no_connection_title),SplashScreenActivity.this.getString(R.string.no_connection_message));
                        }
                        else if (error instanceof TimeoutError)
                        {
                            showErrorDialog(SplashScreenActivity.this.getString(R.string.time_out_title),SplashScreenActivity.this.getString(R.string.time_out_message));
                        }
                        else if (error instanceof ServerError)
                        {
                            // ServerError, ParseError and any other VolleyError all use the same
                            // generic splash error texts.
                            showErrorDialog(SplashScreenActivity.this.getString(R.string.splash_title),SplashScreenActivity.this.getString(R.string.splash_error_message));
                        }
                        else if (error instanceof NetworkError)
                        {
                            showErrorDialog(SplashScreenActivity.this.getString(R.string.network_error_title),SplashScreenActivity.this.getString(R.string.network_error_message));
                        }
                        else if (error instanceof ParseError)
                        {
                            showErrorDialog(SplashScreenActivity.this.getString(R.string.splash_title),SplashScreenActivity.this.getString(R.string.splash_error_message));
                        }
                        else
                        {
                            showErrorDialog(SplashScreenActivity.this.getString(R.string.splash_title),SplashScreenActivity.this.getString(R.string.splash_error_message));
                        }

                    }
                }) {
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String,String>();

                params.put("username",username);
                params.put("password",password);

                return params;
            }
        };

        // Queues the request on the queue held by GlobalVariable's shared instance. The call
        // returns at once, and one of the two listeners runs later.
        GlobalVariable.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Hides the loading views, then shows a non-cancelable error dialog with the given title and
     * message. Retry calls checkForUpdate rather than checkUserLogin, so the update check is
     * repeated before the next login attempt. Cancel finishes the activity.
     */
    private void showErrorDialog(String message1 , String message2)
    {
        loadingView.hide();
        loadingView.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);

        new AlertDialog.Builder(this)
                .setTitle(message1)
                .setMessage(message2)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.sa_dialog_retry_msg), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        checkForUpdate();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.sa_dialog_cancel_msg), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        SplashScreenActivity.this.finish();
                    }
                }).create().show();
    }

    /**
     * Loads the 16 car images in the order car_0_45 to car_360 and stores each, scaled to twice
     * its width and height with filtering, in a new GlobalVariable.resizedImage at indices 0 to
     * 15. For example, a 40 by 60 bitmap becomes 80 by 120. Each resource must load as a
     * BitmapDrawable, or the cast throws ClassCastException.
     */
    public static void resizeDrawable(AppCompatActivity appCompatActivity)
    {
        ArrayList<Drawable> mockImage = new ArrayList<Drawable>();
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_0_45,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_45,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_45_90,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_90,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_90_135,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_135,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_135_180,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_180,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_180_225,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_225,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_225_270,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_270,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_270_315,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_315,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_315_350,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_360,null));
        // A new list replaces whatever the field held before. Calling this again therefore resets
        // resizedImage, and resizeMarker must run afterwards to add the marker bitmaps back.
        GlobalVariable.resizedImage = new ArrayList<>();
        // loop in the ArrayList
        for(int i = 0 ; i < mockImage.size() ; i++)
        {
            Bitmap smallMarker = Bitmap.createScaledBitmap(((BitmapDrawable)mockImage.get(i)).getBitmap(), ((BitmapDrawable)mockImage.get(i)).getBitmap().getWidth() * 2, ((BitmapDrawable)mockImage.get(i)).getBitmap().getHeight() * 2, true);
            GlobalVariable.resizedImage.add(smallMarker);
        }
        // Only the temporary drawable list is cleared; the scaled bitmaps stay referenced from
        // GlobalVariable.
        mockImage.clear();
    }

    /**
     * Fills a new GlobalVariable.resizedImageNew from four colour sets of the same 16 car images,
     * each doubled in size as in resizeDrawable. The order fixes the indices: orange 0 to 15, blue
     * 16 to 31, green 32 to 47 and red 48 to 63. For example, car_90_b is the fourth blue image,
     * so it lands at 16 + 3 = 19.
     */
    public static void resizeDrawable2(AppCompatActivity appCompatActivity)
    {
        ArrayList<Drawable> mockImage = new ArrayList<Drawable>();
        //Orange
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_0_45_o,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_45_o,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_45_90_o,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_90_o,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_90_135_o,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_135_o,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_135_180_o,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_180_o,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_180_225_o,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_225_o,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_225_270_o,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_270_o,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_270_315_o,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_315_o,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_315_350_o,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_360_o,null));

        //Blue
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_0_45_b,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_45_b,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_45_90_b,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_90_b,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_90_135_b,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_135_b,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_135_180_b,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_180_b,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_180_225_b,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_225_b,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_225_270_b,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_270_b,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_270_315_b,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_315_b,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_315_350_b,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_360_b,null));

        //Green
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_0_45_g,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_45_g,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_45_90_g,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_90_g,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_90_135_g,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_135_g,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_135_180_g,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_180_g,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_180_225_g,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_225_g,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_225_270_g,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_270_g,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_270_315_g,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_315_g,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_315_350_g,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_360_g,null));

        //Red
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_0_45_r,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_45_r,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_45_90_r,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_90_r,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_90_135_r,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_135_r,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_135_180_r,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_180_r,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_180_225_r,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_225_r,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_225_270_r,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_270_r,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_270_315_r,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_315_r,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_315_350_r,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.car_360_r,null));
        // Nothing in this class appends to this list afterwards, so here it ends with 64 bitmaps.
        GlobalVariable.resizedImageNew = new ArrayList<>();
        // loop in the ArrayList
        for(int i = 0 ; i < mockImage.size() ; i++)
        {
            Bitmap smallMarker = Bitmap.createScaledBitmap(((BitmapDrawable)mockImage.get(i)).getBitmap(), ((BitmapDrawable)mockImage.get(i)).getBitmap().getWidth() * 2, ((BitmapDrawable)mockImage.get(i)).getBitmap().getHeight() * 2, true);
            GlobalVariable.resizedImageNew.add(smallMarker);
        }
        mockImage.clear();
    }

    /**
     * Appends 38 marker bitmaps to the list resizeDrawable created, each at a fixed size whatever
     * its source size. Indices 16 to 45 hold the 30 icons from idling to right at 59 by 100, and
     * 46 to 50 the workshop group at 80 by 80. Indices 51 and 52 hold the start and end icons at
     * 90 by 100, and 53 the single ic_hp_latlng_2 icon at 20 by 20. Adding or reordering a
     * resource shifts every later index.
     */
    public static void resizeMarker(AppCompatActivity appCompatActivity)
    {
        ArrayList<Drawable> mockImage = new ArrayList<Drawable>();
        ArrayList<Drawable> mockWorkshop = new ArrayList<>();
        ArrayList<Drawable> mockStartEndHp = new ArrayList<>();
        ArrayList<Drawable> mockLatLngHp = new ArrayList<>();
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.idling,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.parking,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.building1,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.building2,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.building3,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.building4,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.building5,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.building6,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.factory1,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.factory2,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.factory3,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.mechanic1,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.mechanic2,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.mechanic3,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.money1,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.money2,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.petrol1,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.petrol2,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.bank,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.computer,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.dart,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.group,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.mail,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.office,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.person,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.phone,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.up,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.down,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.left,null));
        mockImage.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.right,null));
        mockWorkshop.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.workshop,null));
        mockWorkshop.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.rangers,null));
        mockWorkshop.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.one_gps_1,null));
        mockWorkshop.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.one_gps_2,null));
        mockWorkshop.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(),R.drawable.one_gps_3,null));
        mockStartEndHp.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(), R.drawable.ic_start_hp,null));
        mockStartEndHp.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(), R.drawable.ic_end_hp,null));
        mockLatLngHp.add(ResourcesCompat.getDrawable(appCompatActivity.getResources(), R.drawable.ic_hp_latlng_2,null));

        // loop in the ArrayList
        for(int i = 0 ; i < mockImage.size() ; i++)
        {
            // The fixed target size ignores the source's aspect ratio, so any image not already in
            // a 59 to 100 ratio is stretched.
            Bitmap smallMarker = Bitmap.createScaledBitmap(((BitmapDrawable)mockImage.get(i)).getBitmap(), 59, 100, true);
            GlobalVariable.resizedImage.add(smallMarker);
        }

        for(int i = 0 ; i < mockWorkshop.size() ; i++)
        {
            // Square 80 by 80 output, so non-square workshop-group sources are stretched as well.
            Bitmap smallMarker = Bitmap.createScaledBitmap(((BitmapDrawable)mockWorkshop.get(i)).getBitmap(), 80, 80, true);
            GlobalVariable.resizedImage.add(smallMarker);
        }

        for(int i = 0 ; i < mockStartEndHp.size() ; i++)
        {
            Bitmap smallMarker = Bitmap.createScaledBitmap(((BitmapDrawable)mockStartEndHp.get(i)).getBitmap(), 90, 100, true);
            GlobalVariable.resizedImage.add(smallMarker);
        }

        for (int i = 0; i < mockLatLngHp.size() ; i++)
        {
            Bitmap smallMarker = Bitmap.createScaledBitmap(((BitmapDrawable)mockLatLngHp.get(i)).getBitmap(), 20, 20, true);
            GlobalVariable.resizedImage.add(smallMarker);
        }

        // Clearing the temporary lists leaves the bitmaps already appended to resizedImage
        // untouched.
        mockImage.clear();
        mockWorkshop.clear();
        mockStartEndHp.clear();
        mockLatLngHp.clear();
    }

    /**
     * Runs before onCreate and wraps the base context with the saved language, so the layout and
     * every string resource, dialog texts included, load in that locale. An empty or missing
     * preference and "English" both give "en", "Bahasa Melayu" gives "ms", and any other value
     * gives "zh".
     */
    @Override
    protected void attachBaseContext(Context newBase)
    {
        // The empty-string default means that when no language has been saved, the first branch
        // below is taken.
        String language = PreferenceManager.getDefaultSharedPreferences(newBase).getString("language_preference","");

        if (language == null || language.equals(""))
        {
            super.attachBaseContext(LanguageContextWrapper.wrap(newBase,"en"));
        }
        else if (language.equals("English"))
        {
            super.attachBaseContext(LanguageContextWrapper.wrap(newBase,"en"));
        }
        else if (language.equals("Bahasa Melayu"))
        {
            super.attachBaseContext(LanguageContextWrapper.wrap(newBase,"ms"));
        }
        else
        {
            // Every value other than the three handled above ends here.
            super.attachBaseContext(LanguageContextWrapper.wrap(newBase,"zh"));
        }
    }
}
