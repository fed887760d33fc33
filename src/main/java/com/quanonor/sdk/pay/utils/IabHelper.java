/*
 * Wraps the Play in-app billing service for one-time items. startSetup binds the service and keeps
 * its interface in mService once isBillingSupported answers OK; every later operation fetches it
 * through checkSetupDone, which throws while it is null. launchPurchaseFlow gets a buy intent and
 * opens the store screen, storing the request code and listener so that handleActivityResult, fed
 * by the host activity, can turn the returned intent into an IabResult and a Purchase.
 * queryInventoryAsync and consumeAsync make their service calls on a new thread and post the
 * outcome to the main looper. dispose unbinds and clears this state.
 */
package com.quanonor.sdk.pay.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Legacy in-app billing over the Play billing service (API version 3, item type "inapp" only).
 * Setup binds the service; queries and consumes run on a background thread and report on the main
 * thread; a purchase starts the store's buy screen and ends in handleActivityResult.
 */
public class IabHelper {

    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;
    /**
     * Every service call passes version 3 with this item type, so only one-time in-app items are
     * handled.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";

    // Billing response codes of the Play billing service
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    // The helper's own codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_NOT_SET_UP = -1008;

    // Keys of the service's bundles and of the buy screen's result
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Background query and consume threads post their listener calls through this handler, so
     * those listeners run on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog = false;
    /**
     * volatile because it is written in the connection callbacks and read from the worker threads;
     * it is null before setup succeeds, after a failed support check, after a disconnect and after
     * dispose.
     */
    private volatile IInAppBillingService mService;
    /**
     * Non-null from startSetup until a failed bind or dispose, and its presence is what makes a
     * second startSetup throw.
     */
    private ServiceConnection mServiceConn;

