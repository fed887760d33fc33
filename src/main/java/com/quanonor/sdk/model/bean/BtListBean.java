/*
 * Wraps a server reply as a state string, a message and a data payload; isOk decides success and
 * getMsg gives text that is never null.
 */
package com.quanonor.sdk.model.bean;

public class BtListBean {
    /**
     * state : ok
     * msg :
     */

    public String state; // 状态 ok正常  其他提示
    public String msg;
    public BTListDataBean data;

    public BtListBean() {
    }

    public BtListBean(String state, String msg, BTListDataBean data) {
        this.state = state;
        this.msg = msg;
        this.data = data;
    }

    /**
     * Succeeds only for the exact, case-sensitive text "ok"; a null state, "OK" or "success" all
     * give false.
     */
    public boolean isOk() {
        return state != null && state.equals("ok");
    }

    @Override
    public String toString() {
        return "BtListBean{" +
                "state='" + state + '\'' +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getMsg() {
        // Returns an empty string instead of null, so callers can show or concatenate it directly.
        return msg == null ? "" : msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public BTListDataBean getData() {
        return data;
    }

    public void setData(BTListDataBean data) {
        this.data = data;
    }


}
