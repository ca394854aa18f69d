// Stand-in for the company's dispatch server (HTTPS JSON under <server>/DispatchApp/...), which
// cannot be had here. It is a plain HTTP server on a loopback port with its own small state:
// drivers with passwords, the signed-in sessions and the pings each session sent. The tests and
// the start command (StartApp) start it and point the app at it through the server settings.
//
// The app sends JsonService requests: GET <base>?get=<method>&data=<json> and POST <base> with
// {"method": <method>, "data": {...}}; the answer is {"retcode": 0, "data": {...}} or
// {"retcode": <code>, "err_msg": "..."}. The server-status probe (GET .../user?get=serverstatus)
// only needs HTTP 200 and a JSON body. Other parts add the methods their jobs call with handle().
//
// startUdp() also takes the app's UDP traffic on 127.0.0.1:8787, the port the app sends to (the
// app then listens on the next free port from 8787 up): it counts the position reports (envelope
// packets, type 2, carrying the session's record id) per session, and push() sends a command
// (ByteAndLongMessage) to the app's port. The login reply names 127.0.0.1 as "dtp-server".
package com.cyridor.dispatch.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import messages.ByteAndLongMessage;
import net.melvilin.PacketCodec;

public class DispatchServer {
    /** Return codes the app reads: the category is held in the high bits. */
    public static final int RET_WRONG_API_VERSION = 0x10000;
    public static final int RET_WRONG_PASSWORD = 0x30000;
    public static final int RET_NO_LOGIN = 0x2;
    /** The UDP port the app sends its datagrams to. */
    public static final int UDP_PORT = 8787;

    /** A method handler: gets the request's data, returns the answer's data or throws Failure. */
    public interface Handler {
        ObjectNode handle(DispatchServer server, JsonNode data, String cookie) throws Failure;
    }

    public static class Failure extends Exception {
        final int retcode;

        public Failure(int retcode, String message) {
            super(message);
            this.retcode = retcode;
        }
    }

    public static class Driver {
        public final int companyId;
        public final String company;
        public final int userId;
        public final String user;
        public final String password;
        public final String name;

        Driver(int companyId, String company, int userId, String user, String password, String name) {
            this.companyId = companyId;
            this.company = company;
            this.userId = userId;
            this.user = user;
            this.password = password;
            this.name = name;
        }
    }

    public static class Session {
        public final int id;
        public final Driver driver;
        public int pings;
        public boolean open = true;

        Session(int id, Driver driver) {
            this.id = id;
            this.driver = driver;
        }
    }

    final ObjectMapper json = new ObjectMapper();
    private final HttpServer http;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, com.sun.net.httpserver.HttpHandler> contexts = new ConcurrentHashMap<>();
    private final List<Driver> drivers = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<String> calls = new ArrayList<>();
    private int nextSession = 1000;
    private DatagramSocket udp;
    private final List<Integer> positionReports = new ArrayList<>();
    private int appUdpPort = 0;
    private final List<Runnable> onStop = new ArrayList<>();

