// Stand-in for the card payment backend the older SDK screens reach through the card-reader SDK
// (its CARD_PAYMENT service) and the analytics events upload of its API service, which cannot be had
// here. It runs on loopback and answers from what it is sent: refunds of the card payments it knows,
// which may not take more than what is left of the payment, and batches of analytics events, kept by
// tag. It keeps what the app sent.
package com.cyridor.dispatch.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OldSdkStandIn {
    private final ObjectMapper json = new ObjectMapper();
    private final HttpServer server;
    private final Map<String, Long> left = new HashMap<>();
    private final Map<String, String> cardTypes = new HashMap<>();
    private final List<String> calls = new ArrayList<>();
    private final Map<String, List<JsonNode>> events = new HashMap<>();

    public OldSdkStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
    }

    public OldSdkStandIn start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** A card payment taken earlier, by the transaction id the backend gave it. */
    public synchronized OldSdkStandIn addPayment(String uuid, long amount, String cardType) {
        left.put(uuid, amount);
        cardTypes.put(uuid, cardType);
        return this;
    }

    /** What is left to refund of a payment. */
    public synchronized long left(String uuid) {
        return left.getOrDefault(uuid, 0L);
    }

    /** The analytics events received under a tag, in order. */
    public synchronized List<JsonNode> events(String tag) {
        return new ArrayList<>(events.getOrDefault(tag, new ArrayList<>()));
    }

    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonNode body = json.readTree(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        calls.add(exchange.getRequestMethod() + " " + path);
        if (path.endsWith("/refund")) {
            refund(exchange, body);
        } else if (path.startsWith("/events/") && body.path("events").isArray()) {
            List<JsonNode> kept = events.computeIfAbsent(path.substring("/events/".length()), tag -> new ArrayList<>());
            body.path("events").forEach(kept::add);
            answer(exchange, 200, json.createObjectNode().put("received", body.path("events").size()));
        } else {
            answer(exchange, 404, null);
        }
    }

    private void refund(HttpExchange exchange, JsonNode body) throws IOException {
        String uuid = body.path("CARD_PAYMENT_UUID").asText();
        long amount = body.path("REFUND_AMOUNT").asLong();
        Long remaining = left.get(uuid);
        if (remaining == null) {
            answer(exchange, 404, null);
            return;
        }
        ObjectNode envelope = json.createObjectNode();
        if (amount <= 0 || amount > remaining) {
            envelope.put("RESPONSE_CODE", 400).putNull("PAYLOAD");
        } else {
            left.put(uuid, remaining - amount);
            envelope.put("RESPONSE_CODE", 200).putObject("PAYLOAD")
                    .put("AMOUNT", -amount)
                    .put("CARD_PAYMENT_UUID", uuid)
                    .put("CARD_TYPE", cardTypes.get(uuid))
                    .put("MASKED_PAN", "**** 4242");
        }
        answer(exchange, 200, envelope);
    }

    private void answer(HttpExchange exchange, int code, JsonNode body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : json.writeValueAsBytes(body);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
