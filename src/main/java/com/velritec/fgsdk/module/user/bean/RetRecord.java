/*
 * Immutable: all four fields are final and set only by the constructor. data may be null, as in
 * the errno -1 record that login builds when no reply came.
 */
package com.velritec.fgsdk.module.user.bean;

import org.json.JSONObject;

/**
 * A game server reply: errno 1001 is success, -1 means no reply came.
 */
public class RetRecord {

    private final int ret;
    private final String message;
    private final int errno;
    private final JSONObject data;

    public RetRecord(int ret, String message, int errno, JSONObject data) {
        this.ret = ret;
        this.message = message;
        this.errno = errno;
        this.data = data;
    }

    public int getErrno() {
        return errno;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getData() {
        return data;
    }
}
