// Stand-in for the parts of the company's dispatch server that the receipt and relay devices use,
// which cannot be had here: the receipt template sent with the shift start ("pos_receipt_template",
// a Mustache body), the event/action bindings sent with the company extras ("evact": here one
// event that drives the Bluetooth relay dongle), and the relay mail that carries an e-mailed
// receipt ("relay-mail", kept as received). The shift start also names the vehicle ("vinfo") and the meter ("app_config"), and the driver info carries the
// fields the app requires of a user. It wraps the handlers JobsStandIn and DispatchServer
// registered, so register it after them.
package com.cyridor.dispatch.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

public class DevicesStandIn {
    private final List<JsonNode> mails = new ArrayList<>();
    private volatile String receiptTemplate;
    private volatile ObjectNode evact;

    public DevicesStandIn(DispatchServer server) {
        DispatchServer.Handler startShift = server.handler("startshift");
        server.handle("startshift", (s, d, c) -> {
            ObjectNode out = startShift.handle(s, d, c);
            if (receiptTemplate != null) {
                out.set("pos_receipt_template", s.object().put("body", receiptTemplate));
            }
            if (!out.has("vinfo")) {
                // the vehicle the shift runs on, which the receipt names
                out.set("vinfo", vehicle(s, d, c));
            }
            if (!out.has("app_config")) {
                // the meter the company sets: the in-app one, no tariffs (MeterStandIn sets one)
                ObjectNode appConfig = s.object();
                appConfig.set("quanetro", s.object().put("mode", "in_app"));
                out.set("app_config", appConfig);
            }
            return out;
        });
        DispatchServer.Handler driverInfo = server.handler("mydriverinfo");
        server.handle("mydriverinfo", (s, d, c) -> {
            ObjectNode out = driverInfo.handle(s, d, c);
            ObjectNode user = (ObjectNode) out.path("user");
            // the fields the app requires of a user, which the receipt names
            String[] name = s.session(c).driver.name.split(" ", 2);
            if (!user.has("roles")) user.put("roles", 0);
            if (!user.has("first_name")) user.put("first_name", name[0]);
            if (!user.has("last_name")) user.put("last_name", name.length > 1 ? name[1] : "");
            if (!user.has("phone_number")) user.put("phone_number", "");
            if (!user.has("options")) user.set("options", s.object());
            return out;
        });
        DispatchServer.Handler extras = server.handler("companyextras");
        server.handle("companyextras", (s, d, c) -> {
            ObjectNode out = extras.handle(s, d, c);
            if (evact != null) {
                out.set("evact", evact);
            }
            return out;
        });
        server.handle("relay-mail", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                mails.add(d);
            }
            return s.object();
        });
    }

    /** The vehicle a shift starts on (the request's "vid") as the shift start names it, "vinfo". */
    static ObjectNode vehicle(DispatchServer s, JsonNode d, String c) throws DispatchServer.Failure {
        DispatchServer.Driver driver = s.session(c).driver;
        ObjectNode vinfo = s.object().put("uid", driver.userId).put("cid", driver.companyId)
                .put("vid", d.path("vid").asInt(1)).put("callsign", "Car " + d.path("vid").asInt(1));
        vinfo.set("tags", s.object());
        return vinfo;
    }

    /** The receipt template body the next shift start carries. */
    public DevicesStandIn receiptTemplate(String body) {
        receiptTemplate = body;
        return this;
    }

    /**
     * Binds event (e.g. "vehicle:not_free") to the Bluetooth relay, which writes commandHex (hex
     * digits) to the dongle; sent with the next company extras.
     */
    public DevicesStandIn relayOn(DispatchServer server, String event, String commandHex) {
        ObjectNode data = server.object().put("command_data", commandHex).put("is_hex_encoded", true);
        ObjectNode action = server.object().put("@type", "bluetooth_relay");
        action.putArray("domains").add("driver_app");
        action.set("data", data);
        ObjectNode act = server.object().put("event_name", event).put("enabled", true);
        act.set("action", action);
        ObjectNode config = server.object();
        config.putArray("events").add(act);
        evact = config;
        return this;
    }

    /** The relay mails received (the request data: subject, recipient, attachments), oldest first. */
    public synchronized List<JsonNode> mails() {
        return new ArrayList<>(mails);
    }
}
