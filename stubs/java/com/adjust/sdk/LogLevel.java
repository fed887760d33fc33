// Stand-in for the Adjust SDK's LogLevel (not served here): the lowest priority Adjust writes to the log.
package com.adjust.sdk;

import android.util.Log;

public enum LogLevel {
    /**
     * Adjust's ASSERT and SUPPRESS levels are absent here.
     */
    VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR);

    final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }
}
