/*
 * Persists SDK settings as key-value pairs in one private preferences file named by
 * BTSDKConstance.str1. The handle is looked up once and cached in mSp, so BTSDKModel must already
 * hold its Application before the first call here.
 */
package com.quanonor.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.quanonor.sdk.constant.BTSDKConstance;
import com.quanonor.sdk.model.BTSDKModel;

/**
 * sp 读写工具类；
 * 使用 BTSDKModel 中保存的 Application 获取 SharedPreferences，
 * 调用时无需传入 context；
 */
public class BTSPUtils {

    private static final String mSpName = BTSDKConstance.str1;
    /**
     * This is filled on first use by getSharedPreferences and reused by every later read and
     * write.
     */
    private static SharedPreferences mSp;

    private static SharedPreferences getSharedPreferences() {
        if (mSp == null) {
            Application app = BTSDKModel.getInstance().getApp();
            mSp = app.getSharedPreferences(mSpName, Activity.MODE_PRIVATE);
        }
        return mSp;
    }

    public static boolean putStr(String k, String v) {
        // commit writes synchronously and returns true only if the value was stored, and the other
        // put methods follow the same rule.
        return getSharedPreferences().edit().putString(k, v).commit();
    }

    public static boolean putLong(String k, Long v) {
        return getSharedPreferences().edit().putLong(k, v).commit();
    }

    public static boolean putInt(String k, int v) {
        return getSharedPreferences().edit().putInt(k, v).commit();
    }

    public static boolean putBoolean(String k, boolean v) {
        return getSharedPreferences().edit().putBoolean(k, v).commit();
    }

    public static String getString(String k, String v) {
        // Each getter returns the passed v when the key is absent.
        return getSharedPreferences().getString(k, v);
    }

    public static int getInt(String k, int v) {
        return getSharedPreferences().getInt(k, v);
    }

    public static long getLong(String k, long v) {
        return getSharedPreferences().getLong(k, v);
    }

    public static boolean getBoolean(String k, boolean v) {
        return getSharedPreferences().getBoolean(k, v);
    }

    public static void remove(String name) {
        // apply writes asynchronously and returns nothing, unlike the commit-based put methods.
        getSharedPreferences().edit().remove(name).apply();
    }
}
