// Stand-in for Firebase Auth (not served here): keeps the current user; a Google credential with a non-empty id
// token signs in (the uid is derived from the token), any other credential fails.
package com.google.firebase.auth;

import android.text.TextUtils;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential == null || !GoogleAuthProvider.PROVIDER_ID.equals(credential.provider)
                || TextUtils.isEmpty(credential.idToken)) {
            return Task.forException(new IllegalArgumentException("The supplied auth credential has no Google id token."));
        }
        String uid = UUID.nameUUIDFromBytes(credential.idToken.getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").substring(0, 28);
        currentUser = new FirebaseUser(uid);
        // Completes at once; the Firebase task completes later, after the network call.
        return Task.forResult(new AuthResult(currentUser));
    }
}
