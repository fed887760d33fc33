/*
 * Singleton for the legacy purchase path on IabHelper. init starts setup; on success it sets
 * setupOk, registers a receiver for purchase-update broadcasts and queries inventory. Each
 * inventory result is checked only for the SKUs that onSDKInitOk loaded. pay, consume, onSDKInitOk
 * and the activity-result callback need mHelper non-null and setupOk; otherwise they show the
 * setup-failure message. BillingApiHelper's static isPaying, skuId and outTradeNo hold the pending
 * purchase, so a consume of the same SKU can launch pay again. Because skus starts empty, the
 * query made at the end of setup checks nothing until onSDKInitOk has run.
 */
package com.quanonor.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.quanonor.sdk.model.BTSDKEventModel;
import com.quanonor.sdk.model.BTSDKModel;
import com.quanonor.sdk.model.BTSDKPayModel;
import com.quanonor.sdk.model.bean.BTProductBean;
import com.quanonor.sdk.model.database.BTSDKMorderHelper;
import com.quanonor.sdk.pay.utils.IabBroadcastReceiver;
import com.quanonor.sdk.pay.utils.IabHelper;
import com.quanonor.sdk.pay.utils.IabResult;
import com.quanonor.sdk.pay.utils.Inventory;
import com.quanonor.sdk.pay.utils.Purchase;

import java.util.ArrayList;
import java.util.HashMap;

public class OldBillingManager implements IabBroadcastReceiver.IabBroadcastListener {

    /**
     * Passed to launchPurchaseFlow; the activity-result callback forwards only results that carry
     * this request code.
     */
    private static final int RC_REQUEST = 10001;
    private static final String TAG = "OldBillingManager";

    private static final OldBillingManager ourInstance = new OldBillingManager();

    public static OldBillingManager getInstance() {
        return ourInstance;
    }

    private Activity activity;
    /**
     * Set only after a successful setup with a live helper, and cleared by destroy.
     */
    private boolean setupOk =  false;
    private IabHelper mHelper;
    private IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Filled together by onSDKInitOk: skus limits the inventory checks, and mProducts supplies
     * price_usd for purchase events.
     */
    private ArrayList<String> skus = new ArrayList<>();
    private HashMap<String,BTProductBean> mProducts = new HashMap<>();


    private OldBillingManager() {
    }

    public void init(final Activity activity) {
        // A null activity leaves mHelper unset, so later calls show the setup-failure message.
        if(activity == null){
            return;
        }
        this.activity = activity;

        mHelper = new IabHelper(activity, null);
        mHelper.enableDebugLogging(true);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("\u521b\u5efabilling\u5b9e\u4f8b\u51fa\u9519 : " + String.valueOf(result));
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) {
                    complain("IABHelper\u5b9e\u4f8b\u4e0d\u5b58\u5728 : " + String.valueOf(result));
                    return;
                }

                setupOk =true;
                // Important: Dynamically register for broadcast messages about updated purchases.
                // The receiver must be registered after IabHelper is setup,
                // but before first call to getPurchases().
                mBroadcastReceiver = new IabBroadcastReceiver(OldBillingManager.this);
                // receivedBroadcast re-queries inventory whenever this action arrives.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                activity.registerReceiver(mBroadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(TAG, "\u5f00\u59cb\u67e5\u8be2\u83b7\u53d6\u7684\u5546\u54c1");
                // Exceptions from the query are caught and printed, so setup still counts as
                // finished.
                try {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }


