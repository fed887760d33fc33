/*
 * Holds one order record that joins locally created order data (id, state, bind, createTime,
 * pOrder) with the fields of a Google Play billing purchase (the g-prefixed fields and sku), plus
 * consume and sync flags. setPurchase copies a Purchase's fields in, and getPurchase rebuilds a
 * Purchase only from the stored gJson and gSignature, so those two must be set for the round trip
 * to work. toString renders every field as JSON-like text.
 */
package com.quanonor.sdk.model.database;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;

public class BTSDKMiJuOrder {

    int id;
    int state;
    int bind;
    long createTime;
    String pOrder;

    /**
     * These and sku are filled together by setPurchase.
     */
    String gOrder;
    long gTime;
    String gSignature;
    String gToken;
    String gJson;

    String sku;

    int consume;
    int sync;

    public BTSDKMiJuOrder() {

    }

    /**
     * Argument order differs from field order: sku comes right after pOrder and before gOrder, so
     * positional callers must follow this list, not the fields.
     */
    public BTSDKMiJuOrder(int id, int state, int bind, long createTime, String pOrder, String sku, String gOrder, long gTime, String gSignature, String gToken, String gJson, int consume, int sync) {
        this.id = id;
        this.state = state;
        this.bind = bind;
        this.createTime = createTime;
        this.pOrder = pOrder;
        this.sku = sku;
        this.gOrder = gOrder;
        this.gTime = gTime;
        this.gSignature = gSignature;
        this.gToken = gToken;
        this.gJson = gJson;
        this.consume = consume;
        this.sync = sync;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getBind() {
        return bind;
    }

    public void setBind(int bind) {
        this.bind = bind;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getpOrder() {
        return pOrder;
    }

    public void setpOrder(String pOrder) {
        this.pOrder = pOrder;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getgOrder() {
        return gOrder;
    }

    public void setgOrder(String gOrder) {
        this.gOrder = gOrder;
    }

    public long getgTime() {
        return gTime;
    }

    public void setgTime(long gTime) {
        this.gTime = gTime;
    }

    public String getgSignature() {
        return gSignature;
    }

    public void setgSignature(String gSignature) {
        this.gSignature = gSignature;
    }

    public String getgToken() {
        return gToken;
    }

    public void setgToken(String gToken) {
        this.gToken = gToken;
    }

    public String getgJson() {
        return gJson;
    }

    public void setgJson(String gJson) {
        this.gJson = gJson;
    }

    public int getConsume() {
        return consume;
    }

    public void setConsume(int consume) {
        this.consume = consume;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    @Override
    public String toString() {
        // Each value is quoted as a string, so id 5 prints as "id" : "5", but gJson is inserted
        // unquoted so the purchase JSON nests as an object; a null gJson prints as the bare word
        // null.
        return "{" + "\"id\" : \"" + id + "\"," + "\"state\" : \"" + state + "\"," + "\"bind\" : \"" + bind + "\"," + "\"createTime\" : \"" + createTime + "\"," + "\"pOrder\" : \"" + pOrder + "\"," + "\"sku\" : \"" + sku + "\"," + "\"gOrder\" : \"" + gOrder + "\"," + "\"gTime\" : \"" + gTime + "\"," + "\"gSignature\" : \"" + gSignature + "\"," + "\"gToken\" : \"" + gToken + "\"," + "\"gJson\" : " + gJson + "," + "\"consume\" : \"" + consume + "\"," + "\"sync\" : \"" + sync + "\"}";
    }

    /**
     * Overwrites any earlier purchase fields, and a null purchase throws NullPointerException on
     * the first call.
     */
    public void setPurchase(Purchase purchase) {
        this.gOrder = purchase.getOrderId();
        this.gJson = purchase.getOriginalJson();
        this.gTime = purchase.getPurchaseTime();
        this.gToken = purchase.getPurchaseToken();
        this.gSignature = purchase.getSignature();
        this.sku = purchase.getSku();
    }

    public Purchase getPurchase() {
        Purchase purchase = null;
        try {
            // Only the JSON and signature are used; other stored fields such as gToken or gTime
            // are not consulted. When the JSON cannot be parsed the exception is logged and null
            // is returned, so callers must check for null.
            purchase = new Purchase(this.getgJson(), this.getgSignature());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return purchase;
    }
}
