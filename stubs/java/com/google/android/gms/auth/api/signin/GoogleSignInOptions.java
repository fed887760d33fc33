// Stand-in for Play services' GoogleSignInOptions (not served here): what a sign-in asks for (an id token for a
// web client id, the email); the sign-in Intent carries them in the extras named below.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /** Extra of the sign-in Intent: the web client id the id token is requested for (absent when none). */
    public static final String EXTRA_SERVER_CLIENT_ID = "googleSignInOptions.serverClientId";
    /** Extra of the sign-in Intent: boolean, true when the email is requested. */
    public static final String EXTRA_REQUEST_EMAIL = "googleSignInOptions.requestEmail";

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false);

    private final String serverClientId;
    private final boolean emailRequested;

    private GoogleSignInOptions(String serverClientId, boolean emailRequested) {
        this.serverClientId = serverClientId;
        this.emailRequested = emailRequested;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public boolean isEmailRequested() {
        return emailRequested;
    }

    public static final class Builder {
        private String serverClientId;
        private boolean emailRequested;

        public Builder(GoogleSignInOptions options) {
            serverClientId = options.serverClientId;
            emailRequested = options.emailRequested;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            // Any id is kept, even empty; Play services throws on an empty id or a second,
            // different one.
            emailRequested = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, emailRequested);
        }
    }
}
