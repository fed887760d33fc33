/*
 * Drives the user center from one logged-in account through each of its parts. The account's name
 * is checked, and so is the copy-account action. The notice and fan page links are checked, then
 * lost-order submission with a good id and a rejected one. The gift card dialog must lead to a
 * code dialog, then come the server and recharge dialogs and the apk install intent. A Facebook
 * login that creates an account is fed in, and a second user center must show, copy and log that
 * account's auto password. The helpers read the clipboard, view text and the latest dialog. Order
 * matters: logging in must come before each activity is built, since the activity reads the
 * current account then.
 */
package com.quanonor.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.quanonor.sdk.GameHost;
import com.quanonor.sdk.R;
import com.quanonor.sdk.model.BTSDKApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BTUserCenterActivityTest {

    private static String clip(Context c) {
        return ((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The dialog may not be up when the click returns, so this waits until the latest dialog holds
     * the shownId view. That dialog is then the one just opened.
     */
    private static Dialog click(View v, int shownId) {
        v.performClick();
        GameHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(shownId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fills the order field and presses submit; the caller checks the server and the toast.
     */
    private static void submitOrder(BTUserCenterActivity uc, String id) {
        ((TextView) uc.findViewById(R.id.sdkEtGoogleOrder)).setText(id);
        uc.findViewById(R.id.gp_sdk_tv_copy_order).performClick();
    }

    @Test
    public void userCenterShowsTheAccountAndOpensEachOfItsParts() throws Exception {
        GameHost host = GameHost.start();
        host.initSDK();
        // The login result is colon-separated, with "login" and "true" before it, so index 2 is
        // the id the username_xh view shows once tapped.
        String xh = host.login("player01", "abc12345").split(":")[2];
        BTUserCenterActivity uc = Robolectric.buildActivity(BTUserCenterActivity.class).setup().get();
        View root = uc.getWindow().getDecorView();

        assertEquals("player01", text(root, R.id.gp_sdk_tv_username));
        uc.findViewById(R.id.gp_sdk_tv_username_xh).performClick();
        // Lets posted work run before the view text, clipboard and toast are read.
        GameHost.settle();
        assertEquals(xh, text(root, R.id.gp_sdk_tv_username_xh));
        assertEquals(xh, clip(uc));
        assertEquals("帳號已複製", ShadowToast.getTextOfLatestToast());
        assertEquals("no auto password after an account login", View.GONE, uc.findViewById(R.id.gp_sdk_tv_copy_password).getVisibility());

        uc.findViewById(R.id.gp_sdk_tv_notice).performClick();
        assertEquals(BTNoticeActivity.class.getName(), shadowOf(uc).getNextStartedActivity().getComponent().getClassName());
        uc.findViewById(R.id.sdkTvButtonFBGame).performClick();
        assertEquals(Uri.parse("https://www.example.com/fanpage/quanonor-demo"), shadowOf(uc).getNextStartedActivity().getData());

        uc.findViewById(R.id.gp_sdk_tv_order_question).performClick();
        assertEquals(View.VISIBLE, uc.findViewById(R.id.gp_sdk_ll_order).getVisibility());
        // A well-formed id must reach the server's lost orders and then give the success toast;
        // both happen later, hence the waits.
        submitOrder(uc, "GPA.1234-5678-9012-34567");
        GameHost.waitFor(() -> host.server.lostOrders().contains("GPA.1234-5678-9012-34567"));
        GameHost.waitFor(() -> "提交成功,请耐心等待,核实后将为您补单.".equals(ShadowToast.getTextOfLatestToast()));
        // This id is rejected at once with a toast, so the assertion needs no wait.
        submitOrder(uc, "1234-5678-9012");
        assertEquals("请输入正确的谷歌订单号!", ShadowToast.getTextOfLatestToast());

        Dialog card = click(uc.findViewById(R.id.sdkTrMyGift), R.id.tvCardName);
        assertEquals("新手礼包", text(card.getWindow().getDecorView(), R.id.tvCardName));
        Dialog code = click(card.findViewById(R.id.sdkBtnGetCard), R.id.tvCardCode);
        GameHost.settle();
        String codeText = text(code.getWindow().getDecorView(), R.id.tvCardCode);
        // The shown text must hold the clipboard contents right after the label, so the copied
        // code is the displayed one, and that code is 12 characters long.
        assertTrue(codeText, codeText.startsWith("禮包碼：" + clip(uc) + "（") && clip(uc).length() == 12);
        assertTrue("the code replaces the card dialog", !card.isShowing() && code.isShowing());

        Dialog servers = click(uc.findViewById(R.id.sdkTrServer), R.id.tvServer);
        assertTrue(text(servers.getWindow().getDecorView(), R.id.tvServer).contains("S2 星河\t"));
        Dialog recharge = click(uc.findViewById(R.id.sdkTrRechargeBack), R.id.sdkTvRechargeBack);
        assertTrue(text(recharge.getWindow().getDecorView(), R.id.sdkTvRechargeBack).startsWith("单日充值满10美元返利10%"));

        // Clears earlier starts so the next intent on the app is the installer's, which is started
        // on the application context.
        shadowOf(host.app).clearNextStartedActivities();
        uc.findViewById(R.id.sdkBtnInstall).performClick();
        GameHost.waitFor(() -> shadowOf(host.app).peekNextStartedActivity() != null);
        Intent install = shadowOf(host.app).getNextStartedActivity();
        // The download must land in the external cache as 4096 bytes. Its content URI names the
        // external_cache root plus the path below it. The read grant lets the installer open that
        // URI. NEW_TASK is required because the intent is started from a non-activity context.
        File apk = new File(host.app.getExternalCacheDir(), "app_apk/btgame.apk");
        assertEquals(4096, apk.length());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.quanonor.sdk.game.fileProvider/external_cache/app_apk/btgame.apk", install.getData().toString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK, install.getFlags());

        // a Facebook login that made an account: its auto password shows and copies (logged)
        host.openLogin().findViewById(R.id.sdkIvFacebookLogin).performClick();
        // Records the result count first, so the wait below notices the result the Facebook login
        // adds.
        int n = host.results.size();
        // Feeds a successful Facebook login straight into the SDK's activity result callback, with
        // the login request code plus a user id and token.
        BTSDKApi.getInstance().getActivityResultCallback().onActivityResult(LoginManager.REQUEST_CODE_LOGIN, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-7001").putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token"));
        GameHost.waitFor(() -> host.results.size() > n);
        // A new user center is built so it reads the account the Facebook login created.
        uc = Robolectric.buildActivity(BTUserCenterActivity.class).setup().get();
        uc.findViewById(R.id.gp_sdk_tv_copy_password).performClick();
        assertEquals(View.VISIBLE, uc.findViewById(R.id.gp_sdk_ll_password).getVisibility());
        uc.findViewById(R.id.gp_sdk_tv_copy_pwd).performClick();
        GameHost.settle();
        String pwd = ((TextView) uc.findViewById(R.id.gp_sdk_tv_pwd)).getText().toString();
        // The shown password must be 8 characters long and equal to what was copied.
        assertTrue(pwd.length() == 8 && pwd.equals(clip(uc)));
        assertEquals("密碼已複製", ShadowToast.getTextOfLatestToast());
        // The copy must also be logged as a copy_password event under the app events tag.
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").stream().anyMatch(l -> l.msg.startsWith("event copy_password")));
        String main = ((TextView) uc.findViewById(R.id.gp_sdk_tv_username)).getText().toString();
        // Logging in with the main name and the shown password must succeed, which the
        // "login:true:" prefix marks.
        assertTrue("the shown password logs in", host.login(main, pwd).startsWith("login:true:"));
    }
}
