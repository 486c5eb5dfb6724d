/*
 * Static facade between the game's activities and the game server. onCreate must run first: it
 * loads the settings asset and opens the cache and the dialog helper, which the other calls use
 * without null checks. Each server call builds a JSON body, passes it through postSigned to add
 * sdkappid and sign, and sends it on HttpRequest's worker thread. login moves its result to the
 * main thread itself, while loadGameRole calls its listener on the worker thread. A successful
 * login leaves apiToken for loadGameRole to send.
 */
package com.velritec.fgsdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.velritec.bean.DialogConfig;
import com.velritec.bean.LoginBean;
import com.velritec.fgsdk.module.activity.ActivityStack;
import com.velritec.fgsdk.module.gamerole.RoleInfo;
import com.velritec.fgsdk.module.gamerole.RoleListener;
import com.velritec.fgsdk.module.http.HttpRequest;
import com.velritec.fgsdk.module.pay.PayOrderManager;
import com.velritec.fgsdk.module.pay.impl.IPay;
import com.velritec.fgsdk.module.pay.impl.PayListener;
import com.velritec.fgsdk.module.user.bean.RetRecord;
import com.velritec.fgsdk.module.user.impl.UserListener;
import com.velritec.fgsdk.module.version.ContentVersionChecker;
import com.velritec.fgsdk.utils.DialogHelper;
import com.velritec.fgsdk.utils.PreferenceStore;
import com.velritec.fgsdk.utils.RecordUtils;
import com.velritec.fgsdk.utils.SignUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

/**
 * The SDK's entry point: settings (the asset fg_config.properties, loaded by onCreate), the cache,
 * the dialogs of the current activity and the game server's requests under API_URL.
 */
public class FGSDKApi {

    private static final String CONFIG_FILE = "fg_config.properties";
    /**
     * Shared by every activity and reloaded by each onCreate; getConfig returns null for any key
     * the asset lacks.
     */
    private static final Properties config = new Properties();
    private static PreferenceStore cache;
    /**
     * Replaced by every onCreate and left in place by onDestroy, so dialogs always belong to the
     * activity created last.
     */
    private static DialogHelper dialogHelper;
    /** The api_token of the last login, sent with the role request. */
    private static String apiToken;

    public static final RunMThread runMThread = new RunMThread();

    /** Hands pay results to their listener on the main thread. */
    public static class RunMThread {
        public void postResult(RetRecord record, PayListener listener) {
            // Creates a new Handler on each call; onResult then runs later on the main thread,
            // never inline, whatever thread posts it.
            new Handler(Looper.getMainLooper()).post(() -> listener.onResult(record));
        }
    }

    public static String getConfig(String key) {
        return config.getProperty(key);
    }

    public static String getHostUrl() {
        return getConfig("HOST_URL");
    }

    public static String getCache(String key) {
        return cache.getValue(key);
    }

    public static void setCache(String key, String value) {
        cache.putValue(key, value);
    }

    public static void onCreate(Activity activity) {
        // If the asset can't be opened, clear is never reached, so settings from an earlier
        // onCreate stay in force. A failure inside load keeps whatever was read up to that point.
        try (InputStream in = activity.getAssets().open(CONFIG_FILE)) {
            config.clear();
            config.load(in);
        } catch (Exception e) {
            Log.e("FGSDKApi", "settings not read: " + e);
        }
        cache = new PreferenceStore(activity.getApplicationContext());
        dialogHelper = new DialogHelper(activity);
        ActivityStack.add(activity);
    }

    public static void onDestroy(Activity activity) {
        ActivityStack.remove(activity);
    }

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onNewIntent(Intent intent) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /** listener1 goes with text1, listener2 with text2. */
    public static void showTwoButtonDialog(String message, String text1, String text2,
                                           View.OnClickListener listener1, View.OnClickListener listener2) {
        dialogHelper.showConfirmDialog(message, text1, text2, listener1, listener2);
    }

    public static void showTwoButtonDialog(DialogConfig config) {
        showTwoButtonDialog(config.getMessage(), config.getPositiveText(), config.getNegativeText(),
                config.getPositiveListener(), config.getNegativeListener());
    }

