/*
 * Drives one long payment scenario through the SDK's public pay entry and its delivery step. First
 * it checks that a pay request is refused before login, with missing fields, and with a bad or
 * unknown product id. Then it plays a cancelled purchase and paid purchases under different
 * numbers of held server deliveries. The shared host and the order table carry one step's orders
 * into the next, so the order of calls is part of the test. It also resends an undelivered order
 * through checkOrders, rejects a reused Google order and an unknown order number, and runs a
 * delivery against a closed server address on both purchase types.
 */
package com.quanonor.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.vending.billing.PlayStoreStandIn;
import com.quanonor.sdk.GameHost;
import com.quanonor.sdk.R;
import com.quanonor.sdk.constant.BTSDKConstance;
import com.quanonor.sdk.model.bean.BTPayParams;
import com.quanonor.sdk.model.database.BTSDKMiJuOrder;
import com.quanonor.sdk.model.database.BTSDKMorderHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** BTSDKApi.pay's checks, then the purchase outcomes and delivery statuses on purchase type 1. */
@RunWith(RobolectricTestRunner.class)
public class BTSDKPayModelTest {
    /**
     * Known product ids. Buying either one reaches the store only after the SDK has created an
     * order row for it.
     */
    private static final String GEM60 = "com.quanonor.demo.gem60";
    private static final String GEM300 = "com.quanonor.demo.gem300";

    /**
     * Shared with deliver so that the helper can read the same result list and last callback as
     * the test.
     */
    private GameHost host;

    @Test
    public void payChecksOutcomesAndDeliveryStatuses() throws Exception {
        host = GameHost.start();
        host.initSDK();
        BTSDKApi api = BTSDKApi.getInstance();
        // Calls the model directly, bypassing BTSDKApi, so the login check is proven inside
        // BTSDKPayModel as well as at the API layer.
        BTSDKPayModel.getInstance().pay(host.activity, GEM60, GameHost.payParams("cp", "S1"),
                (ok, msg) -> host.results.add("direct:" + ok + ":" + msg));
        assertEquals("direct:false:未登录", host.last());
        assertEquals("pay:false:未登录", host.pay(GEM60, GameHost.payParams("cp", "S1")));
        // Both login and onGameStart must run before any pay request can get past the checks that
        // follow.
        host.login("player01", "abc12345");
        api.onGameStart(host.activity);
        assertEquals("pay:false:参数为空", host.pay(GEM60, null));
        assertEquals("pay:false:extendsinfo 字段为空，建议使用 订单号等唯一值", host.pay(GEM60, GameHost.payParams("", "S1")));
        assertEquals("pay:false:servername 字段为空，请使用字符串类型", host.pay(GEM60, GameHost.payParams("cp", "")));
        BTPayParams defaults = GameHost.payParams("cp", "S1");
        assertEquals("pay:false:支付id错误", host.pay("-1", defaults));
        // A reply made with payParams and only extendsinfo and server name set defaults to role id
        // 0, role name "default" and server id 0.
        assertEquals("0 default 0", defaults.getRole_id() + " " + defaults.getRole_name() + " " + defaults.getServerid());
        // The bad-id refusal is also shown to the player as a toast, which arrives asynchronously.
        GameHost.waitFor(() -> "支付id错误".contentEquals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        assertEquals("pay:false:支付id错误", host.pay("com.quanonor.demo.unknown", GameHost.payParams("cp", "S1")));
        assertTrue("an unknown sku stops before the order", BTSDKMorderHelper.getInstance().getAllOrders().isEmpty());

        // No payNextPurchase was armed, so the store reports a cancel. The order row created for
        // it stays unpaid.
        assertEquals("pay:false:用户取消", host.pay(GEM60, GameHost.payParams("cp", "S1")));
        TextView state = ShadowDialog.getLatestDialog().findViewById(R.id.sdkTvPayContent);
        GameHost.waitFor(() -> "用户取消".contentEquals(state.getText()));
        // Kept so that a later delivery can aim a Google order at this unpaid order number.
        BTSDKMiJuOrder cancelled = BTSDKMorderHelper.getInstance().getAllNoPayOrders().get(0);

        // pay_status "3" is resent up to four sends in all: three pending answers still deliver, four fail
        host.server.holdDeliveries(3);
        // Arms the store so that the next purchase flow pays. Each paid purchase below needs its
        // own call.
        PlayStoreStandIn.get().payNextPurchase();
        assertEquals("pay:true:ok", host.pay(GEM300, GameHost.payParams("cp", "S1")));
        // One more held answer than the limit, so the delivery gives up and the purchase stays
        // unsynced in the table.
        host.server.holdDeliveries(4);
        PlayStoreStandIn.get().payNextPurchase();
        assertEquals("pay:false:無法連接SDK服務器,請更換網絡後重試!", host.pay(GEM60, GameHost.payParams("cp", "S1")));
        BTSDKMiJuOrder pending = BTSDKMorderHelper.getInstance().getAllNoSyncOrders().get(0);
        assertTrue(pending.getgOrder().startsWith("GPA.") && !host.server.isDelivered(pending.getpOrder()));

        // Counts results before the resend so that waitFor waits for a new callback, not an old
        // one.
        int sent = host.results.size();
        api.checkOrders();
        GameHost.waitFor(() -> host.results.size() > sent);
        assertEquals("pay:true:ok", host.last());
        assertTrue(host.server.isDelivered(pending.getpOrder()));
        // Consumption finishes after the delivery callback, so this waits for the no-consume list
        // to drain rather than asserting it at once.
        GameHost.waitFor(() -> BTSDKMorderHelper.getInstance().getAllNoConsumeOrders().isEmpty());
        assertTrue(BTSDKMorderHelper.getInstance().getAllNoSyncOrders().isEmpty());

        // a Google order delivered for one order offered for another is illegal; an unknown order is an error reply
        Purchase reused = new Purchase(pending.getgJson(), pending.getgSignature());
        assertEquals("pay:false:非法訂單 : 谷歌订单号无效或已被使用", deliver(reused, cancelled.getpOrder()));
        assertEquals("pay:false:订单不存在", deliver(reused, "BT0000"));

        // a delivery that cannot reach the server is sent four times in all, then fails, on both purchase types
        BTSDKConstance.HTTP_URL = GameHost.closedApiUrl();
        // The same message already seen when held deliveries ran out, so running out of retries
        // and an unreachable server end the same way.
        String failed = "pay:false:無法連接SDK服務器,請更換網絡後重試!";
        assertEquals(failed, deliver(reused, pending.getpOrder()));
        int before = host.results.size();
        // The same stored purchase is wrapped as the type 0 "inapp" Purchase, so this proves the
        // retry limit on the other overload.
        BTSDKPayModel.getInstance().requestSignatureOrder(new com.quanonor.sdk.pay.utils.Purchase(
                "inapp", pending.getgJson(), pending.getgSignature()), pending.getpOrder(), 1);
        GameHost.waitFor(() -> host.results.size() > before);
        assertEquals(failed, host.last());
    }

    /**
     * Sends one delivery of the purchase for the given order number and returns the callback it
     * produces. It records the result count first and waits for it to grow.
     */
    private String deliver(Purchase purchase, String order) {
        int before = host.results.size();
        BTSDKPayModel.getInstance().requestSignatureOrder(purchase, order, 1);
        GameHost.waitFor(() -> host.results.size() > before);
        return host.last();
    }
}
