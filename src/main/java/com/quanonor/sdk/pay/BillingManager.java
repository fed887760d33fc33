/*
 * Wraps a Play Billing BillingClient. It connects in the constructor and, once setup returns OK,
 * reports readiness and queries owned in-app purchases. Purchase flows, SKU queries, consumes and
 * purchase queries all pass through executeServiceRequest, which runs the request at once when
 * connected or first reconnects with the request as the success action. OK purchases are added to
 * mPurchases, stored through BTSDKLossHelper unless their signature is already recorded, then
 * passed to BillingUpdatesListener. Cancels and errors go to BTSDKPayModel's UI and pay callback.
 * Query results are replayed through onPurchasesUpdated, so owned and new purchases share one
 * path.
 */
package com.quanonor.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.quanonor.sdk.model.BTSDKPayModel;
import com.quanonor.sdk.model.database.BTSDKLossHelper;
import com.quanonor.sdk.pay.utils.IabHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingManager implements PurchasesUpdatedListener {

    public static final String TAG = "BillingManager";
    /**
     * Held in mBillingClientResponseCode until the first setup result arrives.
     */
    public static final int BILLING_MANAGER_NOT_INITIALIZED  = -1;

    private Activity mActivity;
    /**
     * Set true only on an OK setup and false on disconnect; decides whether executeServiceRequest
     * runs a request directly or reconnects first.
     */
    private boolean  mIsServiceConnected;
    private BillingUpdatesListener mBillingUpdatesListener;
    private BillingClient mBillingClient;
    /**
     * Created on first consume; tokens are added and never removed, so each token is consumed at
     * most once per manager.
     */
    private Set<String> mTokensToBeConsumed;
    /**
     * Cleared before a full query result is replayed, so it holds the latest query plus any
     * purchases reported after it.
     */
    private final List<Purchase> mPurchases = new ArrayList<>();
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;


    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // This instance is the purchases listener, so both new purchases and replayed query
        // results land in onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();
        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // Notifying the listener that billing client is ready
                mBillingUpdatesListener.onBillingClientSetupFinished();
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                queryPurchases();
            }
        });

    }


    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // On OK, each purchase is stored before the whole list goes to the listener.
        // ITEM_ALREADY_OWNED triggers a re-query, so the owned item comes back through this OK
        // branch.
        if (responseCode == BillingClient.BillingResponse.OK) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
            mBillingUpdatesListener.onPurchasesUpdated(purchases);
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            // The same text is given to the UI update and to the failing pay callback; the final
            // branch does the same with the response code's description.
            BTSDKPayModel.getInstance().updateUI("\u7528\u6237\u53d6\u6d88", true, false, true);
            BTSDKPayModel.getInstance().onPayCallback(false, "\u7528\u6237\u53d6\u6d88");
        }else if(responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED){
            queryPurchases();
        } else {
            BTSDKPayModel.getInstance().updateUI(IabHelper.getResponseDescCN(responseCode), true, false, true);
            BTSDKPayModel.getInstance().onPayCallback(false, IabHelper.getResponseDescCN(responseCode));
        }
    }

    public void onSDKInitOk() {
        queryPurchases();
    }

    public void initiatePurchaseFlow( String skuId) {
        // Defaults to an in-app purchase that replaces no old SKUs.
        initiatePurchaseFlow(skuId, null, BillingClient.SkuType.INAPP);
    }

    public void initiatePurchaseFlow(final String skuId, final ArrayList<String> oldSkus,final String billingType) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSkus != null));
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSku(skuId).setType(billingType)
                        .setOldSkus(oldSkus).build();
                mBillingClient.launchBillingFlow(mActivity, purchaseParams);
            }
        };
        executeServiceRequest(purchaseFlowRequest);
    }

    public Context getContext() {
        return mActivity;
    }

    public void destroy() {
        Log.d(TAG, "Destroying the manager.");

        // The client is ended and nulled only when it reports ready; otherwise the reference is
        // kept.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * The result goes only to the caller's listener, not to BillingUpdatesListener.
     */
    public void querySkuDetailsAsync(@BillingClient.SkuType final String itemType,final List<String> skuList,final SkuDetailsResponseListener listener) {
        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                // Query the purchase async
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);
                mBillingClient.querySkuDetailsAsync(params.build(), listener);
            }
        };
        executeServiceRequest(queryRequest);
    }


    public void consumeAsync(final String purchaseToken) {
        // If we've already scheduled to consume this token - no action is needed
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        mTokensToBeConsumed.add(purchaseToken);

        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {
                // The response code is passed on unfiltered; BillingApiHelper marks the order
                // consumed only for OK.
                mBillingUpdatesListener.onConsumeFinished(purchaseToken, responseCode);
            }
        };

        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                // Consume the purchase async
                mBillingClient.consumeAsync(purchaseToken, onConsumeListener);
            }
        };

        executeServiceRequest(consumeRequest);
    }

    public interface ServiceConnectedListener{
        void onServiceConnected(int eventCode);

    }

    /**
     * onBillingClientSetupFinished fires only from the constructor's connection and only after an
     * OK setup.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, int responseCode);

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }


    private void onQueryPurchasesFinished(Purchase.PurchasesResult result){
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.getResponseCode() != BillingClient.BillingResponse.OK) {
            return;
        }

        // Update the UI and purchases inventory with new list of purchases
        mPurchases.clear();
        // Replaying with OK sends queried purchases through handlePurchase and the listener, the
        // same as purchases from a purchase flow.
        onPurchasesUpdated(BillingClient.BillingResponse.OK, result.getPurchasesList());
    }

    public void queryPurchases() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                // BillingClient.queryPurchases returns its result directly rather than through a
                // listener, so this handler runs inside the request.
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                onQueryPurchasesFinished(purchasesResult);
            }
        };
        executeServiceRequest(queryToExecute);
    }

    public void startServiceConnection(final Runnable executeOnSuccess){
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
                // A failed setup drops the action. The response code is stored after any action
                // has run.
                if (billingResponseCode == BillingClient.BillingResponse.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                mBillingClientResponseCode = billingResponseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }
        });
    }

    private void executeServiceRequest(Runnable runnable) {
        // Reconnection is tried once per request; if that setup is not OK, the runnable never
        // runs.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /// 对支付的管理
    private void handlePurchase(Purchase purchase) {
        // The signature check keeps repeated queries of the same purchase from inserting duplicate
        // loss records.
        mPurchases.add(purchase);
        if (!BTSDKLossHelper.getInstance().isAddLoss(purchase.getSignature())) {
            BTSDKLossHelper.getInstance().insert(purchase);
        }
    }
}
