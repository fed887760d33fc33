package com.quanonor.sdk.model.bean;

import java.io.Serializable;

/**
 * 本地保存的登录账号（用户名 + 密码），经 BTSDKCache 序列化保存。
 */
public class AccountBean implements Serializable {
    /**
     * Changing this value makes saved account lists unreadable.
     */
    private static final long serialVersionUID = 4127390571185339613L;
    /**
     * Renaming either field leaves it null when older saved lists are read.
     */
    public String username;
    public String password;

    public AccountBean(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
