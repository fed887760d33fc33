/*
 * Checks that failed or cancelled Google and Facebook sign-ins from the login dialog only show
 * toasts. Clicks on the two login icons start sign-in activities. Their results are then fed back
 * through the SDK's activity-result callback, which the game would forward. The clicks are spaced
 * by sleeps longer than one second, because the dialog ignores a second login click within that
 * window. At the end only the callback from init has been delivered and the dialog is still open.
 */
package com.quanonor.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.quanonor.sdk.GameHost;
import com.quanonor.sdk.R;
import com.quanonor.sdk.callback.BTPageResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BTSDKThirdLoginFailuresTest {

    @Test
    public void cancelledOrFailedGoogleAndFacebookLoginsToastAndLogNobodyIn() throws Exception {
        GameHost host = GameHost.start();
        host.initSDK();
        Dialog dialog = host.openLogin();
        View google = dialog.findViewById(R.id.sdkIvGoogleLogin);
        View facebook = dialog.findViewById(R.id.sdkIvFacebookLogin);
        ShadowActivity game = shadowOf(host.activity);
        game.clearNextStartedActivities(); // init's notice page
        // The SDK hands out this callback for the game to forward results to. The test calls it
        // directly in place of the activity's onActivityResult.
        BTPageResult forward = BTSDKApi.getInstance().getActivityResultCallback();
        // The request code the Facebook LoginManager uses for its login screen, compared against
        // the started activity below.
        int fb = LoginManager.REQUEST_CODE_LOGIN;

        google.performClick();
        facebook.performClick();
        // 2453 is the request code the Google sign-in activity starts with, so this also proves
        // the Facebook click started nothing.
        assertEquals(2453, game.getNextStartedActivityForResult().requestCode);
        assertNull("a second login click within 1 s starts nothing", game.getNextStartedActivityForResult());
        toast(host.app.getString(R.string.toast_tips_login));

        // A cancelled Google result with no data ends in the Google failed toast.
        forward.onActivityResult(2453, Activity.RESULT_CANCELED, null);
        toast(host.app.getString(R.string.sdk_toast_google_failed));

        // Real time passes here, past the one-second click guard, so the next click is accepted.
        Thread.sleep(1100);
        google.performClick();
        assertEquals(2453, game.getNextStartedActivityForResult().requestCode);
        // The result says OK, but the intent carries only an account id extra, so signing in to
        // the SDK fails with the auth-failed toast.
        forward.onActivityResult(2453, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInAccount.EXTRA_ID, "109876543210"));
        toast(host.app.getString(R.string.sdk_toast_google_auth_failed));

        // The token expired one second ago, so the click must open the Facebook login screen
        // instead of reusing it.
        AccessToken.setCurrentAccessToken(new AccessToken("EAAB.old", "10157001", new Date(System.currentTimeMillis() - 1000)));
        Thread.sleep(1100);
        facebook.performClick();
        assertEquals("an expired token opens the login screen", fb, game.getNextStartedActivityForResult().requestCode);
        forward.onActivityResult(fb, Activity.RESULT_CANCELED, new Intent());
        toast(host.app.getString(R.string.sdk_toast_fb_cancel));

        Thread.sleep(1100);
        facebook.performClick();
        assertEquals(fb, game.getNextStartedActivityForResult().requestCode);
        // An OK result with an error extra surfaces as a FacebookException, whose text is appended
        // to the failed toast.
        forward.onActivityResult(fb, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "CONNECTION_FAILURE"));
        toast(host.app.getString(R.string.sdk_toast_fb_failed) + "com.facebook.FacebookException: CONNECTION_FAILURE");

        GameHost.settle();
        // The one result is the init callback, so none of these attempts logged anyone in.
        assertEquals("only the init callback", 1, host.results.size());
        assertTrue(dialog.isShowing());
    }

    private static void toast(String text) {
        GameHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
