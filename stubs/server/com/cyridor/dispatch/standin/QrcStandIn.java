// Stand-in for the QR-code payment service ("qrc_service": its PayPal and Venmo paths), which cannot be
// had here. It runs on loopback and answers from what it is sent: a wallet's onboarding (accepted, then
// still going for a number of status polls, then done), the payments it knows by their SDK reference,
// and refunds of them, which may not take more than what is left of the payment. A QR payment: the create call
// opens a session for the amount and reference it is sent, the session's socket (a WebSocket server on
// loopback) answers the subscription, and once the payer pays it pushes the payment's states; the
// acknowledgement then gives the payment, which is found by its reference from then on.
package com.cyridor.dispatch.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class QrcStandIn {
    private final ObjectMapper json = new ObjectMapper();
    private final HttpServer server;
    private final Map<String, Integer> onboardingPolls = new HashMap<>();
    private final Map<String, ObjectNode> payments = new HashMap<>();
    private final Map<String, Long> refunded = new HashMap<>();
    private final List<String> calls = new ArrayList<>();
    private final MockWebServer sockets = new MockWebServer();
    private final Map<String, ObjectNode> sessions = new HashMap<>();
    private final Map<String, WebSocket> subscribed = new HashMap<>();
    private int pollsUntilOnboarded = 2;

    public QrcStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        sockets.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(new SessionSocket());
            }
        });
    }

    public QrcStandIn start() throws IOException {
        server.start();
        sockets.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        return this;
    }

    public void stop() {
        server.stop(0);
        synchronized (this) {
            for (WebSocket socket : subscribed.values()) socket.close(1001, "stand-in stopped");
            subscribed.clear();
        }
        try {
            sockets.shutdown();
        } catch (IOException ignored) {
            // already down
        }
    }

    /** The status polls an onboarding answers "still going" to before it is done. */
    public QrcStandIn pollsUntilOnboarded(int polls) {
        pollsUntilOnboarded = polls;
        return this;
    }

    /** A payment taken earlier, found by the reference the SDK gave it. */
    public synchronized QrcStandIn addPayment(String reference, String uuid, long amount, String currency) {
        payments.put(reference, json.createObjectNode().put("uuid", uuid).put("type", "PAYPAL")
                .put("amount", amount).put("currency", currency).put("referenceNumber", reference));
        return this;
    }

    /** The payer pays every QR code shown: each subscribed socket hears scanned, processed and completed. */
    public void payerPays() {
        push("SCANNED", "PROCESSED", "COMPLETED");
    }

    /** Nobody pays the QR codes shown in time: each subscribed socket hears that its session timed out. */
    public void sessionsTimeOut() {
        push("TIMED_OUT");
    }

    private synchronized void push(String... statuses) {
        for (Map.Entry<String, WebSocket> session : subscribed.entrySet()) {
            String type = sessions.get(session.getKey()).path("type").asText();
            for (String status : statuses) {
                ObjectNode message = json.createObjectNode().put("respondingTo", "STATE_CHANGE").put("status", status);
                if ("COMPLETED".equals(status)) {
                    message.putObject("payload").put("ack_url",
                            "https://qrc_service/" + type + "/payment/" + session.getKey() + "/ack");
                }
                session.getValue().send(message.toString());
            }
        }
    }

    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public synchronized long refunded(String uuid) {
        return refunded.getOrDefault(uuid, 0L);
    }

    /** Sends the app's requests for https://qrc_service/... here instead. */
    public Interceptor interceptor() {
        return chain -> {
            HttpUrl url = chain.request().url();
            if (!"qrc_service".equals(url.host())) return chain.proceed(chain.request());
            HttpUrl local = url.newBuilder().scheme("http").host("127.0.0.1").port(port()).build();
            return chain.proceed(chain.request().newBuilder().url(local).build());
        };
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        calls.add(method + " " + path);
        String[] parts = path.split("/");
        if ("POST".equals(method) && path.endsWith("/onboarding/onboard/self")) {
            String id = parts[1] + "-" + (onboardingPolls.size() + 1);
            onboardingPolls.put(id, 0);
            exchange.getResponseHeaders().add("Location",
                    "https://qrc_service/" + parts[1] + "/onboarding/status/" + id);
            send(exchange, 202, null);
        } else if ("GET".equals(method) && path.contains("/onboarding/status/")) {
            String id = parts[parts.length - 1];
            Integer polls = onboardingPolls.get(id);
            if (polls == null) {
                send(exchange, 404, null);
            } else {
                onboardingPolls.put(id, polls + 1);
                send(exchange, polls + 1 < pollsUntilOnboarded ? 504 : 204, null);
            }
        } else if ("POST".equals(method) && parts.length == 3 && "payment".equals(parts[2])) {
            createSession(exchange, parts[1], json.readTree(body));
        } else if ("POST".equals(method) && parts.length == 5 && "ack".equals(parts[4]) && sessions.containsKey(parts[3])) {
            ObjectNode session = sessions.get(parts[3]);
            ObjectNode payment = json.createObjectNode().put("uuid", UUID.randomUUID().toString())
                    .put("type", session.path("type").asText().toUpperCase()).put("amount", session.path("amount").asLong())
                    .put("currency", session.path("currency").asText()).put("referenceNumber", session.path("reference").asText());
            payments.put(session.path("reference").asText(), payment);
            send(exchange, 200, payment);
        } else if ("DELETE".equals(method) && parts.length == 4 && "payment".equals(parts[2])) {
            send(exchange, sessions.remove(parts[3]) != null ? 201 : 404, null);
        } else if ("GET".equals(method) && path.endsWith("/payment")) {
            ObjectNode payment = payments.get(query(exchange, "sdkPaymentReference"));
            send(exchange, payment == null ? 404 : 200, payment);
        } else if ("POST".equals(method) && parts.length == 4 && "payments".equals(parts[1]) && "refund".equals(parts[3])) {
            refund(exchange, parts[2], json.readTree(body));
        } else {
            send(exchange, 404, null);
        }
    }

    /** Opens a QR session for the amount and currency sent, under the reference the SDK gave the payment. */
    private void createSession(HttpExchange exchange, String type, JsonNode request) throws IOException {
        String uuid = UUID.randomUUID().toString();
        ObjectNode session = json.createObjectNode().put("type", type).put("amount", request.path("amount").asLong())
                .put("currency", request.path("currency").asText())
                .put("reference", exchange.getRequestHeaders().getFirst("X-Payment-Reference"));
        sessions.put(uuid, session);
        ObjectNode answer = json.createObjectNode().put("qrcSessionUuid", uuid).put("qrcPayload", "QRC:" + type + ":" + uuid)
                .put("amount", request.path("amount").asLong());
        answer.putObject("rel").put("wssUrl", "ws://127.0.0.1:" + sockets.getPort() + "/" + type + "/socket");
        exchange.getResponseHeaders().add("Location", "https://qrc_service/" + type + "/payment/" + uuid);
        send(exchange, 201, answer);
    }

    /** The session's socket: a subscription to a known session is confirmed and kept for the payer's states. */
    private class SessionSocket extends WebSocketListener {
        @Override
        public void onMessage(WebSocket socket, String text) {
            synchronized (QrcStandIn.this) {
                try {
                    JsonNode request = json.readTree(text);
                    calls.add("WS " + request.path("action").asText());
                    String uuid = request.path("payload").path("qrcSessionUuid").asText();
                    if (!"SUBSCRIBE".equals(request.path("action").asText()) || !sessions.containsKey(uuid)) return;
                    subscribed.put(uuid, socket);
                    ObjectNode answer = json.createObjectNode().put("respondingTo", "SUBSCRIBE").put("status", "OK");
                    answer.putObject("payload").put("qrcSessionUuid", uuid);
                    socket.send(answer.toString());
                } catch (IOException e) {
                    socket.close(1011, "unreadable request");
                }
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(code, null);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            // the app went away
        }
    }

    private void refund(HttpExchange exchange, String uuid, JsonNode request) throws IOException {
        ObjectNode payment = null;
        for (ObjectNode p : payments.values()) {
            if (uuid.equals(p.path("uuid").asText())) payment = p;
        }
        if (payment == null) {
            send(exchange, 404, null);
            return;
        }
        long amount = request.path("amount").asLong();
        long left = payment.path("amount").asLong() - refunded(uuid);
        if (left == 0) {
            send(exchange, 400, json.createObjectNode().put("error", "#AlreadyRefunded"));
        } else if (amount > left) {
            send(exchange, 400, json.createObjectNode().put("error", "#RefundAmountExceedOriginalAmount"));
        } else {
            refunded.put(uuid, refunded(uuid) + amount);
            send(exchange, 200, payment.deepCopy().put("amount", amount));
        }
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && name.equals(pair.substring(0, eq))) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private void send(HttpExchange exchange, int code, JsonNode body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : json.writeValueAsBytes(body);
        if (body != null) exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
