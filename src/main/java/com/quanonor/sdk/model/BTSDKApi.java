/*
 * Public entry point a game calls. initSDK validates its arguments, stores the activity and ids,
 * sets the channel, builds the Google sign-in client once and hands the server handshake to
 * MjHttpManager. login refuses while isInitOk is false, and pay and the floating user-center
 * button act only when MjHttpManager reports a login. The lifecycle methods forward to
 * BillingApiHelper; onResume also re-adds the float when logged in, and ignoreResume makes the
 * next onResume do nothing. The one instance keeps the current activity, which initSDK and login
 * overwrite.
 */
package com.quanonor.sdk.model;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.quanonor.sdk.callback.BTPageResult;
import com.quanonor.sdk.callback.InitCallback;
import com.quanonor.sdk.callback.LoginCallback;
import com.quanonor.sdk.callback.PayCallback;
import com.quanonor.sdk.model.bean.BTPayParams;
import com.quanonor.sdk.pay.BillingApiHelper;
import com.quanonor.sdk.ui.BTFloatView;
import com.quanonor.sdk.ui.BTUserCenterActivity;
import com.quanonor.sdk.utils.BTLogUtils;
import com.quanonor.sdk.utils.BTSDKNetWorkUtils;

public class BTSDKApi {

    String mGameId;
    String mPid;
    /**
     * Not assigned in this class; once true, initSDK reports success without a new handshake and
     * login is allowed.
     */
    boolean isInitOk = false;
    Activity mActivity;
    FirebaseAuth mFirebaseAuth;

    private static BTSDKApi mInstance;
    private BTFloatView mFloatView;
    private boolean isInitThirdSDKOk = false;
    GoogleApiClient mGoogleApiClient;
    /**
     * One-shot flag set by ignoreResume and cleared by the onResume call it skips.
     */
    private boolean ignored = false;
    private BTPageResult mBTPageResult;

    public static BTSDKApi getInstance() {
        if (mInstance == null) {
            synchronized (BTSDKApi.class) {
                if (mInstance == null) {
                    mInstance = new BTSDKApi();
                }
            }
        }
        return mInstance;
    }

    private BTSDKApi() {
    }

    /**
     * Checks run in order (activity, pid, gameid, appkey), and the first failure is reported and
     * ends the call, so initCallback must not be null. Emptiness is checked before isDigitsOnly
     * because isDigitsOnly treats an empty string as digits; a pid of "12a" fails the second check
     * with the pid error.
     */
    public void initSDK(Activity activity, String pid, String gameid, String appkey, InitCallback initCallback) {
        if (activity == null) {
            initCallback.onResult(false, "activity 为空");
            return;
        }
        if (TextUtils.isEmpty(pid)) {
            initCallback.onResult(false, "参数pid错误");
            return;
        }
        if (!TextUtils.isDigitsOnly(pid)) {
            initCallback.onResult(false, "参数pid错误");
            return;
        }
        if (TextUtils.isEmpty(gameid)) {
            initCallback.onResult(false, "参数gameid错误");
            return;
        }
        if (!TextUtils.isDigitsOnly(gameid)) {
            initCallback.onResult(false, "参数gameid错误");
            return;
        }
        if (TextUtils.isEmpty(appkey)) {
            initCallback.onResult(false, "参数appkey错误");
            return;
        }
        // Stored before the network check, so a call that then fails for lack of network still
        // leaves this activity and these ids in place.
        mActivity = activity;
        mGameId = gameid;
        mPid = pid;
        // The channel is the literal "996" followed by the game id, for example "99612" for gameid
        // "12".
        BTSDKChannelModel.getInstance().setChannel("996" + mGameId);
        if (!BTSDKNetWorkUtils.isAvailable(activity)) {
            BTLogUtils.log("无网络可用");
            initCallback.onResult(false, "网络不可用");
            return;
        }
        // Both steps run even when already initialized; each keeps its own guard or cache, so
        // repeat calls do no extra setup.
        initThirdSDK();
        getActivityResultCallback();
        if (isInitOk) {
            BTLogUtils.log("SDK已经初始化无需重新初始化");
            initCallback.onResult(true, "sdk已经初始化，无需重新初始化");
            return;
        }
        MjHttpManager.getInstance().initHttpApi(pid, appkey, initCallback);
    }

