// Stand-in for the part of the company's dispatch server that the start's jobs add to its login:
// the driver's phone settings (driver_data.phone, with the SIP account the session's phone uses)
// and the company's settings in the session info (e.g. its extended flags, "extflags").
package com.cyridor.dispatch.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

public final class StartStandIn {
    private StartStandIn() {
    }

    /** Every login from now on answers with this company setting in its session info. */
    public static void companySetting(DispatchServer server, String key, int value) {
        DispatchServer.Handler login = server.handler("devicelogin");
        server.handle("devicelogin", (s, data, cookie) -> {
            ObjectNode out = login.handle(s, data, cookie);
            ((ObjectNode) out.get("info")).put(key, value);
            return out;
        });
    }

    /** Every login from now on answers with these phone settings (a JSON object) for the driver. */
    public static void phone(DispatchServer server, String phoneJson) throws IOException {
        JsonNode phone = new ObjectMapper().readTree(phoneJson);
        DispatchServer.Handler login = server.handler("devicelogin");
        server.handle("devicelogin", (s, data, cookie) -> {
            ObjectNode out = login.handle(s, data, cookie);
            ((ObjectNode) out.get("driver_data")).set("phone", phone.deepCopy());
            return out;
        });
    }
}
