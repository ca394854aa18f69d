package com.cyridor.dispatch.standin;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;

import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the card-reader SDK's transaction gateway, served on the dispatch server stand-in's
 * host (loopback) at /fenvevo/txgw/ (JSON-RPC 2.0: a result, or an error with its message); the
 * SDK's setting "api_transaction_gateway_url" is pointed at it. A "checkout" directive is answered with a confirmation screen whose button's directive is
 * "charge" ("charge" is answered with a transaction code, or after decline() with the error "Card declined"), or, after manualEntry(), with a card
 * details form whose pay button's directive is "manual_entry" (after withoutPayButton(), a form with no button). "txgw_checkout" opens a checkout
 * with the stand-in's RSA public key; "manual_entry" decrypts the card details sent (kept, see
 * cards()) and answers a successful transaction. After applicationSelection(), "checkout" asks to
 * choose between two card applications; "select_application" is answered with a transaction code. Any other directive is answered with an error.
 * The requests received are kept. The merchant API (/fenvevo/api/, the setting "api_url") answers
 * "get_dashboard_token" with a fixed one-time token; the web dashboard's address (the setting
 * "api_dashboard_url") serves nothing.
 */
public class FenvevoStandIn {
    public static final String PATH = "/fenvevo/txgw";
    public static final String API_PATH = "/fenvevo/api";
    public static final String DASHBOARD_TOKEN = "OTP1";

    private final ObjectMapper json = new ObjectMapper();
    private final List<JsonNode> requests = new ArrayList<>();
    private final List<JsonNode> cards = new ArrayList<>();
    private final KeyPair keys;
    private boolean manualEntry;
    private boolean payButton = true;
    private boolean applicationSelection;
    private boolean decline;
    private int transactions;

