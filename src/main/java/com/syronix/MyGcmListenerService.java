/*
 * Turns each incoming Firebase message into a status-bar notification that opens LandingActivity,
 * but only when the selected agency has push notifications enabled. The text comes from the
 * message's notification payload or, if that cannot be read, from its data map. Before posting,
 * the service marks an unread notification in ConstantData and broadcasts the message with
 * ACTION_MAIN so that open screens can pick it up.
 */
package com.syronix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syronix.common.ConstantData;
import com.syronix.common.Utils;

public class MyGcmListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // Messages are dropped with no notification when no agency is selected or its push flag is
        // off; the agency lookup runs twice, once for the null check and once for the flag.
        if (ConstantData.getSelectedAgency(this) != null && ConstantData.getSelectedAgency(this).isHasPushNotifications()) {
            String message = "";
            String title;

            // Data-only messages carry no notification payload, so getNotification() returns null
            // and the getter calls throw; the catch then reads the "body" and "title" keys of the
            // data map instead.
            try {
                message = remoteMessage.getNotification().getBody();
                title = remoteMessage.getNotification().getTitle();
            } catch (Exception e) {
                Log.e("database--error",e.toString());
                message = remoteMessage.getData().get("body");
                title = remoteMessage.getData().get("title");
            }
            // A missing title becomes an empty string so the builders get text; the message is
            // left exactly as read.
            if (title == null) {
                title = "";
            }
            NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            Intent notificationIntent = new Intent(this, LandingActivity.class);
            notificationIntent.putExtra(ConstantData.KEY_IS_FROM_NOTIFICATION, "true");
            // The request code is the truncated current time, so each push gets its own
            // PendingIntent instead of reusing one from an earlier message.
            PendingIntent intent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), notificationIntent, 0); int color = getResources().getColor(android.R.color.transparent);
            ConstantData.setUnreadNotification(this, true);
            Intent mainBroadcast = new Intent(Intent.ACTION_MAIN);
            // The broadcast title is always "Announcements", whatever title the push carried.
            mainBroadcast.putExtra(Utils.KEY_NOTIFICATION_TITLE, "Announcements");
            mainBroadcast.putExtra(Utils.KEY_NOTIFICATION_MSG, message);
            sendBroadcast(mainBroadcast);
            // Both branches post with the fixed id 1000, so a new push replaces the one already
            // shown instead of stacking. Below Lollipop the compat builder adds expandable big
            // text; newer versions use the platform builder with a large icon.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                notificationManager.notify(
                        1000,
                        new NotificationCompat.Builder(this)
                                .setSmallIcon(R.drawable.notification_logo)
                                .setContentTitle(title)
                                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText(message + ""))
                                .setAutoCancel(true)
                                .setContentText(message + "")
                                .setColor(color)
                                .setContentIntent(intent)
                                .setSound(null)
                                .setAutoCancel(true)
                                .setNumber(2)
                                .build());
            } else {
                notificationManager.notify(
                        1000,
                        new Notification.Builder(this)
                                .setAutoCancel(true)
                                .setContentTitle(title)
                                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                                .setContentText(message + "")
                                .setSmallIcon(R.drawable.notification_logo)
                                .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                                        R.drawable.notification_logo))
                                .setNumber(3)
                                .setContentIntent(intent)
                                .setColor(color)
                                .setSound(null)
                                .setAutoCancel(true)
                                .build());
            }
        }
    }
}
