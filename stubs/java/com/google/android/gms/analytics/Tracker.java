// Stand-in for Google Analytics' Tracker (not served here): writes each setting made to the log.
package com.google.android.gms.analytics;

import android.util.Log;

public class Tracker {
    private static final String TAG = "GoogleAnalytics";
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
        Log.i(TAG, "new tracker " + trackingId);
    }

    public void enableExceptionReporting(boolean enable) {
        Log.i(TAG, trackingId + " exceptionReporting=" + enable);
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        Log.i(TAG, trackingId + " advertisingIdCollection=" + enable);
    }

    public void enableAutoActivityTracking(boolean enable) {
        Log.i(TAG, trackingId + " autoActivityTracking=" + enable);
    }
}
