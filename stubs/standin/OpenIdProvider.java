/*
 * Stand-in for the library's OpenID Connect sign-in provider, for runs and tests on this machine
 * only. It speaks the few endpoints the app uses (see AuthUtil, Server.Auth, ServiceManager and
 * Tokens): GET /authorize, POST /v2/token and GET /v2/keys. The id_token is signed RS256 with a key
 * pair made at start. Users come from the stand-in catalogue's users.txt.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OpenIdProvider {

    private static final long TOKEN_SECONDS = 3600;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer server;
    private final String baseUrl;
    private final List<Users.User> users;
    private final KeyPair keyPair;
    private final String keyId;
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private final Map<String, Grant> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();

    /** What a code or token stands for: a user signed in to a client. */
    private static class Grant {
        final String user;
        final String clientId;
        final String redirectUri;
        final long expires;

        Grant(String user, String clientId, String redirectUri, long expires) {
            this.user = user;
            this.clientId = clientId;
            this.redirectUri = redirectUri;
            this.expires = expires;
        }

        boolean expired() {
            return System.currentTimeMillis() / 1000 > expires;
        }
    }

    /** Starts on 127.0.0.1 at the given port (0 picks a free one). */
    public OpenIdProvider(int port, List<Users.User> users) throws Exception {
        this.users = users;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        keyId = randomToken().substring(0, 12);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/authorize", this::authorize);
        server.createContext("/v2/token", this::token);
        server.createContext("/v2/keys", this::keys);
        server.start();
    }

    /** The issuer and base URL: the app's auth url. */
    public String getUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    /** The user an unexpired access token was issued to, or null. */
    public String userForAccessToken(String accessToken) {
        Grant grant = accessToken == null ? null : accessTokens.get(accessToken);
        return grant == null || grant.expired() ? null : grant.user;
    }

    /**
     * Signs in at once (no page): the user named by login_hint or username (with password checked
     * when given), otherwise the first user, and sends the browser back with a code.
     */
    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String redirectUri = query.get("redirect_uri");
        String clientId = query.get("client_id");
        if (!"code".equals(query.get("response_type")) || redirectUri == null || clientId == null) {
            send(exchange, 400, "text/plain", "response_type=code, client_id and redirect_uri are required");
            return;
        }
        String name = query.getOrDefault("login_hint", query.get("username"));
        Users.User user = name == null ? users.get(0) : Users.find(users, name);
        if (user == null || (query.containsKey("password") && !user.password.equals(query.get("password")))) {
            send(exchange, 403, "text/plain", "unknown user or wrong password");
            return;
        }
        String code = randomToken();
        // The nonce, scope and any PKCE code_challenge in the query are not kept, so the id_token
        // made later carries no nonce claim, whereas OpenID Connect requires a provider to copy a
        // nonce sent here into the id_token.
        codes.put(code, new Grant(user.name, clientId, redirectUri, now() + 600));
        String location = redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code;
        if (query.containsKey("state")) {
            location += "&state=" + URLEncoder.encode(query.get("state"), StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Location", location);
        send(exchange, 302, "text/plain", "");
    }

    private void token(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "POST only");
            return;
        }
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String grantType = form.get("grant_type");
        Grant grant;
        // Only client_id is matched at this endpoint; no client secret or PKCE code_verifier is
        // checked, while an OAuth 2.0 provider authenticates confidential clients and verifies a
        // verifier when a challenge was sent.
        if ("authorization_code".equals(grantType)) {
            // A code is good once, for the client and redirect URI it was given to.
            grant = form.get("code") == null ? null : codes.remove(form.get("code"));
            if (grant != null && (grant.expired() || !grant.clientId.equals(form.get("client_id"))
                    || (form.containsKey("redirect_uri") && !grant.redirectUri.equals(form.get("redirect_uri"))))) {
                grant = null;
            }
        } else if ("refresh_token".equals(grantType)) {
            grant = form.get("refresh_token") == null ? null : refreshTokens.remove(form.get("refresh_token"));
            if (grant != null && !grant.clientId.equals(form.get("client_id"))) {
                grant = null;
            }
        } else {
            sendJson(exchange, 400, error("unsupported_grant_type"));
            return;
        }
        if (grant == null) {
            sendJson(exchange, 400, error("invalid_grant"));
            return;
        }
        long now = now();
        String accessToken = randomToken();
        String refreshToken = randomToken();
        accessTokens.put(accessToken, new Grant(grant.user, grant.clientId, grant.redirectUri, now + TOKEN_SECONDS));
        // Refresh tokens get Long.MAX_VALUE as expiry, so they last until used once or until the
        // server stops, as every grant lives only in these in-memory maps and a fresh key pair is
        // made on each start.
        refreshTokens.put(refreshToken, new Grant(grant.user, grant.clientId, grant.redirectUri, Long.MAX_VALUE));
        JsonObject json = new JsonObject();
        json.addProperty("access_token", accessToken);
        json.addProperty("token_type", "Bearer");
        json.addProperty("expires_in", TOKEN_SECONDS);
        json.addProperty("refresh_token", refreshToken);
        // The scope is always reported as "openid profile" whatever the client asked for, and the
        // id_token claims are fixed to the user's name.
        json.addProperty("scope", "openid profile");
        json.addProperty("id_token", idToken(grant.user, grant.clientId, now));
        sendJson(exchange, 200, json);
    }

    private void keys(HttpExchange exchange) throws IOException {
        RSAPublicKey key = (RSAPublicKey) keyPair.getPublic();
        JsonObject jwk = new JsonObject();
        jwk.addProperty("kty", "RSA");
        jwk.addProperty("kid", keyId);
        jwk.addProperty("alg", "RS256");
        jwk.addProperty("use", "sig");
        jwk.addProperty("n", base64Url(unsigned(key.getModulus())));
        jwk.addProperty("e", base64Url(unsigned(key.getPublicExponent())));
        JsonArray keys = new JsonArray();
        keys.add(jwk);
        JsonObject json = new JsonObject();
        json.add("keys", keys);
        sendJson(exchange, 200, json);
    }

    /** A JWT signed RS256: header.payload.signature, each base64url without padding. */
    private String idToken(String user, String clientId, long now) {
        JsonObject header = new JsonObject();
        header.addProperty("alg", "RS256");
        header.addProperty("typ", "JWT");
        header.addProperty("kid", keyId);
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", baseUrl);
        claims.addProperty("sub", user);
        claims.addProperty("aud", clientId);
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + TOKEN_SECONDS);
        claims.addProperty("auth_time", now);
        claims.addProperty("name", user);
        claims.addProperty("preferred_username", user);
        String signingInput = base64Url(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + base64Url(claims.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(keyPair.getPrivate());
            signature.update(signingInput.getBytes(StandardCharsets.US_ASCII));
            return signingInput + "." + base64Url(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The big-endian magnitude without the sign byte BigInteger may put in front. */
    private static byte[] unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        if (bytes.length > 1 && bytes[0] == 0) {
            byte[] trimmed = new byte[bytes.length - 1];
            System.arraycopy(bytes, 1, trimmed, 0, trimmed.length);
            return trimmed;
        }
        return bytes;
    }

    private static String base64Url(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String randomToken() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return base64Url(bytes);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JsonObject error(String code) {
        JsonObject json = new JsonObject();
        json.addProperty("error", code);
        return json;
    }

    static Map<String, String> parseForm(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null) {
            return map;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject json) throws IOException {
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        send(exchange, status, "application/json;charset=UTF-8", json.toString());
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
