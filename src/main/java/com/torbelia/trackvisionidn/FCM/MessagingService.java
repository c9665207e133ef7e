/*
 * Receives Firebase Cloud Messaging data messages and turns them into Android notifications, with
 * one path for critical alerts and one for ordinary notifications. onMessageReceived picks the
 * path from the sender topic. It then checks login state, the recipient user list and the user's
 * alert-type preferences, and hands the alert either to a throttle (checkCriticalNotification or
 * checkNotification) or straight to createNotification. The throttles read the last shown time per
 * device and type from SharedPreferences and drop repeats inside a number of minutes; the show
 * methods write that time back. Posted notifications sit under a CRITICAL or BASIC group summary,
 * and two static counters shared with NotificationReceiver let the receiver clear everything once
 * a group's count runs out.
 */
package com.torbelia.trackvisionidn.FCM;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.torbelia.trackvisionidn.Navigation.Notification.NotificationDetailsActivity;
import com.torbelia.trackvisionidn.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

public class MessagingService extends FirebaseMessagingService {

    /**
     * Count of BASIC notifications still showing: incremented after each basic post, zeroed
     * whenever a critical alert is shown, and decremented by NotificationReceiver when one is
     * swiped away. It is static so the receiver can reach it, which also means it starts again at
     * zero in a new process.
     */
    public static int countForBNotificationsInGroup;
    /**
     * Same counter for the CRITICAL group; createNotification zeroes it, and NotificationReceiver
     * decrements it on Stop or dismiss and clears all notifications once it reaches zero.
     */
    public static int countForCNotificationsInGroup;
    public final static String SOS_ALERT_RESET_TIME="SOS_RESET_TIME";
    /**
     * Overwritten from the "login" preferences on each message before any check reads it.
     */
    private boolean loggedIn = false;
    private String topic_notification = "";
    private String topic_critical = "";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }
    /**
     * Messages with no sender, a topic outside both lists, or an empty data map are dropped
     * without posting anything.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        SharedPreferences sharedPreferences=getSharedPreferences("server",Context.MODE_PRIVATE);
        String env = sharedPreferences.getString("server_name","tv");
        // The sender must equal one of these exact paths, the bare name or its _1 to _9 suffix;
        // "/topics/critical_3" matches, "/topics/critical_10" does not.
        List<String> NoneTvServerTopic_notification_List = Arrays.asList("/topics/notification", "/topics/notification_1", "/topics/notification_2", "/topics/notification_3", "/topics/notification_4", "/topics/notification_5", "/topics/notification_6", "/topics/notification_7", "/topics/notification_8", "/topics/notification_9");
        List<String> NoneTvServerTopic_critical_List = Arrays.asList("/topics/critical", "/topics/critical_1", "/topics/critical_2", "/topics/critical_3", "/topics/critical_4", "/topics/critical_5", "/topics/critical_6", "/topics/critical_7", "/topics/critical_8", "/topics/critical_9");

        if(message.getFrom() !=null){

            if(message.getFrom().equals(topic_critical) || NoneTvServerTopic_critical_List.contains(message.getFrom())){

                String pn, uid, message_text, time;

                if(message.getData() != null && message.getData().size() >0){
                    pn = message.getData().get("pN");
                    // Critical payloads carry their type under "aType", while the notification
                    // branch below reads "type".
                    String type = message.getData().get("aType");
                    String deviceId = message.getData().get("DID");


                    uid=message.getData().get("UID");
                    message_text =message.getData().get("message");
                    time=message.getData().get("time");


                    SharedPreferences sharedPreferencesForLogin=getSharedPreferences("login",Context.MODE_PRIVATE);
                    loggedIn=sharedPreferencesForLogin.getBoolean("loggedIn",false);
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                    // Alerts default to on, but the type set defaults to null, so no critical
                    // alert is shown until a type selection has been saved.
                    boolean alert_activation = sp.getBoolean("activation_preference", true);
                    Set<String> alert_type_preference_set = sp.getStringSet("critical_alert_type_preference", null);
                    if(loggedIn && alert_activation && alert_type_preference_set!=null){
                        // Only ticked types pass here; the recipient-user check happens inside
                        // checkCriticalNotification.
                        if(alert_type_preference_set.contains(type)){
                            checkCriticalNotification(uid, deviceId, type, pn, time, message_text);
                        }
                    }
                }
            }
            else if (message.getFrom().equals(topic_notification) || NoneTvServerTopic_notification_List.contains(message.getFrom())) {
                String pn, type, datetime, message_text, title, device_id, uid;
                if (message.getData() != null && message.getData().size() > 0) {
                    pn = message.getData().get("pN");
                    type = message.getData().get("type");
                    datetime = message.getData().get("datetime");
                    message_text = message.getData().get("message");
                    title = message.getData().get("title");
                    device_id = message.getData().get("DID");

                    uid = message.getData().get("UID");
                    SharedPreferences sharedPreferencesForLogin = getSharedPreferences("login", Context.MODE_PRIVATE);
                    loggedIn = sharedPreferencesForLogin.getBoolean("loggedIn", false);
                    // The stored user id must equal one comma-separated UID entry exactly; split
                    // does not trim, so "12, 34" yields " 34", which does not match "34".
                    String userId = sharedPreferencesForLogin.getString("id", "");

                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                    Set<String> alert_type_preference_set = sp.getStringSet("alert_type_preference", null);
                    // Types covered by the "other" setting: a type not ticked on its own is still
                    // shown when "other" is ticked and the type is in this array.
                    String[] other_alert_types = getResources().getStringArray(R.array.entries_alert_type_other_value);

                    if (loggedIn  && uid !=null && !uid.isEmpty() && Arrays.asList(uid.split(",")).contains(userId) && alert_type_preference_set!=null) {
                        if(alert_type_preference_set.contains(type)){
                            if (type != null) {
                                // Over-speed alerts pass through a five-minute throttle; every
                                // other ticked type is posted at once.
                                if (type.equals("alert_over_speed")) {
                                    checkNotification(device_id, type, datetime, title, message_text);
                                } else {
                                    createNotification(title, message_text, device_id, type);
                                }
                            }
                        }else if(alert_type_preference_set.contains("other") && Arrays.asList(other_alert_types).contains(type) && type != null){
                            createNotification(title, message_text, device_id, type);
                        }

                    }
                }
            }
        }
    }

    /**
     * Confirms the alert is addressed to the signed-in user, then drops it if it falls inside the
     * quiet period that began when the last alert for the same device and type was shown. With no
     * stored stop time, or an alert time that fails to parse, the alert is shown.
     */
    private void checkCriticalNotification(String uid, String deviceId, String type, String pn, String time, String message_text) {
        SharedPreferences sharedPreferencesForLogin = getSharedPreferences("login", Context.MODE_PRIVATE);
        String userId = sharedPreferencesForLogin.getString("id", "");
        if (uid != null && !uid.isEmpty() && Arrays.asList(uid.split(",")).contains(userId)) {
            SharedPreferences sharedPreferences = getSharedPreferences("stop_time", Context.MODE_PRIVATE);
            // Keyed by "stop" plus device id plus type, so each device and alert type is throttled
            // on its own; showCriticalNotification writes the same key.
            String stopAlertTime = sharedPreferences.getString("stop" + deviceId+type, "");
            boolean show_notification = true;
            @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());
            if (!stopAlertTime.equals("")) {
                String newAlertTime = "";
                try {
                    // Parsing and formatting back puts the time in the exact pattern used for
                    // comparison; a parse failure leaves newAlertTime empty, so the alert is
                    // shown.
                    Date formatted_time=dateFormat.parse(time);
                    if(formatted_time!=null) {
                        newAlertTime = dateFormat.format(formatted_time);
                    }

                } catch (ParseException ignored) {
                }
                if (!newAlertTime.equals("")) {
                    try {
                        Date old_date = dateFormat.parse(stopAlertTime);
                        Date new_date = dateFormat.parse(newAlertTime);
                        if(old_date!=null && new_date!=null) {
                            // Absolute minutes between the alert time and the stop time, so an
                            // alert dated before the stop time is measured the same way as one
                            // after it.
                            int min = Integer.parseInt(String.valueOf(diff_minutes(new_date, old_date)));
                            if(type !=null && !type.equals("")) {
                                switch(type){
                                    case ("s")://sos alert every check interval
                                    case ("pgfi")://prohibited geofence in every check interval
                                    case ("pgfo")://prohibited geofence out every check interval
                                    case ("pp")://prohibited parking every check interval
                                    case ("gfot")://over stay every check interval
                                    case ("ptot")://PTO trigger every check interval
                                    case ("lf")://low fuel every check time
                                        // Example with the 5-minute interval and a stop time of
                                        // 10:00 the same day: an alert at 10:05 gives min 5, which
                                        // is not above 5, so it is suppressed; one at 10:06 gives
                                        // 6 and is shown.
                                        if(min > checkTimeInterval()){
                                            show_notification = true;
                                        }else{
                                            show_notification = false;
                                        }
                                        break;
                                    case ("p")://power cut every 120 minutes
                                        // Power-cut alerts use a fixed 120-minute gap that ignores
                                        // the check-interval preference.
                                        if(min > 120){
                                            show_notification = true;
                                        }else{
                                            show_notification = false;
                                        }
                                        break;
                                    // Any other type is suppressed once a stop time exists for it;
                                    // without one, it reaches showCriticalNotification unchanged.
                                    default:
                                        show_notification = false;
                                        break;
                                }
                            } else {
                                show_notification = false;
                            }
                        }

                    } catch (ParseException ignored) {
                    }
                }
            }
            if (show_notification) {
                showCriticalNotification(deviceId, type, pn, time, message_text);
            }
        }
    }

    private void showCriticalNotification(String deviceId, String type, String pn, String time, String message_text) {
        // A critical alert restarts the basic-group count, in line with the receiver clearing both
        // counters together.
        countForBNotificationsInGroup = 0;
        // The stop time is the device clock at posting, not the alert's own time field, so the
        // quiet period runs from when the user was last alerted.
        String current_datetime = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).format(Calendar.getInstance().getTime());
        SharedPreferences sharedPreferences = getSharedPreferences("stop_time", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("stop" + deviceId+type, current_datetime);
        editor.apply();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // GenerateRandomNumber(2) yields 10 to 98, so critical ids never equal basic ids (100 to
        // 998) or the summary id 0.
        int notification_id = Integer.parseInt(GenerateRandomNumber(2));
        // Channels exist only from Android 8.0, and recreating an existing channel keeps its first
        // sound, so the raw alert_new sound set here stays in effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri alarmSound = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(getResources().getResourcePackageName(R.raw.alert_new))
                    .appendPath(getResources().getResourceTypeName(R.raw.alert_new))
                    .appendPath(getResources().getResourceEntryName(R.raw.alert_new))
                    .build();
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
            NotificationChannel criticalNotificationChannel = new NotificationChannel("CRITICAL", "Critical notifications", NotificationManager.IMPORTANCE_HIGH);
            criticalNotificationChannel.setSound(alarmSound, audioAttributes);
            notificationManager.createNotificationChannel(criticalNotificationChannel);
        }

        // The Stop intent has no action, so NotificationReceiver cancels the notification by the
        // id passed here before decrementing the critical count.
        Intent remove_intent = new Intent(this, NotificationReceiver.class);
        remove_intent.putExtra("notificationId", notification_id);
        remove_intent.putExtra("mode", "critical");
        PendingIntent stop_pending_intent, dismiss_pending_intent, show_details_pending_inent;
        stop_pending_intent = PendingIntent.getBroadcast(this, notification_id, remove_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Action remove_noti_btn_compat = new NotificationCompat.Action(
                0,
                getActionText(R.string.sos_stop_btn, R.color.colorRed),
                stop_pending_intent
        );

        // Fires when the alert is swiped away; the receiver skips cancelling because the
        // notification is already gone and only decrements the count.
        Intent dismiss_notificaiton = new Intent(this, NotificationReceiver.class);
        dismiss_notificaiton.setAction("critical_notification_dismiss");
        dismiss_notificaiton.putExtra("mode", "critical");
        // Shares its request code with the Stop intent but differs in action, so Android keeps
        // them as two separate PendingIntents instead of one replacing the other.
        dismiss_pending_intent = PendingIntent.getBroadcast(this, notification_id, dismiss_notificaiton, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent show_details_intent = new Intent(this, NotificationDetailsActivity.class);
        // These two flag bits are distinct, so adding them equals OR-ing them: the details screen
        // opens in a fresh task.
        show_details_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK + Intent.FLAG_ACTIVITY_NEW_TASK);
        show_details_intent.putExtra("deviceId", deviceId);
        show_details_intent.putExtra("type", type);
        // Serves both as the Info action and as the tap target of the notification body.
        show_details_pending_inent = PendingIntent.getActivity(this, notification_id, show_details_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Action show_details_btn_compat = new NotificationCompat.Action(
                0,
                getActionText(R.string.sos_info_btn, R.color.colorPrimary),
                show_details_pending_inent
        );

        NotificationCompat.Builder builder=new NotificationCompat.Builder(this,"CRITICAL")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setGroup("CRITICAL")
                .setDeleteIntent(dismiss_pending_intent)
                .addAction(remove_noti_btn_compat)
                .addAction(show_details_btn_compat)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(show_details_pending_inent);
        // Each known type sets a title and text with " at " and the alert time appended. For pgfi,
        // pgfo, gfot, lf and p a non-empty server message replaces the built-in text; s, pp and
        // ptot always use the resource string filled with pn. A type outside these cases is posted
        // with no title or text.
        switch(type){
            case ("s")://sos alert
                builder.setContentTitle(getResources().getString(R.string.sos_title))
                    .setContentText(getResources().getString(R.string.sos_message,pn) + " at " + time)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getResources().getString(R.string.sos_message,pn) + " at " + time));
                break;
            case ("pgfi")://prohibited geofence in
                builder.setContentTitle(getResources().getString(R.string.prohibited_in__title));
                if(message_text!=null && !message_text.equals("")){
                    builder.setContentText(message_text + " at " + time)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(message_text + " at " + time));
                }else{
                    builder.setContentText(getResources().getString(R.string.geofence_in_message,pn) + " at " + time)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(getResources().getString(R.string.geofence_in_message,pn) + " at " + time));

                }
                break;
            case ("pgfo")://prohibited geofence out
                builder.setContentTitle(getResources().getString(R.string.prohibited_out_title));
                if(message_text!=null && !message_text.equals("")){
                    builder.setContentText(message_text + " at " + time)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(message_text + " at " + time));
                }else{
                    builder.setContentText(getResources().getString(R.string.geofence_out_message,pn) + " at " + time)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(getResources().getString(R.string.geofence_out_message,pn) + " at " + time));

                }
                break;
            case ("pp")://prohibited parking
                builder.setContentTitle(getResources().getString(R.string.illegal_driving_title))
                    .setContentText(getResources().getString(R.string.illegal_driving_message,pn) + " at " + time)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(getResources().getString(R.string.illegal_driving_message,pn) + " at " + time));
                break;
            case ("gfot")://over stay
                builder.setContentTitle(getResources().getString(R.string.overtime_title));
                if(message_text!=null && !message_text.equals("")){
                    builder.setContentText(message_text + " at " + time)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(message_text + " at " + time));
                }else{
                    builder.setContentText(getResources().getString(R.string.geofence_overtime_message,pn) + " at " + time)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(getResources().getString(R.string.geofence_overtime_message,pn) + " at " + time));

                }
                break;
            case ("ptot")://PTO trigger
                builder.setContentTitle(getResources().getString(R.string.pto_trigger_title))
                    .setContentText(getResources().getString(R.string.pto_trigger_message,pn) + " at " + time)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(getResources().getString(R.string.pto_trigger_message,pn) + " at " + time));
                break;
            case ("lf")://low fuel
                builder.setContentTitle(getResources().getString(R.string.low_fuel_title));
                if(message_text!=null && !message_text.equals("")){
                    builder.setContentText(message_text + " at " + time)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(message_text + " at " + time));
                }else{
                    builder.setContentText(getResources().getString(R.string.low_fuel_message,pn) + " at " + time)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(getResources().getString(R.string.low_fuel_message,pn) + " at " + time));

                }
                break;
            case ("p")://power cut
                builder.setContentTitle(getResources().getString(R.string.power_cut_tile));
                if(message_text!=null && !message_text.equals("")){
                    builder.setContentText(message_text + " at " + time)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(message_text + " at " + time));
                }else{
                    builder.setContentText(getResources().getString(R.string.power_cut_message,pn) + " at " + time)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(getResources().getString(R.string.power_cut_message,pn) + " at " + time));

                }
                break;
        }

        NotificationCompat.Builder summaryNotification = new NotificationCompat.Builder(this, "CRITICAL")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setGroup("CRITICAL")
                .setGroupSummary(true);
        // Posted before the child under fixed id 0, which createNotification also uses for the
        // BASIC summary, so posting one summary replaces the other.
        notificationManager.notify(0, summaryNotification.build());

        // An SOS also opens the full-screen alarm, through the notification's full-screen intent
        // (Android 10 and later start no activity from the background). AlertMessageActivity
        // finishes an older alarm of the same device and type, and its Stop writes the stop time
        // that throttles the next one.
        if (type.equals("s")) {
            // Reuses the request code of the details intent, but the target class differs, so the
            // two activity PendingIntents stay separate.
            builder.setFullScreenIntent(PendingIntent.getActivity(this, notification_id,
                    new Intent(this, AlertMessageActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("aType", type).putExtra("pn", pn).putExtra("deviceId", deviceId)
                    .putExtra("dateTime", time).putExtra("message", message_text),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), true);
        }
        notificationManager.notify(notification_id,builder.build());
        // The receiver decrements this on Stop or dismiss.
        countForCNotificationsInGroup++;
    }

    /**
     * Five-minute throttle for over-speed alerts, keyed by "current_time" plus device id and type
     * in the "notification" preferences that createNotification updates. Example: with 08:00
     * stored, an alert at 08:05 gives 5 and is dropped because the test is min <= 5; at 08:06 it
     * is shown. A missing stored time or an unparseable alert time lets the notification through.
     */
    private void checkNotification(String device_id, String type, String datetime, String title, String message_text) {
        SharedPreferences sharedPreferences = getSharedPreferences("notification", Context.MODE_PRIVATE);
        String current_time = sharedPreferences.getString("current_time" + device_id+type, "");
        boolean show_notification = true;
        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault());
        if (!current_time.equals("")) {
            String next_time = "";
            try {
                Date formatted_time = dateFormat.parse(datetime);
                if (formatted_time != null) {
                    next_time = dateFormat.format(formatted_time);
                }

            } catch (ParseException ignored) {
            }
            if (!next_time.equals("")) {
                try {
                    Date old_date = dateFormat.parse(current_time);
                    Date new_date = dateFormat.parse(next_time);
                    if(old_date!=null && new_date!=null) {
                        int min = Integer.parseInt(String.valueOf(diff_minutes(new_date, old_date)));
                        if(min<=5){
                            show_notification=false;
                        }
                    }
                } catch (ParseException ignored) {
                }
            }
        }
        if (show_notification) {
            createNotification(title, message_text, device_id, type);
        }
    }

    /**
     * For over-speed alerts, first stores the current device time that checkNotification compares
     * against, then posts with the user's sound, tone and vibration preferences.
     */
    private void createNotification(String title, String message_text, String device_id, String type) {
        // A basic post zeroes the critical count, the counterpart of showCriticalNotification
        // zeroing the basic one.
        countForCNotificationsInGroup = 0;
        if (type != null && type.equals("alert_over_speed")) {
            String current_datetime = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.getDefault()).format(Calendar.getInstance().getTime());
            SharedPreferences sharedPreferences = getSharedPreferences("notification", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("current_time" + device_id+type, current_datetime);
            editor.apply();
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        boolean notification_sound = sp.getBoolean("notification_sound_preference", true);
        boolean notification_vibrate = sp.getBoolean("notification_vibrate_preference", true);
        String notification_tone = sp.getString("notification_tone_preference", "");
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 100 to 998 from GenerateRandomNumber(3).
        int notification_id = Integer.parseInt(GenerateRandomNumber(3));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes notification_audio_attr = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            NotificationChannel basicNotificationChannel = new NotificationChannel("BASIC", "Basic notifications", NotificationManager.IMPORTANCE_DEFAULT);
            // With sound on and a chosen tone, that tone is used; with sound off the channel is
            // muted; with sound on and no tone the channel keeps its default sound. As with
            // CRITICAL, these settings stick from the channel's first creation.
            if (notification_sound && !notification_tone.equals("")) {
                basicNotificationChannel.setSound(Uri.parse(notification_tone), notification_audio_attr);
            } else if (!notification_sound) {
                basicNotificationChannel.setSound(null, null);
            }
            if(notification_vibrate) {
                basicNotificationChannel.enableVibration(true);
                // The pattern alternates off and on durations in milliseconds: wait 1000 ms, then
                // vibrate 1000 ms.
                basicNotificationChannel.setVibrationPattern(new long[]{1000, 1000});
            }
            notificationManager.createNotificationChannel(basicNotificationChannel);
        }
        Intent dismiss_notification = new Intent(this, NotificationReceiver.class);
        dismiss_notification.setAction("basic_notification_dismiss");
        dismiss_notification.putExtra("mode", "basic");
        PendingIntent dismiss_pending_intent = PendingIntent.getBroadcast(this, notification_id, dismiss_notification, PendingIntent.FLAG_UPDATE_CURRENT  | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "BASIC")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message_text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message_text))
                .setChannelId("BASIC")
                .setGroup("BASIC")
                .setDeleteIntent(dismiss_pending_intent)
                .setWhen(System.currentTimeMillis());
        // Devices before 8.0 take sound and vibration from the builder; on 8.0 and later the
        // channel settings above apply instead.
        if (notification_sound && !notification_tone.equals("")) {
            builder.setSound(Uri.parse(notification_tone));
        }
        if(notification_vibrate) {
            builder.setVibrate(new long[]{1000, 1000});
        }

        NotificationCompat.Builder summaryNotification = new NotificationCompat.Builder(this, "BASIC")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setGroup("BASIC")
                .setGroupSummary(true);
        notificationManager.notify(0, summaryNotification.build());

        notificationManager.notify(notification_id, builder.build());
        countForBNotificationsInGroup++;
    }

    /**
     * Colours an action label by spanning the whole string with a ForegroundColorSpan; below
     * Android 7.1 the text comes back unstyled.
     */
    private Spannable getActionText(int res, int colorRes) {
        Spannable spannable = new SpannableString(getText(res));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            spannable.setSpan(
                    new ForegroundColorSpan(getColor(colorRes)),
                    0,
                    spannable.length(),
                    0
            );
        }
        return spannable;
    }

    /**
     * Whole minutes between two times: (to - from) / 1000 / 60 is long division that drops
     * leftover seconds, and abs makes argument order irrelevant. Example: 10:00 and 10:06 give
     * 360000 ms, then 360 s, then 6.
     */
    private long diff_minutes(Date newtime, Date oldtime) {
        long from = oldtime.getTime();
        long to = newtime.getTime();
        return Math.abs(Math.round((to - from) / 1000 / 60));
    }

    /**
     * Maps the check-interval label to minutes, for example "half day" 720, "1 day" 1440, "2 days"
     * 2880; an empty, missing or unknown label falls to the default of 5.
     */
    private int checkTimeInterval() {
        SharedPreferences sharedPreferences;

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String check_interval = sharedPreferences.getString("check_interval_preference", "");
        switch (check_interval) {
            case "5 minutes":
            default:
                return 5;
            case "10 minutes":
                return 10;
            case "15 minutes":
                return 15;
            case "1 hour":
                return 60;
            case "half day":
                return 12 * 60;
            case "1 day":
                return 24 * 60;
            case "2 days":
                return 48 * 60;
        }
    }

    /**
     * Random number with charLength digits, as text: nextInt(9 * 10^(n-1) - 1) gives 0 to 9 *
     * 10^(n-1) - 2, and adding 10^(n-1) shifts it up. For n = 2 that is nextInt(89) + 10, so 10 to
     * 98; for n = 3, 100 to 998. A length below 1 gives "0".
     */
    private String GenerateRandomNumber(int charLength) {
        return String.valueOf(charLength < 1 ? 0 : new Random()
                .nextInt((9 * (int) Math.pow(10, charLength - 1)) - 1)
                + (int) Math.pow(10, charLength - 1));
    }
}
