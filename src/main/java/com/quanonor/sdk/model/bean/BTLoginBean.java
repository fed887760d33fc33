/*
 * Wraps a login reply: isOk needs state exactly "ok", getMsg maps a null msg to "", and getData
 * returns data as is, possibly null.
 */
package com.quanonor.sdk.model.bean;

/**
 * 登录接口（account_login/、login_by_other_channel/）的回复。
 */
public class BTLoginBean {
    public String state;
    public String msg;
    public BTUserDHBean data;

    public String getMsg() {
        return msg != null ? msg : "";
    }

    public BTUserDHBean getData() {
        return data;
    }

    public boolean isOk() {
        return "ok".equals(state);
    }
}
