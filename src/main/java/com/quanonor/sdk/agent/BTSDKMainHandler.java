/*
 * Lazily created singleton Handler; the no-argument Handler constructor binds it to the Looper of
 * whichever thread first calls getInstance, so posted work runs there.
 */
package com.quanonor.sdk.agent;

import android.os.Handler;

public class BTSDKMainHandler extends Handler {

    private static BTSDKMainHandler ourInstance;

    public static BTSDKMainHandler getInstance() {
        if (ourInstance == null) {
            synchronized (BTSDKMainHandler.class) {
                if (ourInstance == null) {
                    ourInstance = new BTSDKMainHandler();
                }
            }
        }
        return ourInstance;
    }

    private BTSDKMainHandler() {
    }
}
