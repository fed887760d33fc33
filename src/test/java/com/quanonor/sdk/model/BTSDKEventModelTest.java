/*
 * Calls each BTSDKEventModel log method once and checks the event names logged under the
 * AppEventsLogger, FirebaseAnalytics and Adjust tags, in call order. It also checks the parameters
 * of the registration, purchase and add-to-cart events. Adjust is opened with register and
 * purchase tokens before the calls, so its register and purchase events are tracked. names and
 * logs are package-level static so BTSDKEventRulesTest can reuse them.
 */
package com.quanonor.sdk.model;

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

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BTSDKEventModelTest {

    @Test
    public void everyLogCallReachesFacebookFirebaseAndAdjust() {
        Application app = RuntimeEnvironment.getApplication();
        BTSDKModel.getInstance().init(app);
        BTSDKAdjustModel.getInstance().setOpen(true);
        BTSDKAdjustModel.getInstance().setEventRegisterToken("reg1");
        BTSDKAdjustModel.getInstance().setEventPurchaseToken("buy1");
        Adjust.onCreate(new AdjustConfig(app, "app1", AdjustConfig.ENVIRONMENT_PRODUCTION));
        BTSDKEventModel ev = BTSDKEventModel.getInstance();
        ev.logActivateEvent();
        ev.logCompleteRegistrationEvent();
        ev.logIntoGameEvent();
        ev.logFloatGameEvent();
        ev.logCompletePurchaseEvent(2.5f, "GPA.1");
        ev.logAddToCartEvent("gem60", "com.quanonor.demo.gem60", "product", "USD", 0.99);
        ev.logCopyPassword();
        ev.logLossOrder();
        ev.logFacebookFans();
        ev.logGetCard();
        ev.logServer();
        ev.logDownloadApp();

        // Some calls log several names. logActivateEvent gives three under Facebook and two under
        // Firebase. logCompletePurchaseEvent gives three under Facebook and four under Firebase,
        // the last being ecommerce_purchase, whose transaction_id GPA.1 links it to that call.
        // logAddToCartEvent logs nothing under FirebaseAnalytics.
        assertEquals(Arrays.asList("fb_mobile_activate_app", "activate", "activate_only",
                "fb_mobile_complete_registration", "register", "register_only", "into_game", "into_game_only",
                "into_float_page", "fb_mobile_purchase", "sdk_purchase", "sdk_purchase_only", "fb_mobile_add_to_cart",
                "copy_password", "loss_order", "facebook_home", "game_card", "server_list", "download_app"),
                names("AppEventsLogger"));
        // The Firebase list also has sign_up right after register and login right after into_game.
        assertEquals(Arrays.asList("activate", "activate_only", "register", "sign_up", "register_only", "into_game",
                "login", "into_game_only", "into_float_page", "purchase", "sdk_purchase", "sdk_purchase_only",
                "ecommerce_purchase", "copy_password", "loss_order", "facebook_home", "game_card", "server_list",
                "download_app"), names("FirebaseAnalytics"));
        String fb = logs("AppEventsLogger");
        assertTrue(fb.contains("event fb_mobile_complete_registration {fb_registration_method=sdk_register}"));
        assertTrue(fb.contains("event fb_mobile_purchase valueToSum=2.5 {fb_currency=USD}"));
        assertTrue(fb.contains("event fb_mobile_add_to_cart valueToSum=0.99 {fb_content=gem60, "
                + "fb_content_id=com.quanonor.demo.gem60, fb_content_type=product, fb_currency=USD}"));
        assertTrue(logs("FirebaseAnalytics").contains(
                "event ecommerce_purchase {currency=USD, transaction_id=GPA.1, value=2.5}"));
        String adjust = logs("Adjust");
        // The trailing newline that logs adds lets this check match a whole message even when it
        // is the last one.
        assertTrue(adjust, adjust.contains("event tracked: reg1\n"));
        // The order id appears both as orderId and as the order_id callback parameter.
        assertTrue(adjust, adjust.contains(
                "event tracked: buy1 revenue=2.5 USD orderId=GPA.1 callbackParams={order_id=GPA.1}"));
    }

    /**
     * Keeps only messages that start with "event " and takes the second space-separated word, so
     * "event fb_mobile_purchase valueToSum=2.5 {fb_currency=USD}" gives "fb_mobile_purchase".
     */
    static List<String> names(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith("event "))
                .map(l -> l.msg.split(" ")[1]).collect(Collectors.toList());
    }

    /**
     * Joins every message under the tag with newlines and adds one more at the end, so a tag with
     * no messages gives "\n".
     */
    static String logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.joining("\n")) + "\n";
    }
}
