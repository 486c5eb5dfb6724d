/*
 * Implemented by the app and reached through JsBridge, which calls every method on the main
 * thread.
 */
package com.raldania.webview;

import org.json.JSONObject;

/**
 * The game page's calls into the app, each with the page's JSON (null when it sent none).
 */
public interface IJsBridge {

    void pay(JSONObject data);

    void showLogin(JSONObject data);

    void upgradeRoleInfo(JSONObject data);

    void uploadUserInfo(JSONObject data);
}
