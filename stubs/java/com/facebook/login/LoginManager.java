// Stand-in for the Facebook SDK's LoginManager (not served here): reads the result of Facebook's login screen
// (started by LoginButton with the request code and Intent below) and tells the registered callback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LoginManager {
    /** Request code the login screen is started with. */
    public static final int REQUEST_CODE_LOGIN = 64206;
    /** Action and package of the Intent for Facebook's login screen. */
    public static final String ACTION_LOGIN = "com.facebook.platform.LOGIN";
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    /** Extra of the login Intent: String[] of the requested read permissions. */
    public static final String EXTRA_PERMISSIONS = "facebookLogin.permissions";
    /** Extras of the result Intent (with RESULT_OK): the user id and the access token. */
    public static final String EXTRA_USER_ID = "facebookLogin.userId";
    public static final String EXTRA_ACCESS_TOKEN = "facebookLogin.accessToken";
    /** Extra of the result Intent: an error message; when present the login failed. */
    public static final String EXTRA_ERROR = "facebookLogin.error";

    private static final long TOKEN_LIFETIME_MS = TimeUnit.DAYS.toMillis(60);
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE_LOGIN, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            if (error != null) {
                callback.onError(new FacebookException(error));
            } else if (resultCode != Activity.RESULT_OK) {
                callback.onCancel();
            } else if (data == null || TextUtils.isEmpty(data.getStringExtra(EXTRA_USER_ID))
                    || TextUtils.isEmpty(data.getStringExtra(EXTRA_ACCESS_TOKEN))) {
                callback.onError(new FacebookException("Login result carries no access token"));
            } else {
                // The expiry is always 60 days from now here; the SDK takes it from the login
                // result.
                AccessToken token = new AccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN),
                        data.getStringExtra(EXTRA_USER_ID), new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
            return true;
        });
    }
}
