// Stand-in for the company's maps proxy (geocoding and directions for the driver app), which
// cannot be had here. It is a plain HTTP server on a loopback port with its own small address
// table:
//   GET /geocode/coordinate?latlng=<lat>,<lng>&language=..&meta=<json>
//       -> {"results": [the nearest address within 1 km]} (none farther away)
//   GET /directions/route?destination=place_id:<id>&origin=<lat>,<lng>&language=..&meta=<json>
//       -> {"status": "OK", "routes": [one route from the origin to that place]}, its overview
//          polyline in the encoded-polyline format (1e-5 degree deltas, lat before lng),
//          or {"status": "NOT_FOUND", "routes": []} for a place id the table does not hold.
// Each request needs "Authorization: Bearer <JWT>" with subject "maps_cache" that has not
// expired, signed (HS256) with the key this proxy shares with the dispatch server stand-in;
// attach() registers the dispatch server's "jwt" method, which hands such tokens to the signed-in
// app, and names the proxy as "maps_proxy_server" in the login's company info.
package com.cyridor.dispatch.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MapsProxy {
    public static final String AUDIENCE = "maps_cache";
    static final double MAX_GEOCODE_METERS = 1000;
    /** Speed a route's duration is reckoned at: 30 km/h. */
    static final double METERS_PER_SECOND = 30 / 3.6;
    static final int ROUTE_STEPS = 4;

    public static class Place {
        public final String id;
        public final String address;
        public final String shortAddress;
        public final double lat, lng;

        Place(String id, String address, String shortAddress, double lat, double lng) {
            this.id = id;
            this.address = address;
            this.shortAddress = shortAddress;
            this.lat = lat;
            this.lng = lng;
        }
    }

    final ObjectMapper json = new ObjectMapper();
    private final HttpServer http;
    private final byte[] key = new byte[32];
    private final List<Place> places = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private int refused;

    public MapsProxy() throws IOException {
        new SecureRandom().nextBytes(key);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
    }

    public MapsProxy start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized MapsProxy addPlace(String id, String address, String shortAddress, double lat, double lng) {
        places.add(new Place(id, address, shortAddress, lat, lng));
        return this;
    }

    /** "geocode/coordinate <reason>" or "directions/route <reason>" of each request answered, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** How many requests were refused for a missing, forged or expired token. */
    public synchronized int refused() {
        return refused;
    }

    /**
     * The dispatch server signs maps tokens for a signed-in session ("jwt" with {"sub": audience})
     * and its login names this proxy in the company info.
     */
    public MapsProxy attach(DispatchServer server) {
        server.handle("jwt", (s, d, c) -> {
            DispatchServer.Session session = s.session(c);
            String sub = d.path("sub").asText("");
            return s.object().put("token", token(sub, session.driver.companyId, System.currentTimeMillis() / 1000 + 3600));
        });
        DispatchServer.Handler login = server.handler("devicelogin");
        server.handle("devicelogin", (s, d, c) -> {
            ObjectNode out = login.handle(s, d, c);
            ((ObjectNode) out.path("info")).put("maps_proxy_server", baseUrl());
            return out;
        });
        return this;
    }

    /** A token signed with this proxy's key; exp in seconds since the epoch. */
    public String token(String sub, int companyId, long exp) {
        ObjectNode header = json.createObjectNode().put("alg", "HS256").put("typ", "JWT");
        ObjectNode claims = json.createObjectNode().put("sub", sub).put("cid", companyId).put("exp", exp);
        String body = b64(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + b64(claims.toString().getBytes(StandardCharsets.UTF_8));
        return body + "." + b64(sign(body));
    }

    private boolean authorized(String header) {
        if (header == null || !header.startsWith("Bearer ")) return false;
        String[] parts = header.substring(7).split("\\.");
        if (parts.length != 3) return false;
        try {
            byte[] signature = Base64.getUrlDecoder().decode(parts[2]);
            if (!MessageDigest.isEqual(signature, sign(parts[0] + "." + parts[1]))) return false;
            JsonNode claims = json.readTree(Base64.getUrlDecoder().decode(parts[1]));
            return AUDIENCE.equals(claims.path("sub").asText())
                    && claims.path("exp").asLong() > System.currentTimeMillis() / 1000;
        } catch (IllegalArgumentException | IOException e) {
            return false;
        }
    }

    private byte[] sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        int status = 200;
        JsonNode answer;
        if (!authorized(exchange.getRequestHeaders().getFirst("Authorization"))) {
            synchronized (this) {
                refused++;
            }
            status = 401;
            answer = json.createObjectNode().put("error", "invalid token");
        } else if (path.equals("/geocode/coordinate") && query.containsKey("latlng")) {
            answer = geocode(query.get("latlng"));
        } else if (path.equals("/directions/route") && query.containsKey("origin") && query.containsKey("destination")) {
            answer = route(query.get("origin"), query.get("destination"));
        } else {
            status = 404;
            answer = json.createObjectNode().put("error", "unknown request");
        }
        if (status == 200) {
            String reason = json.readTree(query.getOrDefault("meta", "{}")).path("reason").asText("");
            synchronized (this) {
                requests.add(path.substring(1) + " " + reason);
            }
        }
        byte[] out = json.writeValueAsBytes(answer);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonNode geocode(String latlng) {
        double[] at = parseLatLng(latlng);
        ObjectNode out = json.createObjectNode();
        ArrayNode results = out.putArray("results");
        Place nearest = null;
        double best = MAX_GEOCODE_METERS;
        synchronized (this) {
            for (Place p : places) {
                double d = meters(at[0], at[1], p.lat, p.lng);
                if (d <= best) {
                    best = d;
                    nearest = p;
                }
            }
        }
        if (nearest != null) {
            ObjectNode r = results.addObject();
            r.put("place_id", nearest.id).put("formatted_address", nearest.address)
                    .put("short_formatted_address", nearest.shortAddress);
            r.putObject("location").put("lat", nearest.lat).put("lng", nearest.lng);
            r.putObject("meta").put("layer", "address").put("confidence", 1.0);
        }
        return out;
    }

    private JsonNode route(String origin, String destination) {
        double[] from = parseLatLng(origin);
        String id = destination.startsWith("place_id:") ? destination.substring(9) : destination;
        Place to = null;
        synchronized (this) {
            for (Place p : places) {
                if (p.id.equals(id)) to = p;
            }
        }
        ObjectNode out = json.createObjectNode();
        ArrayNode routes = out.putArray("routes");
        if (to == null) {
            out.put("status", "NOT_FOUND");
            return out;
        }
        out.put("status", "OK");
        double distance = meters(from[0], from[1], to.lat, to.lng);
        ObjectNode route = routes.addObject();
        ObjectNode leg = route.putArray("legs").addObject();
        leg.putObject("start_location").put("lat", from[0]).put("lng", from[1]);
        leg.putObject("end_location").put("lat", to.lat).put("lng", to.lng);
        leg.putObject("distance").put("text", Math.round(distance / 100) / 10.0 + " km").put("value", Math.round(distance));
        long seconds = Math.round(distance / METERS_PER_SECOND);
        leg.putObject("duration").put("text", (seconds + 59) / 60 + " min").put("value", seconds);
        // A straight line through evenly spaced points from the origin to the place.
        StringBuilder polyline = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (int i = 0; i <= ROUTE_STEPS; i++) {
            long lat = Math.round((from[0] + (to.lat - from[0]) * i / ROUTE_STEPS) * 1e5);
            long lng = Math.round((from[1] + (to.lng - from[1]) * i / ROUTE_STEPS) * 1e5);
            encode(lat - lastLat, polyline);
            encode(lng - lastLng, polyline);
            lastLat = lat;
            lastLng = lng;
        }
        route.putObject("overview_polyline").put("points", polyline.toString());
        leg.putArray("steps");
        return out;
    }

    /** One signed value of the encoded-polyline format: zig-zag, 5-bit chunks offset by 63. */
    static void encode(long value, StringBuilder out) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    static double[] parseLatLng(String text) {
        String[] parts = text.split(",");
        return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    /** Great-circle distance in meters. */
    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }
}
