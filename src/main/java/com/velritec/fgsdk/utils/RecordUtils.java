/*
 * Turns the game server's JSON reply into a RetRecord, or builds a RetRecord directly from its
 * four fields.
 */
package com.velritec.fgsdk.utils;

import com.velritec.fgsdk.module.user.bean.RetRecord;

import org.json.JSONObject;

public class RecordUtils {

    /** The game server's reply as a record; null stays null. */
    public static RetRecord parseRecord(JSONObject reply) {
        if (reply == null) {
            return null;
        }
        // Missing keys take the opt defaults: 0 for ret and errno, an empty string for message,
        // and null for data.
        return new RetRecord(reply.optInt("ret"), reply.optString("message"), reply.optInt("errno"),
                reply.optJSONObject("data"));
    }

    public static RetRecord createRecord(int ret, String message, int errno, JSONObject data) {
        return new RetRecord(ret, message, errno, data);
    }
}
