/*
 * Sends one POST built from setUrl and setParams; request runs it on a new thread for each call.
 * post does the blocking work and turns every failure into a null result.
 */
package com.velritec.fgsdk.module.http;

import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * POSTs the params as JSON on a worker thread and hands the reply's JSON to the callback on that
 * thread, or null when the server can't be reached or answers no JSON.
 */
public class HttpRequest {

    public interface HttpCallback {
        void onResult(JSONObject result);
    }

    private String url;
    private JSONObject params;

    public HttpRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpRequest setParams(JSONObject params) {
        this.params = params;
        return this;
    }

    public void request(final HttpCallback callback) {
        // There is no executor: each request starts its own thread and the callback runs on it, so
        // any UI work must be posted to the main thread.
        new Thread(() -> callback.onResult(post())).start();
    }

    private JSONObject post() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            // Waits up to 10 s to connect and 15 s between reads; running out of either throws,
            // and the result is null.
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Null params send an empty JSON object.
            String body = params == null ? "{}" : params.toString();
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // getInputStream throws for an HTTP status of 400 or above, so an error reply gives
            // null even when its body is JSON.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    reply.write(buffer, 0, n);
                }
            }
            // Throws unless the body is a single JSON object, so an empty body or an array also
            // gives null.
            return new JSONObject(reply.toString("UTF-8"));
        } catch (Exception e) {
            Log.w("HttpRequest", url + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