    public DispatchServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/DispatchApp/", this::serve);
        handle("serverstatus", (s, d, c) -> s.object().put("status", "ok"));
        handle("devicelogin", DispatchServer::deviceLogin);
        handle("logout", (s, d, c) -> {
            Session session = s.session(c);
            session.open = false;
            return s.object();
        });
        handle("ping", (s, d, c) -> {
            Session session = s.session(c);
            session.pings++;
            ObjectNode stats = s.object();
            stats.set("datagram", s.queueStats());
            stats.set("mail", s.queueStats());
            ObjectNode out = s.object();
            out.set("msg_stats", stats);
            out.put("state_age", 0);
            return out;
        });
        handle("mydriverinfo", (s, d, c) -> {
            Driver driver = s.session(c).driver;
            ObjectNode user = s.object().put("id", driver.userId).put("cid", driver.companyId)
                    .put("name", driver.name).put("username", driver.user)
                    .put("first_name", driver.name.replaceAll(" .*", "")).put("last_name", driver.name.replaceAll("^[^ ]* ?", ""))
                    .put("roles", 1).put("phone_number", "");
            user.set("options", s.object());
            ObjectNode out = s.object();
            out.set("user", user);
            return out;
        });
        handle("myuserinfo", (s, d, c) -> {
            s.session(c);
            ObjectNode out = s.object();
            out.set("ops", s.json.createArrayNode());
            return out;
        });
        handle("mycompanyinfo", (s, d, c) -> {
            ObjectNode out = s.object();
            out.set("info", s.companyInfo(s.session(c).driver));
            return out;
        });
        handle("shiftstartinfo", (s, d, c) -> {
            s.session(c);
            return s.object();
        });
        handle("companyextras", (s, d, c) -> {
            s.session(c);
            return s.object().put("ts", System.currentTimeMillis());
        });
        handle("availablevehicleinfos", (s, d, c) -> {
            s.session(c);
            ObjectNode out = s.object();
            out.set("vehicleinfos", s.json.createArrayNode());
            return out;
        });
    }

    public DispatchServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        if (udp != null) udp.close();
        for (Runnable release : onStop) release.run();
    }

    /** Runs when the stand-in stops, to release what the app under test holds for it. */
    public void onStop(Runnable release) {
        onStop.add(release);
    }

    /** Binds 127.0.0.1:8787 before the app starts, so the app's own socket takes the next port. */
    public DispatchServer startUdp() throws IOException {
        udp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), UDP_PORT));
        Thread receiver = new Thread(this::receiveUdp, "standin-udp");
        receiver.setDaemon(true);
        receiver.start();
        return this;
    }

    /** The session record ids of the position reports received, oldest first. */
    public synchronized List<Integer> positionReports() {
        return new ArrayList<>(positionReports);
    }

    /** The port the app's datagrams came from; 0 until one came. */
    public synchronized int appUdpPort() {
        return appUdpPort;
    }

    /** Sends a command push: command byte, two longs, as the app's datagram handler reads them. */
    public void push(int appPort, int command, long a, long b) throws IOException {
        byte[] bytes = PacketCodec.wrap(new ByteAndLongMessage(command, 0, a, b)).toBytes();
        udp.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), appPort));
    }

    private void receiveUdp() {
        byte[] buffer = new byte[4096];
        while (!udp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(packet);
                // Packet header: marker, type, length, reserved; an envelope then starts with its
                // kind byte and the session's record id.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
                if (in.readInt() != 0x12345678) continue;
                int type = in.readShort();
                in.readInt();
                in.readInt();
                synchronized (this) {
                    appUdpPort = packet.getPort();
                    if (type == 2) {
                        in.readByte();
                        positionReports.add(in.readInt());
                    }
                }
            } catch (IOException e) {
                if (udp.isClosed()) return;
            }
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** host:port, the form the debug server switch takes for the service server. */
    public String address() {
        return "127.0.0.1:" + port();
    }

    public synchronized DispatchServer addDriver(String company, String user, String password, String name) {
        drivers.add(new Driver(100 + drivers.size(), company, 500 + drivers.size(), user, password, name));
        return this;
    }

    public void handle(String method, Handler handler) {
        handlers.put(method, handler);
    }

    /**
     * Serves a path outside the dispatch API (another of the company's services on the same host).
     * A later handler of the same path takes its calls; it hands on those it doesn't serve to the
     * one before, which context(path) gives.
     */
    public void context(String path, com.sun.net.httpserver.HttpHandler handler) {
        if (contexts.put(path, handler) == null) http.createContext(path, exchange -> contexts.get(path).handle(exchange));
    }

    /** The handler of a path outside the dispatch API, or null. */
    public com.sun.net.httpserver.HttpHandler context(String path) {
        return contexts.get(path);
    }

    /** The handler of a method, so a stand-in can add to its answer. */
    public Handler handler(String method) {
        return handlers.get(method);
    }

    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public synchronized List<Session> sessions() {
        return new ArrayList<>(sessions.values());
    }

    public ObjectNode object() {
        return json.createObjectNode();
    }

    synchronized Session session(String cookie) throws Failure {
        Session session = cookie != null ? sessions.get(cookie) : null;
        if (session == null || !session.open) throw new Failure(RET_NO_LOGIN, "Not logged in");
        return session;
    }

    private ObjectNode queueStats() {
        ObjectNode last = object().put("queued_ts", 0).put("ack_ts", 0).put("sent_ts", 0).put("roundtrip", 0);
        ObjectNode total = object().put("sent", 0).put("acks", 0).put("roundtrip", 0);
        ObjectNode stats = object().put("queued", 0);
        stats.set("last", last);
        stats.set("total", total);
        return stats;
    }

    ObjectNode companyInfo(Driver driver) {
        ObjectNode info = object().put("chat_server", "127.0.0.1:" + port()).put("api_server", "")
                .put("coname", driver.company).put("units", "METRIC").put("ts", System.currentTimeMillis());
        info.setAll(companyInfoExtras.deepCopy());
        return info;
    }

    /** Further keys of the company info (session settings such as zone_checkin); part stand-ins add them. */
    public final ObjectNode companyInfoExtras = json.createObjectNode();
    /** Further keys of the sign-in answer (the driver app config "app_config"); part stand-ins add them. */
    public final ObjectNode loginExtras = json.createObjectNode();

    private static ObjectNode deviceLogin(DispatchServer s, JsonNode data, String cookie) throws Failure {
        if (data.path("api").asInt() != 2) throw new Failure(RET_WRONG_API_VERSION, "Wrong API version");
        String company = data.path("company").asText("");
        String user = data.has("email") ? data.path("email").asText("") : data.path("user").asText("");
        String pwd = data.path("pwd").asText("");
        Driver found = null;
        synchronized (s) {
            for (Driver d : s.drivers) {
                if (d.user.equals(user) && (!data.has("company") || d.company.equalsIgnoreCase(company))) found = d;
            }
        }
        if (found == null || !found.password.equals(pwd)) {
            throw new Failure(RET_WRONG_PASSWORD, "Wrong company, user or password");
        }
        Session session;
        synchronized (s) {
            session = new Session(s.nextSession++, found);
            s.sessions.put("DSESSION=" + session.id, session);
        }
        ObjectNode identity = s.object().put("id", session.id).put("cid", found.companyId)
                .put("uid", found.userId).put("roles", data.path("roles").asInt(1)).put("salt", "00");
        ObjectNode driverData = s.object();
        driverData.set("phone", s.object().put("active", 0));
        ObjectNode out = s.object().put("ts", System.currentTimeMillis());
        out.set("session", identity);
        out.set("info", s.companyInfo(found));
        out.set("driver_data", driverData);
        out.put("dtp-server", "127.0.0.1");
        out.put("cookie", "DSESSION=" + session.id);
        out.setAll(s.loginExtras.deepCopy());
        return out;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String method = null;
        JsonNode data = json.createObjectNode();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            JsonNode body = json.readTree(readAll(exchange.getRequestBody()));
            method = body.path("method").asText(null);
            if (body.has("data") && !body.get("data").isNull()) data = body.get("data");
        } else {
            method = query.get("get");
            if (query.containsKey("data")) data = json.readTree(query.get("data"));
        }
        String cookie = null;
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        if (header != null) {
            for (String part : header.split(";")) {
                if (part.trim().startsWith("DSESSION=")) cookie = part.trim();
            }
        }
        synchronized (this) {
            calls.add(method);
        }
        ObjectNode answer = object();
        Handler handler = method != null ? handlers.get(method) : null;
        if (handler == null) {
            answer.put("retcode", 1).put("err_msg", "Unknown method " + method);
        } else {
            try {
                ObjectNode result = handler.handle(this, data, cookie);
                if (result.has("cookie")) {
                    exchange.getResponseHeaders().add("Set-Cookie", result.remove("cookie").asText() + "; Path=/");
                }
                answer.put("retcode", 0);
                answer.set("data", result);
            } catch (Failure f) {
                answer.put("retcode", f.retcode).put("err_msg", f.getMessage());
            }
        }
        byte[] out = json.writeValueAsBytes(answer);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) buf.write(chunk, 0, n);
        return buf.toByteArray();
    }
}
