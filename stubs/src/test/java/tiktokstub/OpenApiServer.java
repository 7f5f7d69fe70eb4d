package tiktokstub;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for TikTok's open API (a sign-in service), for the tests and the example: an HTTP server
 * on 127.0.0.1, on a free port, for one client key and secret. It swaps an auth code, once, for a
 * token, and answers the user of a token that it issued.
 */
public class OpenApiServer {
    private static final ObjectMapper JSON = new ObjectMapper();
    private final String clientKey;
    private final String clientSecret;
    private final Map<String, String> scopes = new ConcurrentHashMap<String, String>();
    private final Map<String, Map<String, Object>> users = new ConcurrentHashMap<String, Map<String, Object>>();
    private final HttpServer server;

    public OpenApiServer(String clientKey, String clientSecret) throws IOException {
        this.clientKey = clientKey;
        this.clientSecret = clientSecret;
        // Unlike TikTok's open API, which is served over HTTPS from its own hosts, this stub
        // serves plain HTTP on the loopback address at a port the system picks, so callers must
        // take the base address from url().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/oauth/access_token/", exchange -> reply(exchange, token(form(body(exchange)))));
        server.createContext("/user/info/", exchange -> reply(exchange, user(JSON.readValue(body(exchange), HashMap.class))));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** What the client gets when the user grants the scope: a code for that client key, or null for another key. */
    public String newCode(String key, String scope) {
        if (!clientKey.equals(key)) {
            return null;
        }
        String code = UUID.randomUUID().toString();
        scopes.put(code, scope);
        return code;
    }

    private Map<String, Object> token(Map<String, String> form) {
        String code = form.get("code");
        String scope = code == null ? null : scopes.remove(code);
        if (scope == null || !clientKey.equals(form.get("client_key")) || !clientSecret.equals(form.get("client_secret"))
                || !"authorization_code".equals(form.get("grant_type"))) {
            return error(10007, "Authorization code is invalid");
        }
        String token = "act." + UUID.randomUUID();
        String openId = UUID.randomUUID().toString();
        Map<String, Object> user = new HashMap<String, Object>();
        user.put("open_id", openId);
        user.put("union_id", UUID.randomUUID().toString());
        user.put("avatar_url", url() + "/avatar/" + openId);
        user.put("avatar_large_url", url() + "/avatar/large/" + openId);
        user.put("display_name", "user " + openId.substring(0, 8));
        users.put(token, user);
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("access_token", token);
        data.put("expires_in", 86400);
        data.put("refresh_token", "rft." + UUID.randomUUID());
        data.put("open_id", openId);
        data.put("scope", scope);
        return answer("success", data);
    }

    private Map<String, Object> user(Map<?, ?> request) {
        // Here an issued token stays valid until the server stops. The expires_in of 86400 seconds
        // is reported, but it is never checked, and the refresh_token is never accepted anywhere,
        // whereas TikTok's service rejects an expired token.
        Map<String, Object> user = users.get(String.valueOf(request.get("access_token")));
        if (user == null || !user.get("open_id").equals(request.get("open_id"))) {
            return error(2190008, "Access token is invalid");
        }
        Map<String, Object> data = new HashMap<String, Object>();
        for (Object field : (List<?>) request.get("fields")) {
            data.put(String.valueOf(field), user.get(field));
        }
        return answer("success", data);
    }

    private static Map<String, Object> error(int code, String description) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("error_code", code);
        data.put("description", description);
        return answer("error", data);
    }

    private static Map<String, Object> answer(String message, Map<String, Object> data) {
        Map<String, Object> answer = new HashMap<String, Object>();
        answer.put("message", message);
        answer.put("data", data);
        return answer;
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    private static void reply(HttpExchange exchange, Map<String, Object> answer) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
