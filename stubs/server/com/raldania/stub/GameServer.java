// Stand-in for the game's server (not this project's, and not reachable here): see README.md,
// "Stand-ins". It answers the app's JSON POSTs under API_URL from each request's own fields, with
// errno 1001 for success, and checks the sign where the app sends one.
package com.raldania.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves the app's JSON POST APIs on localhost with answers built from a tab-separated orders file
 * and each request's own fields. The constructor loads the orders and binds the port, and start
 * must be called before any request is answered. Every path goes to handle, which parses the body
 * and hands it to answer. answer first rejects a present but wrong sign, then dispatches on the
 * path. State is shared between calls: login fills tokens and role reads them, and the callback
 * path sets an order's status, which getorder and getOrder then report.
 */
public class GameServer {

    /** One order of the data file. */
    public static class Order {
        /**
         * Fields by index: 0 order number, 1 goods name, 2 description, 3 count, 4 money, 5
         * product id matched against the callback's sku, 6 initial status.
         */
        final String[] fields;
        /**
         * The server thread writes this and callers of getStatus read it, so it is volatile to
         * make a delivery visible across threads.
         */
        volatile int status;

        Order(String[] fields) {
            this.fields = fields;
            // A line with fewer than seven fields, or a non-integer status, throws here and aborts
            // the constructor.
            this.status = Integer.parseInt(fields[6].trim());
        }

        public int getStatus() {
            return status;
        }
    }

    private final HttpServer server;
    private final String appKey;
    private final String payApi;
    private final String callbackApi;
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** api_token to the openid and nickname it was issued for. */
    private final Map<String, String[]> tokens = new ConcurrentHashMap<>();
    /** What /api/app/gametype answers: 0, THIRDPARTY, unless a test sets another. */
    public volatile int contentVersion;

    /** Listens on 127.0.0.1:port; the APIs and key are those of the app's settings. */
    public GameServer(int port, String appKey, String payApi, String callbackApi, Path ordersFile) throws IOException {
        this.appKey = appKey;
        this.payApi = payApi;
        this.callbackApi = callbackApi;
        // Blank lines and lines starting with # are skipped, and a repeated order number replaces
        // the earlier line's order.
        for (String line : Files.readAllLines(ordersFile, StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                String[] fields = line.split("\t");
                orders.put(fields[0], new Order(fields));
            }
        }
        // Backlog 0 takes the system default, and with no executor set, requests are handled one
        // at a time on the thread that start creates.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The root context receives every path, so answer does all the routing.
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public Order getOrder(String orderNo) {
        return orders.get(orderNo);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Bodies that are not JSON get errno 1400.
        JSONObject reply;
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // An empty body is read as {} so that path-only requests still reach answer; a
            // JSONException from parsing or from building the reply ends as null.
            reply = answer(exchange.getRequestURI().getPath(), new JSONObject(body.isEmpty() ? "{}" : body));
        } catch (JSONException e) {
            reply = null;
        }
        String text = reply != null ? reply.toString() : "{\"errno\":1400,\"message\":\"bad request\"}";
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The HTTP status is 200 even for errors, which are carried only in errno.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, JSONObject request) throws JSONException {
        // The sign is checked only when the request has one, so unsigned requests go on to the
        // path checks.
        if (request.has("sign") && !request.optString("sign").equals(sign(request))) {
            return reply(1003, "bad sign", null);
        }
        // The callback path is tested before the switch, so it takes precedence even if it equals
        // one of the fixed paths.
        if (path.equals(callbackApi)) {
            Order order = orders.get(request.optString("orderNo"));
            // The sku must equal field 5 of the named order; an unknown order and a mismatched sku
            // both give 1005.
            if (order == null || !order.fields[5].equals(request.optString("sku"))) {
                return reply(1005, "purchase does not match an order", null);
            }
            // Marks the order delivered; a repeated callback leaves it at 1 and again answers
            // 1001.
            order.status = 1;
            return reply(1001, "delivered", null);
        }
        switch (path) {
            case "/api/appsdk/login": {
                String openid = request.optString("openid");
                if (openid.isEmpty()) {
                    return reply(1002, "no openid", null);
                }
                // A random UUID without dashes gives a 32-character hex token.
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, new String[]{openid, request.optString("nickname")});
                return reply(1001, "ok", new JSONObject().put("api_token", token).put("openid", openid));
            }
            case "/api/appsdk/role": {
                String[] user = tokens.get(request.optString("api_token"));
                if (user == null) {
                    return reply(1002, "unknown api_token", null);
                }
                return reply(1001, "ok", new JSONObject().put("openid", user[0]).put("role_name", user[1]));
            }
            case "/api/app/gametype": {
                if (request.optString("number").isEmpty()) {
                    return reply(1002, "no game number", null);
                }
                // Here data is a bare number rather than an object, so it is put on the reply
                // after the fact.
                return reply(1001, "ok", null).put("data", contentVersion);
            }
            case "/api/appsdk/getorder": {
                Order order = orders.get(request.optString("order_no"));
                if (order == null) {
                    return reply(1004, "unknown order", null);
                }
                String[] f = order.fields;
                return reply(1001, "ok", new JSONObject().put("order_no", f[0]).put("goodsname", f[1])
                        .put("goodsdesc", f[2]).put("goodsnum", Integer.parseInt(f[3]))
                        .put("money", Double.parseDouble(f[4])).put("status", order.status));
            }
            default:
                // payApi is only reached when it matches none of the fixed case paths above.
                if (path.equals(payApi)) {
                    Order order = orders.get(request.optString("order_no"));
                    if (order == null) {
                        return reply(1004, "unknown order", null);
                    }
                    return reply(1001, "ok", new JSONObject().put("product_id", order.fields[5]));
                }
                // The token and order sign checks: a rightly signed request passes.
                return request.has("sign") ? reply(1001, "ok", null) : reply(1003, "no sign", null);
        }
    }

    private static JSONObject reply(int errno, String message, JSONObject data) throws JSONException {
        // errno and message are always present; data is added only when given.
        JSONObject reply = new JSONObject().put("errno", errno).put("message", message);
        return data == null ? reply : reply.put("data", data);
    }

    /** md5 of the fields but "sign", sorted by name as key=value joined by "&", then "&key=" and the key. */
    private String sign(JSONObject request) {
        // The TreeMap orders names alphabetically: {"b":2,"a":"x","sign":"…"} with key K gives the
        // text a=x&b=2&key=K.
        Map<String, String> fields = new TreeMap<>();
        for (java.util.Iterator<String> keys = request.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("sign")) {
                // String.valueOf of the raw value gives numbers in their Java form and nested
                // objects as their JSON text, so the client must sign the same text.
                fields.put(key, String.valueOf(request.opt(key)));
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
        }
        // The key is appended even when there are no other fields, giving "&key=" plus the key.
        text.append("&key=").append(appKey);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                // Two lowercase hex digits per byte make a 32-character digest, compared to the
                // sign exactly, so uppercase hex fails.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // MD5 is required of every Java platform, so this path is not expected during normal
            // runs.
            throw new IllegalStateException(e);
        }
    }
}
