/*
 * Wraps the create-sub-account reply; isOk needs state exactly "ok", getMsg maps null to "", and
 * getData may return null.
 */
package com.quanonor.sdk.model.bean;

/**
 * 创建小号接口（creat_xh/）的回复，data 为新建的小号。
 */
public class BTCreateXHBean {
    public String state;
    public String msg;
    public BTUserXHListBean data;

    public String getMsg() {
        return msg != null ? msg : "";
    }

    public BTUserXHListBean getData() {
        return data;
    }

    public boolean isOk() {
        return "ok".equals(state);
    }
}
