/*
 * Outcome of an order query, passed on to PayOrderManager.queryOrder by FGSDKApi.getOrder.
 */
package com.velritec.fgsdk.module.pay.impl;

import com.velritec.fgsdk.module.pay.bean.PayBean;

public interface IPay {

    void failed(String msg);

    void success(PayBean bean);
}
