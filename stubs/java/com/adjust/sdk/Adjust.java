// Stand-in for the Adjust SDK (not served here): writes the session and each tracked event to the log (tag
// "Adjust"). Adjust's servers are not reached and this machine has no Play services, so there is no Google ad id,
// no adid and no attribution.
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.content.Context;

public class Adjust {
    private static final String TAG = "Adjust";
    private static AdjustConfig config;

    private Adjust() {
    }

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        if (config != null) {
            log(LogLevel.ERROR, "Adjust already initialized");
            return;
        }
        config = adjustConfig;
        log(LogLevel.INFO, "started: app token " + config.appToken + ", environment " + config.environment);
    }

    public static void onResume() {
        log(LogLevel.VERBOSE, "session resumed");
    }

    public static void onPause() {
        log(LogLevel.VERBOSE, "session paused");
    }

    /**
     * Answered on the main looper, with null as on a device without Play services.
     */
    public static void getGoogleAdId(Context context, OnDeviceIdsRead onDeviceIdsRead) {
        new Handler(Looper.getMainLooper()).post(() -> onDeviceIdsRead.onGoogleAdIdRead(null));
    }

    /**
     * The adid is assigned by Adjust's servers; none has been.
     */
    public static String getAdid() {
        return null;
    }

    /**
     * This only logs the event; real Adjust queues the event and sends it to its servers.
     */
    public static synchronized void trackEvent(AdjustEvent event) {
        if (config == null) {
            log(LogLevel.ERROR, "Adjust not initialized, event " + event.eventToken + " dropped");
            return;
        }
        StringBuilder sb = new StringBuilder("event tracked: ").append(event.eventToken);
        if (event.revenue != null) {
            sb.append(" revenue=").append(event.revenue).append(' ').append(event.currency);
        }
        if (event.orderId != null) {
            sb.append(" orderId=").append(event.orderId);
        }
        if (!event.callbackParameters.isEmpty()) {
            sb.append(" callbackParams=").append(event.callbackParameters);
        }
        log(LogLevel.INFO, sb.toString());
    }

    private static synchronized void log(LogLevel level, String message) {
        LogLevel threshold = config == null ? LogLevel.INFO : config.logLevel;
        if (level.priority >= threshold.priority) {
            Log.println(level.priority, TAG, message);
        }
    }
}
