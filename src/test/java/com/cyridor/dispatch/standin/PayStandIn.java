// Stand-in for the payment side of the company's dispatch server, which cannot be had here. It adds
// to DispatchServer (and to the job answers of JobsStandIn, which must be made first) what the
// cashier reads and calls: the company flag that turns the cashier on, the shift's payment options
// and meter configuration, a fare quote on the jobs it prices, and the payment methods (fare
// receipts, vouchers, e-tickets, card payments run by the server). It keeps what the app sent.
package com.cyridor.dispatch.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayStandIn {
    /** Extended company flag 1: the cashier takes payment for every job, whatever its payment type. */
    public static final int EXTFLAG_CASHIER = 1;

    final DispatchServer server;
    private final Map<Long, ObjectNode> fares = new HashMap<>();
    private final Map<Long, Integer> payTypes = new HashMap<>();
    private final List<JsonNode> receipts = new ArrayList<>();
    private String currency = "SEK";
    private String processor = null;

    public PayStandIn(DispatchServer server) {
        this.server = server;
        wrap("devicelogin", (s, d, c, out) -> company(out.path("info")));
        wrap("mycompanyinfo", (s, d, c, out) -> company(out.path("info")));
        for (String queue : new String[] {"startshift", "refreshjobqueue", "jobstate", "rejectjob",
                "setjobclearing", "jobfinished", "hailedjob", "acceptoffer"}) {
            wrap(queue, (s, d, c, out) -> priceJobs(out));
        }
        wrap("startshift", (s, d, c, out) -> shiftOptions(out));
        server.handle("farereceipt", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                receipts.add(d.path("fare_receipt"));
            }
            return s.object();
        });
    }

    /** Gives the job a fixed fare (in currency units) and a payment type (0 cash, 5 card in hand, ...). */
    public synchronized PayStandIn price(long jobId, double price, int payType) {
        fares.put(jobId, server.object().put("type", 1).put("cat", 1).put("price", price).put("currency", currency));
        payTypes.put(jobId, payType);
        return this;
    }

    /** The card reader provider the card-in-hand payment option names (SUMUP, GOSWIFF, SQUARE, TORLATRO). */
    public synchronized PayStandIn cardProcessor(String name) {
        processor = name;
        return this;
    }

    /** The currency of the payment options (the card reader providers take only some). */
    public synchronized PayStandIn currency(String code) {
        currency = code;
        return this;
    }

    public synchronized List<JsonNode> receipts() {
        return new ArrayList<>(receipts);
    }

    private interface Addition {
        void add(DispatchServer server, JsonNode data, String cookie, ObjectNode out) throws DispatchServer.Failure;
    }

    private void wrap(String method, Addition addition) {
        DispatchServer.Handler inner = server.handler(method);
        if (inner == null) {
            return;
        }
        server.handle(method, (s, d, c) -> {
            ObjectNode out = inner.handle(s, d, c);
            addition.add(s, d, c, out);
            return out;
        });
    }

    private void company(JsonNode info) {
        if (info instanceof ObjectNode) {
            ((ObjectNode) info).put("extflags", info.path("extflags").asInt() | EXTFLAG_CASHIER);
        }
    }

    private synchronized void priceJobs(ObjectNode out) {
        for (JsonNode job : out.path("jobs")) {
            long id = job.path("id").asLong();
            ObjectNode fare = fares.get(id);
            if (fare != null && job.path("extra") instanceof ObjectNode) {
                ObjectNode extra = (ObjectNode) job.path("extra");
                extra.put("payw", payTypes.get(id));
                ObjectNode tags = extra.path("tags") instanceof ObjectNode ? (ObjectNode) extra.path("tags") : extra.putObject("tags");
                tags.set("fare", fare.deepCopy());
            }
        }
    }

    private synchronized void shiftOptions(ObjectNode out) {
        ObjectNode options = out.putObject("payment_options").put("currency", currency);
        ObjectNode types = options.putObject("types");
        types.putObject("0");
        if (processor != null) {
            types.putObject("5").putObject("extra").put("processor", processor);
        }
        ObjectNode quanetro = out.putObject("app_config").putObject("quanetro");
        quanetro.putObject("tariff_options");
    }
}
