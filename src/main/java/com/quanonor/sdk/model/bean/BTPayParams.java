/*
 * Plain holder for the game's payment fields: each setter stores its argument unchanged, null
 * included, and each getter returns it as stored, with no check that the required fields are set.
 */
package com.quanonor.sdk.model.bean;

/**
 * 支付参数，由游戏填写后传给 BTSDKApi.pay。
 */
public class BTPayParams {
    /**
     * 透传参数，建议使用订单号等唯一值（必填）
     */
    private String extendsinfo;
    /**
     * Role and server values are strings even when numeric, as in a role id of "42".
     */
    private String role_id;
    private String role_name;
    private String serverid;
    /**
     * 区服名称（必填）
     */
    private String servername;

    public String getExtendsinfo() {
        return extendsinfo;
    }

    public void setExtendsinfo(String extendsinfo) {
        this.extendsinfo = extendsinfo;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getServerid() {
        return serverid;
    }

    public void setServerid(String serverid) {
        this.serverid = serverid;
    }

    public String getServername() {
        return servername;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }
}
