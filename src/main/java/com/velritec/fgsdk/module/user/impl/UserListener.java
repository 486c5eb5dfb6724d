/*
 * Login callbacks; FGSDKApi.login calls beforeAuth synchronously on the caller's thread before it
 * sends the request.
 */
package com.velritec.fgsdk.module.user.impl;

import com.velritec.fgsdk.module.user.bean.RetRecord;

public interface UserListener {

    void beforeAuth();

    void doAuth();

    /** Runs on the main thread with the server's reply, or errno -1 when none came. */
    void afterAuth(RetRecord data);
}
