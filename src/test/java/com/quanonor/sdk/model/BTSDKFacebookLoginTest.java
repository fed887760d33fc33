/*
 * Logs in twice through the Facebook icon. The first click starts the login screen for a result;
 * the test feeds a user id and token back through the SDK's activity-result callback. The server
 * then makes a "miju" account with an 8-character password, which is cached and saved, and one
 * registration event is logged. The second click, on a prefilled dialog, logs in without the
 * screen, keeps the same name and logs no new registration.
 */
package com.quanonor.sdk.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.login.LoginManager;
import com.quanonor.sdk.GameHost;
import com.quanonor.sdk.R;
import com.quanonor.sdk.model.bean.AccountBean;
import com.quanonor.sdk.utils.BTSDKCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BTSDKFacebookLoginTest {

    @Test
    public void facebookFirstLoginKeepsTheAutoPasswordAndALaterOneUsesTheCurrentToken() throws Exception {
        GameHost host = GameHost.start();
        host.initSDK();
        Dialog dialog = host.openLogin();
        ShadowActivity game = shadowOf(host.activity);
        game.clearNextStartedActivities(); // init's notice page

        dialog.findViewById(R.id.sdkIvFacebookLogin).performClick();
        // The first click must have started the login screen with this request code and these two
        // permissions.
        ShadowActivity.IntentForResult screen = game.getNextStartedActivityForResult();
        assertEquals(LoginManager.REQUEST_CODE_LOGIN, screen.requestCode);
        assertArrayEquals(new String[]{"email", "public_profile"},
                screen.intent.getStringArrayExtra(LoginManager.EXTRA_PERMISSIONS));
        Intent result = new Intent().putExtra(LoginManager.EXTRA_USER_ID, "10157001")
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "EAAB.facebook.token");
        // The result is handed to the SDK's callback directly, with the same request code and
        // RESULT_OK.
        BTSDKApi.getInstance().getActivityResultCallback()
                .onActivityResult(LoginManager.REQUEST_CODE_LOGIN, Activity.RESULT_OK, result);
        // host.results already holds init's entry, so more than one means the login callback
        // arrived.
        GameHost.waitFor(() -> host.results.size() > 1);

        // The result has the form "login:true:xh<digits>:<32 hex chars>:<digits>:" with nothing
        // after the last colon.
        assertTrue(host.last(), host.last().matches("login:true:xh\\d+:[0-9a-f]{32}:\\d+:"));
        String name = BTSDKModel.getInstance().getBTDHInfo().getUsername();
        String pwd = BTSDKModel.getInstance().getBTDHInfo().getPwd_auto();
        assertTrue("the server made an account with a password", name.startsWith("miju") && pwd.length() == 8);
        BTSDKCache cache = BTSDKCache.get(host.app);
        // The generated password is also cached under "auto_password_" plus the user name.
        assertEquals(pwd, cache.getAsString("auto_password_" + name));
        // The saved account list is cached as one object, and its first entry is the new account.
        AccountBean saved = ((List<AccountBean>) cache.getAsObject("bt_gp_sdk_accounts")).get(0);
        assertEquals(name + "/" + pwd, saved.username + "/" + saved.password);
        assertEquals(1, registrations());

        dialog = host.openLogin();
        assertEquals("the saved account fills the login fields", name + "/" + pwd,
                ((EditText) dialog.findViewById(R.id.sdkEtUsernameLogin)).getText() + "/"
                        + ((EditText) dialog.findViewById(R.id.sdkEtPasswordLogin)).getText());
        dialog.findViewById(R.id.sdkIvFacebookLogin).performClick();
        // No started activity here means the second login did not open the login screen.
        assertNull("a current token logs in without the login screen", game.getNextStartedActivityForResult());
        GameHost.waitFor(() -> host.results.size() > 2);
        assertTrue(host.last(), host.last().startsWith("login:true:xh"));
        assertEquals(name, BTSDKModel.getInstance().getBTDHInfo().getUsername());
        assertEquals("a known account is no new registration", 1, registrations());
    }

    /**
     * Counts the Facebook registration events logged so far, so a repeat login can be shown not to
     * add one.
     */
    private static long registrations() {
        return ShadowLog.getLogsForTag("AppEventsLogger").stream()
                .filter(l -> l.msg.startsWith("event fb_mobile_complete_registration ")).count();
    }
}
