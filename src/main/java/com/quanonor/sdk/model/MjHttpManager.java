/*
 * Sends the SDK's HTTP requests for initialization, the floating-window list and redemption codes,
 * and passes each reply on to shared model singletons. Every request is a TreeMap of parameters
 * sent with an endpoint path through BTSDKApiHelper.request, whose callback gives a success flag
 * and the raw response text. initHttpApi has to run first, because it copies the activity and game
 * id from BTSDKApi into this instance for getList, getCard and checkVersion to use. After a valid
 * init reply it marks the SDK initialized, fetches the float list, stores the init data and
 * notifies both billing helpers. It then reports success, and may open a notice screen or an
 * update dialog.
 */
package com.quanonor.sdk.model;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quanonor.sdk.agent.BTSDKMainHandler;
import com.quanonor.sdk.callback.InitCallback;
import com.quanonor.sdk.model.bean.BTCardBean;
import com.quanonor.sdk.model.bean.BTInitBean;
import com.quanonor.sdk.model.bean.BTUserXHBean;
import com.quanonor.sdk.model.bean.BtListBean;
import com.quanonor.sdk.model.bean.PageDataBean;
import com.quanonor.sdk.pay.BillingApiHelper;
import com.quanonor.sdk.pay.OldBillingManager;
import com.quanonor.sdk.ui.BTNoticeActivity;
import com.quanonor.sdk.utils.BTLogUtils;
import com.quanonor.sdk.utils.BTSDKDeviceUtils;
import com.quanonor.sdk.utils.ToastUtils;

import java.util.TreeMap;

public class MjHttpManager {
    private static MjHttpManager mInstance;
    /**
     * Copied from BTSDKApi in initHttpApi; null before that call.
     */
    public Activity mActivity;
    /**
     * Added as the gameid parameter only when non-empty.
     */
    public String mGameId;

    //sdk初始化接口
    private static final String API_INIT = "init/";

    //悬浮窗接口获取
    private static final String API_GAME_LIST = "gameinfo/";

    //获取兑换码
    private static final String API_GET_CARD = "getcard/";

    //提交游戏支付的订单信息
    private static final String API_PAY_ORDER = "pay_v2/";

    //充值回调接口
    private static final String API_PAY_CALLBACK = "paydo_v2/";

    //未回调补单
    private static final String API_LOSS_ORDER = "record_lose_order_v2/";


    /**
     * Created lazily; the second null check inside the lock stops two threads from both building
     * an instance.
     */
    public static MjHttpManager getInstance(){
        if (mInstance == null) {
            synchronized (MjHttpManager.class) {
                if (mInstance == null) {
                    mInstance = new MjHttpManager();
                }
            }
        }
        return mInstance;
    }

    private MjHttpManager(){}

    /**
     * sdk初始化
     */
    void initHttpApi(String pid, String appKey, final InitCallback callback) {

        mActivity = BTSDKApi.getInstance().mActivity;
        mGameId = BTSDKApi.getInstance().mGameId;

        TreeMap<String, String> params = new TreeMap<>();
        params.put("client_type", "android");
        params.put("pf", "v1");
        params.put("tgid", BTSDKChannelModel.getInstance().getChannel());
        // pid and appkey are left out entirely when empty, rather than sent as blank values.
        if (!TextUtils.isEmpty(pid)) {
            params.put("pid", pid);
        }
        if (!TextUtils.isEmpty(appKey)) {
            params.put("appkey", appKey);
        }

        BTSDKApiHelper.request(params, API_INIT, (isSuccess, result) -> {

            //未成功则结束
            if (!isSuccess) {
                callback.onResult(false, result);
                return;
            }

            // Each failure branch below reports false with a reason and returns, so isInitOk stays
            // false unless every check passes.
            BTInitBean btInitBean = BTSDKApiHelper.fromJson(result, BTInitBean.class);

            //信息不存在
            if (btInitBean == null) {
                callback.onResult(false, "数据异常");
                return;
            }

            //参数有误直接返回错误信息
            if (!btInitBean.isOk()) {
                callback.onResult(false, btInitBean.getMsg());
                return;
            }

            //data 信息不存在
            if (btInitBean.getData() == null) {
                callback.onResult(false, "数据异常");
                return;
            }

            //设置成功信息已获取
            BTSDKApi.getInstance().isInitOk = true;

            //获取悬浮窗数据
            getList();

            //保存初始化数据
            BTSDKModel.getInstance().setInitDataBean(btInitBean.getData());
            
            //支付初始化
            OldBillingManager.getInstance().onSDKInitOk();

            //返回成功
            callback.onResult(true, "init ok");

            PageDataBean pageDataBean = btInitBean.getData().getPage_data();
            // The notice screen opens only when page data exists and its content is non-empty.
            // Success has already been reported by this point, so the notice does not affect the
            // init result.
            if(pageDataBean==null||TextUtils.isEmpty(pageDataBean.getContent())){

            }else{
                mActivity.startActivity(new Intent(mActivity,BTNoticeActivity.class));
            }

            String ver = btInitBean.getData().getGameinfo().getAndsvscode_google();

            // isDigitsOnly rejects values such as "1.2", so only whole numbers reach checkVersion.
            // The getter turns an empty value into "0", which passes this check but never exceeds
            // a positive versionCode.
            if(!TextUtils.isEmpty(ver)&&TextUtils.isDigitsOnly(ver)){
                checkVersion(Float.valueOf(ver));
            }

            //支付sdk可初始化
            BillingApiHelper.onSDKInitOk();
        });
    }

