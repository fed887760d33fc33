/*
 * Unlike the other reply beans it has no getMsg; isOk needs state exactly "ok" and getData may
 * return null.
 */
package com.quanonor.sdk.model.bean;

/**
 * 下单接口（pay_v2/）的回复，data.out_trade_no 为 SDK 的订单号。
 */
public class BTOrderBean {
    public String state;
    public String msg;
    public Data data;

    public Data getData() {
        return data;
    }

    public boolean isOk() {
        return "ok".equals(state);
    }

    public static class Data {
        public String out_trade_no;
    }
}
