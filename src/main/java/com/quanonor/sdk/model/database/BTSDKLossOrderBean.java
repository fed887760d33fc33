/*
 * One row of the loss table held as an immutable value: all four fields are final and set once by
 * the constructor, with only getters, so a changed record needs a new instance.
 */
package com.quanonor.sdk.model.database;

/**
 * loss 表的一行：补单记录（用户名、谷歌签名、购买 JSON）。
 */
public class BTSDKLossOrderBean {
    private final int id;
    private final String username;
    private final String signature;
    private final String json;

    public BTSDKLossOrderBean(int id, String username, String signature, String json) {
        this.id = id;
        this.username = username;
        this.signature = signature;
        this.json = json;
    }

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getSignature() {
        return signature;
    }

    public String getJson() {
        return json;
    }
}
