/*
 * Static front end that starts and stops two billing paths, a BillingManager on the Play Billing
 * client and the OldBillingManager singleton, and sends pay, consume and order-check calls to
 * them. pay picks the path with BTSDKModel.useApiPurchase() and does nothing while isPaying is
 * set. Purchases that BillingManager reports are matched to stored order records by order ID to
 * find their porder, which goes to BTSDKPayModel.requestSignatureOrder. onGameStart must run
 * first, because the BillingManager calls do nothing while mManager is null.
 */
package com.quanonor.sdk.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.model.BTSDKPayModel;
import com.quanonor.sdk.model.database.BTSDKMiJuOrder;
import com.quanonor.sdk.model.database.BTSDKMorderHelper;
import com.quanonor.sdk.utils.BTLogUtils;

import java.util.List;

public class BillingApiHelper {

    /**
     * Null before onGameStart and after onGameStop; every method that uses it checks for null
     * first.
     */
    private static BillingManager mManager;

    public static void onGameStart(final Activity activity) {
        OldBillingManager.getInstance().init(activity);
        mManager = new BillingManager(activity, new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished() {
                BTLogUtils.log("billing setup finish");
            }

            @Override
            public void onConsumeFinished(String token, int responseCode) {
                // Only BillingResponse.OK marks the order consumed locally. Other codes leave the
                // order record untouched.
                if (responseCode == BillingClient.BillingResponse.OK) {
                    //消耗成功
                    BTSDKMorderHelper.getInstance().onOrderConsume(token);
                }
            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                //购买完成回调
                BTLogUtils.log("billing purchase finish");
                BTLogUtils.log(purchases.toString());
                // A purchase whose order ID is a stored order uses that record's porder and is
                // skipped when the porder is empty. Any other purchase takes its porder from
                // getPOrder(purchase) and is sent even if that value is empty.
                for (Purchase purchase : purchases) {
                    boolean isGoogleOrder = BTSDKMorderHelper.getInstance().queryGOrder(purchase.getOrderId());
                    if (isGoogleOrder) {
                        String porder = BTSDKMorderHelper.getInstance().queryPOrder(purchase.getOrderId());
                        if (!TextUtils.isEmpty(porder)) {
                            //取出porder去服务器轮询
                            BTSDKPayModel.getInstance().requestSignatureOrder(purchase, porder, 1);
                        }
                    } else {
                        //没有走订单方法直接从sp中取porder
                        String porder = BTSDKMorderHelper.getInstance().getPOrder(purchase);
                        BTSDKPayModel.getInstance().requestSignatureOrder(purchase, porder, 1);
                    }
                }
            }

        });
    }

    /**
     * Tears down both paths; mManager is nulled so later pay, consume and query calls on this path
     * become no-ops.
     */
    public static void onGameStop() {
        OldBillingManager.getInstance().destroy();
        if (null != mManager) {
            mManager.destroy();
            mManager = null;
        }
    }

    public static void pay(String sku, String order) {
        // Only OldBillingManager sets and clears isPaying, so this guard blocks repeat calls while
        // a legacy purchase is in progress.
        if (isPaying) {
            //支付中。。。
            return;
        }
        if (BTSDKModel.getInstance().useApiPurchase()) {
            if (null != mManager) {
                mManager.initiatePurchaseFlow(sku);
            }
        } else {
            OldBillingManager.getInstance().pay(sku, order);
        }

    }

    /**
     * Pending-purchase state written by OldBillingManager.pay; its consume listener reads all
     * three fields to re-run pay for the same SKU and trade number.
     */
    public static boolean isPaying;
    public static String skuId;
    public static String outTradeNo;

    public static void reconnect(Activity activity) {
        // Re-queries owned purchases; the results reach onPurchasesUpdated above like new
        // purchases.
        if (null != mManager) mManager.queryPurchases();
    }


    /**
     * A token goes to the BillingManager path, and the utils Purchase overload below goes to the
     * legacy helper.
     */
    public static void consume(String token) {
        if (null != mManager) {
            mManager.consumeAsync(token);
        }
    }

    public static void consume(com.quanonor.sdk.pay.utils.Purchase purchase) {
        OldBillingManager.getInstance().consume(purchase);
    }


    public static void checkOrder() {
        //游戏主动查询谷歌订单
        List<BTSDKMiJuOrder> btsdkMiJuOrders = BTSDKMorderHelper.getInstance().getAllNoSyncOrders();
        // Resends every order that is not yet synced and has a Purchase; records whose
        // getPurchase() returns null are skipped.
        for (BTSDKMiJuOrder btsdkMiJuOrder : btsdkMiJuOrders) {
            Purchase purchase = btsdkMiJuOrder.getPurchase();
            if (purchase != null) {
                BTSDKPayModel.getInstance().requestSignatureOrder(purchase, btsdkMiJuOrder.getpOrder(), 1);
            }
        }
    }

    /**
     * The new manager re-queries purchases, and the legacy manager reloads its SKU list before
     * querying its inventory.
     */
    public static void onSDKInitOk() {
        if (null != mManager) {
            mManager.onSDKInitOk();
        }
        OldBillingManager.getInstance().onSDKInitOk();
    }
}
