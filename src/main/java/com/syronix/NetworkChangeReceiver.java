package com.syronix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syronix.common.Utils;

/**
 * Passes the system's connectivity changes on to the open screens as an ACTION_MAIN broadcast
 * whose "isNet" extra is "true" or "false"; LandingActivity shows or closes its no-internet
 * dialog from it.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent itk = new Intent(Intent.ACTION_MAIN);
        itk.putExtra("isNet", "" + Utils.isInternetConnected(context));
        context.sendBroadcast(itk);
    }
}
