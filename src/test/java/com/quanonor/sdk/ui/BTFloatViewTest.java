/*
 * Checks the float button that appears after login and its badge icons. The shared helpers find
 * the float in the activity's content view, send it raw touch events, and wait for its bitmap to
 * equal a given icon resource. The test advances the main looper by minutes to make the gift card
 * and server list badges appear. A paid purchase makes the apply-back badge appear. A tap on a
 * badged float opens that badge's dialog and restores the plain icon, while a tap on the plain
 * float opens the user center. A float shown again after both badges were seen stays plain, and
 * hideFloat makes it GONE.
 */
package com.quanonor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.PlayStoreStandIn;
import com.quanonor.sdk.GameHost;
import com.quanonor.sdk.R;
import com.quanonor.sdk.model.BTSDKApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BTFloatViewTest {

    /**
     * Scans every child and keeps the last float found, so after showFloat the newest view is
     * returned.
     */
    static BTFloatView floatView(GameHost host) {
        ViewGroup content = host.activity.findViewById(android.R.id.content);
        BTFloatView found = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof BTFloatView) found = (BTFloatView) content.getChildAt(i);
        }
        assertNotNull("no float in the activity's content", found);
        return found;
    }

    /**
     * Calls onTouchEvent directly with down and event times 0, skipping dispatch. The return value
     * shows whether the view took the event.
     */
    static boolean touch(View v, int action, int x, int y) {
        return v.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void tap(View v, int x, int y) {
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        // Runs whatever the view posted on release, such as starting an activity or opening a
        // dialog.
        ShadowLooper.idleMainLooper();
    }

    /** Runs the clock (Picasso batches on its own thread) until the float shows the icon res. */
    private static void awaitIcon(BTFloatView f, int res) throws InterruptedException {
        Bitmap want = BitmapFactory.decodeResource(f.getResources(), res);
        // At most 100 rounds, each of 100ms of looper time plus 10ms of real time for Picasso's
        // thread.
        for (int i = 0; i < 100 && (f.mBitmap == null || !f.mBitmap.sameAs(want)); i++) {
            System.gc(); // Picasso keeps targets weakly: a load must survive a collection
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue("the float does not show icon " + res, f.mBitmap.sameAs(want));
    }

    private static void tapOpens(BTFloatView f, int dialogView) throws InterruptedException {
        tap(f, 10, 145);
        GameHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(dialogView) != null);
        // A tap on a badge clears it, so the plain icon must come back.
        awaitIcon(f, R.mipmap.bt_sdk_float);
    }

    @Test
    public void floatShowsAfterLoginOpensUserCenterAndShowsItsBadges() throws Exception {
        GameHost host = GameHost.start();
        BTSDKApi.getInstance().onGameStart(host.activity); // the game's onStart, for billing
        host.initSDK();
        host.login("player01", "abc12345");
        shadowOf(host.activity).clearNextStartedActivities(); // the notice page init opened
        BTFloatView f = floatView(host);
        awaitIcon(f, R.mipmap.bt_sdk_float);
        tap(f, 10, 145); // the default spot: a 50px square 120px down the left edge
        // The plain float opens the user center activity, not a dialog.
        assertEquals(BTUserCenterActivity.class.getName(),
                shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());

        // Five minutes of looper time is enough for the gift card badge to appear.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        awaitIcon(f, R.mipmap.bt_sdk_float_gift_card);
        tapOpens(f, R.id.tvCardName);
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        awaitIcon(f, R.mipmap.bt_sdk_float_server_list);
        tapOpens(f, R.id.tvServer);

        PlayStoreStandIn.get().payNextPurchase();
        assertEquals("pay:true:ok", host.pay("com.quanonor.demo.gem60", GameHost.payParams("cp-1", "S1")));
        // A successful payment raises the apply-back badge, and its tap opens the recharge-back
        // view.
        awaitIcon(f, R.mipmap.bt_sdk_float_apply_back);
        tapOpens(f, R.id.sdkTvRechargeBack);

        // both badges were seen today: a new float stays plain, so a tap opens the user center
        BTSDKApi.getInstance().showFloat(host.activity);
        BTFloatView again = floatView(host);
        // Eleven minutes is past both badge delays, yet a tap still opens the user center, so no
        // badge came back.
        ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);
        tap(again, 10, 145);
        assertEquals(BTUserCenterActivity.class.getName(),
                shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());

        BTSDKApi.getInstance().hideFloat();
        assertEquals(View.GONE, again.getVisibility());
    }
}