    // Listener that's called when we finish querying the items and subscriptions we own
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // For each known SKU that has a purchase, an empty payload is handled by order ID. A known
        // order is consumed through both paths, and an unknown one is committed as a lost order. A
        // non-empty payload is sent for signature as the porder.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            //如果有未消耗的商品，对商品的处理
            for (String sku : skus) {
                // Owned SKUs that are not in skus are never examined.
                Purchase purchase = inventory.getPurchase(sku);
                if (purchase != null) {
                    Log.e(TAG,"\u67e5\u8a62\u5230\u8cfc\u8cb7:"+purchase.toString());
                    String porder = purchase.getDeveloperPayload();
                    if(TextUtils.isEmpty(porder)){
                        boolean isGoogleOrder = BTSDKMorderHelper.getInstance().queryGOrder(purchase.getOrderId());
                        if(isGoogleOrder){
                            //产品待消耗
                            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                            // Besides the legacy consume, the token also goes to the
                            // BillingManager path, which consumes it only if mManager exists.
                            BillingApiHelper.consume(purchase.getToken());
                        }else{
                            BTSDKPayModel.getInstance().commitLoseOrder(OldBillingManager.this.activity,purchase.getOrderId(),false);
                        }
                    }else{
                        //产品
                        BTSDKPayModel.getInstance().requestSignatureOrder(purchase,porder,1);
                    }
                }
            }
            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };


    //支付接口
    public void pay(String sku, final String outTradeNo) {
       // The pending SKU and trade number are recorded before the setup check, so the consume
       // listener can retry with the same values.
       BillingApiHelper.skuId = sku;
       BillingApiHelper.outTradeNo = outTradeNo;
        if (mHelper != null && setupOk) {
            // Set only when the flow can be launched; the success and generic-failure branches
            // clear it.
            BillingApiHelper.isPaying = true;
            try {
                // The trade number is the last launch argument; on success the purchase's
                // developer payload is used as porder.
                mHelper.launchPurchaseFlow(activity, sku, RC_REQUEST,
                        new IabHelper.OnIabPurchaseFinishedListener() {
                            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                                int code = result.getResponse();
                                // Success clears isPaying and logs revenue using the
                                // product's price_usd, falling back to 0.99 when the product is
                                // unknown or the price cannot be parsed.
                                if (code == IabHelper.BILLING_RESPONSE_RESULT_OK) {
                                    //支付 结果 成功
                                    BTSDKPayModel.getInstance().requestSignatureOrder(purchase, purchase.getDeveloperPayload(), 1);
                                    BillingApiHelper.isPaying =  false;
                                    float price = 0.99f;
                                    BTProductBean product = mProducts.get(purchase.getSku());
                                    if (product != null) {
                                        String price_usd = product.getPrice_usd();
                                        // For example, price_usd "4.99" logs 4.99f; a value that
                                        // fails to parse prints the exception and keeps 0.99f.
                                        try {
                                            price = Float.valueOf(price_usd);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    BTSDKEventModel.getInstance().logCompletePurchaseEvent(price, purchase.getOrderId());

                                }else{
                                    //支付 结果 失败
                                    Log.e(TAG,"\u652f\u4ed8\u5931\u8d25 : "+ IabHelper.getResponseDescCN(code));
                                    // An item already owned or a failed verification keeps isPaying
                                    // true and re-queries the inventory. If the consume that follows
                                    // matches skuId, mConsumeFinishedListener calls pay again.
                                    if(code == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED){
                                        //商品已拥有 查询商品
                                        if (mHelper != null && setupOk) {
                                            try {
                                                mHelper.queryInventoryAsync(mGotInventoryListener);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }else if(code == IabHelper.IABHELPER_VERIFICATION_FAILED){
                                        //查询商品
                                        if (mHelper != null && setupOk) {
                                            try {
                                                mHelper.queryInventoryAsync(mGotInventoryListener);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }else{
                                        // Any other failure clears isPaying so pay can be called
                                        // again, and reports the failure to both the UI and the
                                        // pay callback.
                                        BillingApiHelper.isPaying = false;
                                        BTSDKPayModel.getInstance().updateUI(IabHelper.getResponseDescCN(code),true,false,true);
                                        BTSDKPayModel.getInstance().onPayCallback(false,IabHelper.getResponseDescCN(code));
                                    }
                                }
                            }
                        }, outTradeNo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            setupFailed();
        }
    }

    private void setupFailed() {
        // Only the UI is updated; no pay callback is sent.
        BTSDKPayModel.getInstance().updateUI("\u8c37\u6b4c\u670d\u52a1\u521d\u59cb\u5316\u5931\u8d25",true,false,true);
    }


    public void onSDKInitOk() {
        //查询自己获取的商品
        ArrayList<BTProductBean> product_arr = BTSDKModel.getInstance().getInitDataBean().getProduct_arr();
        // Both collections are rebuilt from the init data; a null or empty product list leaves
        // them empty, so inventory checks find nothing.
        skus.clear();
        mProducts.clear();
        if (product_arr != null && product_arr.size() > 0) {
            for (BTProductBean product : product_arr) {
                skus.add(product.getSku_id());
                mProducts.put(product.sku_id, product);
            }
        }

        if (mHelper != null && setupOk) {
            try {
                mHelper.queryInventoryAsync(mGotInventoryListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            setupFailed();
        }
    }



    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        try {
            // mHelper is not checked here; an exception from the call is caught and printed.
            mHelper.queryInventoryAsync(mGotInventoryListener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * A successful consume marks the order consumed by token; a failed one is only logged. Either
     * way, a pending pay for the same SKU is launched again. For example, pay("A", "T") returns
     * ITEM_ALREADY_OWNED, isPaying stays true, inventory is queried and A is consumed, then
     * pay("A", "T") runs again.
     */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
                BTSDKMorderHelper.getInstance().onOrderConsume(purchase.getToken());
            }
            else {
                complain("Error while consuming: " + result);
            }
            Log.d(TAG, "End consumption flow.");

            if(BillingApiHelper.isPaying  && purchase.getSku().equals(BillingApiHelper.skuId)){
                pay(BillingApiHelper.skuId,BillingApiHelper.outTradeNo);
            }

        }
    };

    private void complain(String message) {
        Log.e(TAG, "**** Error: " + message);
    }



   private BillingCallback mBillingCallback;
    /**
     * Built once on first call and returned on every later call.
     */
    public BillingCallback getBillingResult(){
        if(mBillingCallback == null){
            mBillingCallback = new BillingCallback() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (requestCode == RC_REQUEST) {
                        try {
                            if (mHelper != null && setupOk) {
                                // IabHelper matches this result to the open purchase flow and
                                // calls its purchase-finished listener.
                                mHelper.handleActivityResult(requestCode, resultCode, data);
                            }else{
                                setupFailed();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }
            };
        }
       return  mBillingCallback;
    }


    /**
     * Called from BillingApiHelper.onGameStop. setupOk is cleared first, so it stays false even if
     * dispose throws; before init, the null helper's exception is caught and printed.
     */
    void destroy() {
        // We're being destroyed. It's important to dispose of the helper here!
        try{
            setupOk = false;
            mHelper.dispose();
            mHelper = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void consume(Purchase purchase) {
        // Consumes through the legacy helper; the result reaches mConsumeFinishedListener, which
        // can re-run a pending pay.
        if (mHelper != null && setupOk) {
            try {
                //产品待消耗
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            setupFailed();
        }
    }
}
