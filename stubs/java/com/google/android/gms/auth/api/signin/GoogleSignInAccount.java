// Stand-in for Play services' GoogleSignInAccount (not served here): the signed-in Google account, read from the
// result Intent of the sign-in screen (extras named below).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    /** Extra of the sign-in result Intent: the account id; a result without it is a failed sign-in. */
    public static final String EXTRA_ID = "googleSignInAccount.id";
    /** Extra of the sign-in result Intent: the id token. */
    public static final String EXTRA_ID_TOKEN = "googleSignInAccount.idToken";

    private final String id;
    private final String idToken;

    public GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
