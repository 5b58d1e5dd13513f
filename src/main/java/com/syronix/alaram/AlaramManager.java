/*
 * Handles a stop-alert alarm broadcast whose extras hold a JSON object with a route stop ID. The
 * receiver fetches upcoming arrival times for that stop from the agency's web service and builds a
 * reminder text from them. If the app is in the background, it posts a notification whose tap and
 * Dismiss actions go to NotificationAction. Otherwise it broadcasts a "testing" intent for an open
 * screen. Either way it vibrates and then plays the default notification sound. The fields
 * jsonObject, notificationTitle and notificationId carry state from onReceive into the
 * asynchronous callback and on to sendNotification.
 */
package com.syronix.alaram;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.syronix.LandingActivity;
import com.syronix.R;
import com.syronix.common.ConstantData;
import com.syronix.common.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlaramManager extends BroadcastReceiver {
    /**
     * The alarm's JSON, parsed in onReceive and read again inside the later callback to forward it
     * as an extra.
     */
    JSONObject jsonObject;
    /**
     * Default title, replaced by the matched stop's Description whenever the response contains the
     * alarmed route stop ID.
     */
    String notificationTitle ="ExampleRides Stop Alert";
    /**
     * Holds 0 until sendNotification has run on this instance; the foreground broadcast sends
     * whatever value it holds at that moment.
     */
    int notificationId=0;
    NotificationManager mNotificationManager = null;
    /**
     * Every extra is logged, but only the one whose key matches the alarm key (compared
     * case-insensitively) starts a fetch. A parse failure or a missing route stop ID is logged and
     * no alert follows.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.e("notification receive","success");
        Bundle extras = intent.getExtras();
        if(extras !=null) {
            for (String key : extras.keySet()) {
                if (key.equalsIgnoreCase(ConstantData.KEY_alaramIntentKey)) {
                    try{
                        jsonObject = new JSONObject(extras.getString(key));
                        getAlertStopArrivalTimes(context,jsonObject.getString(ConstantData.KEY_routeStopID));
                    }
                    catch (Exception e){
                        Log.e("jsonError-->>",e.toString());
                    }
                }
                Log.e("keys-->>","[" + key + "=" + extras.get(key) + "]");
            }
            Log.e("intent","Dumping Intent end");
        }
    }

    /**
     * Both action intents target NotificationAction and carry the same three extras: the
     * notification id, the fetched arrival array and the original alarm JSON. Only the request
     * codes differ, with dismiss using the notification id and tap using a fresh timestamp.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    void sendNotification(final Context context, String message,String alarmJson,String jsonObjectText) {
        mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        Intent notificationIntent = new Intent(context, LandingActivity.class);
        notificationIntent.putExtra(ConstantData.KEY_IS_FROM_NOTIFICATION, "true");
        PendingIntent intent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent, 0);
        int color = context.getResources().getColor(android.R.color.transparent);
        ConstantData.setUnreadNotification(context, true);
        // This broadcast always carries the fixed texts "Title" and "subMsg", not the stop message
        // built by the caller.
        Intent mainBroadcast = new Intent(Intent.ACTION_MAIN);
        mainBroadcast.putExtra(Utils.KEY_NOTIFICATION_TITLE, "Title");
        mainBroadcast.putExtra(Utils.KEY_NOTIFICATION_MSG, "subMsg");
        context.sendBroadcast(mainBroadcast);
        // The truncated timestamp serves as the notify id, so each alarm posts its own
        // notification instead of replacing the last one; the same number also goes into both
        // action intents.
        notificationId = (int) System.currentTimeMillis();
        Intent dismissIntent = new Intent(context, NotificationAction.class);
        dismissIntent.putExtra("notificationId", notificationId);
        dismissIntent.putExtra(ConstantData.KEY_alaramIntentKey, alarmJson);
        dismissIntent.putExtra(ConstantData.KEY_alaramIntentKeyOfJSON, jsonObjectText);
        PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context, notificationId, dismissIntent, 0);

        Intent tapIntent = new Intent(context, NotificationAction.class);
        tapIntent.putExtra("notificationId", notificationId);
        tapIntent.putExtra(ConstantData.KEY_alaramIntentKey, alarmJson);
        tapIntent.putExtra(ConstantData.KEY_alaramIntentKeyOfJSON, jsonObjectText);
        PendingIntent tapPendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), tapIntent, 0);
        // Below Lollipop the small icon is the plain logo; later versions use notification_logo
        // plus a large icon. Both branches use maximum priority so the alert is shown prominently.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.logo)
                    .setContentTitle(notificationTitle)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(message + ""))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setColor(color)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(tapPendingIntent)
                    .addAction(R.mipmap.ic_delete, "Dismiss", dismissPendingIntent);
            mNotificationManager.notify(notificationId, builder.build());
        } else {
            builder = new NotificationCompat.Builder(context)
                    .setAutoCancel(true)
                    .setContentTitle(notificationTitle)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(message + ""))
                    .setContentText(message)
                    .setSmallIcon(R.drawable.notification_logo)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.notification_logo))
                    .setAutoCancel(true)
                    .setColor(color)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(tapPendingIntent)
                    .addAction(R.mipmap.ic_delete, "Dismiss", dismissPendingIntent);
            mNotificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Builds the request from the selected agency's web address, normalised by
     * GetUrlWithWWWAndHttp, plus the route stop ID and API key. A selected agency is required,
     * since its address is read without a null check. For ID 123 the path ends in
     * GetAlertStopArrivalTimes?routeStopIds=123&ApiKey=<key>.
     */
    public void getAlertStopArrivalTimes(final Context context,final String routeStopID){
        String url = String.format("%s/Services/jsonprelay.svc/GetAlertStopArrivalTimes?routeStopIds=%s&ApiKey=%s",
                ConstantData.GetUrlWithWWWAndHttp(ConstantData.getSelectedAgency(context).getWebAddress()), routeStopID,ConstantData.getApiKey(context));
        AQuery aQuery = new AQuery(context);
        // The request is asynchronous, so the callback runs after onReceive has already returned.
        aQuery.ajax(url, JSONArray.class, new AjaxCallback<JSONArray>() {

            @Override
            public void callback(String urla, JSONArray json, AjaxStatus status) {
                super.callback(urla, json, status);
                // A body that cannot be turned into a JSONArray is treated as an empty array. The
                // message then stays empty, but the alert, vibration and sound still happen.
                if(status.getMessage().equalsIgnoreCase("transform error")){
                    json=new JSONArray();
                }
                if (json != null) {
                    try {
                        String message="";
                        // Each route adds one line made of its Description, then " - " and all its
                        // stops' times joined by ", ". The time string is not reset between stops
                        // of the same route. For example, a matching stop "Main St" on route
                        // "Blue" with Text values "2 min" and "10 min" gives "Reminder for Main
                        // St\nBlue - 2 min, 10 min". A route with no stops adds no line.
                        if (json.length() > 0) {
                            for (int i = 0; i < json.length(); i++) {
                                JSONObject object = json.getJSONObject(i);
                                String descriptions = object.getString("Description");
                                JSONArray stops = object.getJSONArray("Stops");
                                if (stops.length() > 0) {
                                    String time = "";
                                    for (int j=0 ; j<stops.length(); j++){
                                        JSONObject stop = stops.getJSONObject(j);
                                        JSONArray times=stop.getJSONArray("Times");
                                        // Rescans every stop for the alarmed id. A match sets the
                                        // title; the first one also starts the message, which the
                                        // route lines then follow.
                                        for (int x = 0; x < stops.length(); x++) {
                                            JSONObject stp = stops.getJSONObject(x);
                                            if (stp.getString("RouteStopId").equalsIgnoreCase(routeStopID)) {
                                                notificationTitle =stp.getString("Description");
                                                if (message.length() == 0) {
                                                    message ="Reminder for "+ notificationTitle ;
                                                }
                                            }
                                        }
                                        for (int k = 0; k < times.length(); k++) {
                                            JSONObject timeEntry = times.getJSONObject(k);
                                            // A non-empty Text value is used as it stands;
                                            // otherwise the entry's Time field is formatted by
                                            // getDateFromJsonForNotification.
                                            String text = Utils.Removenullfromstring(timeEntry.getString("Text"));
                                            if (text.length() > 0) {
                                                time += time.length() > 0 ? ", " : "";
                                                time += text;
                                            } else {
                                                time += time.length() > 0 ? ", " : "";
                                                time += ConstantData.getDateFromJsonForNotification(timeEntry.getString("Time"));
                                            }
                                        }
                                    }
                                    // The newline is added only when text already exists, so the
                                    // first line never starts with a blank.
                                    message += message.length() > 0 ? "\n" : "";
                                    message += descriptions + (time.length() > 0 ? " - " : "") + time;
                                }
                            }
                        }
                        Log.d("stopalert message", message);
                        // In the background the user sees a system notification. In the
                        // foreground, isSnooze is set and the "testing" broadcast carries the same
                        // extras the notification actions would.
                        if(ConstantData.isAppIsInBackground(context)) {
                            sendNotification(context,message,json.toString(),jsonObject.toString());
                        }
                        else{
                            ConstantData.isSnooze=true;
                            Intent intentBroadcast=new Intent("testing");
                            intentBroadcast.putExtra("notificationId", notificationId);
                            intentBroadcast.putExtra(ConstantData.KEY_alaramIntentKey, json.toString());
                            intentBroadcast.putExtra(ConstantData.KEY_alaramIntentKeyOfJSON, jsonObject.toString());
                            context.sendBroadcast(intentBroadcast);
                        }
                        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                        // Vibrate for 2 seconds
                        v.vibrate(2000);
                        // The sound is delayed 2000 ms so it starts as the two-second vibration
                        // ends; a playback failure is only logged.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                    Ringtone r = RingtoneManager.getRingtone(context, notification);
                                    r.play();
                                } catch (Exception e) {
                                    Log.e("ringError-->>", e.toString());

                                }
                            }
                        }, 2000);


                    } catch (Exception e) {
                        // Any missing key, such as "Description", "Stops", "Times" or
                        // "RouteStopId", lands here and skips the whole alert: no notification,
                        // broadcast, vibration or sound.
                        Log.e("background condition", "exception");
                    }
                } else {
                    // A null array means the request failed; only the status message is logged and
                    // no alert is raised.
                    Log.e("finalUrl-->", "json null "+status.getMessage());
                }
            }
        });
    }
}
