/*
 * Hosts the bottom-navigation tabs in one container, keeping each tab fragment alive and toggling
 * visibility instead of replacing it. On create it resets the fragment stack through stateCheck,
 * starts on the Track tab and reports a screen view to Analytics. Once notification permission is
 * settled, it subscribes to a fixed set of messaging topics. The locale is chosen in
 * attachBaseContext from the saved language preference, and onResume restarts the activity once
 * when the "language" preferences flag signals a change. Customer logins have the Dashboard,
 * Playback and Notification tabs hidden.
 */
package com.torbelia.trackvisionidn.Main;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.torbelia.trackvisionidn.GlobaVariable.GlobalVariable;
import com.torbelia.trackvisionidn.Navigation.Dashboard.DashboardFragment;
import com.torbelia.trackvisionidn.Navigation.MoreItem.MoreFragment;
import com.torbelia.trackvisionidn.Navigation.Notification.NotificationFragment;
import com.torbelia.trackvisionidn.Navigation.Playback.PlaybackFragment;
import com.torbelia.trackvisionidn.Navigation.Track.TrackFragment;
import com.torbelia.trackvisionidn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Each tab fragment is built once per activity instance and reused by switchContent, which
     * only hides and shows it after its first add.
     */
    final Fragment dashboardFragment = new DashboardFragment();
    final Fragment playbackFragment = new PlaybackFragment();
    final Fragment trackFragment = new TrackFragment();
    final Fragment notificationFragment = new NotificationFragment();
    final Fragment moreFragment = new MoreFragment();

    public Toolbar mToolbar;
    public TextView toolBarTitle;
    /**
     * The fragment currently shown; switchContent compares against it to ignore reselection and
     * hides it on each switch.
     */
    Fragment active;
    /**
     * Shared by stateCheck and switchContent for every tab transaction.
     */
    FragmentManager fm = getSupportFragmentManager();
    private BottomNavigationView nvView;
    public static final String MESSAGE_STATUS = "message_status";

    /**
     * Positions here are the indexes switchContent receives: 0 dashboard, 1 playback, 2 track, 3
     * notification, 4 more, 5 the vehicle rating list (opened from the More tab). stateCheck looks
     * the tab fragments up by these tags after recreation, so the order must match.
     */
    private String[] tags = {
            "DashboardFragment",
            "PlaybackFragment",
            "TrackFragment",
            "NotificationFragment",
            "MoreFragment",
            "VehicleFragment",
    };
    private NotificationManager notificationManager;

    /**
     * Permissions checked at runtime from API 33 on; checkRunTimePermission requests whichever of
     * these are not yet granted.
     */
    private String[] appPermissions = {
            Manifest.permission.POST_NOTIFICATIONS
    };
    /**
     * onRequestPermissionsResult matches this code to recognise this activity's own permission
     * request.
     */
    public static final int MULTIPLE_PERMISSION_REQUEST_CODE = 1;
    /**
     * Assigned only when getApplication returns non-null, before the screen view is sent.
     */
    private Tracker sTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            //restart from the splash screen if the process is not the one that saved the state
            if (!String.valueOf(android.os.Process.myPid()).equals(savedInstanceState.getString("PID"))) {
                //if is not equal then recreate
                Intent preactivity = new Intent(getApplicationContext(), SplashScreenActivity.class);
                // CLEAR_TASK together with NEW_TASK removes the existing task so the splash screen
                // becomes its root, and overridePendingTransition(0, 0) suppresses the transition
                // animation.
                preactivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(preactivity);
                finish();
                overridePendingTransition(0, 0);
            }
        }

        getWindow().setBackgroundDrawableResource(R.drawable.img_app_bg);
        setContentView(R.layout.activity_main);
        // stateCheck runs first. It sets active to trackFragment, so the following switchContent
        // call for index 2 does nothing.
        stateCheck(savedInstanceState);
        switchContent(active, trackFragment, 2);

        //init paths
        GlobalVariable.initializePath();

        //Google Analytics
        GlobalVariable application = (GlobalVariable) getApplication();
        if (application != null) {
            sTracker = application.getDefaultTracker();
            sTracker.setScreenName("MainActivity");
            sTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        // Must run before the toolbar, title and navigation menu are used below, since it assigns
        // those fields.
        initializeView();

        // The custom title TextView shows the tab name, so the action bar's own title is hidden
        // next.
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
        }

        //let the initial toolbar title be the name of the active fragment
        toolBarTitle.setText(R.string.track);

        // Marks Track as the checked tab to match the fragment stateCheck added.
        nvView.getMenu().findItem(R.id.nav_track).setChecked(true);

        // Initialize the notificationManager variable
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        //clear all the notifications
        notificationManager.cancelAll();

        // Below API 33 notifications need no runtime grant, so topics are subscribed at once. From
        // 33 on, subscription runs at once if already granted, else waits for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkRunTimePermission();
        } else
            subscribeRequiredTopics();

        //Customer flag defaults to false
        SharedPreferences customer = getSharedPreferences("login", Context.MODE_PRIVATE);
        boolean customerCheck = customer.getBoolean("customer", false);

        //Hide some bottom navigation items for customer accounts
        if (customerCheck) {
            nvView.getMenu().findItem(R.id.nav_dashboard).setVisible(false);
            nvView.getMenu().findItem(R.id.nav_history_playback).setVisible(false);
            nvView.getMenu().findItem(R.id.nav_notification).setVisible(false);
        }
    }

    /**
     * Collects every entry of appPermissions not yet granted and requests them in one dialog; when
     * none are missing it subscribes at once, so subscription happens either here or in
     * onRequestPermissionsResult.
     */
    private void checkRunTimePermission() {

        List<String> permissionList = new ArrayList<>();

        for (String s : appPermissions) {
            if (ContextCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) {
                //init list
                permissionList.add(s);
            }
        }
        //check if permission list is not empty,
        //it will request all required permissions
        if (!permissionList.isEmpty()) {
            //fire permission dialog
            ActivityCompat.requestPermissions(this,
                    permissionList.toArray(new String[permissionList.size()]),
                    MULTIPLE_PERMISSION_REQUEST_CODE);
        } else {
            subscribeRequiredTopics();
        }

    }

    /**
     * Only denied permissions are gathered into permissionResults. If any were denied, each gets
     * either a rationale dialog or the settings dialog; otherwise topics are subscribed after
     * re-checking the grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MULTIPLE_PERMISSION_REQUEST_CODE) {

            HashMap<String, Integer> permissionResults = new HashMap<>();
            int deniedCount = 0;

            // An empty grantResults, which the platform returns when the request is interrupted,
            // leaves deniedCount at zero and falls to the else branch, where the re-check
            // subscribes only if the permission really is granted.
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        permissionResults.put(permissions[i], grantResults[i]);
                        deniedCount++;
                    }
                }

            }

            if (deniedCount > 0) {

                for (Map.Entry<String, Integer> entry : permissionResults.entrySet()) {
                    String permName = entry.getKey();
                    int permResult = entry.getValue();


                    // After a denial this is false when the system will no longer show the prompt,
                    // so the only route left is the app's settings page.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permName)) {

                        switch (permName) {
                            case Manifest.permission.POST_NOTIFICATIONS:
                                showRationaleDialog(getResources().getString(R.string.permission_dialog_title),
                                        getResources().getString(R.string.permission_dialog_message_notification));
                                break;
                        }


                    } else {
                        showSettingDialog();
                        // Leaves the loop, so only one settings dialog appears even if several
                        // denied permissions are in this state.
                        break;
                    }

                }

            } else {
                // Example: a single POST_NOTIFICATIONS result of PERMISSION_GRANTED gives
                // deniedCount 0, passes this check and subscribes.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                    subscribeRequiredTopics();
                }
            }
        }
    }

    /**
     * Not cancellable, so the user must press the button, which asks for the missing permissions
     * again through checkRunTimePermission; this repeats until the user grants or the system stops
     * prompting.
     */
    private void showRationaleDialog(String title, String msg) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(
                        getResources().getString(R.string.permission_dialog_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                checkRunTimePermission();
                            }
                        }
                )
                .create()
                .show();
    }

    /**
     * Both buttons finish the activity: one after opening this app's system details page, the
     * other directly, so the user leaves MainActivity either way.
     */
    private void showSettingDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.permission_dialog_title))
                .setMessage(getResources().getString(R.string.permission_dialog_open_setting_message))
                .setCancelable(false)
                .setPositiveButton(
                        getResources().getString(R.string.permission_dialog_open_setting_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        }
                )
                .setNegativeButton(
                        getResources().getString(R.string.permission_dialog_cancel_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }
                )
                .create()
                .show();
    }

    /**
     * Subscribes to twenty topics: the base "notification" and "critical" topics plus numbered
     * variants 1 to 9 of each.
     */
    private void subscribeRequiredTopics() {
        FirebaseMessaging.getInstance().subscribeToTopic("notification");
        FirebaseMessaging.getInstance().subscribeToTopic("critical");
        FirebaseMessaging.getInstance().subscribeToTopic("notification_1");
        FirebaseMessaging.getInstance().subscribeToTopic("notification_2");
        FirebaseMessaging.getInstance().subscribeToTopic("notification_3");
        FirebaseMessaging.getInstance().subscribeToTopic("notification_4");
        FirebaseMessaging.getInstance().subscribeToTopic("notification_5");
        FirebaseMessaging.getInstance().subscribeToTopic("notification_6");
        FirebaseMessaging.getInstance().subscribeToTopic("notification_7");
        FirebaseMessaging.getInstance().subscribeToTopic("notification_8");
        FirebaseMessaging.getInstance().subscribeToTopic("notification_9");
        FirebaseMessaging.getInstance().subscribeToTopic("critical_1");
        FirebaseMessaging.getInstance().subscribeToTopic("critical_2");
        FirebaseMessaging.getInstance().subscribeToTopic("critical_3");
        FirebaseMessaging.getInstance().subscribeToTopic("critical_4");
        FirebaseMessaging.getInstance().subscribeToTopic("critical_5");
        FirebaseMessaging.getInstance().subscribeToTopic("critical_6");
        FirebaseMessaging.getInstance().subscribeToTopic("critical_7");
        FirebaseMessaging.getInstance().subscribeToTopic("critical_8");
        FirebaseMessaging.getInstance().subscribeToTopic("critical_9");
    }

    /**
     * The stored PID lets onCreate tell a recreation within the same process from one after the
     * process was restarted.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        //Put the value
        outState.putString("PID", String.valueOf(android.os.Process.myPid()));
        super.onSaveInstanceState(outState);
    }

    /**
     * A fresh start adds only the Track fragment; the other tabs are added on their first visit in
     * switchContent. On restore, the restored tabs make way for a new Track fragment.
     */
    private void stateCheck(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            fm = getSupportFragmentManager();
            active = trackFragment; //send the active fragment
            FragmentTransaction transaction;
            transaction = fm.beginTransaction();
            transaction.add(R.id.fragmentContainer, active, tags[2]);
            transaction.commit();

        } else {
            // The tab fields are new instances after recreation, so the restored tab fragments
            // (looked up by tag) are removed and Track is added again as on a fresh start.
            FragmentTransaction transaction = fm.beginTransaction();
            // The removals and the new add share one transaction, so restored tabs and the new
            // Track fragment are never in the container together.
            for (String tag : tags) {
                Fragment restored = fm.findFragmentByTag(tag);
                if (restored != null) {
                    transaction.remove(restored);
                }
            }
            active = trackFragment;
            transaction.add(R.id.fragmentContainer, active, tags[2]).commit();
        }
    }

    /**
     * The active parameter is the fragment to hide, and this.active tracks the one shown; callers
     * pass the field so both agree. Reselecting the shown fragment does nothing. A fragment is
     * added with tags[i] on its first visit and only shown afterwards, so its views and state are
     * kept. Example: from Track, switchContent(active, dashboardFragment, 0) hides Track and adds
     * Dashboard tagged "DashboardFragment".
     */
    public void switchContent(Fragment active, Fragment fragment, int i) {
        if (this.active != fragment) {
            this.active = fragment;
            if (!fragment.isAdded()) {
                fm.beginTransaction().hide(active).add(R.id.fragmentContainer, fragment, tags[i]).commit();
            } else {
                fm.beginTransaction().hide(active).show(fragment).commit();
            }
        }
    }

    /**
     * Called on every resume. A resolvable error shows the platform's dialog, an unresolvable one
     * shows a toast, and when the services are available it requests the messaging token.
     */
    private void checkGooglePlayService() {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        if (status != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(status)) {
                GoogleApiAvailability.getInstance().getErrorDialog(this, status, 0).show();
            } else {
                Toast.makeText(getApplicationContext(), "This device does not support for Google Play Service",
                        Toast.LENGTH_LONG).show();
            }
        } else {

            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(this, new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(String token) {
                        }
                    });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        checkGooglePlayService();

        // A true "lang" flag makes the activity relaunch itself once so attachBaseContext applies
        // the new locale; resetting the flag keeps the next resume from restarting again.
        SharedPreferences sharedPreferences = getSharedPreferences("language", MODE_PRIVATE);
        if (sharedPreferences != null) {
            boolean language = sharedPreferences.getBoolean("lang", false);
            if (language) {
                //restart the activity to apply the changed language
                Intent intent = getIntent();
                // getIntent reuses the intent that started this activity, so the relaunch keeps
                // its extras.
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("lang", false);
                editor.apply();
            }
        }
    }

    /**
     * Toolbar and title are looked up inside the included mainToolbar layout, and this activity
     * becomes the navigation listener, so tab taps reach onNavigationItemSelected.
     */
    public void initializeView() {
        View header = findViewById(R.id.mainToolbar);
        mToolbar = header.findViewById(R.id.toolbar);
        toolBarTitle = header.findViewById(R.id.toolbar_title);
        nvView = findViewById(R.id.nav_view);
        nvView.setOnNavigationItemSelectedListener(this);
    }

    /**
     * Each tab id maps to its fragment, the index of its tag in tags, and a title. Returning true
     * marks the tapped item selected, while an unknown id returns false and leaves the selection
     * as it was.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.nav_dashboard:
                switchContent(active, dashboardFragment, 0);
                toolBarTitle.setText(getResources().getString(R.string.dashboard));
                return true;
            case R.id.nav_history_playback:
                switchContent(active, playbackFragment, 1);
                toolBarTitle.setText(getResources().getString(R.string.history_playback));
                return true;
            case R.id.nav_track:
                switchContent(active, trackFragment, 2);
                toolBarTitle.setText(getResources().getString(R.string.track));
                return true;
            case R.id.nav_notification:
                switchContent(active, notificationFragment, 3);
                toolBarTitle.setText(getResources().getString(R.string.notification));
                return true;
            case R.id.nav_more:
                switchContent(active, moreFragment, 4);
                toolBarTitle.setText(getResources().getString(R.string.more));
                return true;
        }
        return false;
    }

    /**
     * An empty preference maps to en, "English" to en, "Bahasa Melayu" to ms and any other value
     * to zh; the wrapped context must be passed to super here for the activity's resources to use
     * that locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        String language = PreferenceManager.getDefaultSharedPreferences(newBase).getString("language_preference", "");
        if (!language.equals("")) {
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
    public void onBackPressed() {
        super.onBackPressed();
    }
}
