/*
 * Runs an in-app purchase through a progress dialog. pay() keeps the callback, params and
 * activity. It shows the dialog, maps the caller's sku to a server good id from init data and
 * creates an order on the SDK server. It then records the order number locally and starts billing.
 * Given a finished purchase, either requestSignatureOrder overload sends it with that order number
 * for server verification, resends on some failures and consumes the purchase on success. The
 * singleton keeps the views, dialog and callback in fields that all UI updates and results go
 * through, so pay() must run before they have any effect. commitLoseOrder separately submits a
 * Google order id for a manual top-up.
 */
package com.quanonor.sdk.model;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanonor.sdk.R;
import com.quanonor.sdk.agent.BTSDKMainHandler;
import com.quanonor.sdk.callback.PayCallback;
import com.quanonor.sdk.model.bean.BTCheckOrderBean;
import com.quanonor.sdk.model.bean.BTOrderBean;
import com.quanonor.sdk.model.bean.BTPayParams;
import com.quanonor.sdk.model.bean.BTProductBean;
import com.quanonor.sdk.model.bean.BTUserXHBean;
import com.quanonor.sdk.model.database.BTSDKMorderHelper;
import com.quanonor.sdk.pay.BillingApiHelper;
import com.quanonor.sdk.pay.utils.Purchase;
import com.quanonor.sdk.utils.BTSDKDeviceUtils;
import com.quanonor.sdk.utils.ToastUtils;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BTSDKPayModel {
    /**
     * Created once at class load; because all payment state lives on this one instance, a new
     * pay() call replaces the callback, params and dialog views of any earlier one.
     */
    private static final BTSDKPayModel ourInstance = new BTSDKPayModel();

    public static BTSDKPayModel getInstance() {
        return ourInstance;
    }

    private static final String TAG = "BTSDK_PAY_MODEL";

    /**
     * Path segments passed to BTSDKApiHelper.request: order creation, verification of a finished
     * purchase, and lost-order submission.
     */
    public static final String API_PAY_ORDER = "pay_v2/";
    public static final String API_PAY_CALLBACK = "paydo_v2/";
    public static final String API_LOSS_ORDER = "record_lose_order_v2/";

    /**
     * Server and role fields sent by createOrder; set only by pay().
     */
    private BTPayParams mPayParams;
    /**
     * The pay dialog's state views and the dialog itself stay null until the first showPayDialog,
     * so before that updateUI changes nothing and schedules no dismissal.
     */
    private TextView mPayTv;
    private ImageView mPayIv;
    private Dialog mPayDlg;
    /**
     * Receives every onPayCallback result; when null, results are dropped.
     */
    private PayCallback mPayCallback;

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Set by pay(); read by getGoodId's toast, by the package check in the billing-client overload
     * and by commitLoseOrder for the device id.
     */
    private Activity mActivity;

    /**
     * The fields must be stored before the dialog opens, since getGoodId and createOrder read them
     * during showPayDialog.
     */
    public void pay(Activity activity, String skuID, BTPayParams payParams,
                    PayCallback callback) {

        mPayCallback = callback;
        mPayParams = payParams;
        mActivity = activity;
        // 显示对话框
        showPayDialog(activity, skuID);
    }

    /**
     * A new Dialog is built on every call, filled to full size and not closable by an outside
     * touch; only its state text and image views are kept.
     */
    private void showPayDialog(Activity activity, String sku_id) {
        mPayDlg = new Dialog(activity);
        View dialog = View.inflate(activity, R.layout.bt_sdk_dialog_pay, null);
        mPayTv = dialog.findViewById(R.id.sdkTvPayContent);
        mPayIv = dialog.findViewById(R.id.sdkIvPayState);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPayDlg.addContentView(dialog, params);
        mPayDlg.setCanceledOnTouchOutside(false);
        // The dialog is shown before the sku lookup so that getGoodId's failure paths can write
        // their message into it and close it.
        mPayDlg.show();
        // 获取商品ID
        String good_id = getGoodId(sku_id);
        // A null good id ends the flow here; getGoodId has already reported the error.
        if (TextUtils.isEmpty(good_id)) return;
        // Sets the ordering text, hides the state image and leaves the dialog open.
        updateUI(R.string.sdk_pay_state_order, false, false, false);
        // 请求接口
        createOrder(good_id, sku_id);
    }

    /**
     * @param goodSku_id sdk传入的 商家自定义的product id
     */
    public String getGoodId(String goodSku_id) {
        // 如果传入的商品id == -1 直接返回错误
        if (goodSku_id.equals("-1")) {
            // Only the "-1" path shows a toast, posted through BTSDKMainHandler rather than shown
            // directly.
            BTSDKMainHandler.getInstance().post(() -> {
                ToastUtils.showCenter(mActivity, "支付id错误");
            });
            // Failure image shown and the dialog scheduled to close 2000 ms later; the caller's
            // callback gets false with the same message.
            updateUI("支付id错误", true, false, true);
            onPayCallback(false, "支付id错误");
            return null;
        }
        // The sku is matched exactly against the product list from init data. No list, an empty
        // list or no match all report the same error and return null.
        ArrayList<BTProductBean> product_arrs = BTSDKModel.getInstance().getInitDataBean().getProduct_arr();
        if (product_arrs != null && product_arrs.size() > 0) {
            for (BTProductBean productBean : product_arrs) {
                if (goodSku_id.equals(productBean.getSku_id())) {
                    // The product's id is what createOrder sends as good_id; for example, sku
                    // "gem_60" matching a product whose id is "12" returns "12".
                    return productBean.getId();
                }
            }
        }
        updateUI("支付id错误", true, false, true);
        onPayCallback(false, "支付id错误");
        return null;
    }

    /**
     * 拿到订单号,拉起google 商店
     *
     * @param sku_id
     */
    private void createOrder(String good_id, String sku_id) {
        // 判断登录状态
        if (!checkLogin()) {
            // Login needs a cached token, uid and username (see checkLogin); without them no
            // request is made.
            updateUI("未登录", true, false, true);
            onPayCallback(false, "未登录");
            return;
        }
        BTUserXHBean btUserXHBean = BTSDKModel.getInstance().getBtXHBean();

        // A TreeMap iterates keys in sorted order, so the parameters reach the request in the same
        // order each time.
        TreeMap<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("client_type", "android");
        paramsMap.put("pf", "v1");
        paramsMap.put("good_id", good_id);
        paramsMap.put("package_name", BTSDKModel.getInstance().getApp().getPackageName());
        paramsMap.put("username", btUserXHBean.getUsername());
        paramsMap.put("token", btUserXHBean.getToken());
        // Reading the pay params inside the try means a null mPayParams skips every role and
        // server field while the order request still goes out.
        try {
            paramsMap.put("servername", mPayParams.getServername());
            paramsMap.put("serverid", mPayParams.getServerid());
            paramsMap.put("extendsinfo", mPayParams.getExtendsinfo());
            paramsMap.put("role_id", mPayParams.getRole_id());
            paramsMap.put("role_name", mPayParams.getRole_name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // tgid is always sent; pid and gameid only when non-empty.
        paramsMap.put("tgid", BTSDKChannelModel.getInstance().getChannel());
        if (!TextUtils.isEmpty(BTSDKApi.getInstance().mPid)) {
            paramsMap.put("pid", BTSDKApi.getInstance().mPid);
        }
        if (!TextUtils.isEmpty(BTSDKApi.getInstance().mGameId)) {
            paramsMap.put("gameid", BTSDKApi.getInstance().mGameId);
        }

        // isOk false is reported as a network failure, with the dialog closed and the callback
        // told false.
        BTSDKApiHelper.request(paramsMap, API_PAY_ORDER, (isOk, response) -> {
            if (isOk) {
                // An empty or unparsable body reads as null, which takes the "生成订单失败!" branch.
                BTOrderBean bean = BTSDKApiHelper.fromJson(response, BTOrderBean.class);
                if (bean != null) {
                    if (bean.isOk()) {
                        // An ok reply without data or without out_trade_no fails, showing the
                        // failure and closing the dialog.
                        if (bean.getData() == null) {
                            updateUI("数据异常!" + bean.msg, true, false, true);
                            onPayCallback(false, "数据异常!" + bean.msg);
                            return;
                        }
                        if (TextUtils.isEmpty(bean.getData().out_trade_no)) {
                            updateUI("数据异常!" + bean.msg, true, false, true);
                            onPayCallback(false, "数据异常!" + bean.msg);
                            return;
                        }
                        //记录订单！这个订单： 我们内部的订单
                        BTSDKMorderHelper.getInstance().onPOrderCreated(sku_id, bean.data.out_trade_no);
                        updateUI(R.string.sdk_pay_state_google, false, false, false);
                        // The server order number goes to billing with the sku; the dialog stays
                        // open with the Google state text.
                        BillingApiHelper.pay(sku_id, bean.data.out_trade_no);
                    } else {
                        updateUI("生成订单失败 : " + bean.msg, true, false, true);
                        onPayCallback(false, "生成订单失败 : " + bean.msg);
                    }
                } else {
                    updateUI("生成订单失败!", true, false, true);
                    onPayCallback(false, "生成订单失败!");
                }
            } else {
                updateUI("生成订单失败，请更换网络后重试！", true, false, true);
                onPayCallback(false, "生成订单失败，请更换网络后重试！");
            }
        });
    }

    /**
     * 检测登录状态
     */
    public boolean checkLogin() {
        // Checks only the cached bean with no network call; empty strings pass as long as the
        // fields are non-null.
        BTUserXHBean bean = BTSDKModel.getInstance().getBtXHBean();
        return bean != null && bean.getToken() != null &&
                bean.getUid() != null &&
                bean.getUsername() != null;
    }

    /**
     * 上传订单到自己的服务器
     */
    public void requestSignatureOrder(Purchase purchase, String p_order, int retryTime) {
        //从缓存 获取订单号
        if (TextUtils.isEmpty(p_order)) {
            // An empty or null order number falls back to the one BTSDKMorderHelper has stored for
            // this purchase.
            p_order = BTSDKMorderHelper.getInstance().getPOrder(purchase);
        }
        if (TextUtils.isEmpty(p_order)) {
            // With no order number at all the purchase is still consumed, the user is told to
            // submit the Google order id through the float, and no pay callback fires.
            BillingApiHelper.consume(purchase);
            updateUI("訂單號丢失,请进浮标提交谷歌订单号,我们将为您补单!", true, false, true);
            return;
        }
        updateUI(R.string.sdk_pay_state_good, false, false, false);
        //记录订单！这个订单： 我们内部的订单
        BTSDKMorderHelper.getInstance().onGooglePay(purchase, p_order);
        TreeMap<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("client_type", "android");
        paramsMap.put("pf", "v1");
        paramsMap.put("google_orderid", purchase.getOrderId());
        // The Google order id goes out under two keys, google_orderid and backorderid, the latter
        // being the key commitLoseOrder also uses.
        paramsMap.put("backorderid", purchase.getOrderId());
        paramsMap.put("purchase_token", purchase.getToken());
        // The request always sends "1"; the server's own pay_status in the reply decides the
        // outcome below.
        paramsMap.put("pay_status", "1");
        paramsMap.put("out_trade_no", p_order);
        paramsMap.put("package_name", BTSDKModel.getInstance().getApp().getPackageName());
        paramsMap.put("tgid", BTSDKChannelModel.getInstance().getChannel());

        // p_order may be reassigned above, so the lambda needs an effectively final copy for its
        // resends.
        String finalP_order = p_order;
        BTSDKApiHelper.request(paramsMap, API_PAY_CALLBACK, ((isOk, response) -> {
            if (isOk) {
                BTCheckOrderBean checkOrderBean = BTSDKApiHelper.fromJson(response, BTCheckOrderBean.class);
                // An unparsable or empty reply fails at once without a resend.
                if (checkOrderBean == null) {
                    updateUI("数据异常", true, false, true);
                    onPayCallback(false, "数据异常");
                    return;
                }
                if (checkOrderBean.isOk()) {
                    // An ok reply with no data counts as success, the same as status "1" or "2".
                    if (checkOrderBean.getData() == null) {
                        updateUI(R.string.bt_sdk_pay_state_ok, true, true, true);
                        onPayCallback(true, "ok");
                        BTSDKMorderHelper.getInstance().onOrderSync(purchase.getOrderId());
                        BTSDKApi.getInstance().setFloatShowRecharge();
                        // The purchase is consumed twice, once by object and once by its token.
                        BillingApiHelper.consume(purchase);
                        BillingApiHelper.consume(purchase.getToken());
                        return;
                    }
                    String status = checkOrderBean.getData().getPay_status();
                    // A missing status is treated as "3", so it takes the resend branch.
                    if (TextUtils.isEmpty(status)) status = "3";
                    if (status.equals("1") || status.equals("2")) {
                        updateUI(R.string.bt_sdk_pay_state_ok, true, true, true);
                        onPayCallback(true, "ok");
                        BTSDKMorderHelper.getInstance().onOrderSync(purchase.getOrderId());
                        BTSDKApi.getInstance().setFloatShowRecharge();
                        BillingApiHelper.consume(purchase);
                        BillingApiHelper.consume(purchase.getToken());
                    } else if (status.equals("3")) {
                        // A status "3" reply or a failed request resends the same purchase and
                        // order number. A chain started with 0 makes at most four resends (counts
                        // 1 to 4), then shows the failure. One started with 1 makes three.
                        if (retryTime + 1 <= 4) {
                            updateUI("重新發貨中......", false, false, false);
                            requestSignatureOrder(purchase, finalP_order, retryTime + 1);
                        } else {
                            updateUI("無法連接SDK服務器,請更換網絡後重試!", true, false, true);
                            onPayCallback(false, "無法連接SDK服務器,請更換網絡後重試!");
                        }
                    } else {
                        // Any other status, such as "0", fails as an illegal order with no resend.
                        onPayCallback(false, "非法訂單 : " + checkOrderBean.getMsg());
                        updateUI("無法核實訂單......", true, false, true);
                    }
                } else {
                    // A not-ok reply passes the server's msg to both the dialog and the callback,
                    // with no resend.
                    updateUI(checkOrderBean.getMsg(), true, false, true);
                    onPayCallback(false, checkOrderBean.getMsg());
                }
            } else if (retryTime + 1 <= 4) {
                // A failed request counts toward the same limit as a "3" reply.
                requestSignatureOrder(purchase, finalP_order, retryTime + 1);
            } else {
                updateUI("無法連接SDK服務器,請更換網絡後重試!", true, false, true);
                onPayCallback(false, "無法連接SDK服務器,請更換網絡後重試!");
            }
        }));
    }

    /**
     * 上传订单到自己的服务器
     */
    public void requestSignatureOrder(com.android.billingclient.api.Purchase purchase, String p_order, int retryTime) {

        // A purchase for another package is ignored with no UI change and no callback; the check
        // runs only once pay() has set an activity.
        if (mActivity != null) {
            if (!purchase.getPackageName().equals(mActivity.getPackageName()))
                return;
        }
        //从缓存 获取订单号
        if (TextUtils.isEmpty(p_order)) {
            p_order = BTSDKMorderHelper.getInstance().getPOrder(purchase);
        }
        if (TextUtils.isEmpty(p_order)) {
            // Consumed by purchase token; this path also shows a toast through showToast in
            // addition to the dialog text.
            BillingApiHelper.consume(purchase.getPurchaseToken());
            updateUI("訂單號丢失,请进浮标提交谷歌订单号,我们将为您补单!", true, false, true);
            showToast("訂單號丢失,请进浮标提交谷歌订单号,我们将为您补单!");
            return;
        }
        updateUI(R.string.sdk_pay_state_good, false, false, false);
        //记录订单！这个订单： 我们内部的订单
        BTSDKMorderHelper.getInstance().onGooglePay(purchase, p_order);
        TreeMap<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("client_type", "android");
        paramsMap.put("pf", "v1");
        paramsMap.put("google_orderid", purchase.getOrderId());
        paramsMap.put("backorderid", purchase.getOrderId());
        // This overload reads the token via getPurchaseToken and consumes by that token alone.
        paramsMap.put("purchase_token", purchase.getPurchaseToken());
        paramsMap.put("pay_status", "1");
        paramsMap.put("out_trade_no", p_order);
        paramsMap.put("package_name", BTSDKModel.getInstance().getApp().getPackageName());
        paramsMap.put("tgid", BTSDKChannelModel.getInstance().getChannel());

        String finalP_order = p_order;
        BTSDKApiHelper.request(paramsMap, API_PAY_CALLBACK, ((isOk, response) -> {
            if (isOk) {
                BTCheckOrderBean checkOrderBean = BTSDKApiHelper.fromJson(response, BTCheckOrderBean.class);
                if (checkOrderBean == null) {
                    updateUI("数据异常", true, false, true);
                    onPayCallback(false, "数据异常");
                    return;
                }
                if (checkOrderBean.isOk()) {
                    if (checkOrderBean.getData() == null) {
                        updateUI(R.string.bt_sdk_pay_state_ok, true, true, true);
                        onPayCallback(true, "ok");
                        BTSDKMorderHelper.getInstance().onOrderSync(purchase.getOrderId());
                        BTSDKApi.getInstance().setFloatShowRecharge();
                        BillingApiHelper.consume(purchase.getPurchaseToken());
                        return;
                    }
                    String status = checkOrderBean.getData().getPay_status();
                    // Empty status becomes "3" here too, following the same rules as the other
                    // overload.
                    if (TextUtils.isEmpty(status)) status = "3";
                    if (status.equals("1") || status.equals("2")) {
                        updateUI(R.string.bt_sdk_pay_state_ok, true, true, true);
                        onPayCallback(true, "ok");
                        BTSDKMorderHelper.getInstance().onOrderSync(purchase.getOrderId());
                        BTSDKApi.getInstance().setFloatShowRecharge();
                        BillingApiHelper.consume(purchase.getPurchaseToken());
                    } else if (status.equals("3")) {
                        // Each resend passes the same purchase and order number; for example, a
                        // call with retryTime 4 gets 5 > 4 and fails instead of resending.
                        if (retryTime + 1 <= 4) {
                            updateUI("重新發貨中......", false, false, false);
                            requestSignatureOrder(purchase, finalP_order, retryTime + 1);
                        } else {
                            updateUI("無法連接SDK服務器,請更換網絡後重試!", true, false, true);
                            onPayCallback(false, "無法連接SDK服務器,請更換網絡後重試!");
                        }
                    } else {
                        onPayCallback(false, "非法訂單 : " + checkOrderBean.getMsg());
                        updateUI("無法核實訂單......", true, false, true);
                    }
                } else {
                    updateUI(checkOrderBean.getMsg(), true, false, true);
                    onPayCallback(false, checkOrderBean.getMsg());
                }
            } else if (retryTime + 1 <= 4) {
                // A failed request resends without changing the dialog text, unlike the "3"
                // branch.
                requestSignatureOrder(purchase, finalP_order, retryTime + 1);
            } else {
                updateUI("無法連接SDK服務器,請更換網絡後重試!", true, false, true);
                onPayCallback(false, "無法連接SDK服務器,請更換網絡後重試!");
            }
        }));


    }

    /**
     * Uses the application context, so the toast does not depend on mActivity.
     */
    void showToast(String msg) {
        BTSDKMainHandler.getInstance().post(() -> {
            ToastUtils.showCenter(BTSDKModel.getInstance().getApp(), msg);
        });
    }

    /**
     * Delegates to BillingApiHelper.checkOrder.
     */
    public void checkOrders() {
        // 检测挂起订单
        BillingApiHelper.checkOrder();
    }

    /**
     * A tvId of 0 leaves the text unchanged, but the image and dismiss flags are still applied.
     */
    void updateUI(int tvId, boolean isShowImg, boolean isOkImg, boolean isDismiss) {
        // 显示文字
        if (mPayTv != null) {
            mPayTv.post(() -> {
                if (tvId != 0) {
                    mPayTv.setText(tvId);
                }
            });
        }
        updateUIs(isShowImg, isOkImg, isDismiss);
    }

    /**
     * Null or empty text leaves the current text in place; the text change is queued on the view
     * with post.
     */
    public void updateUI(String text, boolean isShowImg, boolean isOkImg, boolean isDismiss) {
        // 显示文字
        if (mPayTv != null) {
            mPayTv.post(() -> {
                if (!TextUtils.isEmpty(text)) {
                    mPayTv.setText(text);
                }
            });
        }
        updateUIs(isShowImg, isOkImg, isDismiss);
    }

    /**
     * With isShowImg false the image is hidden, yet its resource is still set to the fail image.
     */
    void updateUIs(boolean isShowImg, boolean isOkImg, boolean isDismiss) {
        // 显示图片
        if (mPayIv != null) {
            mPayIv.post(() -> {
                mPayIv.setVisibility(isShowImg ? View.VISIBLE : View.GONE);
                mPayIv.setImageResource(
                        isOkImg ?
                                R.mipmap.btg_ic_pay_ok
                                : R.mipmap.btg_ic_pay_fail
                );
            });
        }

        // dismiss dialog
        if (isDismiss) {
            if (mPayTv != null) {
                // The dismissal only runs when mPayTv exists, and it reads mPayDlg when it fires
                // 2000 ms later.
                mPayTv.postDelayed(() -> mPayDlg.dismiss(), 2000);
            }
        }
    }

    /**
     * Results go to the callback from the latest pay() call.
     */
    public void onPayCallback(boolean isOk, String msg) {
        if (mPayCallback != null) {
            mPayCallback.onResult(isOk, msg);
        }
    }

    /**
     * 提交丢单
     */
    public void commitLoseOrder(Activity activity, String backOrderId, boolean shouldToast) {
        // Not logged in or an empty id returns silently, even when shouldToast is true.
        if (checkLogin() && !TextUtils.isEmpty(backOrderId)) {
            // The id must start with "GPA." and be longer than 10 characters; for example,
            // "GPA.1234" (8 characters) is rejected with a toast.
            if (backOrderId.startsWith("GPA.") && backOrderId.length() > 10) {
                TreeMap<String, String> param = new TreeMap<>();
                BTUserXHBean userBean = BTSDKModel.getInstance().getBtXHBean();
                param.put("client_type", "android");
                param.put("username", userBean.getUsername());
                param.put("token", userBean.getToken());
                param.put("backorderid", backOrderId);
                // The device id comes from mActivity, not from the activity argument.
                param.put("device_id", BTSDKDeviceUtils.getsID(mActivity));
                param.put("tgid", BTSDKChannelModel.getInstance().getChannel());
                if (!TextUtils.isEmpty(BTSDKApi.getInstance().mGameId)) {
                    param.put("gameid", BTSDKApi.getInstance().mGameId);
                }
                BTSDKApiHelper.request(param, API_LOSS_ORDER, ((isOk, response) -> {
                    if (isOk) {
                        // An empty body shows nothing.
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // A missing state reads as "err" and is treated as a failure,
                                // whose toast shows msg, or "err" when msg is also missing.
                                String state = object.optString("state", "err");
                                String msg = object.optString("msg", "err");
                                if (state.equals("ok")) {
                                    if (shouldToast) {
                                        ToastUtils.showCenter(activity, "提交成功,请耐心等待,核实后将为您补单.");
                                    }
                                } else {
                                    if (shouldToast) {
                                        ToastUtils.showCenter(activity, msg);
                                    }
                                }
                            } catch (JSONException e) {
                                // Malformed JSON only prints the stack trace; no toast is shown.
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (shouldToast) {
                            ToastUtils.showCenter(BTSDKModel.getInstance().getApp(), "网络连接失败");
                        }
                    }
                }));
            } else {
                if (shouldToast) {
                    ToastUtils.showCenter(BTSDKModel.getInstance().getApp(), "请输入正确的谷歌订单号!");
                }
            }
        }
    }
}
