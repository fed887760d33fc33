/*
 * Holds the gift-code reply: isOk needs state exactly "ok", getMsg never returns null, and the
 * code is in data.card when data is present.
 */
package com.quanonor.sdk.model.bean;

/**
 * 领取礼包接口（getcard/）的回复，data.card 为兑换码。
 */
public class BTCardBean {
    public String state;
    public String msg;
    public Data data;

    public String getMsg() {
        return msg != null ? msg : "";
    }

    public Data getData() {
        return data;
    }

    public boolean isOk() {
        return "ok".equals(state);
    }

    public static class Data {
        public String card;

        public String getCard() {
            return card;
        }
    }
}