    public FenvevoStandIn(DispatchServer server) throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        server.context(PATH, exchange -> {
            JsonNode request = json.readTree(exchange.getRequestBody());
            synchronized (this) {
                requests.add(request);
            }
            ObjectNode reply = json.createObjectNode();
            reply.put("jsonrpc", "2.0");
            reply.set("id", request.path("id"));
            ObjectNode result = answer(request.path("method").asText(), request.path("params"));
            if (result.has("error")) {
                reply.putObject("error").put("message", result.path("error").asText());
            } else {
                reply.set("result", result);
            }
            byte[] body = json.writeValueAsBytes(reply);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.context(API_PATH, exchange -> {
            JsonNode request = json.readTree(exchange.getRequestBody());
            ObjectNode reply = json.createObjectNode();
            reply.put("jsonrpc", "2.0");
            reply.set("id", request.path("id"));
            if ("get_dashboard_token".equals(request.path("method").asText())) {
                reply.putObject("result").put("token", DASHBOARD_TOKEN);
            } else {
                reply.putObject("error").put("message", "Unknown method");
            }
            byte[] body = json.writeValueAsBytes(reply);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        RuntimeEnvironment.getApplication().getSharedPreferences("fenvevo_sdk", Context.MODE_PRIVATE).edit()
                .putString("api_transaction_gateway_url", "http://" + server.address() + PATH + "/")
                .putString("api_url", "http://" + server.address() + API_PATH + "/")
                .putString("api_dashboard_url", dashboardUrl(server)).commit();
    }

    /** Where the SDK's web dashboard is taken to be (nothing is served there). */
    public static String dashboardUrl(DispatchServer server) {
        return "http://" + server.address() + "/fenvevo/dashboard/";
    }

    /** The checkout's first screen is a card details form. */
    public synchronized FenvevoStandIn manualEntry() {
        manualEntry = true;
        return this;
    }

    /** The card details form comes without a pay button. */
    public synchronized FenvevoStandIn withoutPayButton() {
        payButton = false;
        return this;
    }

    /** The checkout's first screen asks which of the card's applications to use. */
    public synchronized FenvevoStandIn applicationSelection() {
        applicationSelection = true;
        return this;
    }

    /** The card is declined: "charge" is answered with an error. */
    public synchronized FenvevoStandIn decline() {
        decline = true;
        return this;
    }

    private synchronized ObjectNode answer(String method, JsonNode params) {
        ObjectNode result = json.createObjectNode();
        if ("checkout".equals(method) && applicationSelection) {
            ObjectNode screen = result.putObject("screen");
            screen.put("type", "application_selection");
            screen.put("title", "Choose account");
            ArrayNode buttons = screen.putArray("buttons");
            for (String[] app : new String[][] {{"Credit", "A0000000031010"}, {"Debit", "A0000000032010"}}) {
                ObjectNode button = buttons.addObject();
                button.put("ref", app[1]);
                button.put("name", app[0]);
                ObjectNode directive = button.putObject("directive");
                directive.put("action", "select_application");
                directive.putObject("params").put("aid", app[1]);
            }
            screen.putObject("supp_info").put("cancel_button_text", "Cancel");
        } else if ("select_application".equals(method)) {
            result.put("transaction_code", "TX" + (++transactions));
        } else if ("checkout".equals(method) && manualEntry) {
            ObjectNode screen = result.putObject("screen");
            screen.put("type", "manual_entry");
            screen.put("title", "Card details");
            ArrayNode buttons = screen.putArray("buttons");
            if (payButton) {
                ObjectNode pay = buttons.addObject();
                pay.put("ref", "pay_button");
                pay.put("name", "Pay");
                pay.putObject("directive").put("action", "manual_entry");
            }
            ObjectNode fields = screen.putArray("sections").addObject().putObject("fieldset").putObject("fields");
            field(fields, "number", "Card number", "[0-9]{12,19}");
            field(fields, "expiration_month", "Expiry", "(0?[1-9]|1[0-2])");
            field(fields, "expiration_year", null, "[0-9]{2}");
            field(fields, "cvv", "Security code", "[0-9]{3,4}").put("masked", true);
        } else if ("txgw_checkout".equals(method)) {
            ObjectNode checkout = result.putObject("checkout");
            checkout.put("checkout_id", "C" + (transactions + 1));
            checkout.put("public_key", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        } else if ("manual_entry".equals(method)) {
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
                cards.add(json.readTree(new String(cipher.doFinal(Base64.getDecoder().decode(params.path("card").asText())), StandardCharsets.UTF_8)));
                result.put("tx_id", "TX" + (++transactions));
                result.put("status", "successful");
            } catch (Exception e) {
                result.put("error", "Card details unreadable");
            }
        } else if ("checkout".equals(method)) {
            ObjectNode screen = result.putObject("screen");
            screen.put("type", "information");
            screen.put("title", "Confirm payment");
            screen.put("url", "about:blank");
            ArrayNode buttons = screen.putArray("buttons");
            ObjectNode button = buttons.addObject();
            button.put("ref", "charge");
            button.put("name", "Charge " + params.path("total").asText() + " " + params.path("currency").asText());
            ObjectNode directive = button.putObject("directive");
            directive.put("action", "charge");
            directive.putObject("params").put("checkout_id", "C" + (transactions + 1));
        } else if ("charge".equals(method) && decline) {
            result.put("error", "Card declined");
        } else if ("charge".equals(method)) {
            result.put("transaction_code", "TX" + (++transactions));
        } else {
            result.put("error", "Unknown directive " + method);
        }
        return result;
    }

    private ObjectNode field(ObjectNode fields, String name, String title, String regex) {
        ObjectNode field = fields.putObject(name);
        if (title != null) {
            field.put("title", title);
        }
        ObjectNode validation = field.putObject("validation");
        validation.put("regex", regex);
        validation.put("error_message", "Check this field");
        return field;
    }

    /** The card details the gateway received, decrypted. */
    public synchronized List<JsonNode> cards() {
        return new ArrayList<>(cards);
    }

    public synchronized List<JsonNode> requests() {
        return new ArrayList<>(requests);
    }
}
