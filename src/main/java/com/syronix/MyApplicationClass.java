package com.syronix;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the one analytics tracker that every screen reports to, and passes connectivity
 * changes on to the open screens.
 */
public class MyApplicationClass extends Application {
    // placeholder property id: no analytics account ships with the sources
    private static final String TRACKING_ID = "UA-00000000-0";
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // registered here: a receiver in the manifest no longer hears this from Android 7 on
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
