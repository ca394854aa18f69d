// Stand-in for the card-reader SDK's sign-in (OAuth) server and its user config API, which cannot be
// had here. A plain HTTP server on a loopback port, serving every service of the SDK's backend:
// - GET /authorize: the sign-in page (a form); POST /authorize with the page's query and the form's
//   username and password: a merchant's own credentials are answered with a redirect to the
//   request's redirect_uri carrying a one-use code and the state, any others with error=access_denied.
// - POST /token: an authorization_code grant whose code, redirect_uri, client_id and PKCE
//   code_verifier (S256 of it = the page's code_challenge) match gets an access token (a JWT signed
//   with the stand-in's own key, granting the page's scopes to the merchant) and a refresh token; a
//   refresh_token grant with a token it issued gets new ones for the same scopes; anything else 400.
// - GET /me/config with "Authorization: Bearer <access token>": the merchant's user config (with the card
//   reader models it may use, and the amount limits of any other payment types it is given); 401 else.
package com.cyridor.dispatch.standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ReaderSignInStandIn {
    private static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer http;
    private final Map<String, String[]> merchants = new HashMap<>();
    private volatile String[] betaFeatures = new String[0];
    private final Map<String, Map<String, String>> codes = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String[]> refreshTokens = new HashMap<>();
    private final byte[] key = UUID.randomUUID().toString().getBytes(StandardCharsets.US_ASCII);
    private final Map<String, long[]> limits = new LinkedHashMap<>();
    private int signIns;

    public ReaderSignInStandIn() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/authorize", this::authorize);
        http.createContext("/token", this::token);
        http.createContext("/me/config", this::config);
        http.start();
    }

    /** The beta features every merchant's config turns on. */
    public ReaderSignInStandIn betaFeatures(String... features) {
        betaFeatures = features;
        return this;
    }

    /** A merchant account: its e-mail and password sign in, as the named merchant. */
    public ReaderSignInStandIn addMerchant(String email, String password, String name) {
        merchants.put(email, new String[]{password, name, UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString()});
        return this;
    }

    /** Amount limits (in the merchant's currency) of one more payment type, by its wire name, in the user config. */
    public ReaderSignInStandIn addLimits(String paymentType, long min, long max) {
        limits.put(paymentType, new long[]{min, max});
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized int signIns() {
        return signIns;
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * What a browser does on the sign-in page the app opened: it sends the page's query with the
     * typed credentials and follows nothing; the answer's Location is where the browser goes next.
     */
    public String submitSignIn(String pageUrl, String email, String password) throws IOException {
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(pageUrl).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        String form = "username=" + URLEncoder.encode(email, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
        try (OutputStream os = post.getOutputStream()) {
            os.write(form.getBytes(StandardCharsets.UTF_8));
        }
        int code = post.getResponseCode();
        String location = post.getHeaderField("Location");
        post.disconnect();
        if (code != 302 || location == null) throw new IOException("sign-in page answered " + code);
        return location;
    }

    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        if ("GET".equals(exchange.getRequestMethod())) {
            send(exchange, 200, "text/html", "<form method=\"post\"><input name=\"username\"><input name=\"password\" type=\"password\"></form>");
            return;
        }
        Map<String, String> form = params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String redirect = query.get("redirect_uri");
        if (redirect == null || !"code".equals(query.get("response_type")) || !"S256".equals(query.get("code_challenge_method"))) {
            send(exchange, 400, "text/plain", "bad authorize request");
            return;
        }
        String[] merchant = merchants.get(form.get("username"));
        String state = URLEncoder.encode(String.valueOf(query.get("state")), "UTF-8");
        String location;
        if (merchant != null && merchant[0].equals(form.get("password"))) {
            String code = UUID.randomUUID().toString();
            Map<String, String> grant = new HashMap<>(query);
            grant.put("user", form.get("username"));
            synchronized (this) {
                codes.put(code, grant);
            }
            location = redirect + "?code=" + code + "&state=" + state;
        } else {
            location = redirect + "?error=access_denied&state=" + state;
        }
        exchange.getResponseHeaders().add("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String user = null;
        String scope = null;
        synchronized (this) {
            if ("authorization_code".equals(form.get("grant_type"))) {
                Map<String, String> grant = codes.remove(form.get("code"));
                if (grant != null && grant.get("redirect_uri").equals(form.get("redirect_uri"))
                        && grant.get("client_id").equals(form.get("client_id"))
                        && grant.get("code_challenge").equals(s256(form.get("code_verifier")))) {
                    user = grant.get("user");
                    scope = grant.get("scope");
                }
            } else if ("refresh_token".equals(form.get("grant_type"))) {
                String[] granted = refreshTokens.get(form.get("refresh_token"));
                if (granted != null) {
                    user = granted[0];
                    scope = granted[1];
                }
            }
            if (user == null) {
                send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
                return;
            }
            signIns++;
        }
        String access = jwt(user, form.get("client_id"), scope);
        String refresh = UUID.randomUUID().toString();
        synchronized (this) {
            accessTokens.put(access, user);
            refreshTokens.put(refresh, new String[]{user, scope});
        }
        ObjectNode out = JSON.createObjectNode().put("access_token", access).put("refresh_token", refresh).put("expires_in", 3600);
        send(exchange, 200, "application/json", out.toString());
    }

    private void config(HttpExchange exchange) throws IOException {
        String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String user;
        synchronized (this) {
            user = auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7)) : null;
        }
        if (user == null) {
            send(exchange, 401, "application/json", "{\"error\":\"unauthorized\"}");
            return;
        }
        String[] merchant = merchants.get(user);
        ObjectNode info = JSON.createObjectNode()
                .put("PUBLIC_NAME", merchant[1]).put("USER_FULL_NAME", merchant[1]).put("EMAIL_ADDRESS", user)
                .put("TIME_ZONE_ID", "EUROPE_STOCKHOLM").put("CURRENCY", "SEK").put("COUNTRY_ID", "SE")
                .put("TERMINAL_LOCALE", "sv_SE").put("USER_UUID", merchant[2]).put("ORGANIZATION_UUID", merchant[2]);
        info.putArray("ENABLED_PAYMENT_TYPES").add("CARD");
        com.fasterxml.jackson.databind.node.ArrayNode beta = info.putArray("BETA_FEATURES");
        for (String feature : betaFeatures) {
            beta.add(feature);
        }
        ObjectNode config = JSON.createObjectNode();
        config.set("userInfo", info);
        config.put("userInfoHash", Integer.toHexString(info.toString().hashCode()));
        // The card readers the merchant may use, with their amount limits in the merchant's currency.
        ObjectNode readers = config.putObject("transactionConfig").putObject("SEK");
        for (String reader : new String[]{"com.zalsavel.reader.mirivo.3", "com.zalsavel.reader.mirivo.2"}) {
            readers.putObject(reader).put("MIN_TRANSACTION_AMOUNT", 100).put("MAX_TRANSACTION_AMOUNT", 5000000);
        }
        limits.forEach((type, limit) -> readers.putObject(type).put("MIN_TRANSACTION_AMOUNT", limit[0]).put("MAX_TRANSACTION_AMOUNT", limit[1]));
        config.put("transactionConfigHash", Integer.toHexString(readers.toString().hashCode()));
        send(exchange, 200, "application/json", config.toString());
    }

    private String jwt(String user, String clientId, String scope) {
        long now = System.currentTimeMillis() / 1000;
        ObjectNode claims = JSON.createObjectNode().put("iss", baseUrl()).put("aud", clientId).put("iat", now)
                .put("exp", now + 3600).put("client_id", clientId);
        com.fasterxml.jackson.databind.node.ArrayNode scopes = claims.putArray("scope");
        for (String granted : String.valueOf(scope).split(" ")) scopes.add(granted);
        claims.putObject("user").put("userType", "USER").put("uuid", merchants.get(user)[2])
                .put("orgUuid", merchants.get(user)[2]).put("userRole", "OWNER");
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String signed = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(key, "HmacSHA256"));
            return signed + "." + b64.encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String s256(String verifier) {
        if (verifier == null) return "";
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            out.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
