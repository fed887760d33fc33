/*
 * Wraps the register reply: isOk needs state exactly "ok", and getMsg never returns null.
 */
package com.quanonor.sdk.model.bean;

/**
 * 注册接口（register/）的回复。
 */
public class BTRegisterBean {
    public String state;
    public String msg;

    public String getMsg() {
        return msg != null ? msg : "";
    }

    public boolean isOk() {
        return "ok".equals(state);
    }
}
