package com.quanonor.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.quanonor.sdk.model.BTSDKModel;

import java.util.UUID;

/**
 * 设备标识工具类；
 */
public class BTSDKDeviceUtils {

    private static final String SP_NAME = "bt_sdk_device";
    private static final String KEY_UUID = "bt_sdk_device_uuid";

    /**
     * ANDROID_ID when the system has one, otherwise a UUID made on first call and kept in
     * SharedPreferences, so the same id comes back on every call. A null context (e.g. before any
     * activity was given to the SDK) falls back to the Application held by BTSDKModel.
     */
    public static synchronized String getsID(Context context) {
        if (context == null) {
            context = BTSDKModel.getInstance().getApp();
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty ANDROID_ID falls through to the stored UUID, just like a null one.
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_UUID, null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            // commit writes synchronously, so the UUID is on disk before it is returned.
            sp.edit().putString(KEY_UUID, uuid).commit();
        }
        return uuid;
    }
}
