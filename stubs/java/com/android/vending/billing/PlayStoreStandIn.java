// Stand-in for the Google Play store's billing backend (not served here): one in-memory store that
// answers both billing paths - the legacy billing service (IInAppBillingService, used by IabHelper)
// and the Play Billing Library stand-in (com.android.billingclient.api.BillingClient).
//
// Behaviour: every purchase answers "user cancelled" (1) unless the test called payNextPurchase()
// first; then the next purchase is paid: it gets its own order id GPA.dddd-dddd-dddd-ddddd, a unique
// purchase token and signature, purchaseTime = System.currentTimeMillis(), and stays owned by the
// buying package until consumed. Buying an owned sku answers ITEM_ALREADY_OWNED (7); consuming a
// token that is not owned answers ITEM_NOT_OWNED (8).
//
// Host API (a Robolectric test):
//   PlayStoreStandIn store = PlayStoreStandIn.get();
//   store.payNextPurchase();                   // the next purchase on either path is paid
// Legacy path (IabHelper):
//   shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
//       new Intent(PlayStoreStandIn.BIND_ACTION).setPackage(PlayStoreStandIn.STORE_PACKAGE),
//       new ComponentName(PlayStoreStandIn.STORE_PACKAGE, "BillingService"), store.binder(app));
//   ... the SDK calls getBuyIntent and startIntentSenderForResult(..., requestCode, ...) (Robolectric
//   records it: shadowOf(activity).getLastIntentSenderRequest().requestCode) ...
//   PlayStoreStandIn.ScreenResult r = store.finishPurchase();   // the buy screen closes
//   then deliver (requestCode, r.resultCode, r.data) to the game activity's onActivityResult, i.e.
//   BTSDKApi.getInstance().getActivityResultCallback().onActivityResult(requestCode, r.resultCode, r.data).
// Play Billing Library path: nothing to play - BillingClient.launchBillingFlow answers by itself
// (posted to the main looper, so idle it).
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PlayStoreStandIn {

    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";
    /** Action of the buy screen's Intent inside the BUY_INTENT PendingIntent. */
    public static final String ACTION_BUY_SCREEN = "com.android.vending.billing.PURCHASE";

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int DEVELOPER_ERROR = 5;
    public static final int ITEM_ALREADY_OWNED = 7;
    public static final int ITEM_NOT_OWNED = 8;

    private static final String TAG = "PlayStoreStandIn";
    private static final int PAGE_SIZE = 20;
    private static final PlayStoreStandIn INSTANCE = new PlayStoreStandIn();

    public static PlayStoreStandIn get() {
        return INSTANCE;
    }

    /** A store answer to a purchase, and an owned purchase: sku, token, JSON and signature when paid. */
    public static final class Receipt {
        public final int responseCode;
        public final String sku;
        public final String token;
        public final String json;
        public final String signature;

        Receipt(int responseCode, String sku, String token, String json, String signature) {
            this.responseCode = responseCode;
            this.sku = sku;
            this.token = token;
            this.json = json;
            this.signature = signature;
        }
    }

    /** What the legacy buy screen hands back to the activity that started it. */
    public static final class ScreenResult {
        public final int resultCode;
        public final Intent data;

        ScreenResult(int resultCode, Intent data) {
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    /** package name -> (token -> owned purchase), in purchase order */
    private final Map<String, LinkedHashMap<String, Receipt>> owned = new HashMap<>();
    private final Set<String> orderIds = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private final String signingSalt = UUID.randomUUID().toString();
    private boolean payNext;
    private long lastPurchaseTime;
    /** the buy screen opened by the last getBuyIntent: packageName, sku, developerPayload */
    private String[] pendingBuy;

    private PlayStoreStandIn() {
    }

    /** The next purchase (on either path) is paid instead of cancelled by the user. */
    public synchronized void payNextPurchase() {
        payNext = true;
    }

    /**
     * The legacy billing service as the host registers it for the bind intent. The context (the
     * application) makes the buy screen's PendingIntent.
     */
    public IBinder binder(Context context) {
        return new Service(context.getApplicationContext());
    }

    /**
     * Closes the legacy buy screen opened by the last getBuyIntent: a paid purchase gives RESULT_OK
     * with RESPONSE_CODE 0, INAPP_PURCHASE_DATA and INAPP_DATA_SIGNATURE; otherwise RESULT_CANCELED
     * with RESPONSE_CODE 1 (or RESULT_OK with 7 when the sku got owned meanwhile).
     *
     * @throws IllegalStateException when no buy screen is open
     */
    public synchronized ScreenResult finishPurchase() {
        if (pendingBuy == null) throw new IllegalStateException("no buy screen is open");
        String[] buy = pendingBuy;
        pendingBuy = null;
        Receipt receipt = buy(buy[0], buy[1], buy[2]);
        Intent data = new Intent().putExtra("RESPONSE_CODE", receipt.responseCode);
        if (receipt.responseCode == OK) {
            data.putExtra("INAPP_PURCHASE_DATA", receipt.json);
            data.putExtra("INAPP_DATA_SIGNATURE", receipt.signature);
        }
        int resultCode = receipt.responseCode == USER_CANCELED ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        return new ScreenResult(resultCode, data);
    }

    /**
     * Buys sku for packageName: ITEM_ALREADY_OWNED when owned, USER_CANCELED unless
     * payNextPurchase() was called, else OK with the new owned purchase.
     */
    public synchronized Receipt buy(String packageName, String sku, String developerPayload) {
        if (isOwned(packageName, sku)) {
            Log.i(TAG, "buy " + sku + " for " + packageName + ": already owned");
            return new Receipt(ITEM_ALREADY_OWNED, sku, null, null, null);
        }
        if (!payNext) {
            Log.i(TAG, "buy " + sku + " for " + packageName + ": user cancelled");
            return new Receipt(USER_CANCELED, sku, null, null, null);
        }
        payNext = false;
        try {
            Thread.sleep(2); // the player's time on the buy screen: a purchase is stamped after its order was made
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        lastPurchaseTime = Math.max(System.currentTimeMillis(), lastPurchaseTime + 1);
        String token = UUID.randomUUID().toString().replace("-", "") + "." + Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
        String json;
        try {
            json = new JSONObject()
                    .put("orderId", newOrderId())
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", lastPurchaseTime)
                    .put("purchaseState", 0)
                    .put("developerPayload", developerPayload == null ? "" : developerPayload)
                    .put("purchaseToken", token)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Receipt receipt = new Receipt(OK, sku, token, json, sign(json));
        ownedOf(packageName).put(token, receipt);
        Log.i(TAG, "buy " + sku + " for " + packageName + ": paid " + json);
        return receipt;
    }

    /** The purchases packageName owns (not consumed yet), oldest first. */
    public synchronized List<Receipt> ownedPurchases(String packageName) {
        return new ArrayList<>(ownedOf(packageName).values());
    }

    /** OK when the purchase of this token was owned by packageName and is now consumed, else ITEM_NOT_OWNED. */
    public synchronized int consume(String packageName, String purchaseToken) {
        Receipt removed = purchaseToken == null ? null : ownedOf(packageName).remove(purchaseToken);
        Log.i(TAG, "consume " + purchaseToken + " for " + packageName + ": " + (removed != null ? "ok" : "not owned"));
        return removed != null ? OK : ITEM_NOT_OWNED;
    }

    private boolean isOwned(String packageName, String sku) {
        for (Receipt r : ownedOf(packageName).values()) {
            if (r.sku.equals(sku)) return true;
        }
        return false;
    }

    private LinkedHashMap<String, Receipt> ownedOf(String packageName) {
        LinkedHashMap<String, Receipt> map = owned.get(packageName);
        if (map == null) {
            map = new LinkedHashMap<>();
            owned.put(packageName, map);
        }
        return map;
    }

    private String newOrderId() {
        String id;
        do {
            id = "GPA." + digits(4) + "-" + digits(4) + "-" + digits(4) + "-" + digits(5);
        } while (!orderIds.add(id));
        return id;
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) sb.append((char) ('0' + random.nextInt(10)));
        return sb.toString();
    }

    private String sign(String json) {
        try {
            // Play signs purchase data with RSA; this salted SHA-256 digest will not verify
            // against an app's public key.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((signingSalt + json).getBytes("UTF-8"));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The legacy billing service (API version 3, "inapp" and "subs" item types). */
    private final class Service extends IInAppBillingService.Stub {
        private final Context context;

        Service(Context context) {
            this.context = context;
        }

        private boolean supported(int apiVersion, String type) {
            return apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type));
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return supported(apiVersion, type) ? OK : BILLING_UNAVAILABLE;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle b = new Bundle();
            synchronized (PlayStoreStandIn.this) {
                if (!supported(apiVersion, type) || sku == null) {
                    b.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
                    return b;
                }
                if (isOwned(packageName, sku)) {
                    b.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
                    return b;
                }
                pendingBuy = new String[]{packageName, sku, developerPayload};
            }
            Intent screen = new Intent(ACTION_BUY_SCREEN).setPackage(STORE_PACKAGE)
                    .putExtra("packageName", packageName).putExtra("sku", sku);
            b.putInt("RESPONSE_CODE", OK);
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle b = new Bundle();
            if (!supported(apiVersion, type)) {
                b.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
                return b;
            }
            // Subscriptions are never owned here, so "subs" always answers an empty list, unlike
            // Play.
            List<Receipt> all = "inapp".equals(type) ? ownedPurchases(packageName) : new ArrayList<Receipt>();
            int from = continuationToken == null ? 0 : Integer.parseInt(continuationToken);
            int to = Math.min(all.size(), from + PAGE_SIZE);
            ArrayList<String> skus = new ArrayList<>();
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            for (Receipt r : all.subList(Math.min(from, to), to)) {
                skus.add(r.sku);
                data.add(r.json);
                signatures.add(r.signature);
            }
            b.putInt("RESPONSE_CODE", OK);
            b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            b.putString("INAPP_CONTINUATION_TOKEN", to < all.size() ? String.valueOf(to) : null);
            return b;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return apiVersion >= 3 ? consume(packageName, purchaseToken) : BILLING_UNAVAILABLE;
        }
    }
}
