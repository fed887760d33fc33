/*
 * Walks the registration panel inside the login dialog through email registration, account-name
 * registration and cancel. A first dialog checks, in order, the mismatched-password and
 * short-password toasts before a successful email sign-up. That sign-up logs in, closes the dialog
 * and prefills the login fields. A second dialog switches to account-name mode, is refused a taken
 * name and then registers an unbound account. A third cancels and stays on the login page. The
 * helpers type the three fields, click register, and wait for a new toast to compare it with the
 * expected message.
 */
package com.quanonor.sdk.model;

import static com.quanonor.sdk.GameHost.shown;
import static com.quanonor.sdk.GameHost.type;
import static com.quanonor.sdk.GameHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.quanonor.sdk.GameHost;
import com.quanonor.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BTSDKRegisterTest {

    @Test
    public void registrationByEmailOrNameReturnsToLoginAndLogsIn() throws Exception {
        GameHost host = GameHost.start();
        host.initSDK();

        Dialog d = host.openLogin();
        d.findViewById(R.id.sdkTvRegisterLogin).performClick();
        // The register link opens the panel in email mode, with the custom-name row hidden.
        assertTrue(shown(d, R.id.sdkLayerRegister) && shown(d, R.id.sdkTrEmailReg) && !shown(d, R.id.sdkTrCustomReg));
        assertEquals("郵箱註冊", text(d, R.id.sdkTvTitleReg));
        fill(d, R.id.sdkEtEmailReg, "hero@mail.example", "secret1", "secret2");
        toast(d, "兩次輸入的密碼不一致");
        // A mismatch clears both password fields, so the next fill must retype them.
        assertEquals("", text(d, R.id.sdkEtPasswordReg) + text(d, R.id.sdkEtPasswordRegAgain));
        // Five characters is one short of the six-character minimum, so this is refused even
        // though both entries match.
        fill(d, R.id.sdkEtEmailReg, "hero@mail.example", "12345", "12345");
        toast(d, "帳號不能為空，密碼至少6位");
        fill(d, R.id.sdkEtEmailReg, "hero@mail.example", "secret1", "secret1");
        int before = host.results.size();
        d.findViewById(R.id.sdkBtnRegister).performClick();
        waitFor(() -> host.results.size() > before);
        // A successful registration reports through the login callback. The check uses the prefix
        // only, because the rest of the reply varies.
        assertTrue(host.last(), host.last().startsWith("login:true:xh"));
        assertFalse(d.isShowing() || shown(d, R.id.sdkLayerRegister));
        assertEquals("hero@mail.example", text(d, R.id.sdkEtUsernameLogin));
        assertEquals("secret1", text(d, R.id.sdkEtPasswordLogin));
        assertTrue("an email account is bound", BTSDKModel.getInstance().getBTDHInfo().isBound());

        Dialog d2 = host.openLogin();
        d2.findViewById(R.id.sdkTvRegisterLogin).performClick();
        // The type toggle switches to account-name registration and relabels itself to offer email
        // again.
        d2.findViewById(R.id.sdkTvRegisterType).performClick();
        assertEquals("帳號註冊", text(d2, R.id.sdkTvTitleReg));
        assertEquals("使用郵箱註冊", text(d2, R.id.sdkTvRegisterType));
        assertTrue(shown(d2, R.id.sdkTrCustomReg) && !shown(d2, R.id.sdkTrEmailReg));
        fill(d2, R.id.sdkEtCustomReg, "player01", "secret1", "secret1");
        // "player01" is the account used for login elsewhere in these tests, so registering that
        // name is refused by the server.
        toast(d2, "账号已存在");
        fill(d2, R.id.sdkEtCustomReg, "hero2", "secret2", "secret2");
        int before2 = host.results.size();
        d2.findViewById(R.id.sdkBtnRegister).performClick();
        waitFor(() -> host.results.size() > before2);
        assertTrue(host.last(), host.last().startsWith("login:true:xh"));
        assertEquals("hero2", BTSDKModel.getInstance().getBTDHInfo().getUsername());
        // An account registered by name is not marked as bound, unlike the email account above.
        assertFalse(BTSDKModel.getInstance().getBTDHInfo().isBound());

        Dialog d3 = host.openLogin();
        d3.findViewById(R.id.sdkTvRegisterLogin).performClick();
        int n = ShadowToast.shownToastCount();
        d3.findViewById(R.id.sdkTvCancelReg).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > n);
        assertEquals("已取消註冊", ShadowToast.getTextOfLatestToast());
        // Cancelling hides only the register panel and leaves the login dialog open.
        assertTrue(d3.isShowing() && !shown(d3, R.id.sdkLayerRegister));
    }

    /**
     * Types the name into whichever name field the current mode shows, then both password fields.
     */
    private static void fill(Dialog d, int nameId, String name, String pwd, String again) {
        type(d, nameId, name);
        type(d, R.id.sdkEtPasswordReg, pwd);
        type(d, R.id.sdkEtPasswordRegAgain, again);
    }

    /**
     * Reads the toast count before the click, so an earlier toast with the same text cannot
     * satisfy the wait.
     */
    private static void toast(Dialog d, String text) {
        int n = ShadowToast.shownToastCount();
        d.findViewById(R.id.sdkBtnRegister).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > n);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