    /**
     * 获取悬浮窗接口
     */
    private void getList() {
        TreeMap<String, String> params = new TreeMap<>();

        params.put("client_type", "android");
        params.put("device_id", BTSDKDeviceUtils.getsID(this.mActivity));
        params.put("tgid", BTSDKChannelModel.getInstance().getChannel());
        if (!TextUtils.isEmpty(mGameId)) {
            params.put("gameid", mGameId);
        }

        BTSDKApiHelper.request(params, API_GAME_LIST, (isSuccess, result) -> {
            // A network failure shows a toast; a reply that is not ok is dropped silently, and the
            // stored float data keeps its previous value.
            if (!isSuccess) {
                showToast("網絡錯誤");
                return;
            }
            BtListBean resultBean = BTSDKApiHelper.fromJson(result, BtListBean.class);
            if (resultBean != null && resultBean.isOk()) {
                BTSDKModel.getInstance().setFloatData(resultBean.getData());
                return;
            }
        });
    }


    /**
     * Requests a redemption code for the given card id and shows it in a dialog on the given
     * context. A user who is not logged in is only logged, and no request is sent.
     */
    void getCard(String id, Context context) {

        if (!checkLogin()) {
            BTLogUtils.log("未登录");
            return;
        }

        BTUserXHBean btUserXHBean = BTSDKModel.getInstance().getBtXHBean();

        TreeMap<String, String> params = new TreeMap<>();

        params.put("client_type", "android");
        params.put("username", btUserXHBean.getUsername());
        params.put("token", btUserXHBean.getToken());
        params.put("cardid", id);
        params.put("device_id", BTSDKDeviceUtils.getsID(this.mActivity));
        params.put("tgid", BTSDKChannelModel.getInstance().getChannel());
        if (!TextUtils.isEmpty(mGameId)) {
            params.put("gameid", mGameId);
        }

        BTSDKApiHelper.request(params, API_GET_CARD, (isSuccess, result) -> {
            if (!isSuccess) {
                showToast("網絡錯誤");
                return;
            }
            try {
                // Parsing happens inside the try, so malformed JSON ends in a toast instead of an
                // exception escaping the callback.
                BTCardBean btCardBean = new Gson().fromJson(result, BTCardBean.class);
                if (btCardBean != null) {
                    if (btCardBean.isOk()) {
                        // An ok reply without data returns silently: no event is logged and no
                        // code is shown.
                        if (btCardBean.getData() == null) return;

                        //上传记录领取礼包
                        BTSDKEventModel.getInstance().logGetCard();

                        //显示兑换码
                        BTSDKDlgModel.getInstance().showGetCardCode(context, btCardBean.getData().getCard());
                    } else {
                        showToast(btCardBean.getMsg());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast("數據異常");
            }
        });
    }

    void showToast(final String msg) {
        // The toast is posted through BTSDKMainHandler rather than shown directly, since callers
        // include network response callbacks.
        BTSDKMainHandler.getInstance().post(() -> ToastUtils.showCenter(BTSDKModel.getInstance().getApp(), msg));
    }


    /**
     * Compares the server's version number with the host app's own versionCode. For example, 15.0
     * against versionCode 12 opens the update dialog on mActivity, while 12.0 does not. A
     * NameNotFoundException for the app's own package is caught and only printed.
     */
    private void checkVersion(float ver){
        Application application = BTSDKModel.getInstance().getApp();
        PackageManager manager=application.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(application.getPackageName(),PackageManager.GET_CONFIGURATIONS);
            if(ver>info.versionCode){
                BTSDKDlgModel.getInstance().showUpdateDlg(mActivity);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    public boolean checkLogin() {

        boolean isOk = false;

        BTUserXHBean userXHBean = BTSDKModel.getInstance().getBtXHBean();

        if (userXHBean != null) {
            // All three of token, uid and username must be non-null. Empty strings still count as
            // logged in.
            if (userXHBean.getToken() != null && userXHBean.getUid() != null && userXHBean.getUsername() != null) {
                isOk = true;
            }
        }
        return isOk;
    }


}
