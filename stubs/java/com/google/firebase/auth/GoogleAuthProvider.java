// Stand-in for Firebase Auth's GoogleAuthProvider (not served here): makes a credential from Google's tokens.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        // The SDK passes no access token; the id token alone identifies the Google account.
        return new AuthCredential(PROVIDER_ID, idToken);
    }
}
