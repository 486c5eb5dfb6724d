/*
 * Asks the server for the game's content version and reports it as an int to a callback. fetch
 * skips the request and reports THIRDPARTY's ordinal when FG_GAME_TYPE is not configured.
 * Otherwise it posts sdkappid and the game type and reports the integer data field of the reply.
 */
package com.velritec.fgsdk.module.version;

import com.velritec.fgsdk.api.FGSDKApi;
import com.velritec.fgsdk.module.enums.eContentVersion;
import com.velritec.fgsdk.module.http.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从服务器获取游戏的内容版本
 */

public class ContentVersionChecker {

    /**
     * Private and written only in fetch, so it stays null until a reply carries an in-range
     * ordinal.
     */
    private static eContentVersion contentVersion = null;

    public static void fetch(final CheckCallback checkCallback) {
        if(FGSDKApi.getConfig("FG_GAME_TYPE") != null) {
            JSONObject requestBody = new JSONObject();
            try {
                requestBody.put("sdkappid", FGSDKApi.getConfig("SDK_APP_ID"));
                requestBody.put("number", FGSDKApi.getConfig("FG_GAME_TYPE"));
            } catch (JSONException e) {
                e.printStackTrace();
                // When the body cannot be built, no request is sent and the callback is never
                // called.
                requestBody = null;
            }
            if(requestBody != null) {
                (new HttpRequest())
                        .setUrl(FGSDKApi.getConfig("API_URL") + "/api/app/gametype")
                        .setParams(requestBody)
                        .request((record) -> {
                            int type;
                            if(record != null) {
                                // optInt returns 0 when data is missing or not numeric, so such a
                                // reply reports 0 and caches values()[0].
                                type = record.optInt("data");
                                // Only a successful fetch of a known eContentVersion ordinal
                                // updates the cached version; the callback hears the value anyway.
                                if (type >= 0 && type < eContentVersion.values().length) {
                                    contentVersion = eContentVersion.values()[type];
                                }
                            } else {
                                // A null reply reports THIRDPARTY and leaves any earlier cached
                                // version in place.
                                type = eContentVersion.THIRDPARTY.ordinal();
                            }
                            checkCallback.onCheck(type);

                        });
            }
        } else {
            checkCallback.onCheck(eContentVersion.THIRDPARTY.ordinal());
        }
    }

    public interface CheckCallback {
        void onCheck(int type);
    }
}
