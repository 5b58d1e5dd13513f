package com.syronix.alaram;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syronix.common.ConstantData;

/**
 * The stop reminder notification's tap and Dismiss: the notification goes and the stop status
 * screen opens with the arrival times and the alarm.
 */
public class NotificationAction extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(intent.getIntExtra("notificationId", 0));
        Intent status = new Intent(context, StopStatusActivity.class);
        status.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        status.putExtra(ConstantData.KEY_alaramIntentKey, intent.getStringExtra(ConstantData.KEY_alaramIntentKey));
        status.putExtra(ConstantData.KEY_alaramIntentKeyOfJSON, intent.getStringExtra(ConstantData.KEY_alaramIntentKeyOfJSON));
        context.startActivity(status);
    }
}