    public static void showSimpleButtonDialog(String message, String buttonText, View.OnClickListener listener) {
        dialogHelper.showDialog(message, buttonText, listener);
    }

    public static void dialogDismiss() {
        dialogHelper.dismissDialog();
    }

    /**
     * afterAuth runs on the main thread with the reply, or with errno -1 when none came.
     */
    public static void login(LoginBean bean, UserListener listener) {
        // beforeAuth runs at once on the caller's thread, before the request is sent.
        listener.beforeAuth();
        JSONObject params = new JSONObject();
        try {
            params.put("openid", bean.getOpenid());
            params.put("nickname", bean.getNickname());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postSigned("/api/appsdk/login", params, reply -> {
            RetRecord record = reply != null ? RecordUtils.parseRecord(reply)
                    : RecordUtils.createRecord(0, "no reply", -1, null);
            // apiToken is set on the worker thread before afterAuth is posted, so afterAuth and
            // anything it starts see the new token. A reply with any other errno keeps the old
            // token.
            if (record.getErrno() == 1001 && record.getData() != null) {
                apiToken = record.getData().optString("api_token");
            }
            new Handler(Looper.getMainLooper()).post(() -> listener.afterAuth(record));
        });
    }

    public static void checkToken(String api, JSONObject response, JSONObject data, HttpRequest.HttpCallback callback) {
        // Keys of data replace same-named keys of response. Only the merged copy is signed and
        // sent, so neither argument is changed.
        postSigned(api, merge(response, data), callback);
    }

    public static void doCheck(String api, JSONObject data, JSONObject extra, HttpRequest.HttpCallback callback) {
        postSigned(api, merge(data, extra), callback);
    }

    public static void checkOpenService(ContentVersionChecker.CheckCallback callback) {
        ContentVersionChecker.fetch(callback);
    }

    public static void loadGameRole(RoleListener listener) {
        JSONObject params = new JSONObject();
        try {
            // Before any successful login apiToken is null, and put with a null value removes the
            // key, so the request then goes out without api_token.
            params.put("api_token", apiToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Nothing moves this callback off HttpRequest's worker thread, so RoleListener is called
        // there, unlike login's afterAuth.
        postSigned("/api/appsdk/role", params, reply -> {
            RetRecord record = RecordUtils.parseRecord(reply);
            if (record != null && record.getErrno() == 1001) {
                listener.success(new RoleInfo(record.getData()));
            } else {
                listener.failed(record == null ? "no reply" : record.getMessage());
            }
        });
    }

    public static void getOrder(String orderNo, IPay pay) {
        PayOrderManager.queryOrder(orderNo, PayOrderManager.payChannel, pay);
    }

    /**
     * Copies the top-level keys of first, then of second, skipping a null argument, so later keys
     * win. Example: {a:1, b:2} and {b:3} give {a:1, b:3}.
     */
    private static JSONObject merge(JSONObject first, JSONObject second) {
        JSONObject params = new JSONObject();
        try {
            for (JSONObject part : new JSONObject[]{first, second}) {
                if (part != null) {
                    for (Iterator<String> keys = part.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        params.put(key, part.opt(key));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /** Adds sdkappid and the sign, md5(SignUtils.toSignString + "&key=" + FG_APP_KEY), then POSTs. */
    private static void postSigned(String api, JSONObject params, HttpRequest.HttpCallback callback) {
        // Writes into params itself. sdkappid is put before the sign is computed, so it is part of
        // the signed string; sign is added only afterwards and so, on a fresh object, is not part
        // of it.
        try {
            params.put("sdkappid", getConfig("SDK_APP_ID"));
            params.put("sign", SignUtils.md5(SignUtils.toSignString(params) + "&key=" + getConfig("FG_APP_KEY")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // When API_URL is missing, the address starts with "null", which URL rejects, so the
        // callback receives null.
        new HttpRequest().setUrl(getConfig("API_URL") + api).setParams(params).request(callback);
    }
}