    /**
     * Runs once per process via isInitThirdSDKOk; the GoogleApiClient is built on mActivity, so it
     * stays tied to the activity of the first call that got here. If the package lookup fails, the
     * web client id stays an empty string.
     */
    private void initThirdSDK() {
        if (isInitThirdSDKOk) {
            return;
        }
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(BTSDKModel.getInstance().getApp());
        mFirebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mFirebaseAuth.getCurrentUser();
        String webClientId = "";
        try {
            ApplicationInfo ai = BTSDKModel.getInstance().getApp().getPackageManager().getApplicationInfo(BTSDKModel.getInstance().getApp().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            webClientId = bundle.getString("default_web_client_id");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .requestEmail()
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        BTLogUtils.log("onConnected: bundle " + bundle);
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                        BTLogUtils.log("onConnectionSuspended:  " + cause);
                    }
                })
                .build();
        isInitThirdSDKOk = true;
    }

    boolean checkLogin() {
        return MjHttpManager.getInstance().checkLogin();
    }

    /**
     * 显示游戏内悬浮窗
     *
     * @param activity
     */
    public void showFloat(Activity activity) {
        FrameLayout container = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Any earlier float is removed from this activity's content frame before a new one is
        // made; a failed removal is ignored and the field is cleared regardless.
        if (mFloatView != null) {
            try {
                container.removeView(mFloatView);
            } catch (Exception e) {

            } finally {
                mFloatView = null;
            }
        }
        mFloatView = new BTFloatView(activity, null);
        // Taps open the user center only while logged in; otherwise they do nothing.
        mFloatView.setOnClickListener(v -> {
            if (checkLogin()) {
                activity.startActivity(new Intent(activity, BTUserCenterActivity.class));
            }
        });
        mFloatView.setImageResource();
        try {
            container.addView(mFloatView);
        } catch (Exception e) {

        }
    }

    /**
     * 隐藏游戏内悬浮窗
     */
    public void hideFloat() {
        // Only hides the view; the next showFloat replaces it with a fresh one.
        if (mFloatView != null) {
            mFloatView.setVisibility(View.GONE);
        }
    }

    /**
     * Both float adjusters do nothing until showFloat has created the view.
     */
    void setFloatNormal(int offsetY) {
        if (mFloatView != null) {
            mFloatView.showNormal(offsetY);
        }
    }

    void setFloatShowRecharge() {
        if (mFloatView != null) {
            mFloatView.showRecharge();
        }
    }
    /**
     * 检查订单
     */
    public void checkOrders() {
        BillingApiHelper.checkOrder();
    }

    /**
     * onResume() 中需要调用此方法：重连支付服务，已登录时展示 FloatView 。
     */
    public void onResume(Activity activity) {
        // Example: ignoreResume, then onResume returns here and clears the flag; the onResume
        // after that reconnects billing and may show the float.
        if (ignored) {
            ignored = false;//重置
            return;
        }
        BillingApiHelper.reconnect(activity);
        if (checkLogin()) {
            showFloat(activity);
        }
    }

    public void ignoreResume() {
        ignored = true;
    }

    /**
     * onStart() 中需要要依次调用此方法
     *
     * @param activity
     */
    public void onGameStart(Activity activity) {
        BillingApiHelper.onGameStart(activity);
    }


    /**
     * onStop()中需要要依次调用此方法
     */
    public void onGameStop() {
        BillingApiHelper.onGameStop();
    }

    /**
     * 登录
     *
     * @param loginCallback 请求登录接口后返回的登陆结果回调的接口
     */
    public void login(Activity activity, final LoginCallback loginCallback) {
        // Initialization is checked before the activity, and Firebase is signed out before each
        // attempt so an earlier Firebase user does not carry into the new login.
        if (!isInitOk) {
            loginCallback.onResult(false, "", "", "", "尚未完成初始化,请初始化成功之后再登录");
            return;
        }
        if (activity == null) {
            loginCallback.onResult(false, "", "", "", "activity 为空");
            return;
        }
        FirebaseAuth.getInstance().signOut();
        mActivity = activity;
        BTSDKLoginModel.getInstance().login(activity, loginCallback);

    }

    /**
     * 发起支付
     */
    public void pay(Activity activity, String cpOrderId, BTPayParams params, PayCallback payCallBack) {
        // Checks in order: params present, extendsinfo non-empty, then servername non-empty. Empty
        // role_id, role_name and serverid are filled with "0", "default" and "0" on the caller's
        // own params object; for example, a params with role_id "" reaches BTSDKPayModel with
        // role_id "0".
        if (params == null) {
            payCallBack.onResult(false, "参数为空");
            return;
        }
        if (TextUtils.isEmpty(params.getExtendsinfo())) {
            payCallBack.onResult(false, "extendsinfo 字段为空，建议使用 订单号等唯一值");
            return;
        }
        if (TextUtils.isEmpty(params.getRole_id())) {
            params.setRole_id("0");
        }
        if (TextUtils.isEmpty(params.getRole_name())) {
            params.setRole_name("default");
        }
        if (TextUtils.isEmpty(params.getServerid())) {
            params.setServerid("0");
        }
        if (TextUtils.isEmpty(params.getServername())) {
            payCallBack.onResult(false, "servername 字段为空，请使用字符串类型");
            return;
        }
        // Only a logged-in user with a non-null activity reaches BTSDKPayModel, and that call is
        // posted to the UI thread.
        if (checkLogin()) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BTSDKPayModel.getInstance().pay(activity, cpOrderId, params, payCallBack);
                    }
                });
            } else {
                payCallBack.onResult(false, "activity 为空");
            }
        } else {
            payCallBack.onResult(false, "未登录");
        }
    }

    /**
     * Fetched from BTSDKLoginModel on first use and cached; later calls return the same object
     * unless the first fetch gave null.
     */
    public BTPageResult getActivityResultCallback() {
        if (mBTPageResult == null) {
            mBTPageResult = BTSDKLoginModel.getInstance().getActivityResultCallback();
        }
        return mBTPageResult;
    }
}
