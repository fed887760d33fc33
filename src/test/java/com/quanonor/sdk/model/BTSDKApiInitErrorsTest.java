/*
 * Checks that three kinds of init failure each reach the game's callback with ok false: a wrong
 * key, an API address where nothing answers, and no active network. The steps run in order on one
 * GameHost. Each step keeps the static URL and network state the previous step left behind.
 */
package com.quanonor.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.quanonor.sdk.GameHost;
import com.quanonor.sdk.constant.BTSDKConstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BTSDKApiInitErrorsTest {

    @Test
    public void initFailuresReachTheCallback() throws Exception {
        GameHost host = GameHost.start();
        BTSDKApi api = BTSDKApi.getInstance();

        // The callback appends "init:<ok>:<msg>" to host.results, so a size of 1 means the first
        // reply has arrived.
        api.initSDK(host.activity, GameHost.PID, GameHost.GAME_ID, "wrong-key", (ok, msg) -> host.results.add("init:" + ok + ":" + msg));
        GameHost.waitFor(() -> host.results.size() == 1);
        assertTrue(host.last(), host.last().startsWith("init:false:") && !host.last().endsWith("init ok"));
        // settle runs pending main-thread work first, so a dialog queued by the failed init would
        // show up in the next check.
        GameHost.settle();
        assertNull("no game data, no update dialog", ShadowDialog.getLatestDialog());

        // HTTP_URL is static, so this redirects every later request, and the next init can only
        // fail.
        BTSDKConstance.HTTP_URL = GameHost.closedApiUrl();
        assertTrue(host.initSDK().startsWith("init:false:"));

        ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network should fail init before any request, with this exact message.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("init:false:网络不可用", host.initSDK());
    }
}
