package com.quanonor.sdk.callback;

/**
 * errMsg can be non-empty even on success, for example on a repeated init.
 */
public interface InitCallback {
    /**
     * 初始化结果
     *
     * @param isSuccess 是否初始化成功
     * @param errMsg    如果初始化失败，错误信息，反之为空
     */
    void onResult(boolean isSuccess, String errMsg);
}
