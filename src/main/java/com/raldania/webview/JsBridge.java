/*
 * Receives the page's calls on WebView's JavaScript thread and parses the argument there. It then
 * posts the matching IJsBridge call to the main looper, so the implementation can touch views.
 */
package com.raldania.webview;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The object the page sees as "android": each call's JSON string is parsed (null when it is not
 * JSON) and handed to the same-named IJsBridge method on the main thread.
 */
public class JsBridge {

    private final IJsBridge bridge;
    /**
     * One handler on the main looper serves all four calls, so they reach the bridge in the order
     * the page made them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public JsBridge(IJsBridge bridge) {
        this.bridge = bridge;
    }

    @JavascriptInterface
    public void pay(String json) {
        final JSONObject data = parse(json);
        mainHandler.post(() -> bridge.pay(data));
    }

    @JavascriptInterface
    public void showLogin(String json) {
        final JSONObject data = parse(json);
        mainHandler.post(() -> bridge.showLogin(data));
    }

    @JavascriptInterface
    public void upgradeRoleInfo(String json) {
        final JSONObject data = parse(json);
        mainHandler.post(() -> bridge.upgradeRoleInfo(data));
    }

    @JavascriptInterface
    public void uploadUserInfo(String json) {
        final JSONObject data = parse(json);
        mainHandler.post(() -> bridge.uploadUserInfo(data));
    }

    /**
     * Example: a string holding a JSON object gives that object, while "[1]", "x" or a null
     * argument all give null, so every IJsBridge method must accept null.
     */
    private static JSONObject parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
