package com.quanonor.sdk.callback;

/**
 * resultInfo carries the reason for validation, activity or login failures.
 */
public interface PayCallback {

    /**
     * 充值结果通知
     *
     * @param isSuccess  是否充值成功
     * @param resultInfo 充值失败时的错误信息描述
     */
    void onResult(boolean isSuccess, String resultInfo);

}
