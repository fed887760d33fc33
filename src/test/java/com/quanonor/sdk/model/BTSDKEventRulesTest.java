/*
 * Calls the activate, register, into-game and purchase events twice each. Each "_only" name must
 * appear once per tag, while into_game appears both times and Adjust tracks both orders. After
 * that, Adjust must log nothing when its purchase token is empty, its register token is null, the
 * order id is null or Adjust is closed, while Facebook and Firebase still log each purchase. The
 * name and log helpers come from BTSDKEventModelTest.
 */
package com.quanonor.sdk.model;

import static com.quanonor.sdk.model.BTSDKEventModelTest.logs;
import static com.quanonor.sdk.model.BTSDKEventModelTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BTSDKEventRulesTest {

    @Test
    public void onlyEventsOnceAndAdjustSkippedWithoutTokenOrOrder() {
        Application app = RuntimeEnvironment.getApplication();
        BTSDKModel.getInstance().init(app);
        BTSDKAdjustModel adj = BTSDKAdjustModel.getInstance();
        adj.setOpen(true);
        adj.setEventRegisterToken("reg1");
        adj.setEventPurchaseToken("buy1");
        Adjust.onCreate(new AdjustConfig(app, "app1", AdjustConfig.ENVIRONMENT_PRODUCTION));
        BTSDKEventModel ev = BTSDKEventModel.getInstance();
        for (int i = 0; i < 2; i++) {
            ev.logActivateEvent();
            ev.logCompleteRegistrationEvent();
            ev.logIntoGameEvent();
            // Distinct order ids o0 and o1 let both Adjust purchases be found by orderId.
            ev.logCompletePurchaseEvent(1f, "o" + i);
        }
        for (String tag : new String[]{"AppEventsLogger", "FirebaseAnalytics"}) {
            for (String only : new String[]{"activate_only", "register_only", "into_game_only", "sdk_purchase_only"}) {
                assertEquals(tag + " " + only, 1, Collections.frequency(names(tag), only));
            }
            assertEquals(2, Collections.frequency(names(tag), "into_game"));
        }
        assertTrue(logs("Adjust").contains("orderId=o0") && logs("Adjust").contains("orderId=o1"));

        // Adjust is skipped without a purchase token or an order id; Facebook and Firebase still get the purchase.
        adj.setEventPurchaseToken("");
        adj.setEventRegisterToken(null);
        // Clearing the log makes the counts below cover only the four calls that follow.
        ShadowLog.clear();
        ev.logCompletePurchaseEvent(1f, "o2");
        ev.logCompleteRegistrationEvent();
        adj.setEventPurchaseToken("buy1");
        // The token is valid again but the order id is null, so Adjust still skips the call.
        ev.logCompletePurchaseEvent(1f, null);
        adj.setOpen(false);
        // With Adjust closed, even a valid token and order id produce no Adjust entry.
        ev.logCompletePurchaseEvent(1f, "o3");
        // The three purchase calls, with o2, null and o3, each still reach Facebook and Firebase.
        assertEquals(3, Collections.frequency(names("AppEventsLogger"), "fb_mobile_purchase"));
        assertEquals(3, Collections.frequency(names("FirebaseAnalytics"), "ecommerce_purchase"));
        assertTrue(names("FirebaseAnalytics").contains("register"));
        // "\n" is what logs returns for no messages, so the registration with a null token was not
        // tracked either.
        assertEquals("\n", logs("Adjust"));
    }
}
