/*
 * Walks the login dialog through its error paths using three dialogs in turn on one host. The
 * cases are empty fields, click throttling, a server that accepts but never answers, a wrong
 * password, unparsable replies at each login step, and the back key across the register, about and
 * create layers. None of these failed or abandoned logins may reach the game's callback. A
 * successful login of "solo" then fills the fields, and the accounts picker lists both saved
 * names.
 */
package com.quanonor.sdk.model;

import static com.quanonor.sdk.GameHost.shown;
import static com.quanonor.sdk.GameHost.type;
import static com.quanonor.sdk.GameHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.quanonor.sdk.GameHost;
import com.quanonor.sdk.R;
import com.quanonor.sdk.constant.BTSDKConstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class BTSDKLoginRulesTest {

    @Test
    public void loginRulesErrorsSavedAccountsAndBackKey() throws Exception {
        GameHost host = GameHost.start();
        host.initSDK();
        // Clearing init's result lets the final check see only what the login attempts send.
        host.results.clear();
        // This account is used for the successful login near the end.
        host.server.addAccount("solo", "solo1234", "英雄");

        Dialog d = host.openLogin();
        // The saved-accounts button stays hidden until an account has been saved.
        assertFalse("nothing saved yet", shown(d, R.id.sdkIBtnAccountsLogin));
        // Clicking with both fields empty must toast before any request is sent.
        toast(d, "請輸入帳號和密碼");
        type(d, R.id.sdkEtUsernameLogin, "player01");
        type(d, R.id.sdkEtPasswordLogin, "abc12345");
        long clicked;
        // Port 0 picks a free loopback port with a backlog of 1 and no accept call. The login
        // request can connect but gets no reply until the socket closes at the end of the block.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            BTSDKConstance.HTTP_URL = "http://127.0.0.1:" + silent.getLocalPort() + BTSDKConstance.API;
            d.findViewById(R.id.sdkBtnLogin).performClick();
            // The second click comes straight after the first and is refused as too frequent;
            // clicked marks when that happened.
            toast(d, "請勿頻繁點擊");
            clicked = System.currentTimeMillis();
            // The loading view must be showing while the request hangs, which is checked before
            // the socket closes.
            waitFor(() -> shown(d, R.id.sdkLayerLoadingContainer));
        }
        // Closing the socket ends the hung request with the network-error toast, and the loading
        // view is hidden.
        waitFor(() -> "網絡錯誤".equals(ShadowToast.getTextOfLatestToast()) && !shown(d, R.id.sdkLayerLoadingContainer));
        BTSDKConstance.HTTP_URL = host.server.apiUrl();
        type(d, R.id.sdkEtPasswordLogin, "wrong1");
        // Waits until 1100 ms have passed since clicked so the next click is not throttled; if 300
        // ms have gone by, it sleeps 800.
        Thread.sleep(Math.max(0, 1100 - (System.currentTimeMillis() - clicked)));
        // The server rejects the wrong password, and no loading view is left behind.
        toast(d, "账号或密码错误");
        assertFalse(shown(d, R.id.sdkLayerLoadingContainer));
        d.findViewById(R.id.sdkTvRegisterLogin).performClick();
        assertTrue(shown(d, R.id.sdkLayerRegister));
        // The first back only closes the register layer, and the second back dismisses the dialog.
        back(d);
        assertTrue(d.isShowing() && !shown(d, R.id.sdkLayerRegister));
        back(d);
        assertFalse(d.isShowing());

        Dialog d2 = host.openLogin();
        assertFalse("failed logins save nothing", shown(d2, R.id.sdkIBtnAccountsLogin));
        type(d2, R.id.sdkEtUsernameLogin, "player01");
        type(d2, R.id.sdkEtPasswordLogin, "abc12345");
        // a reply that is not JSON, at each step of the login, ends the loading view with a toast
        host.server.garbleNext("account_login");
        toast(d2, "數據異常");
        waitFor(() -> !shown(d2, R.id.sdkLayerLoadingContainer));
        // Every click after the first waits 1100 ms so it is not refused by the throttle.
        Thread.sleep(1100);
        // Here account_login succeeds and only the following sub-account list reply is garbled.
        host.server.garbleNext("xh_list");
        toast(d2, "數據異常");
        waitFor(() -> !shown(d2, R.id.sdkLayerLoadingContainer));
        Thread.sleep(1100);
        d2.findViewById(R.id.sdkBtnLogin).performClick();
        waitFor(() -> shown(d2, R.id.sdkLayerAccounts) && !shown(d2, R.id.sdkLayerLoadingContainer));
        // The next get_xh_token reply is garbled, and the toast count is taken first so a repeated
        // message is still seen as new.
        host.server.garbleNext("get_xh_token");
        ListView subs = d2.findViewById(R.id.sdkListViewAcc1);
        int toasts = ShadowToast.shownToastCount();
        // A row built by the adapter gives access to its action button without laying out the
        // list.
        subs.getAdapter().getView(0, null, subs).findViewById(R.id.sdkTvXHAction).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts && !shown(d2, R.id.sdkLayerLoadingContainer));
        assertEquals("數據異常", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1100);
        d2.findViewById(R.id.sdkBtnLogin).performClick();
        waitFor(() -> shown(d2, R.id.sdkLayerAccounts) && !shown(d2, R.id.sdkLayerLoadingContainer));
        d2.findViewById(R.id.sdkBtnAboutXHAcc1).performClick();
        // Back closes only the about layer and leaves the accounts layer showing.
        back(d2);
        assertTrue(!shown(d2, R.id.sdkLlLayerAcc2) && shown(d2, R.id.sdkLayerAccounts));
        d2.findViewById(R.id.sdkBtnAddAcc1).performClick();
        type(d2, R.id.sdkEtXHAcc3, "小号");
        // A second silent server is used for creating a sub-account. Back while it loads hides the
        // loading view but keeps the create layer.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            BTSDKConstance.HTTP_URL = "http://127.0.0.1:" + silent.getLocalPort() + BTSDKConstance.API;
            d2.findViewById(R.id.sdkTvCreateAcc3).performClick();
            waitFor(() -> shown(d2, R.id.sdkLayerLoadingContainer));
            back(d2);
            assertTrue(!shown(d2, R.id.sdkLayerLoadingContainer) && shown(d2, R.id.sdkLlLayerAcc3));
        }
        // The abandoned request still toasts the network error once the socket closes.
        waitFor(() -> "網絡錯誤".equals(ShadowToast.getTextOfLatestToast()));
        BTSDKConstance.HTTP_URL = host.server.apiUrl();
        // Each back leaves one layer: first the create layer, then the accounts layer, then the
        // dialog itself.
        back(d2);
        assertTrue(!shown(d2, R.id.sdkLlLayerAcc3) && shown(d2, R.id.sdkLayerAccounts));
        back(d2);
        assertTrue(d2.isShowing() && !shown(d2, R.id.sdkLayerAccounts));
        back(d2);
        assertFalse(d2.isShowing());
        assertTrue("no callback while the player backs out", host.results.isEmpty());

        // The successful login saves "solo", and the next dialog opens filled with that account.
        assertTrue(host.login("solo", "solo1234").startsWith("login:true:"));
        Dialog d3 = host.openLogin();
        assertEquals("solo", text(d3, R.id.sdkEtUsernameLogin));
        assertEquals("solo1234", text(d3, R.id.sdkEtPasswordLogin));
        d3.findViewById(R.id.sdkIBtnAccountsLogin).performClick();
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = pick.getListView();
        // Both saved names are offered, with player01 at index 1.
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("player01", items.getAdapter().getItem(1));
        // Picking an entry closes the picker and fills both the user name and the password.
        shadowOf(pick).clickOnItem(1);
        waitFor(() -> !pick.isShowing() && "player01".equals(text(d3, R.id.sdkEtUsernameLogin)));
        assertEquals("abc12345", text(d3, R.id.sdkEtPasswordLogin));
        d3.findViewById(R.id.sdkBtnLogin).performClick();
        waitFor(() -> shown(d3, R.id.sdkLayerAccounts) && !shown(d3, R.id.sdkLayerLoadingContainer));
        int results = host.results.size();
        // Cancel on the accounts layer goes back to the login form with no loading view and no new
        // callback.
        d3.findViewById(R.id.sdkTvCancelAcc1).performClick();
        GameHost.settle();
        assertTrue(d3.isShowing() && !shown(d3, R.id.sdkLayerAccounts) && !shown(d3, R.id.sdkLayerLoadingContainer));
        assertEquals(results, host.results.size());
    }

    /**
     * Records the toast count, clicks login and waits for a newer toast before comparing its text,
     * so the same message shown twice is still caught.
     */
    private static void toast(Dialog d, String text) {
        int n = ShadowToast.shownToastCount();
        d.findViewById(R.id.sdkBtnLogin).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > n);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sends a full down and up back-key pair, then idles the main looper so the dismiss or layer
     * change can be seen by the next check.
     */
    private static void back(Dialog d) {
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    private static String text(Dialog d, int id) {
        return ((EditText) d.findViewById(id)).getText().toString();
    }
}
