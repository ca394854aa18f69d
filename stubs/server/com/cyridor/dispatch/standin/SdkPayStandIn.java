// Stand-in for the card-reader SDK's payment backend (its "API" and "CARD_PAYMENT" services), which cannot
// be had here. A plain HTTP server on a loopback port; every answer is the backend's envelope
// {"RESPONSE_CODE": .., "PAYLOAD": {..}} and is computed from the request and the card payments the test
// put in:
// - GET /api/resources/payment/card?apiReference=R: the card payment made under the reference R (its amount,
//   UUID, date, card); 404 when none was.
// - GET /api/resources/payment/card/refundable/UUID: {"refundable": true} while less than the payment's amount
//   has been refunded; 404 for an unknown UUID.
// - POST /mobile/refund with CARD_PAYMENT_UUID and REFUND_AMOUNT: refunds that amount of the payment and
//   answers the refund (its own UUID, the amount as a negative number, the card); an amount above what is
//   left to refund is refused (RESPONSE_CODE 400, no payload); 404 for an unknown UUID.
// - POST /mobile/cardpayment/getconfig: the merchant's card payment config: the third reader model offers
//   tipping, as a percentage (5, 10, 15 %) or an extra amount, in a two-decimal currency; so does the second
//   after tips().
// - GET /api/me/config: the merchant's user config, which the same "API" service serves: passed on to the
//   sign-in stand-in, which signed the merchant in.
// - POST /mobile/mirivo/config: a reader's configuration: asked first (READY_TO_ISSUE_COMMAND), it has the
//   reader run one configuration command (0x301); given the reader's answer (RESPONSE_FROM_READER), it
//   finishes with the named commands: the descriptor request (0x311), the payment's init command (0x401
//   with the amount, six bytes) and the gratuity request (CAPTURE_GRATUITY: 0x409 with the amount). After
//   offerUpdate(), until the reader reports the update run, it also offers a software update (AVAILABLE): its
//   descriptor command (SOFTWARE_UPDATE: 0x321) and the reset (RESET_DEVICE: 0x341).
// - POST /mobile/mirivo/readersoftware/update: given the reader's answers to the update's descriptor command,
//   the update for the reader (0x331, carrying the new software version, four bytes); given the reader's
//   answers to it, the update is run and the reader up to date.
// - POST /mobile/mirivo/chip, /swipe, /contactless: a card payment with the reader's answers: approved (the
//   card, a new payment UUID, the amount and references asked; the payment is then known under its reference), or declined
//   once after decline(); both with the completion command (0x403) for the reader. /mobile/mirivo/finalize and
//   /abort are taken.
// The reader's command codes are this stand-in's and CardReaderStandIn's own: the app's code gives none.
package com.cyridor.dispatch.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class SdkPayStandIn {
    private static final ObjectMapper JSON = new ObjectMapper();

    /** A card payment the backend knows, and what has been refunded of it. */
    public static final class CardPayment {
        public final String reference;
        public final String uuid = UUID.randomUUID().toString();
        public final long amount;
        public final String cardType;
        public final String lastDigits;
        public final Date date = new Date();
        long refunded;

        CardPayment(String reference, long amount, String cardType, String lastDigits) {
            this.reference = reference;
            this.amount = amount;
            this.cardType = cardType;
            this.lastDigits = lastDigits;
        }
    }

    private final HttpServer http;
    private final Map<String, CardPayment> byReference = new LinkedHashMap<>();
    private final Map<String, CardPayment> byUuid = new LinkedHashMap<>();
    private final List<JsonNode> refunds = new ArrayList<>();

    private final String signInUrl;
    private volatile boolean declining;
    private volatile boolean tipping;
    private volatile boolean updateOffered;
    private volatile boolean updated;

    /** [signInUrl]: the sign-in stand-in's base URL, which answers the merchant's user config. */
    public SdkPayStandIn(String signInUrl) throws IOException {
        this.signInUrl = signInUrl;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/api/me/config", this::userConfig);
        http.createContext("/api/resources/payment/card", this::cardPayment);
        http.createContext("/mobile/refund", this::refund);
        http.createContext("/mobile/cardpayment/getconfig", this::paymentConfig);
        http.createContext("/mobile/mirivo", this::reader);
        http.start();
    }

    public synchronized CardPayment addCardPayment(String reference, long amount, String cardType, String lastDigits) {
        CardPayment payment = new CardPayment(reference, amount, cardType, lastDigits);
        byReference.put(reference, payment);
        byUuid.put(payment.uuid, payment);
        return payment;
    }

    /** The next card payment asked is declined. */
    public void decline() {
        declining = true;
    }

    /** The merchant's second reader model offers tipping too, from the next payment config on. */
    public void tips() {
        tipping = true;
    }

    /** Reader configurations offer a software update until a reader has run it. */
    public void offerUpdate() {
        updateOffered = true;
    }

    /** The base URL of the SDK's "API" service. */
    public String apiUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/api";
    }

    /** The base URL of the SDK's "CARD_PAYMENT" service. */
    public String cardPaymentUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/mobile";
    }

    /** The refund requests the backend took, as sent. */
    public synchronized List<JsonNode> refunds() {
        return Collections.unmodifiableList(new ArrayList<>(refunds));
    }

    public void stop() {
        http.stop(0);
    }

    private void cardPayment(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String refundable = "/api/resources/payment/card/refundable/";
        CardPayment payment;
        synchronized (this) {
            if (path.startsWith(refundable)) {
                payment = byUuid.get(URLDecoder.decode(path.substring(refundable.length()), StandardCharsets.UTF_8));
            } else {
                payment = byReference.get(query(exchange.getRequestURI().getRawQuery()).get("apiReference"));
            }
        }
        if (payment == null) {
            send(exchange, 404, "{\"RESPONSE_CODE\":404}");
            return;
        }
        ObjectNode payload = JSON.createObjectNode();
        if (path.startsWith(refundable)) {
            synchronized (this) {
                payload.put("refundable", payment.refunded < payment.amount);
            }
        } else {
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            payload.put("amount", payment.amount).put("cardPaymentUUID", payment.uuid).put("date", iso.format(payment.date))
                    .put("referenceNumber", payment.reference).put("cardType", payment.cardType)
                    .put("cardPaymentEntryMode", "CHIP").put("panLastDigits", payment.lastDigits);
        }
        send(exchange, 200, envelope(200, payload));
    }

    private void paymentConfig(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        ObjectNode gratuity = JSON.createObjectNode().put("AVAILABLE", true).put("TYPE", "PERCENTAGE").put("CURRENCY_EXPONENT", "02")
                .put("MIN_PA_VERSION", "1.0.0");
        ObjectNode percentage = gratuity.putArray("TYPES").addObject().put("TYPE", "PERCENTAGE").put("MIN_PA_VERSION", "1.0.0")
                .put("ALLOW_CENTS", true);
        percentage.putArray("PREDEFINED_PERCENTAGES").add(5).add(10).add(15);
        ((com.fasterxml.jackson.databind.node.ArrayNode) gratuity.get("TYPES")).addObject().put("TYPE", "EXTRA_AMOUNT")
                .put("MIN_PA_VERSION", "1.0.0").put("ALLOW_CENTS", true);
        ObjectNode reader = JSON.createObjectNode();
        reader.set("GRATUITY", gratuity);
        reader.putObject("OFFLINE").put("AVAILABLE", false);
        ObjectNode payload = JSON.createObjectNode().put("ACCOUNT_TYPE_SELECTION", false);
        payload.set("MIRIVO_DEVICE_3", reader);
        if (tipping) payload.set("MIRIVO_DEVICE_2", reader);
        send(exchange, 200, envelope(200, payload));
    }

    private void reader(HttpExchange exchange) throws IOException {
        JsonNode body = JSON.readTree(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        ObjectNode payload = JSON.createObjectNode();
        if (path.endsWith("/config") && "READY_TO_ISSUE_COMMAND".equals(body.path("EMV_PROTOCOL_STATE").asText())) {
            payload.put("EMV_PROTOCOL_STATE", "ISSUE_READER_COMMAND").put("CONVERSATION_CONTEXT", "configuration");
            payload.putArray("EMV_COMMANDS").add(packet(0x301));
        } else if (path.endsWith("/config")) {
            payload.put("EMV_PROTOCOL_STATE", "COMMUNICATION_FINISHED");
            ObjectNode blocks = payload.putObject("NAMED_COMMAND_BLOCKS");
            blocks.putObject("DESCRIPTORS_RESPONSE").putArray("COMMANDS").addObject().put("HEX", "0311000000").putObject("PARAMETERS");
            ObjectNode init = blocks.putObject("INIT_TRANSACTION").put("CONVERSATION_CONTEXT", "payment");
            init.putArray("COMMANDS").addObject().put("HEX", "0401000006[AMOUNT]")
                    .putObject("PARAMETERS").putObject("AMOUNT").put("FIXED_LENGTH", 12);
            blocks.putObject("CAPTURE_GRATUITY").putArray("COMMANDS").addObject().put("HEX", "0409000006[AMOUNT]")
                    .putObject("PARAMETERS").putObject("AMOUNT").put("FIXED_LENGTH", 12);
            if (updateOffered && !updated) {
                payload.put("READER_SOFTWARE_UPDATE", "AVAILABLE");
                blocks.putObject("SOFTWARE_UPDATE").put("CONVERSATION_CONTEXT", "software-update")
                        .putArray("COMMANDS").addObject().put("HEX", "0321000000").putObject("PARAMETERS");
                blocks.putObject("RESET_DEVICE").putArray("COMMANDS").addObject().put("HEX", "0341000000").putObject("PARAMETERS");
            }
        } else if (path.endsWith("/readersoftware/update") && "software-update".equals(body.path("CONVERSATION_CONTEXT").asText())) {
            payload.put("EMV_PROTOCOL_STATE", "ISSUE_READER_COMMAND").put("CONVERSATION_CONTEXT", "software");
            payload.putArray("EMV_COMMANDS").add(packet(0x331, 2, 5, 0, 0));
        } else if (path.endsWith("/readersoftware/update")) {
            updated = true;
            payload.put("EMV_PROTOCOL_STATE", "COMMUNICATION_FINISHED");
        } else if (path.endsWith("/chip") || path.endsWith("/swipe") || path.endsWith("/contactless")) {
            long amount = body.path("AMOUNT").asLong();
            payload.put("EMV_PROTOCOL_STATE", "ISSUE_READER_COMMAND_AND_COMMUNICATION_FINISHED");
            payload.putArray("EMV_COMMANDS").add(packet(0x403));
            if (declining) {
                declining = false;
                payload.put("EMV_CONVERSATION_RESULT", "DECLINED").put("TITLE", "Declined").put("DESCRIPTION", "The card issuer declined")
                        .put("TRANSACTION_ID", UUID.randomUUID().toString());
            } else {
                CardPayment paid = addCardPayment(body.path("REFERENCES").path("apiReference").asText(), amount, "VISA", "4242");
                payload.put("EMV_CONVERSATION_RESULT", "TRANSACTION_APPROVED").put("AMOUNT", amount).put("CARD_TYPE", paid.cardType)
                        .put("CARD_LAST_DIGITS", paid.lastDigits).put("CARD_PAYMENT_UUID", paid.uuid).put("CARD_PAYMENT_ENTRY_MODE", "CHIP")
                        .set("REFERENCES", body.path("REFERENCES"));
            }
        }
        send(exchange, 200, envelope(200, payload));
    }

    /** A whole reader packet: sequence (not 0, which marks the reader's own notices), command, status, length, payload, XOR checksum. */
    private static String packet(int command, int... payload) {
        byte[] packet = new byte[payload.length + 7];
        packet[0] = 0x7f;
        packet[1] = (byte) (command >> 8);
        packet[2] = (byte) command;
        packet[5] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) packet[6 + i] = (byte) payload[i];
        for (int i = 0; i < packet.length - 1; i++) packet[packet.length - 1] ^= packet[i];
        StringBuilder hex = new StringBuilder();
        for (byte b : packet) hex.append(String.format("%02X", b));
        return hex.toString();
    }

    private void userConfig(HttpExchange exchange) throws IOException {
        java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(signInUrl + "/me/config").openConnection();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null) get.setRequestProperty("Authorization", auth);
        int code = get.getResponseCode();
        java.io.InputStream in = code < 400 ? get.getInputStream() : get.getErrorStream();
        String body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        get.disconnect();
        send(exchange, code, body);
    }

    private void refund(HttpExchange exchange) throws IOException {
        JsonNode body = JSON.readTree(exchange.getRequestBody());
        long amount = body.path("REFUND_AMOUNT").asLong();
        String answer;
        synchronized (this) {
            CardPayment payment = byUuid.get(body.path("CARD_PAYMENT_UUID").asText());
            if (payment == null) {
                send(exchange, 404, "{\"RESPONSE_CODE\":404}");
                return;
            }
            refunds.add(body);
            if (amount <= 0 || payment.refunded + amount > payment.amount) {
                answer = "{\"RESPONSE_CODE\":400}";
            } else {
                payment.refunded += amount;
                answer = envelope(200, JSON.createObjectNode().put("AMOUNT", -amount)
                        .put("CARD_PAYMENT_UUID", UUID.randomUUID().toString()).put("CARD_TYPE", payment.cardType)
                        .put("MASKED_PAN", "**** **** **** " + payment.lastDigits));
            }
        }
        send(exchange, 200, answer);
    }

    private static String envelope(int code, ObjectNode payload) {
        ObjectNode out = JSON.createObjectNode().put("RESPONSE_CODE", code);
        out.set("PAYLOAD", payload);
        return out.toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            out.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
