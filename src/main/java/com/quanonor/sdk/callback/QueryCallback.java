package com.quanonor.sdk.callback;

/**
 * resultInfo holds the query result text, whether or not the query succeeded.
 */
public interface QueryCallback {
    /**
     * 商品查询结果
     *
     * @param isSuccess  是否查询成功
     * @param resultInfo 查询结果信息
     */

    void onResult(boolean isSuccess, String resultInfo);

}
