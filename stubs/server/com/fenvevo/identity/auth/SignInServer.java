/*
 * Runs an OpenID Connect sign-in flow on loopback HTTPS for tests. start() has to run before any
 * HTTPS call, because it replaces this JVM's default socket factory with one that trusts the new
 * key. submitSignIn then plays the browser between the app's authorization request and its token
 * exchange.
 */
package com.fenvevo.identity.auth;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the OpenID Connect sign-in server the identity library logs in against: it serves
 * the discovery document, the sign-in page (POSTed with the page's query and the typed username and
 * password, it redirects to the request's redirect_uri with a code and the state for a merchant's
 * own password, with error=access_denied for any other) and a token endpoint that exchanges an
 * authorization code for tokens. It listens on HTTPS on loopback (AppAuth refuses plain HTTP) with
 * a self-signed certificate made by the JDK's keytool; start() makes this JVM's HTTPS connections
 * trust it.
 */
public final class SignInServer implements AutoCloseable {

    public static final String ACCESS_TOKEN = "access-token-from-sign-in-stand-in";
    private static final char[] PASSWORD = "changeit".toCharArray();

    public final List<String> tokenRequests = new CopyOnWriteArrayList<>();
    private final Map<String, String> merchants = new ConcurrentHashMap<>();
    private final HttpsServer server;

    private SignInServer(HttpsServer server) {
        this.server = server;
    }

    public static SignInServer start() throws Exception {
        File keyStoreFile = File.createTempFile("sign-in-stand-in", ".p12");
        keyStoreFile.delete();
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "signin", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        SignInServer signIn = new SignInServer(https);
        https.createContext("/.well-known/openid-configuration", signIn::discovery);
        https.createContext("/oauth2/auth", signIn::authorize);
        https.createContext("/oauth2/token", signIn::token);
        https.start();
        return signIn;
    }

    public String issuer() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A merchant account: its e-mail and password sign in on the page. */
    public SignInServer merchant(String email, String password) {
        merchants.put(email, password);
        return this;
    }

    /**
     * What a browser does on the sign-in page the app opened: it sends the page's query with the
     * typed credentials and follows nothing; the answer's Location is where the browser goes next.
     */
    public String submitSignIn(String pageUrl, String email, String password) throws IOException {
        HttpURLConnection post = (HttpURLConnection) new URL(pageUrl).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            out.write(("username=" + URLEncoder.encode(email, "UTF-8") + "&password="
                    + URLEncoder.encode(password, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        int code = post.getResponseCode();
        String location = post.getHeaderField("Location");
        post.disconnect();
        if (code != 302 || location == null) {
            throw new IOException("sign-in page answered " + code);
        }
        return location;
    }

    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String password = merchants.get(String.valueOf(form.get("username")));
        String answer = password != null && password.equals(form.get("password"))
                ? "code=code-" + tokenRequests.size() : "error=access_denied";
        exchange.getResponseHeaders().set("Location", query.get("redirect_uri") + "?" + answer
                + "&state=" + URLEncoder.encode(String.valueOf(query.get("state")), "UTF-8"));
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private static Map<String, String> params(String encoded) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private void discovery(HttpExchange exchange) throws IOException {
        String issuer = issuer();
        respond(exchange, "{\"issuer\":\"" + issuer + "\","
                + "\"authorization_endpoint\":\"" + issuer + "/oauth2/auth\","
                + "\"token_endpoint\":\"" + issuer + "/oauth2/token\","
                + "\"jwks_uri\":\"" + issuer + "/.well-known/jwks.json\","
                + "\"response_types_supported\":[\"code\"],"
                + "\"subject_types_supported\":[\"public\"],"
                + "\"id_token_signing_alg_values_supported\":[\"RS256\"]}");
    }

    private void token(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        tokenRequests.add(form);
        // Only the grant type is checked, so any code, client or code_verifier gets the same fixed
        // tokens. Under OAuth 2.0 a real token endpoint rejects an unknown or reused code with
        // invalid_grant. No id_token is returned either.
        if (!form.contains("grant_type=authorization_code")) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        respond(exchange, "{\"access_token\":\"" + ACCESS_TOKEN + "\",\"token_type\":\"Bearer\","
                + "\"expires_in\":3600,\"refresh_token\":\"refresh-token\"}");
    }

    private static void respond(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
