/*
 * Listener for one payment; FGSDKApi.RunMThread.postResult delivers onResult through a new Handler
 * on the main looper.
 */
package com.velritec.fgsdk.module.pay.impl;

import com.velritec.fgsdk.module.user.bean.RetRecord;

public interface PayListener {

    /** The player closed the pay dialog. */
    void onCancel();

    /** The order's result, handed on the main thread by FGSDKApi.runMThread. */
    void onResult(RetRecord record);
}
