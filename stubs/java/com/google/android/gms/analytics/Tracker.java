/*
 * Stand-in for Google Analytics (not served by any registry): logs each hit instead of sending it.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new HashMap<>();

    Tracker(String trackingId) {
        fields.put("tid", trackingId);
    }

    public void enableExceptionReporting(boolean enable) {
        fields.put("exceptionReporting", "" + enable);
    }

    public void setScreenName(String screenName) {
        fields.put("screen", screenName);
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", fields + " " + hit);
    }
}
