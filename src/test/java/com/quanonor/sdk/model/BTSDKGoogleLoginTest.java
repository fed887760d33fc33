/*
 * Clicks the Google icon on the login dialog and checks the sign-in intent: request code 2453, the
 * Google sign-in action, and the web client id from the manifest. A result with an account id and
 * id token is then passed to the SDK's activity-result callback. That must finish a full login: a
 * callback result, a "miju" user, the third-party login flag set, and the dialog closed.
 */
package com.quanonor.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.quanonor.sdk.GameHost;
import com.quanonor.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BTSDKGoogleLoginTest {

    @Test
    public void googleIconSignsInThroughFirebaseAndEntersTheGame() throws Exception {
        GameHost host = GameHost.start();
        host.initSDK();
        Dialog dialog = host.openLogin();
        shadowOf(host.activity).clearNextStartedActivities(); // init's notice page

        dialog.findViewById(R.id.sdkIvGoogleLogin).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(2453, signIn.requestCode);
        assertEquals(Auth.ACTION_GOOGLE_SIGN_IN, signIn.intent.getAction());
        assertEquals("id token for the manifest's web client id", "000000000000.apps.googleusercontent.com",
                signIn.intent.getStringExtra(GoogleSignInOptions.EXTRA_SERVER_CLIENT_ID));

        Intent account = new Intent().putExtra(GoogleSignInAccount.EXTRA_ID, "109876543210")
                .putExtra(GoogleSignInAccount.EXTRA_ID_TOKEN, "eyJhbGciOiJSUzI1NiJ9.google");
        // The result is passed back with the same request code the click used, and RESULT_OK.
        BTSDKApi.getInstance().getActivityResultCallback().onActivityResult(2453, Activity.RESULT_OK, account);
        // The list already holds init's result, so more than one entry means the login answered.
        GameHost.waitFor(() -> host.results.size() > 1);

        // The result must be "login:true:" followed by an xh name, a 32-character hex token,
        // digits and a final colon.
        assertTrue(host.last(), host.last().matches("login:true:xh\\d+:[0-9a-f]{32}:\\d+:"));
        assertTrue(BTSDKModel.getInstance().getBTDHInfo().getUsername().startsWith("miju"));
        assertTrue(BTSDKModel.getInstance().isThirdSDKLogined());
        assertFalse(dialog.isShowing());
    }
}
