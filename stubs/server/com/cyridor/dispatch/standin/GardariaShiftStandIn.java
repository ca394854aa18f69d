// Stand-in for the Gardaria shift API (the meter maker's server that takes the signed shift data a
// meter hands over), which cannot be had here. A plain HTTP server on a loopback port: POST
// /api/v1/shift with the "x-api-key" header and a JSON shift report (gzip-compressed when the
// request says so). A known key gets 200 and the report is kept; any other key gets 401.
package com.cyridor.dispatch.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class GardariaShiftStandIn {
    private final HttpServer http;
    private final String apiKey;
    private final List<JsonNode> reports = new ArrayList<>();
    private int requests;

    public GardariaShiftStandIn(String apiKey) throws IOException {
        this.apiKey = apiKey;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/api/v1/shift", this::shift);
        http.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized List<JsonNode> reports() {
        return new ArrayList<>(reports);
    }

    public synchronized int requests() {
        return requests;
    }

    private void shift(HttpExchange exchange) throws IOException {
        synchronized (this) {
            requests++;
        }
        InputStream body = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = new GZIPInputStream(body);
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        body.transferTo(buf);
        String answer;
        int code;
        if (!"POST".equals(exchange.getRequestMethod())) {
            code = 405;
            answer = "method not allowed";
        } else if (!apiKey.equals(exchange.getRequestHeaders().getFirst("x-api-key"))) {
            code = 401;
            answer = "unknown api key";
        } else {
            synchronized (this) {
                reports.add(new ObjectMapper().readTree(buf.toString(StandardCharsets.UTF_8)));
            }
            code = 200;
            answer = "stored";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
