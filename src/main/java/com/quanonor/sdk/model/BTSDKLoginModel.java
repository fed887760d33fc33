/*
 * Drives the SDK's account login flow. login shows a dialog whose BTSDKViewModel calls back into
 * the package-private request methods, and each of those posts a TreeMap of params to a
 * BTSDKApiHelper endpoint and reacts in the reply callback. Password and third-party login both
 * save DH info and then call getXHList, which either enters the game at once on a "to_game" reply
 * or stores an XH list for the view model to show. Picking or creating an entry in that list leads
 * to requestLoginApiByXH or requestCreateXH. State lives in the singleton's fields and in
 * BTSDKModel, so login must run first to set mActivity and the callback.
 */
package com.quanonor.sdk.model;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.quanonor.sdk.R;
import com.quanonor.sdk.agent.BTSDKMainHandler;
import com.quanonor.sdk.callback.BTPageResult;
import com.quanonor.sdk.callback.LoginCallback;
import com.quanonor.sdk.model.bean.BTCreateXHBean;
import com.quanonor.sdk.model.bean.BTLoginBean;
import com.quanonor.sdk.model.bean.BTRegisterBean;
import com.quanonor.sdk.model.bean.BTUserDHBean;
import com.quanonor.sdk.model.bean.BTUserXHBean;
import com.quanonor.sdk.model.bean.BTUserXHListBean;
import com.quanonor.sdk.pay.OldBillingManager;
import com.quanonor.sdk.utils.BTLogUtils;
import com.quanonor.sdk.utils.BTSDKCache;
import com.quanonor.sdk.utils.BTSDKDeviceUtils;
import com.quanonor.sdk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BTSDKLoginModel {

    /**
     * Created lazily by getInstance, so all callers share one instance and with it one set of
     * dialog, callback and activity fields.
     */
    private static BTSDKLoginModel _instance;
    private String TAG = "LOGIN_MODEL";
    /**
     * Copied from BTSDKApi when the singleton is constructed; each request adds it as gameid only
     * when it is non-empty.
     */
    private String mGameId = BTSDKApi.getInstance().mGameId;
    private Dialog mLoginDialog;
    private BTSDKViewModel mViewModel;
    /**
     * Set by login and cleared by the dialog's dismiss listener, so results reach the caller only
     * while the dialog is open; every use checks it for null first.
     */
    private LoginCallback mLoginCallback;
    private Activity mActivity;
    private BTPageResult mBTPageResult;


    /**
     * Endpoint paths handed to BTSDKApiHelper.request together with each params map.
     */
    private static final String API_LOGIN = "account_login/";
    private static final String API_LOGIN_THIRD_SDK = "login_by_other_channel/";
    private static final String API_GET_TOGGLE = "check_userinfo/";
    private static final String API_REGISTER = "register/";
    private static final String API_XH = "xh_list/";
    private static final String API_XH_TOKEN = "get_xh_token/";
    private static final String API_XH_NEW = "creat_xh/";


    private BTSDKLoginModel() {

    }

    public static BTSDKLoginModel getInstance() {
        if (_instance == null) {
            _instance = new BTSDKLoginModel();
        }
        return _instance;
    }

    /**
     * The activity and callback are stored before the dialog is shown because the request methods
     * read mActivity for the device id and use the callback to report results; the dialog itself
     * is built on the UI thread.
     */
    public void login(Activity activity, LoginCallback loginCallback) {
        this.mActivity = activity;
        mLoginCallback = loginCallback;

        activity.runOnUiThread(() -> showLoginDialog(activity));
    }

    private void showLoginDialog(Activity activity) {
        // Each call builds a fresh dialog and view model, replacing the fields that the request
        // callbacks and the activity-result forwarding use.
        mLoginDialog = new Dialog(activity);
        View view = View.inflate(activity, R.layout.bt_sdk_dialog_login, null);
        mViewModel = new BTSDKViewModel(view);
        FrameLayout.LayoutParams viewParams
                = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
                , FrameLayout.LayoutParams.MATCH_PARENT);
        mLoginDialog.addContentView(view, viewParams);
        mLoginDialog.setCanceledOnTouchOutside(false);
        // Only the release of the back key goes to the view model, and its return value decides
        // whether the key is consumed; an unconsumed back press is left to the dialog's normal
        // handling.
        mLoginDialog.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                if (mViewModel != null) {
                    return mViewModel.onBackPressed();
                }
            }
            return false;
        });
        // Clearing the callback here means any reply that arrives after the dialog closes reaches
        // no caller.
        mLoginDialog.setOnDismissListener(dialog -> {
            mLoginCallback = null;
        });
        mLoginDialog.show();

    }

    /**
     * Password login clears the third-party flag and sends login_type 0 with the channel as tgid.
     * On success it saves the DH info and the credentials, then fetches the XH list through the
     * same view model.
     */
    void requestLoginApi(BTSDKViewModel model, String username, String pwd) {

        BTSDKModel.getInstance().setThirdSDKLogined(false);
        model.showLoading("正在登录中...");
        // TreeMap keeps the params sorted by key; every request in this class builds its map the
        // same way.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("client_type", "android");
        params.put("device_id", BTSDKDeviceUtils.getsID(mActivity));
        params.put("username", username);
        params.put("password", pwd);
        params.put("login_type", "0");
        params.put("tgid", BTSDKChannelModel.getInstance().getChannel());

        if (!TextUtils.isEmpty(mGameId)) {
            params.put("gameid", mGameId);
        }
        // A reply that does not parse hides the loading view with a toast. An ok reply with null
        // data hides the loading view but ends the flow silently.
        BTSDKApiHelper.request(params, API_LOGIN, (success, response) -> {
            if (success) {
                BTLoginBean bean = BTSDKApiHelper.fromJson(response, BTLoginBean.class);
                if (bean != null) {
                    if (!bean.isOk()) {
                        showToast(bean.getMsg());
                    }
                    model.hideLoading();
                    if (bean.isOk()) {
                        if (bean.getData() == null) {
                            return;
                        }
                        BTSDKModel.getInstance().saveDHInfo(bean.getData());
                        BTSDKModel.getInstance().saveAccounts(username, pwd);
                        getXHList(bean.getData(), model);
                    }
                } else {
                    model.hideLoading();
                    showToast("數據異常");
                }
            } else {
                model.hideLoading();
                showToast("網絡錯誤");
            }
        });

    }

    /**
     * Fetches the XH list for the DH account that just logged in, using that account's own tgid
     * rather than the channel. The reply is parsed by hand, and state defaults to err, so a reply
     * without a state counts as a failure and shows msg.
     */
    private void getXHList(BTUserDHBean dhInfo, BTSDKViewModel model) {
        model.showLoading("正在登录中...");
        TreeMap<String, String> params = new TreeMap<>();
        params.put("client_type", "android");
        params.put("device_id", BTSDKDeviceUtils.getsID(mActivity));
        params.put("username", dhInfo.getUsername());
        params.put("token", dhInfo.getToken());
        params.put("tgid", dhInfo.getTgid());
        if (!TextUtils.isEmpty(mGameId)) {
            params.put("gameid", mGameId);
        }
        BTSDKApiHelper.request(params, API_XH, (success, response) -> {
            if (success) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    String state = jsonObject.optString("state", "err");
                    String msg = jsonObject.optString("msg", "err");
                    String data = jsonObject.optString("data", "");
                    model.hideLoading();
                    if (!"ok".equals(state)) {
                        showToast(msg);
                    }
                    if ("ok".equals(state)) {
                        // An ok reply with empty data reports failure to the caller. The toggle
                        // request that follows runs only if an XH bean saved earlier still passes
                        // checkLogin.
                        if (TextUtils.isEmpty(data)) {
                            if (mLoginCallback != null) {
                                mLoginCallback.onResult(false, "", "", "", "login fail");
                                getAppToggleByUser();
                            }
                            return;
                        }
                        // msg doubles as a switch: "to_game" means data is a single object to
                        // enter the game with, and any other value means data is an array of
                        // entries for the user to pick from.
                        if ("to_game".equals(msg)) {
                            JSONObject dataObject = new JSONObject(data);
                            String token = dataObject.optString("token", "");
                            String uid = dataObject.optString("uid", "");
                            String name = dataObject.optString("username", "");

                            BTUserXHBean xhBean = new BTUserXHBean(name, token, uid);
                            BTSDKModel.getInstance().saveXHInfo(xhBean);

                            // The callback is invoked before dismiss, because the dismiss listener
                            // clears mLoginCallback. getAppToggleByUser runs after saveXHInfo, so
                            // its checkLogin sees the new bean.
                            if (mLoginCallback != null) {
                                mLoginCallback.onResult(true, name, token, uid, "");
                                getAppToggleByUser();
                            } else {
                                BTLogUtils.log(TAG, "login error : callback is null");
                            }

                            // showFloat uses the activity stored by login, not the dialog's
                            // context.
                            BTSDKApi.getInstance().showFloat(mActivity);
                            mLoginDialog.dismiss();
                        } else {
                            // A data string that is not a JSON array throws and ends in the catch
                            // with a data-error toast. Elements that are not objects are skipped,
                            // and missing fields become empty strings.
                            JSONArray array = new JSONArray(data);
                            ArrayList<BTUserXHListBean> list = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                Object obj = array.opt(i);
                                if (obj instanceof JSONObject) {
                                    JSONObject object = (JSONObject) obj;
                                    String boundGameId = object.optString("bound_gameid", "");
                                    String lastLoginTime = object.optString("lastlogintime", "");
                                    String parentUid = object.optString("parent_uid", "");
                                    String regTime = object.optString("regtime", "");
                                    String uid = object.optString("uid", "");
                                    String userName = object.optString("username", "");
                                    String xhShowName = object.optString("xh_showname", "");

                                    // Each entry takes its tgid from the DH info saved by the
                                    // login that led here, not from the entry itself.
                                    BTUserXHListBean bean = new BTUserXHListBean(
                                            boundGameId
                                            , lastLoginTime
                                            , parentUid
                                            , regTime
                                            , BTSDKModel.getInstance().getBTDHInfo().getTgid()
                                            , userName, xhShowName
                                            , uid);
                                    list.add(bean);
                                }

                            }
                            // The list is stored in BTSDKModel first, and only then is the view
                            // model told to show its account layer.
                            BTSDKModel.getInstance().saveXHList(list);

                            model.showLayerAccounts();
                        }
                        // Logged on every ok reply with non-empty data, whether the user entered
                        // the game or was given the list.
                        BTSDKEventModel.getInstance().logIntoGameEvent();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    model.hideLoading();
                    showToast("數據異常");
                }

            } else {
                model.hideLoading();
                showToast("網絡錯誤");
            }
        });
    }

    /**
     * Registers under either an email or a username key, depending on isEmail. On success the view
     * model goes back to login with the same credentials and a registration event is logged; the
     * loading view is hidden in every outcome.
     */
    void requestRegisterApi(BTSDKViewModel model, boolean isEmail, String username, String pwd) {
        model.showLoading("正在注册中...");
        TreeMap<String, String> params = new TreeMap<>();
        params.put("client_type", "android");
        params.put("device_id", BTSDKDeviceUtils.getsID(mActivity));
        if (isEmail) {
            params.put("email", username);
        } else {
            params.put("username", username);
        }
        params.put("password", pwd);
        params.put("tgid", BTSDKChannelModel.getInstance().getChannel());

        if (!TextUtils.isEmpty(mGameId)) {
            params.put("gameid", mGameId);
        }
        BTSDKApiHelper.request(params, API_REGISTER, (success, response) -> {
            if (success) {
                BTRegisterBean bean = BTSDKApiHelper.fromJson(response, BTRegisterBean.class);
                if (bean != null) {
                    if (bean.isOk()) {
                        model.backToLogin(username, pwd);
                        showToast("註冊成功");
                        BTSDKEventModel.getInstance().logCompleteRegistrationEvent();
                    } else {
                        showToast(bean.getMsg());
                    }
                    model.hideLoading();
                } else {
                    model.hideLoading();
                    showToast("數據異常");
                }
            } else {
                model.hideLoading();
                showToast("網絡錯誤");
            }
        });
    }


    /**
     * Third-party login sets the third-party flag and sends login_type 2 when isGoogle, 3
     * otherwise. userId is passed as both username and userid.
     */
    void requestLoginApiByThirdSDK(BTSDKViewModel model, String userId, String token, boolean isGoogle) {

        BTSDKModel.getInstance().setThirdSDKLogined(true);
        model.showLoading("正在登录中...");
        TreeMap<String, String> params = new TreeMap<>();
        params.put("client_type", "android");
        params.put("device_id", BTSDKDeviceUtils.getsID(mActivity));
        if (isGoogle) {
            params.put("login_type", "2");
        } else {
            params.put("login_type", "3");
        }
        params.put("username", userId);
        params.put("userid", userId);
        params.put("token", token);
        params.put("tgid", BTSDKChannelModel.getInstance().getChannel());

        if (!TextUtils.isEmpty(mGameId)) {
            params.put("gameid", mGameId);
        }
        BTSDKApiHelper.request(params, API_LOGIN_THIRD_SDK, (success, response) -> {
            if (success) {
                BTLoginBean bean = BTSDKApiHelper.fromJson(response, BTLoginBean.class);
                if (bean != null) {
                    if (!bean.isOk()) {
                        showToast(bean.getMsg());
                    }
                    model.hideLoading();
                    if (bean.isOk()) {
                        if (bean.getData() == null) {
                            return;
                        }
                        BTUserDHBean dhBean = bean.getData();
                        BTSDKModel.getInstance().saveDHInfo(dhBean);
                        // A non-empty pwd_auto is cached under auto_password_ plus the username,
                        // e.g. auto_password_abc for user abc. It is also saved as that account's
                        // password and logged as a completed registration. The XH list is fetched
                        // either way.
                        if (!TextUtils.isEmpty(dhBean.getPwd_auto())) {
                            BTSDKCache.get(BTSDKModel.getInstance().getApp())
                                    .put("auto_password_" + dhBean.getUsername()
                                            , dhBean.getPwd_auto());
                            BTSDKModel.getInstance().saveAccounts(dhBean.getUsername(), dhBean.getPwd_auto());
                            BTSDKEventModel.getInstance().logCompleteRegistrationEvent();
                        }

                        getXHList(bean.getData(), model);
                    }
                } else {
                    model.hideLoading();
                    showToast("數據異常");
                }
            } else {
                model.hideLoading();
                showToast("網絡錯誤");
            }
        });
    }


    /**
     * Enters the game with an XH account picked from the list. The username, token and tgid come
     * from DH info saved by an earlier login, so that login must have completed first.
     */
    void requestLoginApiByXH(BTSDKViewModel model, String xhName) {
        model.showLoading("正在登录中...");
        TreeMap<String, String> params = new TreeMap<>();
        params.put("client_type", "android");
        params.put("device_id", BTSDKDeviceUtils.getsID(mActivity));
        BTUserDHBean dhBean = BTSDKModel.getInstance().getBTDHInfo();
        params.put("username", dhBean.getUsername());
        params.put("xh_username", xhName);
        params.put("token", dhBean.getToken());
        params.put("tgid", dhBean.getTgid());
        if (!TextUtils.isEmpty(mGameId)) {
            params.put("gameid", mGameId);
        }
        BTSDKApiHelper.request(params, API_XH_TOKEN, (success, response) -> {
            if (success) {
                JSONObject jsonObject;
                try {
                    // A reply or data string that is not valid JSON ends in the catch, which hides
                    // the loading view and shows a data-error toast.
                    jsonObject = new JSONObject(response);
                    String state = jsonObject.optString("state", "err");
                    String msg = jsonObject.optString("msg", "err");
                    String data = jsonObject.optString("data", "");

                    model.hideLoading();
                    if (!"ok".equals(state)) {
                        showToast(msg);
                    }

                    if ("ok".equals(state)) {
                        // Unlike getXHList, empty data here reports failure without sending a
                        // toggle request.
                        if (TextUtils.isEmpty(data)) {
                            if (mLoginCallback != null) {
                                mLoginCallback.onResult(false, "", "", "", "login fail");
                            }
                            return;
                        }
                        // An ok reply with any other msg only hides the loading view.
                        if ("to_game".equals(msg)) {
                            JSONObject dataObject = new JSONObject(data);
                            String token = dataObject.optString("token", "");
                            String uid = dataObject.optString("uid", "");
                            String name = dataObject.optString("username", "");

                            BTUserXHBean xhBean = new BTUserXHBean(name, token, uid);

                            BTSDKModel.getInstance().saveXHInfo(xhBean);
                            if (mLoginCallback != null) {
                                mLoginCallback.onResult(true, name, token, uid, "");
                            }
                            BTSDKApi.getInstance().showFloat(mActivity);
                            mLoginDialog.dismiss();

                            // Called after saveXHInfo so checkLogin finds the new bean; unlike in
                            // getXHList, it also runs when the callback is null.
                            getAppToggleByUser();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    model.hideLoading();
                    showToast("數據異常");
                }
            } else {
                model.hideLoading();
                showToast("網絡錯誤");
            }
        });
    }

    /**
     * Creates a new XH account under the saved DH info with the given display name. On an ok reply
     * with data, the new bean is appended through the view model; on an ok reply with null data,
     * nothing else happens.
     */
    void requestCreateXH(BTSDKViewModel model, String xhName) {
        model.showLoading("创建小号中...");
        TreeMap<String, String> params = new TreeMap<>();
        params.put("client_type", "android");
        params.put("device_id", BTSDKDeviceUtils.getsID(mActivity));
        BTUserDHBean dhBean = BTSDKModel.getInstance().getBTDHInfo();
        params.put("username", dhBean.getUsername());
        params.put("token", dhBean.getToken());
        params.put("xh_showname", xhName);
        params.put("tgid", dhBean.getTgid());
        if (!TextUtils.isEmpty(mGameId)) {
            params.put("gameid", mGameId);
        }

        BTSDKApiHelper.request(params, API_XH_NEW, (success, response) -> {
            if (success) {
                BTCreateXHBean bean = BTSDKApiHelper.fromJson(response, BTCreateXHBean.class);
                if (bean != null) {
                    model.hideLoading();
                    if (bean.isOk()) {
                        if (bean.getData() == null) {
                            return;
                        }
                        model.addXhBean(bean.getData());
                    } else {
                        showToast(bean.getMsg());
                    }
                } else {
                    model.hideLoading();
                    showToast("數據異常");
                }
            } else {
                model.hideLoading();
                showToast("網絡錯誤");
            }
        });
    }


    /**
     * Asks the server for the google_open switch for the current XH account and stores it in
     * BTSDKModel. Network failures, parse failures and non-ok states are ignored, leaving the
     * stored value unchanged.
     */
    private void getAppToggleByUser() {
        if (!checkLogin()) {
            BTLogUtils.log(TAG, "未登录");
            return;
        }
        BTUserXHBean xhBean = BTSDKModel.getInstance().getBtXHBean();
        TreeMap<String, String> params = new TreeMap<>();
        params.put("client_type", "android");
        params.put("username", xhBean.getUsername());
        params.put("token", xhBean.getToken());
        // device_type is 1 when BTSDKModel reports a mobile device and 0 otherwise.
        params.put("device_type", BTSDKModel.getInstance().getIsMobile() ? "1" : "0");
        params.put("device_id", BTSDKDeviceUtils.getsID(mActivity));
        params.put("tgid", BTSDKChannelModel.getInstance().getChannel());
        if (!TextUtils.isEmpty(mGameId)) {
            params.put("gameid", mGameId);
        }
        // Tracking ids are sent only when known; an empty adjust_id or Google ad id leaves its key
        // out.
        String adjust_id = BTSDKModel.getInstance().getAdjust_id();
        if (!TextUtils.isEmpty(adjust_id)) {
            params.put("adjust_id", adjust_id);
        }

        String google_ad_id = BTSDKModel.getInstance().getGoogle_ad_id();
        if (!TextUtils.isEmpty(google_ad_id)) {
            params.put("ga_id", google_ad_id);
        }
        BTSDKApiHelper.request(params, API_GET_TOGGLE, (success, response) -> {
            if (success) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    String state = jsonObject.optString("state", "err");
                    // When data is absent, the default object gives google_open 0, so an ok reply
                    // without data sets open to false. Only the exact string 1 turns it on.
                    String data = jsonObject.optString("data", "{\"google_open\":\"0\"}");

                    if (state.equals("ok")) {
                        JSONObject dataJSONObject = new JSONObject(data);
                        String googleOpen = dataJSONObject.optString("google_open", "0");
                        BTSDKModel.getInstance().setOpen(googleOpen.equals("1"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts through BTSDKMainHandler instead of showing the toast directly, and uses the
     * application context from BTSDKModel rather than mActivity.
     */
    private void showToast(String msg) {
        BTSDKMainHandler.getInstance().post(() -> ToastUtils.showCenter(BTSDKModel.getInstance().getApp(), msg));
    }

    /**
     * Requires a saved XH bean whose token, uid and username are all non-null. Empty strings pass,
     * so a to_game reply with no uid still counts as logged in, because optString turns the
     * missing uid into an empty string.
     */
    private boolean checkLogin() {
        BTUserXHBean xhBean = BTSDKModel.getInstance().getBtXHBean();
        if (xhBean != null) {
            return xhBean.getToken() != null && xhBean.getUid() != null && xhBean.getUsername() != null;
        }
        return false;
    }

    /**
     * Built once and reused. Each result goes to the current login view model if there is one, and
     * always to OldBillingManager's billing result handler.
     */
    BTPageResult getActivityResultCallback() {

        if (mBTPageResult == null) {
            mBTPageResult = (requestCode, resultCode, data) -> {
                if (mViewModel != null) {
                    mViewModel.onActivityResult(requestCode, resultCode, data);
                }
                OldBillingManager.getInstance().getBillingResult().onActivityResult(requestCode, resultCode, data);
            };
        }
        return mBTPageResult;

    }

}
