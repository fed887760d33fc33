/*
 * Starts the SDK's shared state, attribution and analytics when the app process starts, and keeps
 * the analytics handles for the rest of the SDK. init seeds BTSDKModel with the application and
 * logs an activation event. It then configures Adjust from string resources, initializes Firebase,
 * builds a Google Analytics tracker from manifest meta-data and logs an "init_app" Firebase event.
 * Last it calls BTSDKNetWorkUtils.poolDomains(0) and BTSdkAppModel.deleteApk and stores the device
 * check result. The tracker and Firebase handles live in static fields, so getTracker and
 * getFirebaseAnalytics return null until init has run.
 */
package com.quanonor.sdk.agent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnDeviceIdsRead;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quanonor.sdk.model.BTSDKAdjustModel;
import com.quanonor.sdk.model.BTSDKEventModel;
import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.model.BTSdkAppModel;
import com.quanonor.sdk.utils.BTDeviceUtils;
import com.quanonor.sdk.utils.BTSDKNetWorkUtils;

public class BTSDKApplicationAgent {
    /**
     * Stays null if the package lookup below fails, since the tracker is only created inside that
     * try block.
     */
    private static Tracker mTracker;
    private static FirebaseAnalytics mFirebaseAnalytics;

    public static void init(Application app) {
        BTSDKMainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
            }
        });
        // Runs before the other steps; the tracker setup below takes the application back through
        // BTSDKModel.getApp rather than from app.
        BTSDKModel.getInstance().init(app);
        BTSDKEventModel.getInstance().logActivateEvent();
        //adjust
        adjustInit(app);
        FirebaseApp.initializeApp(app);

        GoogleAnalytics analytics = GoogleAnalytics.getInstance(app);
        try {
            // The tracker id comes from the manifest meta-data key default_track_id; only
            // NameNotFoundException is caught here.
            ApplicationInfo ai = BTSDKModel.getInstance().getApp().getPackageManager().getApplicationInfo(BTSDKModel.getInstance().getApp().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String id = bundle.getString("default_track_id");
            mTracker = analytics.newTracker(id);
            // 启用异常追踪
            mTracker.enableExceptionReporting(true);
            mTracker.enableAdvertisingIdCollection(true);
            mTracker.enableAutoActivityTracking(true);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(app);
        mFirebaseAnalytics.logEvent("init_app", new Bundle());

        BTSDKNetWorkUtils.poolDomains(0);

        BTSdkAppModel.getInstance().deleteApk();
        // Stores the negation, so the mobile flag is true when checkIsNotRealPhone returns false.
        BTSDKModel.getInstance().setIsMobile(!BTDeviceUtils.checkIsNotRealPhone());
    }

    /**
     * Reads the Adjust tokens from string resources looked up by name. When sdk_adjust_app_token
     * is missing or empty, Adjust is marked off and nothing else is set, so both event tokens keep
     * whatever BTSDKAdjustModel already held.
     */
    private static void adjustInit(Application context) {
        String appToken = getStringByName(context, "sdk_adjust_app_token");
        String eventRegisterToken = getStringByName(context, "sdk_adjust_event_register");
        String eventPurchaseToken = getStringByName(context, "sdk_adjust_event_purchase");
        if (TextUtils.isEmpty(appToken)) {
            BTSDKAdjustModel.getInstance().setOpen(false);
            return;
        }
        BTSDKAdjustModel.getInstance().setOpen(true);
        BTSDKAdjustModel.getInstance().setEventRegisterToken(eventRegisterToken);
        BTSDKAdjustModel.getInstance().setEventPurchaseToken(eventPurchaseToken);
        // Production environment with verbose logging; attribution changes are only logged.
        AdjustConfig config = new AdjustConfig(context, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);

        config.setOnAttributionChangedListener(attribution -> Log.e("Adjust", attribution.toString()));
        config.setLogLevel(LogLevel.VERBOSE);
        Adjust.onCreate(config);

        // Adjust hears of each resume and pause through these callbacks, registered on the
        // application so every activity is covered.
        context.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

        // The ad id arrives asynchronously; an empty one is ignored, leaving the stored value as
        // it was.
        Adjust.getGoogleAdId(context, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                if (!TextUtils.isEmpty(googleAdId)) {
                    BTSDKModel.getInstance().setGoogle_ad_id(googleAdId);
                }
            }
        });
        // Read synchronously right after onCreate, so it may still be empty; only a non-empty id
        // is stored.
        String adid = Adjust.getAdid();
        if (!TextUtils.isEmpty(adid)) {
            BTSDKModel.getInstance().setAdjust_id(adid);
        }
    }

    public static FirebaseAnalytics getFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    public static Tracker getTracker() {
        return mTracker;
    }

    /**
     * getIdentifier returns 0 for an unknown name and getString(0) throws, which is caught, so a
     * missing resource yields an empty string.
     */
    private static String getStringByName(Context context, String name) {
        String string = "";
        try {
            int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
            string = context.getResources().getString(resId);
        } catch (Exception e) {

        }
        return string;
    }

    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
