/*
 * Runs one paid purchase end to end on purchase type 1, the billing-library path. After login and
 * onGameStart, a paid store purchase is reported OK to the game. The test then waits for the
 * single order row to be consumed. It checks that the row holds the Google order and JSON, is
 * bound, synced, consumed and finished, and that the server has the delivery. It also checks that
 * the store no longer owns the item, that the pay dialog shows success, and that the signature
 * stays in the loss table.
 */
package com.quanonor.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.android.vending.billing.PlayStoreStandIn;
import com.quanonor.sdk.GameHost;
import com.quanonor.sdk.R;
import com.quanonor.sdk.model.BTSDKApi;
import com.quanonor.sdk.model.database.BTSDKLossHelper;
import com.quanonor.sdk.model.database.BTSDKMiJuOrder;
import com.quanonor.sdk.model.database.BTSDKMorderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Purchase type 1: BillingManager over the BillingClient stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerPayTest {

    @Test
    public void paidPurchaseIsDeliveredSyncedAndConsumed() throws Exception {
        GameHost host = GameHost.start();
        host.initSDK();
        host.login("player01", "abc12345");
        // onGameStart is the step that lets billing connect, so pay cannot run before it.
        BTSDKApi.getInstance().onGameStart(host.activity);
        // Without this the store would report a cancel instead of a payment.
        PlayStoreStandIn.get().payNextPurchase();
        assertEquals("pay:true:ok", host.pay("com.quanonor.demo.gem60", GameHost.payParams("cp-1", "S1")));

        BTSDKMorderHelper orders = BTSDKMorderHelper.getInstance();
        // Consumption completes after the success callback, so the row is polled until its consume
        // flag turns 1.
        GameHost.waitFor(() -> orders.getAllOrders().get(0).getConsume() == 1);
        List<BTSDKMiJuOrder> rows = orders.getAllOrders();
        BTSDKMiJuOrder row = rows.get(0);
        assertEquals(1, rows.size());
        assertTrue(row.getgOrder().startsWith("GPA.") && row.getgJson().contains(row.getgOrder()));
        // Expected to read "1 1 1 3": bound, synced, consumed and finished.
        assertEquals("bind sync consume state", "1 1 1 3",
                row.getBind() + " " + row.getSync() + " " + row.getConsume() + " " + row.getState());
        assertTrue(host.server.isDelivered(row.getpOrder()));
        // An empty owned list proves the purchase was consumed at the store as well as in the
        // local table.
        assertTrue(PlayStoreStandIn.get().ownedPurchases(host.app.getPackageName()).isEmpty());
        assertEquals("支付成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sdkTvPayContent)).getText().toString());
        assertEquals("handlePurchase keeps it in the loss table", row.getgSignature(),
                BTSDKLossHelper.getInstance().getAllLoseOrder().get(0).getSignature());
    }
}
