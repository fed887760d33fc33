package com.quanonor.sdk.callback;

/**
 * On the failure paths shown, uid and both tokens are passed as "".
 */
public interface LoginCallback {
    /**
     * 当登录成功时，您可以通过参数uid获取成功后的用户UID。
     *
     * @param isSuccess 表示登录是否成功，为{@code true}时，表示登录成功、反之表示登录失败。
     * @param errMsg    表示登录失败时，错误的提示消息。反之为"";
     */
    void onResult(boolean isSuccess, String uid, String userToken, String refreshToken, String errMsg);
}
