/*
 * Called by FGSDKApi.loadGameRole on the HTTP worker thread, not the main thread.
 */
package com.velritec.fgsdk.module.gamerole;

public interface RoleListener {

    void failed(String msg);

    void success(RoleInfo ret);
}