    /**
     * Set only once launchPurchaseFlow holds a buy intent, and compared by handleActivityResult to
     * claim a result.
     */
    private int mRequestCode;
    /**
     * Listener of the purchase in flight; handleActivityResult takes and clears it before
     * reporting, so one result reaches it once.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * @param base64PublicKey the app's Play public key; null skips the signature check
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeping the application context means binding and unbinding use the same context,
        // whichever activity created the helper.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // A second call throws while the connection is kept, even when the first setup's support
        // check failed.
        if (mServiceConn != null) throw new IllegalStateException("IAB helper is already set up.");
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // asInterface returns null for a null binder, and that case is reported as billing
                // unavailable.
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    report(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service not found."));
                    return;
                }
                try {
                    // Only answer 0 leaves mService set; any other code goes to the listener
                    // unchanged, e.g. 3 for billing unavailable.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        mService = null;
                        report(listener, new IabResult(response, "Error checking for billing v3 support."));
                    } else {
                        logDebug("In-app billing version 3 supported for " + mContext.getPackageName());
                        report(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                    }
                } catch (RemoteException e) {
                    // Clearing mService makes later operations throw in checkSetupDone instead of
                    // calling a broken service.
                    mService = null;
                    report(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Operations throw until the service reconnects, which runs onServiceConnected
                // again, support check and listener report included.
                mService = null;
            }
        };

        // bindService rejects implicit intents, so the action is paired with the store's package,
        // which also limits binding to that app.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        boolean bound = false;
        try {
            // False means nothing matched; a SecurityException is logged and treated the same. On
            // success the outcome arrives later in onServiceConnected, not here.
            bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.e(TAG, "Cannot bind the billing service", e);
        }
        if (!bound) {
            // Clearing the connection lets startSetup be called again; the listener hears of the
            // failure at once, on the calling thread.
            mServiceConn = null;
            report(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /** Unbinds the billing service; the helper cannot be used afterwards. */
    public void dispose() {
        logDebug("Disposing.");
        // unbindService throws IllegalArgumentException for a connection that is not bound; that
        // is logged instead of thrown.
        if (mServiceConn != null) {
            try {
                mContext.unbindService(mServiceConn);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Billing service was not bound", e);
            }
        }
        mServiceConn = null;
        mService = null;
        // A purchase result arriving after dispose finds no listener, and report skips a null one.
        mPurchaseListener = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Throws IllegalStateException before any service call when setup has not succeeded.
        IInAppBillingService service = checkSetupDone("launchPurchaseFlow");
        logDebug("Constructing buy intent for " + sku);
        try {
            // extraData goes to the store as the developer payload and comes back inside the
            // purchase data.
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, act.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            // A non-zero code, e.g. 7 when the item is already owned, ends the flow with that code
            // and no purchase; nothing is stored for handleActivityResult.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                Log.e(TAG, "Unable to buy item, error response: " + getResponseDescCN(response));
                report(listener, new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
            // Stored before the screen starts so that handleActivityResult can match the result;
            // the host activity must forward this request code to it.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The screen's result comes back to act's onActivityResult with requestCode, and the
            // listener fires only once the host passes it to handleActivityResult.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "SendIntentException while launching purchase flow for sku " + sku, e);
            // Clearing the stored listener stops a late activity result from reporting the failed
            // purchase a second time.
            mPurchaseListener = null;
            report(listener, new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException while launching purchase flow for sku " + sku, e);
            mPurchaseListener = null;
            report(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Ends a purchase started by launchPurchaseFlow with the buy screen's result.
     *
     * @return false when requestCode is not the purchase's request code (the result is not ours)
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another request code is left to the caller; the check runs before the
        // listener is taken, so a purchase still in flight keeps its listener.
        if (requestCode != mRequestCode) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Taken and cleared up front so each path below reports to it once, and a repeated result
        // finds no listener.
        mPurchaseListener = null;
        if (data == null) {
            Log.e(TAG, "Null data in IAB activity result.");
            report(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        Object codeObj = data.getExtras() == null ? null : data.getExtras().get(RESPONSE_CODE);
        // A missing code counts as OK, as in getResponseCode; here a non-numeric value does too.
        int responseCode = codeObj instanceof Number ? ((Number) codeObj).intValue() : BILLING_RESPONSE_RESULT_OK;
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        logDebug("Purchase result: resultCode " + resultCode + ", response " + getResponseDescCN(responseCode));

        // Four outcomes: both codes OK yields a purchase to check; RESULT_OK with a store error
        // passes that code on; RESULT_CANCELED reports the store's code, or -1005 when that was 0;
        // any other resultCode reports -1006.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                report(listener, new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to parse purchase data.", e);
                report(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            // Parsing comes first so that a failed check can still hand the listener the parsed
            // purchase along with code -1003.
            if (!verifyPurchase(purchaseData, dataSignature)) {
                Log.e(TAG, "Purchase signature verification FAILED for sku " + purchase.getSku());
                report(listener, new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            report(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            report(listener, new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // e.g. a cancelled screen with response 0 reports -1005, while one with response 6
            // reports 6.
            int code = responseCode != BILLING_RESPONSE_RESULT_OK ? responseCode : IABHELPER_USER_CANCELLED;
            report(listener, new IabResult(code, "User canceled."), null);
        } else {
            Log.e(TAG, "Purchase failed. Result code: " + resultCode);
            report(listener, new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    /** Reads the owned in-app items (all pages) on a background thread. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Checked on the calling thread, so an unset helper throws here, not inside the worker.
        final IInAppBillingService service = checkSetupDone("queryInventory");
        final String packageName = mContext.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The listener receives this inventory even after an error, holding whatever pages
                // were read before it.
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    result = queryPurchases(service, packageName, inv);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult finalResult = result;
                // Posted whichever way the query ended, so the listener always hears back once on
                // the main looper.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onQueryInventoryFinished(finalResult, inv);
                    }
                });
            }
        }, "iab-query").start();
    }

    private IabResult queryPurchases(IInAppBillingService service, String packageName, Inventory inv)
            throws RemoteException, JSONException {
        // null asks for the first page; each reply's continuation token asks for the next, and an
        // empty or missing token ends the loop.
        String continueToken = null;
        do {
            Bundle ownedItems = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(ownedItems);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = ownedItems.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // The two lists pair up index by index; a missing list or a size mismatch ends the
            // query with -1002, keeping purchases from earlier pages in inv.
            if (purchaseDataList == null || signatureList == null || purchaseDataList.size() != signatureList.size()) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
            }
            for (int i = 0; i < purchaseDataList.size(); ++i) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                // Entries failing the signature check are logged and left out, so inv can hold
                // fewer items than the store listed; a JSON error in any entry leaves the loop and
                // becomes -1002 in queryInventoryAsync.
                if (verifyPurchase(purchaseData, signature)) {
                    Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
                    // A purchase without a token is still added, though consumeAsync will report
                    // -1007 for it.
                    if (TextUtils.isEmpty(purchase.getToken())) {
                        Log.w(TAG, "Purchase without token: " + purchaseData);
                    }
                    inv.addPurchase(purchase);
                } else {
                    Log.w(TAG, "Purchase signature verification FAILED, not adding item: " + purchaseData);
                }
            }
            continueToken = ownedItems.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /** Consumes an owned in-app item on a background thread. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IInAppBillingService service = checkSetupDone("consume");
        final String packageName = mContext.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                // An empty token fails with -1007 without calling the service.
                String token = purchase.getToken();
                if (TextUtils.isEmpty(token)) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
                } else {
                    try {
                        logDebug("Consuming sku: " + purchase.getSku() + ", token: " + token);
                        int response = service.consumePurchase(API_VERSION, packageName, token);
                        // The service's own code is passed through, e.g. 8 when the item is not
                        // owned.
                        result = response == BILLING_RESPONSE_RESULT_OK
                                ? new IabResult(response, "Successful consume of sku " + purchase.getSku())
                                : new IabResult(response, "Error consuming sku " + purchase.getSku());
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
                    }
                }
                final IabResult finalResult = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This listener gets the purchase first and the result second, the reverse
                        // of the purchase listener's order.
                        if (listener != null) listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }, "iab-consume").start();
    }

    /** A Chinese description of a billing response code or of one of the helper's own codes. */
    public static String getResponseDescCN(int code) {
        // Covers the store codes 0 to 8 and the helper's -1001 to -1008; any other code, e.g. 12,
        // falls to the default text with the number appended.
        switch (code) {
            case -1: return "\u8c37\u6b4c\u7ed3\u7b97\u670d\u52a1\u5df2\u65ad\u5f00";                                            // 谷歌结算服务已断开
            case BILLING_RESPONSE_RESULT_OK: return "\u6210\u529f";                                                              // 成功
            case BILLING_RESPONSE_RESULT_USER_CANCELED: return "\u7528\u6237\u53d6\u6d88";                                       // 用户取消
            case BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE: return "\u7f51\u7edc\u8fde\u63a5\u65ad\u5f00";                     // 网络连接断开
            case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "\u8c37\u6b4c\u7ed3\u7b97\u670d\u52a1\u4e0d\u53ef\u7528";   // 谷歌结算服务不可用
            case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "\u5546\u54c1\u4e0d\u53ef\u8d2d\u4e70";                        // 商品不可购买
            case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR: return "\u5f00\u53d1\u8005\u9519\u8bef(\u53c2\u6570\u65e0\u6548)";     // 开发者错误(参数无效)
            case BILLING_RESPONSE_RESULT_ERROR: return "\u652f\u4ed8\u51fa\u9519";                                               // 支付出错
            case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return "\u5546\u54c1\u5df2\u62e5\u6709";                            // 商品已拥有
            case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "\u672a\u62e5\u6709\u8be5\u5546\u54c1,\u65e0\u6cd5\u6d88\u8017"; // 未拥有该商品,无法消耗
            case IABHELPER_REMOTE_EXCEPTION: return "\u8c37\u6b4c\u670d\u52a1\u8c03\u7528\u5f02\u5e38";                          // 谷歌服务调用异常
            case IABHELPER_BAD_RESPONSE: return "\u8c37\u6b4c\u8fd4\u56de\u6570\u636e\u5f02\u5e38";                              // 谷歌返回数据异常
            case IABHELPER_VERIFICATION_FAILED: return "\u8d2d\u4e70\u7b7e\u540d\u9a8c\u8bc1\u5931\u8d25";                       // 购买签名验证失败
            case IABHELPER_SEND_INTENT_FAILED: return "\u65e0\u6cd5\u6253\u5f00\u8c37\u6b4c\u652f\u4ed8\u9875\u9762";            // 无法打开谷歌支付页面
            case IABHELPER_USER_CANCELLED: return "\u7528\u6237\u53d6\u6d88";                                                    // 用户取消
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "\u672a\u77e5\u7684\u652f\u4ed8\u7ed3\u679c";                       // 未知的支付结果
            case IABHELPER_MISSING_TOKEN: return "\u8d2d\u4e70\u51ed\u8bc1\u7f3a\u5931";                                         // 购买凭证缺失
            case IABHELPER_NOT_SET_UP: return "\u8c37\u6b4c\u652f\u4ed8\u672a\u521d\u59cb\u5316";                                // 谷歌支付未初始化
            default: return "\u672a\u77e5\u9519\u8bef(" + code + ")";                              // 未知错误(code)
        }
    }

    private IInAppBillingService checkSetupDone(String operation) {
        // The volatile field is read once, and that copy is both checked and returned, so a
        // disconnect in between cannot hand callers a null service.
        IInAppBillingService service = mService;
        if (service == null) {
            Log.e(TAG, "Illegal state for operation (" + operation + "): IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
        return service;
    }

    private static int getResponseCode(Bundle b) {
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        // A non-numeric value yields -1002 after its type is logged.
        if (o == null) return BILLING_RESPONSE_RESULT_OK; // the service omits the code when it is OK
        if (o instanceof Number) return ((Number) o).intValue();
        Log.e(TAG, "Unexpected type for bundle response code: " + o.getClass().getName());
        return IABHELPER_BAD_RESPONSE;
    }

    /** With no public key every purchase passes; otherwise an SHA1withRSA check of the signature. */
    private boolean verifyPurchase(String signedData, String signature) {
        if (TextUtils.isEmpty(mSignatureBase64)) return true;
        // With a key set, missing data or signature fails without attempting verification.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) return false;
        try {
            // The key is decoded and rebuilt on every call and must be a Base64 X.509 public key.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the exact UTF-8 bytes of the purchase JSON, so that string must
            // reach here unchanged from the store.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Signature verification failed", e);
            return false;
        }
    }

    /**
     * Runs on the caller's thread: the thread that called startSetup when binding fails, otherwise
     * the main thread of the connection callback.
     */
    private void report(OnIabSetupFinishedListener listener, IabResult result) {
        logDebug("Setup finished: " + result);
        if (listener != null) listener.onIabSetupFinished(result);
    }

    private void report(OnIabPurchaseFinishedListener listener, IabResult result, Purchase purchase) {
        logDebug("Purchase finished: " + result);
        if (listener != null) listener.onIabPurchaseFinished(result, purchase);
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
