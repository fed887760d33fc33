/*
 * Single-method callback that receives a BTUserXHListBean through onXhChoose.
 */
package com.quanonor.sdk.callback;

import com.quanonor.sdk.model.bean.BTUserXHListBean;

public interface BTXHChoose {
    void onXhChoose(BTUserXHListBean btUserXhListBean);
}
