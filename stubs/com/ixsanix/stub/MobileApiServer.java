/*
 * Stand-in for the game's mobile API server, on loopback, with the JDK's HttpServer. It keeps its
 * state in memory:
 *   GET  /v1/apps/{appId}/config  maintenance flag and message, the latest version (code,
 *                                 description, force flag, update file URL), and a consumer key
 *                                 and secret that it issues per app
 *   POST /v1/auth/device          {"deviceId"}: signs a device in; one user id per device
 *   POST /v1/auth/refresh         {"refreshToken"}: a new session; an unknown token gets 401
 *   GET  /update/app-{code}.apk   the update file, with its Content-Length
 * A sign-in answers a random session id, access and refresh tokens, and an OAuth token and
 * secret. Set the public fields before start() to set maintenance and the version.
 */
package com.ixsanix.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MobileApiServer {
    public boolean maintenance;
    public String maintenanceMessage = "";
    public int versionCode = 85;
    public String versionDescription = "";
    public boolean forceUpdate;
    /** "METHOD path" of each request, in order */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer mServer;
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, String[]> mConsumers = new HashMap<>();
    private final Map<String, String> mUsers = new HashMap<>();
    private final Map<String, String> mRefreshTokens = new HashMap<>();
    private final byte[] mUpdateFile = new byte[64 * 1024];

    public MobileApiServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mRandom.nextBytes(mUpdateFile);
    }

    public void start() {
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private String token() {
        return new BigInteger(128, mRandom).toString(36);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        Map<?, ?> body = new Gson().fromJson(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), Map.class);
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        Map<String, Object> answer = new LinkedHashMap<>();
        int status = 200;
        if (path.matches("/v1/apps/[^/]+/config")) {
            String[] consumer = mConsumers.computeIfAbsent(path.split("/")[3], k -> new String[] {token(), token()});
            Map<String, Object> maintenanceConfig = new LinkedHashMap<>();
            maintenanceConfig.put("enabled", maintenance);
            maintenanceConfig.put("message", maintenanceMessage);
            Map<String, Object> version = new LinkedHashMap<>();
            version.put("code", versionCode);
            version.put("description", versionDescription);
            version.put("forceUpdate", forceUpdate);
            version.put("updateUrl", base + "/update/app-" + versionCode + ".apk");
            answer.put("maintenance", maintenanceConfig);
            answer.put("version", version);
            answer.put("consumerKey", consumer[0]);
            answer.put("consumerSecret", consumer[1]);
        } else if (path.equals("/v1/auth/device") && body != null && body.get("deviceId") != null) {
            signIn((String) body.get("deviceId"), answer);
        } else if (path.equals("/v1/auth/refresh") && body != null
                && mRefreshTokens.containsKey(body.get("refreshToken"))) {
            signIn(mRefreshTokens.remove(body.get("refreshToken")), answer);
        } else if (path.equals("/v1/auth/refresh")) {
            status = 401;
            answer.put("error", "invalid refresh token");
        } else if (path.equals("/update/app-" + versionCode + ".apk")) {
            exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            send(exchange, 200, mUpdateFile);
            return;
        } else {
            status = 404;
            answer.put("error", "not found");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private void signIn(String deviceId, Map<String, Object> answer) {
        String userId = mUsers.computeIfAbsent(deviceId, k -> String.valueOf(100001 + mUsers.size()));
        String refreshToken = token();
        mRefreshTokens.put(refreshToken, deviceId);
        answer.put("sessionId", token());
        answer.put("accessToken", token());
        answer.put("refreshToken", refreshToken);
        answer.put("userId", userId);
        answer.put("adult", false);
        answer.put("oauthToken", token());
        answer.put("oauthTokenSecret", token());
    }

    private static void send(HttpExchange exchange, int status, byte[] content) throws IOException {
        exchange.sendResponseHeaders(status, content.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(content);
        }
    }
}
