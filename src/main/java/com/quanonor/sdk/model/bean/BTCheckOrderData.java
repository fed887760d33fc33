/*
 * Keeps pay_status as the raw string from the reply; toString quotes it, so a missing value prints
 * as pay_status='null'.
 */
package com.quanonor.sdk.model.bean;

/**
 * 发货接口（paydo_v2/）回复中的 data：pay_status 1/2 已发货，3 处理中。
 */
public class BTCheckOrderData {
    public String pay_status;

    public String getPay_status() {
        return pay_status;
    }

    @Override
    public String toString() {
        return "BTCheckOrderData{" +
                "pay_status='" + pay_status + '\'' +
                '}';
    }
}
