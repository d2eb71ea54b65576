/*
 * Stand-in for the app's server, on this machine: sign-in (any non-empty account and password;
 * a new account is created), session renewal, the user's profile, member life, the newest app
 * version and firmware. Every request but firmware/file must carry a good sign; all but sign-in
 * and firmware/file a live session.
 * Run alone: main(port), 8090 by default.
 */
package com.lanremex.laxasfit.stub;

import com.google.gson.Gson;
import com.lanremex.laxasfit.utils.SignUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StubServer {
    private static final int EXPIRES_IN = 7200;
    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, String> uidByAccount = new HashMap<>();
    private final Map<String, String> authcodeByUid = new HashMap<>();
    public final Map<String, String> profileByUid = new HashMap<>();
    public String appVersion = "1.0.0";
    private String firmwareCode;
    private int firmwareVersion;
    private int firmwareShowTips;
    private byte[] firmware;

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("stand-in server on http://localhost:" + (args.length > 0 ? args[0] : "8090") + "/");
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The newest firmware for a band's OTA code, served at firmware/file.
     */
    public void setFirmware(String code, int version, int showTips, byte[] file) {
        firmwareCode = code;
        firmwareVersion = version;
        firmwareShowTips = showTips;
        firmware = file;
    }

    private static String decode(String value) {
        return value == null ? "" : new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/firmware/file")) {
            reply(exchange, firmware == null ? new byte[0] : firmware);
            return;
        }
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", "0");
        answer.put("msg", "ok");
        String uid = form.get("uid");
        boolean signed = SignUtils.getSign(form, true).equals(form.get("sign"));
        boolean session = uid != null && !uid.isEmpty() && form.get("authcode") != null
                && form.get("authcode").equals(authcodeByUid.get(uid));
        if (!signed) {
            answer.put("code", "1003");
            answer.put("msg", "bad sign");
        } else if (path.equals("/user/login")) {
            String account = decode(form.get("account"));
            if (account.isEmpty() || decode(form.get("password")).isEmpty()) {
                answer.put("code", "1004");
                answer.put("msg", "account and password are needed");
            } else {
                answer.put("is_new", !uidByAccount.containsKey(account));
                uidByAccount.putIfAbsent(account, String.valueOf(uidByAccount.size() + 1));
                newSession(answer, uidByAccount.get(account));
            }
        } else if (!session) {
            answer.put("code", "1001");
            answer.put("msg", "not signed in");
        } else if (path.equals("/user/renew")) {
            newSession(answer, uid);
        } else if (path.equals("/user/info")) {
            String profile = profileByUid.get(uid);
            answer.put("info", profile == null ? "" : Base64.getEncoder().encodeToString(profile.getBytes(StandardCharsets.UTF_8)));
        } else if (path.equals("/user/info/update")) {
            Map<String, Object> profile = new HashMap<>();
            profile.put("nickname", decode(form.get("nickname")));
            profile.put("birthday", decode(form.get("birthday")));
            for (String key : new String[]{"sex", "stature", "weight", "institution"}) {
                profile.put(key, Integer.parseInt(decode(form.get(key))));
            }
            profile.put("temperature", Integer.parseInt(decode(form.get("temp_unit"))));
            profileByUid.put(uid, gson.toJson(profile));
        } else if (path.equals("/app/version")) {
            answer.put("version_name", appVersion);
            answer.put("url", url() + "app.apk");
        } else if (path.equals("/firmware/config")) {
            boolean known = firmware != null && firmwareCode.equals(form.get("code"));
            answer.put("version", known ? firmwareVersion : 0);
            answer.put("show_tips", firmwareShowTips);
            answer.put("url", "firmware/file");
        } else if (!path.equals("/member/life")) {
            answer.put("code", "404");
            answer.put("msg", "no such request");
        }
        reply(exchange, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void newSession(Map<String, Object> answer, String uid) {
        String authcode = UUID.randomUUID().toString();
        authcodeByUid.put(uid, authcode);
        answer.put("authcode", authcode);
        answer.put("expires_in", EXPIRES_IN);
        answer.put("uid", uid);
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
