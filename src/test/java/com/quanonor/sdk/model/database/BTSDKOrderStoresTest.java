/*
 * Exercises the two SQLite-backed order stores directly, without a server. The loss table records
 * purchases once per signature under the logged-in user and lists them newest first. The order
 * table takes SDK order numbers as they are created and matches a Google purchase to the newest
 * open order for the same product created before the purchase time. It then moves that row through
 * the bound, synced and consumed states. The model is initialised and a user saved first, because
 * loss rows take their username from it.
 */
package com.quanonor.sdk.model.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.model.bean.BTUserDHBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The local order table and the loss table on the device's SQLite. */
@RunWith(RobolectricTestRunner.class)
public class BTSDKOrderStoresTest {

    /**
     * Builds a billing-library Purchase from JSON with the given order id, product and purchase
     * time. Its token is "tok-" plus the id and its signature is "sig-" plus the id, so later
     * lookups can be predicted.
     */
    private static Purchase purchase(String id, String sku, long time) throws Exception {
        return new Purchase("{\"orderId\":\"" + id + "\",\"productId\":\"" + sku + "\",\"purchaseTime\":" + time
                + ",\"purchaseToken\":\"tok-" + id + "\"}", "sig-" + id);
    }

    /**
     * Reduces rows to their SDK order numbers, so list contents can be compared as one string.
     */
    private static String pOrders(List<BTSDKMiJuOrder> rows) {
        List<String> list = new ArrayList<>();
        for (BTSDKMiJuOrder row : rows) list.add(row.getpOrder());
        return list.toString();
    }

    @Test
    public void ordersAndLossesRoundTrip() throws Exception {
        BTSDKModel.getInstance().init(RuntimeEnvironment.getApplication());
        BTSDKModel.getInstance().saveDHInfo(new BTUserDHBean("player01", "t", "1", false, "", "9967", null));

        BTSDKLossHelper loss = BTSDKLossHelper.getInstance();
        Purchase a = purchase("GPA.1", "gem", 1), b = purchase("GPA.2", "gem", 2);
        loss.insert(a);
        loss.insert(b);
        // A second insert of the same purchase must not add a row.
        loss.insert(a);
        assertTrue(loss.isAddLoss("sig-GPA.1") && !loss.isAddLoss("sig-GPA.3"));
        List<BTSDKLossOrderBean> losses = loss.getAllLoseOrder();
        assertEquals("newest first, the repeat ignored", 2, losses.size());
        assertEquals(b.getOriginalJson(), losses.get(0).getJson());
        assertEquals("player01 sig-GPA.1", losses.get(1).getUsername() + " " + losses.get(1).getSignature());

        BTSDKMorderHelper orders = BTSDKMorderHelper.getInstance();
        // Taken before P1 is created, so start - 1 is earlier than every open order.
        long start = System.currentTimeMillis();
        assertTrue(orders.onPOrderCreated("gem", "P1"));
        // Two milliseconds apart gives P1 and P2 distinct creation times, so "newest" has a single
        // answer.
        Thread.sleep(2);
        assertTrue(orders.onPOrderCreated("gem", "P2"));
        Thread.sleep(2);
        assertFalse("order numbers are unique", orders.onPOrderCreated("gem", "P1"));
        long later = System.currentTimeMillis() + 1000;
        // With purchase time start - 1 there is no order created before the purchase, so the match
        // is empty rather than null.
        assertEquals("", orders.getPOrder(purchase("GPA.9", "gem", start - 1)));
        // A later time with a different product also finds nothing, because the match requires the
        // same product.
        assertEquals("", orders.getPOrder(purchase("GPA.9", "other", later)));
        Purchase paid = purchase("GPA.5", "gem", later);
        // Both P1 and P2 are for "gem" and predate this purchase, and P2 is newer, so P2 is
        // chosen.
        assertEquals("newest open order before the purchase", "P2", orders.getPOrder(paid));

        // Binding P2 takes it out of the open set, so the same purchase now matches P1.
        assertTrue(orders.onGooglePay(paid, "P2"));
        assertEquals("P1", orders.getPOrder(paid));
        assertTrue(orders.queryGOrder("GPA.5") && !orders.queryGOrder("GPA.6"));
        assertEquals("P2", orders.queryPOrder("GPA.5"));
        assertTrue(orders.queryOrder("gem", "P1") && !orders.queryOrder("other", "P1"));
        // After the bind, P1 is still unpaid and P2 is paid but neither synced nor consumed.
        assertEquals("[P1]", pOrders(orders.getAllNoPayOrders()));
        assertEquals("[P2]", pOrders(orders.getAllNoSyncOrders()));
        assertEquals("[P2]", pOrders(orders.getAllNoConsumeOrders()));
        assertEquals("[]", pOrders(orders.getAllFinishedOrders()));

        orders.onOrderSync("GPA.5");
        // Consumption is recorded by purchase token ("tok-GPA.5"), while sync is recorded by
        // Google order id.
        orders.onOrderConsume("tok-GPA.5");
        assertEquals("[P2]", pOrders(orders.getAllFinishedOrders()));
        assertTrue(orders.getAllNoSyncOrders().isEmpty() && orders.getAllNoConsumeOrders().isEmpty());
        BTSDKMiJuOrder row = orders.getAllOrders().get(0);
        // State 3 is the finished state. The stored purchase can be rebuilt with its order id and
        // signature.
        assertEquals("P2 3 GPA.5 sig-GPA.5", row.getpOrder() + " " + row.getState() + " " + row.getPurchase().getOrderId()
                + " " + row.getPurchase().getSignature());
    }
}
