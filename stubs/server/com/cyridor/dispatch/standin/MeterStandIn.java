// Stand-in for the meter side of the company's dispatch server, which cannot be had here: the shift
// start's answer (JobsStandIn's) gets the meter configuration the company sets up, app_config.quanetro
// (the meter mode and its tariff) and the payment options with the currency.
//
// The tariff: 3.00 drop covering the first 1000 m, then 2.00 per 1000 m; waiting after 60 s at 0.50
// per 30 s. One tariff (category 0) with one entry for the default schedule (id 0).
//
// Jobs are metered: the job queue answers of JobsStandIn carry each job with a fixed fare quote
// (extra.tags.fare), which the app charges instead of the meter; here the quote is left out, so the
// meter counts the fare by the tariff.
package com.cyridor.dispatch.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class MeterStandIn {
    public static final String TARIFF = "{\"tariffs\":[{\"name\":\"City\",\"category_id\":0,\"entries\":[{\"schedule_id\":0,"
            + "\"model\":{\"formula\":{\"@type\":\"std_meter\",\"iprice\":3,\"idistance\":1000,"
            + "\"trate\":{\"rate\":0,\"per\":1},\"wrate\":{\"rate\":0,\"per\":1},\"drates\":[{\"rate\":2,\"per\":1000}]},"
            + "\"wait_formula\":{\"d\":60,\"up\":0.5,\"ul\":30}}}]}],\"schedules\":{\"schedules\":[]}}";

    private volatile String mode;
    private volatile boolean forceTariff = true;

    /** The meter mode the shift start hands over: in_app_gps, in_app_obd2, or an external meter's name. */
    public MeterStandIn(DispatchServer server, String mode) {
        this.mode = mode;
        for (String method : new String[] {"startshift", "refreshjobqueue", "jobstate", "rejectjob", "setjobclearing",
                "jobfinished", "hailedjob", "acceptoffer"}) {
            DispatchServer.Handler queue = server.handler(method);
            if (queue != null) {
                server.handle(method, (s, d, c) -> withoutFareQuotes(queue.handle(s, d, c)));
            }
        }
        DispatchServer.Handler shiftStart = server.handler("startshift");
        server.handle("startshift", (s, d, c) -> {
            ObjectNode out = shiftStart.handle(s, d, c);
            ObjectNode quanetro = s.object().put("mode", this.mode);
            quanetro.set("options", s.object().put("force_tariff", forceTariff));
            quanetro.set("tariff_options", parse(TARIFF));
            ObjectNode config = out.path("app_config") instanceof ObjectNode ? (ObjectNode) out.path("app_config") : out.putObject("app_config");
            config.set("quanetro", quanetro);
            ObjectNode options = out.path("payment_options") instanceof ObjectNode ? (ObjectNode) out.path("payment_options") : out.putObject("payment_options");
            options.put("currency", "eur");
            if (!options.has("types")) options.putObject("types");
            return out;
        });
    }

    /** Off: the meter gets no tariff of its own for a job, so the driver picks one. */
    public MeterStandIn forceTariff(boolean force) {
        this.forceTariff = force;
        return this;
    }

    private static ObjectNode withoutFareQuotes(ObjectNode answer) {
        for (JsonNode job : answer.path("jobs")) {
            JsonNode tags = job.path("extra").path("tags");
            if (tags.isObject()) {
                ((ObjectNode) tags).remove("fare");
            }
        }
        return answer;
    }

    private static JsonNode parse(String json) {
        try {
            return new ObjectMapper().readTree(json);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
