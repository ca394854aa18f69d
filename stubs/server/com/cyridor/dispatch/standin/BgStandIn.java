// Stand-in for the dispatch server's side of the work the app runs by itself (pushes over UDP and
// what the app sends or is sent without a screen of its own), which cannot be had here. It adds to
// DispatchServer: taking the UDP port while another run on this machine may hold it for a moment,
// the message-queue push (the datagram that tells the app how far its message queue reaches), the
// company extras with the chat templates and the driver's chat permissions, and the text messages
// the server asks the app to send to passengers ("clientnotify").
package com.cyridor.dispatch.standin;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import messages.IntLongMessage;
import net.melvilin.PacketCodec;

public class BgStandIn {
    final DispatchServer server;
    private final ArrayNode sms;
    private long smsTs = 0;
    private final List<String> uploads = new ArrayList<>();
    private final List<String> logs = new ArrayList<>();
    private final Map<String, byte[]> audio = new HashMap<>();

    public BgStandIn(DispatchServer server) {
        this.server = server;
        this.sms = server.json.createArrayNode();
        server.handle("companyextras", (s, d, c) -> {
            s.session(c);
            ObjectNode template = s.object().put("id", 1).put("text", "On my way").put("color", "#2e7d32")
                    .put("roles", 0).put("prio", 1);
            ObjectNode imTmpl = s.object();
            imTmpl.set("tmpls", s.json.createArrayNode().add(template));
            imTmpl.set("perms", s.object().set("driver", s.object().put("custom", 1).put("send_to", 3)));
            ObjectNode out = s.object().put("ts", System.currentTimeMillis());
            out.set("im_tmpl", imTmpl);
            return out;
        });
        server.companyInfoExtras.put("api_server", "http://" + server.address());
        // Only the chat audience: tokens for other services (maps) are not served here.
        server.handle("jwt", (s, d, c) -> {
            s.session(c);
            if (!"chat".equals(d.path("sub").asText())) throw new DispatchServer.Failure(1, "Unknown audience");
            return s.object().put("token", "token-chat");
        });
        // The upload takes the chat token and the form with the audio in its "file" field.
        server.context("/chat/audiomessage/upload", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            boolean ok = "Bearer token-chat".equals(exchange.getRequestHeaders().getFirst("Authorization"))
                    && body.contains("name=\"file\"");
            String id;
            synchronized (this) {
                if (ok) uploads.add(body);
                id = "audio-" + uploads.size();
            }
            reply(exchange, ok ? 200 : 400, ok ? "{\"metadata\":{\"id\":\"" + id + "\"}}" : "{}");
        });
        // A voice message's audio, fetched by its id with the chat token.
        server.context("/chat/audiomessage/", exchange -> {
            String id = exchange.getRequestURI().getPath().substring("/chat/audiomessage/".length());
            byte[] data;
            synchronized (this) {
                data = audio.get(id);
            }
            boolean ok = data != null && "Bearer token-chat".equals(exchange.getRequestHeaders().getFirst("Authorization"));
            exchange.sendResponseHeaders(ok ? 200 : 404, ok ? data.length : -1);
            try (OutputStream body = exchange.getResponseBody()) {
                if (ok) body.write(data);
            }
        });
        server.context("/driver/log", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                logs.add(body);
            }
            reply(exchange, 200, "{}");
        });
        server.handle("clientnotify", (s, d, c) -> {
            s.session(c);
            ObjectNode out = s.object();
            ArrayNode due = s.json.createArrayNode();
            synchronized (this) {
                // Only the messages filed after the time the app gives.
                long since = d.path("ts").asLong();
                for (int i = 0; i < sms.size(); i++) {
                    if (sms.get(i).path("filed").asLong() > since) due.add(sms.get(i));
                }
                out.put("ts", smsTs);
            }
            out.set("sms", due);
            return out;
        });
    }

    /** startUdp(), waiting up to five minutes while another run on this machine holds the port. */
    public static DispatchServer startUdp(DispatchServer server) throws IOException, InterruptedException {
        for (int i = 0; ; i++) {
            try {
                return server.startUdp();
            } catch (BindException e) {
                if (i >= 3000) throw e;
                Thread.sleep(100);
            }
        }
    }

    /** Files a text message for a passenger; the app sends it after a command 61 push. */
    public synchronized void fileSms(String phone, String body) {
        smsTs++;
        ObjectNode message = server.object().put("phone_number", phone).put("filed", smsTs);
        message.set("message", server.object().put("body", body));
        sms.add(message);
    }

    /**
     * The message-queue push: the session's queue now reaches sequence number seq (as of the
     * server time ts), so the app fetches the messages it has not had yet. Sent to the app's UDP port.
     */
    public void announce(int appPort, int seq, long ts) throws IOException {
        int session = server.sessions().get(0).id;
        byte[] bytes = PacketCodec.wrap(new IntLongMessage(seq, session, ts)).toBytes();
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), appPort));
        }
    }

    /** Files a voice message's audio under its id, for the app to fetch. */
    public synchronized void addAudio(String id, byte[] data) {
        audio.put(id, data);
    }

    /** The voice message uploads taken, each the raw multipart body. */
    public synchronized List<String> uploads() {
        return new ArrayList<>(uploads);
    }

    /** The log documents posted, each the request body. */
    public synchronized List<String> logs() {
        return new ArrayList<>(logs);
    }

    private static void reply(com.sun.net.httpserver.HttpExchange exchange, int status, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }
}
