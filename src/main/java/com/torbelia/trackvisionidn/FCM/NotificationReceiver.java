/*
 * Handles the Stop action and the swipe-away delete intents of notifications posted by
 * MessagingService, keeping its static group counters in step and clearing every notification when
 * a group's count runs out.
 */
package com.torbelia.trackvisionidn.FCM;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String mode = intent.getStringExtra("mode");
        String action = intent.getAction();

        if (mode != null && mode.equals("critical")) {
            // Stop carries no action and needs an explicit cancel; a swipe has already removed the
            // notification.
            if (action == null || !action.equals("critical_notification_dismiss")) {
                int notificationId = intent.getIntExtra("notificationId", 0);
                manager.cancel(notificationId);
            }
            MessagingService.countForCNotificationsInGroup--;
            // Clamped back to zero, so a count that went negative starts fresh.
            if(MessagingService.countForCNotificationsInGroup <= 0){
                manager.cancelAll();
                MessagingService.countForCNotificationsInGroup = 0;
                MessagingService.countForBNotificationsInGroup = 0;
            }
        } else if (action != null && action.equals("basic_notification_dismiss")) {
            MessagingService.countForBNotificationsInGroup--;
            if(MessagingService.countForBNotificationsInGroup <= 0){
                manager.cancelAll();
                MessagingService.countForBNotificationsInGroup = 0;
            }
        }

    }
}
