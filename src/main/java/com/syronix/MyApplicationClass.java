package com.syronix;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the one analytics tracker that every screen reports to.
 */
public class MyApplicationClass extends Application {
    // placeholder property id: no analytics account ships with the sources
    private static final String TRACKING_ID = "UA-00000000-0";
    private Tracker mTracker;

    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
