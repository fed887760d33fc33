/*
 * Drives one scripted SDK session from a single activity. onCreate initialises the SDK, and each
 * callback starts the next step only on success, so login follows a good init and pay follows a
 * good login. Every callback outcome goes through report, which prints it and appends it to the
 * public reports list that a test can poll. The lifecycle overrides pass onStart, onResume and
 * onStop on to the SDK. onActivityResult hands every result to the SDK's activity-result callback,
 * so results of screens the SDK opened get back to it.
 */
package com.quanonor.sdk.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quanonor.sdk.model.BTSDKApi;
import com.quanonor.sdk.model.bean.BTPayParams;

import java.util.ArrayList;
import java.util.List;

/**
 * The example game's activity: initialises the SDK, logs in, buys one product, and forwards its
 * lifecycle and activity results to the SDK as BTSDKApi asks.
 */
public class ExampleGameActivity extends Activity {
    public static final String PID = "1001";
    public static final String GAME_ID = "7";
    public static final String APP_KEY = "7fae6ec42a8f9f69";
    public static final String SKU = "com.quanonor.demo.gem60";

    /**
     * Grows by one line per SDK callback; a line starting with "pay:" means the whole chain ran,
     * whether the payment succeeded or not.
     */
    public final List<String> reports = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failed init stops the chain here, leaving only the "init:" line in reports.
        BTSDKApi.getInstance().initSDK(this, PID, GAME_ID, APP_KEY, (isSuccess, errMsg) -> {
            report("init: " + isSuccess + " " + errMsg);
            if (isSuccess) {
                login();
            }
        });
    }

    private void login() {
        BTSDKApi.getInstance().login(this, (isSuccess, uid, userToken, refreshToken, errMsg) -> {
            report("login: " + isSuccess + " name=" + uid + " token=" + userToken + " uid=" + refreshToken + " " + errMsg);
            if (isSuccess) {
                pay();
            }
        });
    }

    private void pay() {
        BTPayParams params = new BTPayParams();
        // Made unique per call by appending the current time in milliseconds to "order-".
        params.setExtendsinfo("order-" + System.currentTimeMillis());
        params.setServerid("1");
        params.setServername("S1");
        params.setRole_id("42");
        params.setRole_name("hero");
        BTSDKApi.getInstance().pay(this, SKU, params, (isSuccess, resultInfo) -> report("pay: " + isSuccess + " " + resultInfo));
    }

    private void report(String line) {
        System.out.println("[example game] " + line);
        reports.add(line);
    }

    @Override
    protected void onStart() {
        super.onStart();
        BTSDKApi.getInstance().onGameStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BTSDKApi.getInstance().onResume(this);
    }

    @Override
    protected void onStop() {
        // The SDK is told before super.onStop, the reverse of onStart and onResume, where super
        // runs first.
        BTSDKApi.getInstance().onGameStop();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on whatever its request code, after super has handled it.
        BTSDKApi.getInstance().getActivityResultCallback().onActivityResult(requestCode, resultCode, data);
    }
}
