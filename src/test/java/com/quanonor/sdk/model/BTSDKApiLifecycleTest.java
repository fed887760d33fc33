/*
 * Drives onGameStart, onResume, ignoreResume and onGameStop around the store from
 * PlayStoreStandIn. The store's list of owned purchases shows whether the SDK's billing code ran
 * and consumed them. A purchase with no order row is consumed and answered with the LOST toast.
 * The float view appears only after login and is replaced on each resume that is not ignored. The
 * steps share one host and one store, so their order matters.
 */
package com.quanonor.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.PlayStoreStandIn;
import com.quanonor.sdk.GameHost;
import com.quanonor.sdk.ui.BTFloatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Lost orders, commitLoseOrder and the game's lifecycle calls on purchase type 1. */
@RunWith(RobolectricTestRunner.class)
public class BTSDKApiLifecycleTest {
    /**
     * The exact toast expected whenever an owned purchase is found without a matching order.
     */
    private static final String LOST = "訂單號丢失,请进浮标提交谷歌订单号,我们将为您补单!";

    @Test
    public void lostOrdersResumeAndStop() throws Exception {
        GameHost host = GameHost.start();
        BTSDKApi api = BTSDKApi.getInstance();
        PlayStoreStandIn store = PlayStoreStandIn.get();
        String pkg = host.app.getPackageName();
        // onGameStart runs before init, and settle lets its setup finish before the orphan
        // purchase is bought.
        api.onGameStart(host.activity);
        GameHost.settle();
        // a purchase owned with no order row of ours: found once init is done, consumed, the player told
        store.payNextPurchase();
        store.buy(pkg, "com.quanonor.demo.gem300", "");
        // The orphan purchase is only dealt with after init finishes, so the test polls until the
        // owned list is empty and then polls for the toast.
        host.initSDK();
        GameHost.waitFor(() -> store.ownedPurchases(pkg).isEmpty());
        GameHost.waitFor(() -> LOST.equals(ShadowToast.getTextOfLatestToast()));

        api.onResume(host.activity);
        GameHost.settle();
        // Resuming before any login must not add the float view.
        assertNull("no float before login", floatView(host));
        host.login("player01", "abc12345");
        View shown = floatView(host);
        assertNotNull(shown);
        store.payNextPurchase();
        store.buy(pkg, "com.quanonor.demo.gem60", "");
        // ignoreResume makes only the next onResume do nothing: the gem60 purchase stays owned and
        // the same float view object stays. The following onResume consumes the purchase and puts
        // in a new float view.
        api.ignoreResume();
        api.onResume(host.activity);
        GameHost.settle();
        assertEquals("ignored resume", 1, store.ownedPurchases(pkg).size());
        assertSame(shown, floatView(host));
        api.onResume(host.activity);
        GameHost.waitFor(() -> store.ownedPurchases(pkg).isEmpty());
        assertNotSame("float shown again", shown, floatView(host));

        BTSDKPayModel pay = BTSDKPayModel.getInstance();
        // The first submission of a "GPA." order number is accepted, the same number again is
        // refused as a duplicate, and a number without the prefix is refused.
        pay.commitLoseOrder(host.activity, "GPA.1234-5678-9012-34567", true);
        GameHost.waitFor(() -> "提交成功,请耐心等待,核实后将为您补单.".equals(ShadowToast.getTextOfLatestToast()));
        pay.commitLoseOrder(host.activity, "GPA.1234-5678-9012-34567", true);
        GameHost.waitFor(() -> "该订单已提交，请勿重复提交".equals(ShadowToast.getTextOfLatestToast()));
        pay.commitLoseOrder(host.activity, "1234-5678-9012-34567", true);
        // No wait is needed here because the format check toasts before any request is sent.
        assertEquals("请输入正确的谷歌订单号!", ShadowToast.getTextOfLatestToast());
        GameHost.settle();
        // Only the first submission reaches the server's lost-order list.
        assertEquals("[GPA.1234-5678-9012-34567]", host.server.lostOrders().toString());

        api.onGameStop();
        // After onGameStop exactly one service connection has been unbound.
        assertEquals("legacy helper unbound", 1, shadowOf(host.app).getUnboundServiceConnections().size());
        store.payNextPurchase();
        store.buy(pkg, "com.quanonor.demo.gem300", "");
        api.onResume(host.activity);
        GameHost.settle();
        // After stop, a resume no longer consumes purchases, so the new purchase stays owned.
        assertEquals("no billing manager after stop", 1, store.ownedPurchases(pkg).size());
    }

    /**
     * Searches only the direct children of the content root and returns the first BTFloatView, or
     * null, so a float view nested deeper would not be found.
     */
    private static View floatView(GameHost host) {
        ViewGroup content = host.activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof BTFloatView) return content.getChildAt(i);
        }
        return null;
    }
}
