/*
 * Sends the SDK's lifecycle, store and in-game action events to Facebook's AppEventsLogger and
 * Firebase Analytics. Registration and purchase events also go to Adjust when BTSDKAdjustModel is
 * open and has a token. Several events have an "_only" twin that is sent once per stored boolean
 * flag: the first call sets the flag, and later calls skip the twin. The lazy singleton builds its
 * logger from BTSDKModel's app, so that app must be available before the first getInstance call.
 */
package com.quanonor.sdk.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quanonor.sdk.utils.BTSPUtils;

import java.math.BigDecimal;
import java.util.Currency;

public class BTSDKEventModel {
    private AppEventsLogger logger;
    private static BTSDKEventModel mInstance = null;

    /**
     * The instance is created on the first call with no locking, so a later call reuses the logger
     * built at that time.
     */
    public static BTSDKEventModel getInstance() {
        if (mInstance == null) {
            mInstance = new BTSDKEventModel();
        }
        return mInstance;
    }

    private BTSDKEventModel() {
        logger = AppEventsLogger.newLogger(BTSDKModel.getInstance().getApp());
    }

    public void logActivateEvent() {
        logger.logEvent("fb_mobile_activate_app");
        logger.logEvent("activate");
        logEvent("activate");
        // The flag is written before the event is sent, so a failed send is not retried on a later
        // call.
        boolean once = BTSPUtils.getBoolean("BT_SDK_EVENT_ACTIVATE_ONLY", false);
        if (!once) {
            BTSPUtils.putBoolean("BT_SDK_EVENT_ACTIVATE_ONLY", true);
            logger.logEvent("activate_only");
            logEvent("activate_only");
        }
    }

    public void logCompleteRegistrationEvent() {
        Bundle params = new Bundle();
        params.putString("fb_registration_method", "sdk_register");
        logger.logEvent("fb_mobile_complete_registration", params);
        logger.logEvent("register");
        logEvent("register");
        // Firebase gets both "register" and "sign_up" for one registration. Facebook gets its
        // standard registration event with a method parameter, plus "register".
        logEvent("sign_up");
        boolean once = BTSPUtils.getBoolean("BT_SDK_EVENT_REGISTER_ONLY", false);
        if (!once) {
            BTSPUtils.putBoolean("BT_SDK_EVENT_REGISTER_ONLY", true);
            logger.logEvent("register_only");
            logEvent("register_only");
        }
        if (BTSDKAdjustModel.getInstance().isOpen()) {
            String eventToken = BTSDKAdjustModel.getInstance().getEventRegisterToken();
            // This return only skips Adjust, because Facebook and Firebase have already been sent.
            if (TextUtils.isEmpty(eventToken)) return;
            Adjust.trackEvent(new AdjustEvent(eventToken));
        }
    }

    public void logIntoGameEvent() {
        logger.logEvent("into_game");
        logEvent("into_game");
        // Firebase also receives "login" alongside "into_game", but Facebook receives only
        // "into_game".
        logEvent("login");
        boolean once = BTSPUtils.getBoolean("BT_SDK_EVENT_INTO_ONLY", false);
        if (!once) {
            BTSPUtils.putBoolean("BT_SDK_EVENT_INTO_ONLY", true);
            logger.logEvent("into_game_only");
            logEvent("into_game_only");
        }
    }

    public void logFloatGameEvent() {
        logger.logEvent("into_float_page");
        logEvent("into_float_page");
    }

    public void logCompletePurchaseEvent(float amt, String orderId) {
        // The amount is always reported in USD, whatever currency the payment used, and with no
        // extra parameters.
        logger.logPurchase(BigDecimal.valueOf(amt), Currency.getInstance("USD"), null);
        logEvent("purchase");
        logEvent("sdk_purchase");
        logger.logEvent("sdk_purchase");
        boolean once = BTSPUtils.getBoolean("BT_SDK_EVENT_PURCHASE_ONLY", false);
        if (!once) {
            BTSPUtils.putBoolean("BT_SDK_EVENT_PURCHASE_ONLY", true);
            logger.logEvent("sdk_purchase_only");
            logEvent("sdk_purchase_only");
        }

        Bundle params = new Bundle();
        params.putString("currency", "USD");
        params.putString("transaction_id", orderId);
        params.putFloat("value", amt);
        // Firebase gets a separate purchase event carrying the currency, the order id and the
        // amount as a float value.
        logEvent("ecommerce_purchase", params);

        if (BTSDKAdjustModel.getInstance().isOpen()) {
            String eventToken = BTSDKAdjustModel.getInstance().getEventPurchaseToken();
            if (TextUtils.isEmpty(eventToken)) return;
            // Adjust revenue is sent only with both a token and an order id. The order id is set
            // on the event and also added as a callback parameter.
            if (TextUtils.isEmpty(orderId)) return;
            AdjustEvent adjustEvent = new AdjustEvent(eventToken);
            adjustEvent.setRevenue(amt, "USD");
            adjustEvent.setOrderId(orderId);
            adjustEvent.addCallbackParameter("order_id", orderId);
            Adjust.trackEvent(adjustEvent);
        }
    }


    /**
     * This is sent only to Facebook, with the price as the summed value and the four strings as
     * standard parameters. The _only flags and Firebase are not involved.
     */
    public void logAddToCartEvent(String content,
                                  String contentId, String contentType,
                                  String currency, double price) {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT, content);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, price, parameters);
    }

    public void logCopyPassword() {
        logger.logEvent("copy_password");
        logEvent("copy_password");
    }

    public void logLossOrder() {
        logger.logEvent("loss_order");
        logEvent("loss_order");
    }


    public void logFacebookFans() {
        logger.logEvent("facebook_home");
        logEvent("facebook_home");
    }

    public void logGetCard() {
        logger.logEvent("game_card");
        logEvent("game_card");
    }

    public void logServer() {
        logger.logEvent("server_list");
        logEvent("server_list");
    }


    public void logDownloadApp() {
        logger.logEvent("download_app");
        logEvent("download_app");
    }


    /**
     * Any exception from Firebase is caught and printed, so an analytics failure never reaches the
     * caller. No parameters are sent.
     */
    private void logEvent(String name) {
        try {
            //获取 Firebase Analytics 实例
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(BTSDKModel.getInstance().getApp());
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent(name, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the name-only version, but the given Bundle is passed through as event parameters.
     */
    private void logEvent(String name, Bundle params) {
        try {
            //获取 Firebase Analytics 实例
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(BTSDKModel.getInstance().getApp());
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent(name, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
