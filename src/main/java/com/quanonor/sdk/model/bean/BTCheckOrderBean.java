/*
 * Holds a server reply to an order check: a state, a message and a nested data object. isOk is
 * true only when state is exactly "ok", so a null or differently cased state counts as failure.
 * getMsg returns an empty string in place of null, so callers can show it without a check.
 */
package com.quanonor.sdk.model.bean;

public class BTCheckOrderBean {
    public String state;
    public String msg;
    public BTCheckOrderData data;

    @Override
    public String toString() {
        return "BTCheckOrderBean{" +
                "state='" + state + '\'' +
                ", msg='" + msg + '\'' +
                ", data='" + data + '\'' +
                '}';
    }

    public BTCheckOrderBean() {
    }

    public BTCheckOrderBean(String state, String msg, BTCheckOrderData data) {
        this.state = state;
        this.msg = msg;
        this.data = data;
    }
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getMsg() {
        return msg != null ? msg : "";
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public BTCheckOrderData getData() {
        return data;
    }

    public void setData(BTCheckOrderData data) {
        this.data = data;
    }

    public boolean isOk() {
        return "ok".equals(state);
    }
}
