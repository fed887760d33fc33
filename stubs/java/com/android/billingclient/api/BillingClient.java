// Stand-in for the Play Billing Library v1 BillingClient (not served here): a client of the in-memory
// com.android.vending.billing.PlayStoreStandIn. Answers go to the main looper, as the real library
// answers on the main thread. launchBillingFlow needs no screen: the store's answer (user cancelled
// by default, paid after PlayStoreStandIn.get().payNextPurchase(), ITEM_ALREADY_OWNED for an owned
// sku) reaches the PurchasesUpdatedListener.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.PlayStoreStandIn;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    /** Response codes of the billing calls. */
    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** Item types. */
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            if (mContext == null) throw new IllegalArgumentException("Please provide a valid Context.");
            if (mListener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(mContext, mListener);
        }
    }

    private final String mPackageName;
    private final PurchasesUpdatedListener mPurchasesUpdatedListener;
    private final PlayStoreStandIn mStore = PlayStoreStandIn.get();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mReady;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mPackageName = context.getPackageName();
        mPurchasesUpdatedListener = listener;
    }

    public boolean isReady() {
        return mReady;
    }

    /** Connects to the store; the listener hears OK on the main thread. */
    public void startConnection(final BillingClientStateListener listener) {
        // This always answers OK and never calls onBillingServiceDisconnected; real Play may
        // answer BILLING_UNAVAILABLE or drop the service.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        mReady = false;
    }

    /**
     * Starts a purchase; the outcome reaches the PurchasesUpdatedListener on the main thread.
     *
     * @return OK when the purchase started, SERVICE_DISCONNECTED when the client is not connected
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mReady) {
            deliverPurchasesUpdated(BillingResponse.SERVICE_DISCONNECTED, null);
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        if (params == null || params.getSku() == null) {
            deliverPurchasesUpdated(BillingResponse.DEVELOPER_ERROR, null);
            return BillingResponse.DEVELOPER_ERROR;
        }
        PlayStoreStandIn.Receipt receipt = mStore.buy(activity.getPackageName(), params.getSku(), "");
        if (receipt.responseCode != BillingResponse.OK) {
            deliverPurchasesUpdated(receipt.responseCode, null);
        } else {
            try {
                List<Purchase> bought = new ArrayList<>();
                bought.add(new Purchase(receipt.json, receipt.signature));
                deliverPurchasesUpdated(BillingResponse.OK, bought);
            } catch (JSONException e) {
                deliverPurchasesUpdated(BillingResponse.ERROR, null);
            }
        }
        return BillingResponse.OK;
    }

    /** The owned (not consumed) purchases of this type, answered at once. */
    public Purchase.PurchasesResult queryPurchases(@SkuType String skuType) {
        if (!mReady) return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        List<Purchase> purchases = new ArrayList<>();
        // Subscriptions are never owned here, so SUBS always gets an empty OK list; real Play
        // returns the user's subscriptions.
        if (SkuType.INAPP.equals(skuType)) {
            for (PlayStoreStandIn.Receipt r : mStore.ownedPurchases(mPackageName)) {
                try {
                    purchases.add(new Purchase(r.json, r.signature));
                } catch (JSONException e) {
                    return new Purchase.PurchasesResult(BillingResponse.ERROR, null);
                }
            }
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, purchases);
    }

    /** Consumes the owned purchase of this token; the listener hears the result on the main thread. */
    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        final int code = mReady ? mStore.consume(mPackageName, purchaseToken) : BillingResponse.SERVICE_DISCONNECTED;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(code, purchaseToken);
            }
        });
    }

    /**
     * The store keeps no catalogue or prices: it sells any sku, so each asked sku is answered with
     * its sku and type.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        int code = BillingResponse.OK;
        final List<SkuDetails> details = new ArrayList<>();
        if (!mReady) {
            code = BillingResponse.SERVICE_DISCONNECTED;
        } else {
            List<String> skus = params.getSkusList() == null ? Collections.<String>emptyList() : params.getSkusList();
            try {
                for (String sku : skus) {
                    details.add(new SkuDetails(new JSONObject().put("productId", sku)
                            .put("type", params.getSkuType()).toString()));
                }
            } catch (JSONException e) {
                code = BillingResponse.ERROR;
            }
        }
        final int finalCode = code;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(finalCode, finalCode == BillingResponse.OK ? details : null);
            }
        });
    }

    private void deliverPurchasesUpdated(final int responseCode, final List<Purchase> purchases) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mPurchasesUpdatedListener.onPurchasesUpdated(responseCode, purchases);
            }
        });
    }
}
