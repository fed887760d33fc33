// Stand-in for Play services' Auth entry point (not served here): the sign-in API and GoogleSignInApi, which builds
// the Intent for Google's sign-in screen and reads the account from the Intent that screen returns.
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {
    /** Action and package of the Intent for Google's sign-in screen. */
    public static final String ACTION_GOOGLE_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final SignInApi GoogleSignInApi = new SignInApi();

    private Auth() {
    }

    public static final class SignInApi {
        private SignInApi() {
        }

        public Intent getSignInIntent(GoogleApiClient client) {
            Intent intent = new Intent(ACTION_GOOGLE_SIGN_IN).setPackage(PLAY_SERVICES_PACKAGE);
            GoogleSignInOptions options = client.getApiOptions(GOOGLE_SIGN_IN_API);
            if (options != null) {
                if (options.getServerClientId() != null) {
                    intent.putExtra(GoogleSignInOptions.EXTRA_SERVER_CLIENT_ID, options.getServerClientId());
                }
                intent.putExtra(GoogleSignInOptions.EXTRA_REQUEST_EMAIL, options.isEmailRequested());
            }
            return intent;
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null || TextUtils.isEmpty(data.getStringExtra(GoogleSignInAccount.EXTRA_ID))) {
                return new GoogleSignInResult(null);
            }
            return new GoogleSignInResult(new GoogleSignInAccount(
                    data.getStringExtra(GoogleSignInAccount.EXTRA_ID),
                    data.getStringExtra(GoogleSignInAccount.EXTRA_ID_TOKEN)));
        }
    }
}
