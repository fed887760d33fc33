/*
 * Checks the float button's geometry through raw touch events from the helpers in BTFloatViewTest.
 * It tests the tap-versus-drag threshold and clamping to the screen. It also checks docking to
 * whichever side is nearer when released, sleeping half off the edge after three seconds, and
 * reading the saved position back into a new float. Where the button lies is found with hit, which
 * relies on the view taking a touch down only over its 50px square.
 */
package com.quanonor.sdk.ui;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static com.quanonor.sdk.ui.BTFloatViewTest.floatView;
import static com.quanonor.sdk.ui.BTFloatViewTest.touch;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import com.quanonor.sdk.GameHost;
import com.quanonor.sdk.model.BTSDKApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BTFloatViewGeometryTest {

    /**
     * Down, one move, then up at the end point. The down must be accepted, or the start point
     * missed the button.
     */
    private static void drag(BTFloatView f, int x0, int y0, int x1, int y1) {
        assertTrue(touch(f, ACTION_DOWN, x0, y0));
        touch(f, ACTION_MOVE, x1, y1);
        touch(f, ACTION_UP, x1, y1);
    }

    /** Whether the 50px button lies under (x, y): the view takes a touch only there. */
    private static boolean hit(BTFloatView f, int x, int y) {
        boolean in = touch(f, ACTION_DOWN, x, y);
        // The gesture is closed only when the down was taken, so a miss leaves no gesture open.
        if (in) touch(f, ACTION_UP, x, y);
        return in;
    }

    @Test
    public void dragStaysOnScreenSnapsToTheNearerSideSleepsAndIsReadBack() throws Exception {
        GameHost host = GameHost.start();
        host.initSDK();
        host.login("player01", "abc12345");
        ShadowActivity game = shadowOf(host.activity);
        BTFloatView f = floatView(host);
        int w = f.getWidth(), h = f.getHeight();
        // The default spot is at the left edge, so x 100 is outside the button.
        assertFalse("a touch beside the button passes through", touch(f, ACTION_DOWN, 100, 300));

        game.clearNextStartedActivities();
        // A 9px move still counts as a tap, which starts the user center activity.
        drag(f, 10, 145, 19, 145);
        assertNotNull("9px of travel is a tap", game.getNextStartedActivity());
        drag(f, 10, 145, 20, 145);
        ShadowLooper.idleMainLooper();
        assertNull("10px is a drag", game.getNextStartedActivity());

        // A drag far past the top-left corner is clamped, so the button sits exactly at 0,0.
        drag(f, 10, 145, -100, -100);
        assertTrue(hit(f, 0, 0) && hit(f, 49, 49));
        // released with its centre 1px left of the middle it docks left, 1px right of it right
        drag(f, 10, 10, w / 2 - 16, 10);
        assertTrue(!hit(f, w / 2 - 20, 10) && hit(f, 10, 10));
        drag(f, 10, 10, w / 2 - 14, 10);
        assertTrue(!hit(f, w / 2 - 20, 10) && hit(f, w - 10, 10));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue("after 3s half of it sleeps off the edge", !hit(f, w - 30, 10) && hit(f, w - 10, 10));

        // Dragging past the bottom-right corner clamps it there, and that spot is saved.
        drag(f, w - 10, 10, w + 100, h + 100);
        assertTrue(hit(f, w - 50, h - 50) && hit(f, w - 1, h - 1));
        f.setBitmap(Bitmap.createBitmap(60, 70, Bitmap.Config.ARGB_8888)); // a little taller than wide: cropped, no throw
        // Showing the float again creates a new view, which floatView picks as the last one in the
        // content.
        BTSDKApi.getInstance().showFloat(host.activity);
        BTFloatView next = floatView(host);
        ShadowLooper.idleMainLooper();
        assertTrue("the new float reads the saved spot back", hit(next, w - 1, h - 1) && !hit(next, 10, 145));
    }
}
