package com.quanonor.sdk.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast 工具类；
 */
public class ToastUtils {

    /**
     * Shows a short toast in the middle of the screen. Must be called on the main thread.
     */
    public static void showCenter(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // CENTER with zero offsets replaces the default position near the bottom of the screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
