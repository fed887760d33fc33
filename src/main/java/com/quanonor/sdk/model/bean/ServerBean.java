package com.quanonor.sdk.model.bean;

/**
 * 区服数据：名称与开服时间（秒，字符串）。
 */
public class ServerBean {
    /**
     * servername has no getter default and may be null.
     */
    public String servername;
    public String begintime;

    /**
     * Never null: a missing start time reads as "", which the server dialog leaves out.
     */
    public String getBegintime() {
        return begintime != null ? begintime : "";
    }
}
