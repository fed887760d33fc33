package com.quanonor.sdk.utils;

import android.util.Log;

/**
 * 日志工具类；
 */
public class BTLogUtils {

    private static final String TAG = "BT_SDK";

    /**
     * Logs under the shared BT_SDK tag at debug level.
     */
    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        // Log.d refuses a null message, so it is logged as the text "null".
        Log.d(tag, String.valueOf(msg));
    }
}
