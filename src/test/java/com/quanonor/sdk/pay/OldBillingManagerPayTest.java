/*
 * Runs the legacy purchase type 0, which the game config selects before init. The buy helper
 * starts pay, waits for the store's intent-sender request with code 10001 while a payment is in
 * progress, then feeds the store's screen result back through the SDK's activity-result callback.
 * A first buy is cancelled and a second is paid, delivered, synced and consumed, while the
 * cancelled row stays unbound. Last, a purchase owned without an SDK order payload is picked up
 * after a purchases-updated broadcast and reported to the server as a lost order.
 */
package com.quanonor.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreStandIn;
import com.quanonor.sdk.GameHost;
import com.quanonor.sdk.R;
import com.quanonor.sdk.model.BTSDKApi;
import com.quanonor.sdk.model.database.BTSDKMiJuOrder;
import com.quanonor.sdk.model.database.BTSDKMorderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Purchase type 0: OldBillingManager and IabHelper over the Play billing service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OldBillingManagerPayTest {
    private static final String GEM60 = "com.quanonor.demo.gem60";

    @Test
    public void legacyPurchaseCancelledThenPaidAndDelivered() throws Exception {
        GameHost host = GameHost.start();
        // Set on the server's game config before init, because init reads the purchase type from
        // it.
        host.server.game().addProperty("purchase_type", 0);
        host.initSDK();
        host.login("player01", "abc12345");
        BTSDKApi.getInstance().onGameStart(host.activity);
        PlayStoreStandIn store = PlayStoreStandIn.get();

        // No paid purchase is armed, so the store screen returns a cancel.
        assertEquals("pay:false:用户取消", buy(host));
        TextView state = ShadowDialog.getLatestDialog().findViewById(R.id.sdkTvPayContent);
        GameHost.waitFor(() -> "用户取消".contentEquals(state.getText()));

        store.payNextPurchase();
        assertEquals("pay:true:ok", buy(host));
        BTSDKMorderHelper orders = BTSDKMorderHelper.getInstance();
        GameHost.waitFor(() -> orders.getAllOrders().get(0).getConsume() == 1);
        List<BTSDKMiJuOrder> rows = orders.getAllOrders();
        BTSDKMiJuOrder paid = rows.get(0);
        assertEquals("bind sync consume state", "1 1 1 3",
                paid.getBind() + " " + paid.getSync() + " " + paid.getConsume() + " " + paid.getState());
        assertTrue(paid.getgOrder().startsWith("GPA.") && host.server.isDelivered(paid.getpOrder()));
        // Rows come newest first, so index 1 is the cancelled order, still in state 1.
        assertEquals("the cancelled order stays unbound", 1, rows.get(1).getState());
        assertTrue(store.ownedPurchases(host.app.getPackageName()).isEmpty());

        // an owned purchase without our order number (no payload) is sent as a lost order
        store.payNextPurchase();
        // Buying with an empty payload leaves the purchase without an SDK order number to match.
        String lost = new org.json.JSONObject(store.buy(host.app.getPackageName(), GEM60, "").json).getString("orderId");
        // This broadcast makes the SDK query owned purchases. The unmatched one is then sent to
        // the server's lost-order list.
        host.activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        GameHost.waitFor(() -> host.server.lostOrders().contains(lost));
    }

    /**
     * Uses the result count as a baseline and as part of extendsinfo, so each buy sends a distinct
     * value.
     */
    private static String buy(GameHost host) {
        int before = host.results.size();
        // Cleared so that the request checked below belongs to this buy and not to an earlier one.
        shadowOf(host.activity).clearNextStartedActivities();
        host.startPay(GEM60, GameHost.payParams("cp-" + before, "S1"));
        GameHost.waitFor(() -> shadowOf(host.activity).getLastIntentSenderRequest() != null
                && shadowOf(host.activity).getLastIntentSenderRequest().requestCode == 10001 && BillingApiHelper.isPaying);
        PlayStoreStandIn.ScreenResult r = PlayStoreStandIn.get().finishPurchase();
        // The store's result goes back in through the callback the game would call from
        // onActivityResult, with the same request code.
        BTSDKApi.getInstance().getActivityResultCallback().onActivityResult(10001, r.resultCode, r.data);
        GameHost.waitFor(() -> host.results.size() > before);
        return host.last();
    }
}
