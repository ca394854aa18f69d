package com.cyridor.dispatch.standin;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the card-reader SDK's merchant API as the reader module calls it, served on the
 * dispatch server stand-in's host (loopback) at /fenvevo/api/merchant (JSON-RPC 2.0); the SDK's
 * setting "api_url" is pointed at /fenvevo/api/. "update_settings" is answered with an empty result
 * (the settings taken), or after refuseSettings() with an error; any other method with an error. The requests received are kept. Registered
 * with FenvevoStandIn on one server, it answers the calls of the "merchant" API in its place.
 */
public class FenPinPlusStandIn {
    public static final String API_PATH = "/fenvevo/api";

    private final ObjectMapper json = new ObjectMapper();
    private final List<JsonNode> requests = new ArrayList<>();
    private boolean refuseSettings;

    public FenPinPlusStandIn(DispatchServer server) {
        server.context(API_PATH + "/merchant", exchange -> {
            JsonNode request = json.readTree(exchange.getRequestBody());
            boolean refuse;
            synchronized (this) {
                requests.add(request);
                refuse = refuseSettings;
            }
            ObjectNode reply = json.createObjectNode();
            reply.put("jsonrpc", "2.0");
            reply.set("id", request.path("id"));
            if (!refuse && "update_settings".equals(request.path("method").asText())) {
                reply.putObject("result");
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
                .putString("api_url", "http://" + server.address() + API_PATH + "/").commit();
    }

    /** From now on a settings update is answered with an error. */
    public synchronized FenPinPlusStandIn refuseSettings() {
        refuseSettings = true;
        return this;
    }

    public synchronized List<JsonNode> requests() {
        return new ArrayList<>(requests);
    }
}
