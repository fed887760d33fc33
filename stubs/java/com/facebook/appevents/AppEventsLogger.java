// Stand-in for the Facebook SDK's AppEventsLogger (not served here): writes each app event, with its value and
// params, to the log (tag "AppEventsLogger").
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.TreeSet;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    /**
     * The context is ignored here, whereas the Facebook SDK's newLogger uses it to read the app's
     * Facebook application id.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        log(eventName, null, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        log(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        log(eventName, valueToSum, parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle params = parameters == null ? new Bundle() : new Bundle(parameters);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
        log("fb_mobile_purchase", purchaseAmount.doubleValue(), params);
    }

    private void log(String eventName, Double valueToSum, Bundle parameters) {
        StringBuilder sb = new StringBuilder("event ").append(eventName);
        if (valueToSum != null) {
            sb.append(" valueToSum=").append(valueToSum);
        }
        sb.append(" {");
        if (parameters != null) {
            String sep = "";
            for (String key : new TreeSet<>(parameters.keySet())) {
                sb.append(sep).append(key).append('=').append(parameters.get(key));
                sep = ", ";
            }
        }
        Log.i("AppEventsLogger", sb.append('}').toString());
    }
}
