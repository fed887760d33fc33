/*
 * Runs one successful init against the host's server and checks what it leaves behind. That covers
 * the download URL and welfare text saved through BTSPUtils, the flags on the BTSDKModel
 * singleton, the notice activity that is started, and the update dialog. The game data is edited
 * before init so the server reports a newer version code. A second init must return at once with
 * the already-initialized message.
 */
package com.quanonor.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.quanonor.sdk.GameHost;
import com.quanonor.sdk.R;
import com.quanonor.sdk.ui.BTNoticeActivity;
import com.quanonor.sdk.utils.BTSPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BTSDKApiInitTest {

    @Test
    public void initSDKLoadsTheGameDataFromTheServer() throws Exception {
        GameHost host = GameHost.start();
        // Raising the server's version code to 12 makes the update dialog appear, because it is
        // compared with the app's own 11.
        host.server.game().getAsJsonObject("gameinfo").addProperty("andsvscode_google", "12");

        assertEquals("init:true:init ok", host.initSDK());

        BTSDKModel model = BTSDKModel.getInstance();
        assertTrue(BTSPUtils.getString("APP_DOWNLOAD_URL", "").endsWith("/download/btgame.apk"));
        assertTrue(BTSPUtils.getString("GAME_FULI", "").startsWith("<span>"));
        assertTrue(model.useApiPurchase());
        assertTrue(model.isOpen() && model.isRechargeBack());
        // The card and server flags are set only after init has already called back, so the test
        // polls instead of asserting at once.
        GameHost.waitFor(() -> model.isHasCard() && model.isHasServer());
        assertEquals(BTNoticeActivity.class.getName(),
                shadowOf(host.activity).getNextStartedActivity().getComponent().getClassName());
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue("version 12 is newer than the app's 11", update.isShowing() && update.findViewById(R.id.btnToPayStore) != null);

        // The repeat call still reports ok true, but with a different message instead of "init
        // ok".
        assertEquals("init:true:sdk已经初始化，无需重新初始化", host.initSDK());
    }
}
