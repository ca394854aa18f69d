package com.cyridor.dispatch.standin;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the card-reader SDK's transaction gateway, served on the dispatch server stand-in's
 * host (loopback) at /fenvevo/txgw; the SDK's setting "api_transaction_gateway_url" is pointed at
 * it. A "checkout" directive is answered with a confirmation screen whose button's directive is
 * "charge"; "charge" is answered with a transaction code; any other directive with an error. The
 * directives received are kept.
 */
public class FenvevoStandIn {
    public static final String PATH = "/fenvevo/txgw";

    private final ObjectMapper json = new ObjectMapper();
    private final List<JsonNode> requests = new ArrayList<>();
    private int transactions;

    public FenvevoStandIn(DispatchServer server) {
        server.context(PATH, exchange -> {
            JsonNode request = json.readTree(exchange.getRequestBody());
            synchronized (this) {
                requests.add(request);
            }
            byte[] body = json.writeValueAsBytes(answer(request.path("method").asText(), request.path("params")));
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        RuntimeEnvironment.getApplication().getSharedPreferences("fenvevo_sdk", Context.MODE_PRIVATE).edit()
                .putString("api_transaction_gateway_url", "http://" + server.address() + PATH).commit();
    }

    private synchronized ObjectNode answer(String method, JsonNode params) {
        ObjectNode result = json.createObjectNode();
        if ("checkout".equals(method)) {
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
        } else if ("charge".equals(method)) {
            result.put("transaction_code", "TX" + (++transactions));
        } else {
            result.put("error", "Unknown directive " + method);
        }
        return result;
    }

    public synchronized List<JsonNode> requests() {
        return new ArrayList<>(requests);
    }
}
