/*
 * A stand-in for the WeChat API server (api.weixin.qq.com), not the real service. It serves the
 * calls this library makes, over HTTPS on 127.0.0.1:443 with the certificate in
 * stubs/wechat-api.p12, for the apps, users, login codes and template ids in
 * stubs/wechat-data.json. Like WeChat it answers errors with HTTP 200 and {"errcode","errmsg"}.
 */
package weixin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WeChatApiStub {

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final SecureRandom RANDOM = new SecureRandom();
    // access token -> appid, for every token issued
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static final AtomicLong MSG_IDS = new AtomicLong(1000);
    private static Map<String, Map<String, Object>> apps;
    private static HttpsServer server;

    /** An error reply: errcode and errmsg. */
    static class WeChatError extends RuntimeException {
        final int code;

        WeChatError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Starts the server once per JVM. */
    @SuppressWarnings("unchecked")
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        apps = JSON.readValue(new File("stubs/wechat-data.json"), Map.class);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/wechat-api.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", WeChatApiStub::handle);
        server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        Map<String, Object> reply;
        try {
            reply = answer(exchange.getRequestURI().getPath(), query, exchange.getRequestBody());
        } catch (WeChatError e) {
            reply = new LinkedHashMap<>();
            reply.put("errcode", e.code);
            reply.put("errmsg", e.getMessage());
        }
        byte[] bytes = reply == null ? new byte[0] : JSON.writeValueAsBytes(reply);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> answer(String path, Map<String, String> query, InputStream body) throws IOException {
        Map<String, Object> reply = new LinkedHashMap<>();
        switch (path) {
            case "/cgi-bin/token": {
                String token = random(24);
                // Unlike the real endpoint, this one ignores grant_type and keeps every issued
                // token valid for the life of the JVM, though it reports expires_in as 7200
                // seconds.
                TOKENS.put(token, checkApp(query));
                reply.put("access_token", token);
                reply.put("expires_in", 7200);
                return reply;
            }
            // The real call also requires type=jsapi; this stub ignores the type parameter and
            // returns a ticket for any valid token.
            case "/cgi-bin/ticket/getticket":
                appOf(query.get("access_token"));
                reply.put("errcode", 0);
                reply.put("errmsg", "ok");
                reply.put("ticket", random(24));
                reply.put("expires_in", 7200);
                return reply;
            case "/cgi-bin/user/info":
                reply.putAll(user(appOf(query.get("access_token")), "openid", query.get("openid"), 40003, "invalid openid"));
                reply.remove("code");
                return reply;
            case "/sns/jscode2session": {
                // Here a login code can be reused on every call, in this case and in the OAuth
                // case below, and grant_type is not checked. Real WeChat login codes work only
                // once.
                Map<String, Object> user = user(checkApp(query), "code", query.get("js_code"), 40029, "invalid code");
                byte[] sessionKey = new byte[16];
                RANDOM.nextBytes(sessionKey);
                reply.put("openid", user.get("openid"));
                reply.put("session_key", Base64.getEncoder().encodeToString(sessionKey));
                reply.put("unionid", user.get("unionid"));
                return reply;
            }
            case "/sns/oauth2/access_token": {
                Map<String, Object> user = user(checkApp(query), "code", query.get("code"), 40029, "invalid code");
                reply.put("access_token", random(24));
                reply.put("expires_in", 7200);
                reply.put("refresh_token", random(24));
                reply.put("openid", user.get("openid"));
                reply.put("scope", "snsapi_userinfo");
                reply.put("unionid", user.get("unionid"));
                return reply;
            }
            case "/cgi-bin/message/template/send":
            case "/cgi-bin/message/wxopen/template/send": {
                String appid = appOf(query.get("access_token"));
                Map<String, Object> message = JSON.readValue(body, Map.class);
                user(appid, "openid", message.get("touser"), 40003, "invalid openid");
                if (!((List<Object>) apps.get(appid).get("templates")).contains(message.get("template_id"))) {
                    throw new WeChatError(40037, "invalid template_id");
                }
                if (path.contains("wxopen") && (message.get("form_id") == null || "".equals(message.get("form_id")))) {
                    throw new WeChatError(41028, "invalid form_id");
                }
                long msgid = MSG_IDS.incrementAndGet();
                System.out.println("[wechat stub] message " + msgid + " app=" + appid + " touser=" + message.get("touser")
                        + " template_id=" + message.get("template_id") + " data=" + message.get("data"));
                reply.put("errcode", 0);
                reply.put("errmsg", "ok");
                reply.put("msgid", msgid);
                return reply;
            }
            default:
                return null;
        }
    }

    /** Checks appid and secret; gives the appid. */
    private static String checkApp(Map<String, String> query) {
        Map<String, Object> app = apps.get(query.get("appid"));
        if (app == null) {
            throw new WeChatError(40013, "invalid appid");
        }
        if (!app.get("secret").equals(query.get("secret"))) {
            throw new WeChatError(40125, "invalid appsecret");
        }
        return query.get("appid");
    }

    private static String appOf(String accessToken) {
        String appid = accessToken == null ? null : TOKENS.get(accessToken);
        if (appid == null) {
            throw new WeChatError(40001, "invalid credential");
        }
        return appid;
    }

    /** The app's user whose key has the given value, else the error. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> user(String appid, String key, Object value, int errcode, String errmsg) {
        for (Map<String, Object> user : (List<Map<String, Object>>) apps.get(appid).get("users")) {
            if (user.get(key).equals(value)) {
                return user;
            }
        }
        throw new WeChatError(errcode, errmsg);
    }

    private static String random(int bytes) {
        byte[] value = new byte[bytes];
        RANDOM.nextBytes(value);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(value);
    }
}
