// Stand-in for the Facebook SDK's LoginButton (not served here): a button whose click starts Facebook's login
// screen for result from the Activity behind it; LoginManager reads the result.
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.FacebookException;
import com.facebook.login.LoginManager;

public class LoginButton extends Button {
    private String[] permissions = new String[0];

    public LoginButton(Context context) {
        super(context);
        setOnClickListener(v -> startLogin());
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> startLogin());
    }

    public void setReadPermissions(String... permissions) {
        this.permissions = permissions.clone();
    }

    private void startLogin() {
        Context context = getContext();
        while (!(context instanceof Activity)) {
            if (!(context instanceof ContextWrapper)) {
                throw new FacebookException("Unable to find the Activity of the login button");
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        // This stub always starts the login screen of the Facebook app's package, whereas the
        // SDK's button logs in through LoginManager and, by default, falls back to a web login
        // when that app is missing.
        Intent intent = new Intent(LoginManager.ACTION_LOGIN).setPackage(LoginManager.FACEBOOK_PACKAGE)
                .putExtra(LoginManager.EXTRA_PERMISSIONS, permissions);
        ((Activity) context).startActivityForResult(intent, LoginManager.REQUEST_CODE_LOGIN);
    }
}
