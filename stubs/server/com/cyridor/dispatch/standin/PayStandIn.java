// Stand-in for the payment side of the company's dispatch server, which cannot be had here. It adds
// to DispatchServer (and to the job answers of JobsStandIn, which must be made first) what the
// cashier reads and calls: the company flag that turns the cashier on, the shift's payment options
// and meter configuration (and the vehicle, unless another part names it), a fare quote on the jobs
// it prices, and the payment methods (fare receipts, vouchers, e-tickets, card payments run by the
// server, account payments with the client's signature). It keeps what the app sent.
// ShiftStandIn may be made before or after it: each wraps the other's answers.
package com.cyridor.dispatch.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PayStandIn {
    /** Extended company flag 1: the cashier takes payment for every job, whatever its payment type. */
    public static final int EXTFLAG_CASHIER = 1;

    final DispatchServer server;
    private final Map<Long, ObjectNode> fares = new HashMap<>();
    private final Map<Long, Integer> payTypes = new HashMap<>();
    private final List<JsonNode> receipts = new ArrayList<>();
    private String currency = "SEK";
    private String processor = null;
    private final Map<Long, ObjectNode> cardPays = new HashMap<>();
    private final Map<String, ObjectNode> externalPayments = new HashMap<>();
    private final Map<Long, Integer> accounts = new HashMap<>();
    private final List<String> signatures = new ArrayList<>();
    private final Map<String, ObjectNode> vouchers = new HashMap<>();
    private final Map<String, Long> etickets = new HashMap<>();
    private final Set<String> used = new HashSet<>();

    public PayStandIn(DispatchServer server) {
        this.server = server;
        wrap("devicelogin", (s, d, c, out) -> company(out.path("info")));
        wrap("mycompanyinfo", (s, d, c, out) -> company(out.path("info")));
        for (String queue : new String[] {"startshift", "refreshjobqueue", "jobstate", "rejectjob",
                "setjobclearing", "jobfinished", "hailedjob", "acceptoffer"}) {
            wrap(queue, (s, d, c, out) -> priceJobs(out));
        }
        wrap("startshift", (s, d, c, out) -> {
            shiftOptions(out);
            if (!out.has("vinfo")) {
                // the vehicle the shift runs on, which an e-ticket's use names
                out.set("vinfo", DevicesStandIn.vehicle(s, d, c));
            }
        });
        server.handle("farereceipt", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                receipts.add(d.path("fare_receipt"));
            }
            return s.object();
        });
        // Vouchers (type 30): checked by code (or id), then used on the job's fare; e-tickets (type
        // 31) are used at once. Each pays its value up to the fare's total, once; an unknown voucher
        // is refused with 201, a used one with 301, as the app's messages tell them.
        server.handle("verifyvoucher", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                JsonNode request = d.path("verify_request");
                ObjectNode voucher = request.path("voucher_code").isTextual() ? vouchers.get(request.path("voucher_code").asText())
                        : voucher(request.path("voucher_id").asLong());
                ObjectNode response = server.object().put("result", voucher == null ? 201 : used.contains(voucher.path("code").asText()) ? 301 : 0);
                if (voucher != null) response.set("voucher", voucher.deepCopy());
                ObjectNode out = server.object();
                out.set("verify_response", response);
                return out;
            }
        });
        server.handle("consumevoucher", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                JsonNode request = d.path("consume_request");
                ObjectNode voucher = voucher(request.path("voucher_id").asLong());
                String code = voucher == null ? null : voucher.path("code").asText();
                ObjectNode response = server.object().put("result", voucher == null ? 201 : used.contains(code) ? 301 : 0).put("msg", "");
                if (response.path("result").asInt() == 0) {
                    used.add(code);
                    response.put("amount", Math.min(voucher.path("amount").asLong(), request.path("fare_info").path("total_amount").asLong()))
                            .put("curreny", voucher.path("currency").asText());
                }
                ObjectNode out = server.object();
                out.set("consume_response", response);
                return out;
            }
        });
        server.handle("consume_eticket", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                JsonNode request = d.path("consume_request");
                String code = request.path("eticket_code").asText();
                Long value = etickets.get(code);
                ObjectNode response = server.object().put("result", value == null ? "no_match" : used.contains(code) ? "already_used" : "ok").put("msg", "");
                if ("ok".equals(response.path("result").asText())) {
                    used.add(code);
                    response.put("amount", Math.min(value, request.path("fare_info").path("total_amount").asLong()))
                            .put("currency", request.path("fare_info").path("currency").asText());
                }
                ObjectNode out = server.object();
                out.set("consume_response", response);
                return out;
            }
        });
        // Card payment run by the server (type 20): the client pays on their own device.
        server.handle("requestcardpayment", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                long jobId = d.path("job_id").asLong();
                ObjectNode state = server.object().put("job_id", jobId).put("status", 2)
                        .put("timestamp", System.currentTimeMillis()).put("amount", d.path("amount").asLong());
                cardPays.put(jobId, state);
                return cardPay(jobId).put("token", "CP-" + jobId);
            }
        });
        server.handle("cardpaystate", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                return cardPay(d.path("job_id").asLong());
            }
        });
        // Account payments (type 10): the job's account, which may ask for the client's signature,
        // and the signature service (a token for it, then prepare and the signature's document).
        server.handle("account", (s, d, c) -> {
            s.session(c);
            ObjectNode out = server.object();
            out.set("account", server.object().put("id", d.path("id").asInt()).put("cid", 100).put("t", 2)
                    .put("name", "Acme Travel").put("cname", "Acme Travel").put("tariff_group_type", 0).put("tariff_group", 0));
            out.set("meta", server.object().put("require_signature", true));
            return out;
        });
        server.handle("jwt", (s, d, c) -> {
            s.session(c);
            return server.object().put("token", "jwt-" + d.path("sub").asText());
        });
        // The signature service signs for the account jobs (the reference the app builds is
        // "<order id>:<job id>:<currency>:<amount>"); other calls go on to the handler before.
        com.sun.net.httpserver.HttpHandler before = server.context("/api/v1/company/");
        server.context("/api/v1/company/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            ShiftStandIn.Part reference = ShiftStandIn.multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body).get("reference");
            String id = path.replaceAll(".*/signature/([^/]+)/document", "$1");
            ObjectNode out = server.object();
            int status = 200;
            if (path.endsWith("/signature/prepare") && auth.equals("Bearer jwt-signature") && reference != null && accountJob(reference.text())) {
                synchronized (this) {
                    id = "account-sig-" + (signatures.size() + 1);
                    signatures.add(id);
                }
                out.set("signature", server.object().put("_id", id).put("ts", System.currentTimeMillis()).put("cid", 100));
                out.put("token", "upload-" + id);
            } else if (path.matches(".*/signature/[^/]+/document") && signatures().contains(id) && auth.equals("Bearer upload-" + id) && body.length > 0) {
                out.set("metadata", server.object().put("_id", id).put("fileref_hash", "hash-" + id)
                        .put("ts", System.currentTimeMillis()).put("cid", 100));
            } else if (before != null) {
                exchange.setStreams(new java.io.ByteArrayInputStream(body), null);
                before.handle(exchange);
                return;
            } else {
                status = 403;
            }
            byte[] answer = out.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        // External payments (type 35) of the payments API (v2): started by the app, then polled.
        server.handle("initiate-custom-external-payment", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                String id = "EXT-" + d.path("job_id").asText();
                externalPayments.put(id, server.object().put("request_id", id).put("status", "REQUESTED")
                        .put("amount", d.path("amount").asLong()).put("currency", d.path("currency").asText()));
                return server.object().put("request_id", id).put("ts", System.currentTimeMillis());
            }
        });
        server.handle("external-payment-status", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                ObjectNode payment = externalPayments.get(d.path("id").asText());
                if (payment == null) {
                    throw new DispatchServer.Failure(0x20000, "No such payment request");
                }
                ObjectNode out = server.object().put("request_id", payment.path("request_id").asText())
                        .put("status", payment.path("status").asText()).put("ts", System.currentTimeMillis());
                if ("CAPTURED".equals(payment.path("status").asText())) {
                    out.putObject("payment_entry").put("type", 35).put("amount", payment.path("amount").asLong());
                }
                return out;
            }
        });
        server.handle("cancelcardpayment", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                long jobId = d.path("job_id").asLong();
                ObjectNode state = cardPays.get(jobId);
                if (state != null && state.path("status").asInt() < 8) {
                    state.put("status", 22).put("timestamp", System.currentTimeMillis());
                }
                return cardPay(jobId);
            }
        });
    }

    /** A promo voucher the driver can enter by its code, worth amount (thousandths of the currency). */
    public synchronized PayStandIn voucher(String code, long amount) {
        vouchers.put(code, server.object().put("id", 900 + vouchers.size()).put("code", code).put("company_id", 100)
                .put("amount", amount).put("currency", currency));
        return this;
    }

    private ObjectNode voucher(long id) {
        return vouchers.values().stream().filter(v -> v.path("id").asLong() == id).findFirst().orElse(null);
    }

    /** An e-ticket the driver can enter by its code, worth amount (thousandths of the currency). */
    public synchronized PayStandIn eticket(String code, long amount) {
        etickets.put(code, amount);
        return this;
    }

    /** Books the job on a company account (payment type 10 then needs the client's signature). */
    public synchronized PayStandIn account(long jobId, int accountId) {
        accounts.put(jobId, accountId);
        return this;
    }

    private synchronized boolean accountJob(String reference) {
        return accounts.keySet().stream().anyMatch(job -> reference.matches("[0-9]*:" + job + ":.*"));
    }

    /** The ids of the signatures the app prepared, oldest first. */
    public synchronized List<String> signatures() {
        return new ArrayList<>(signatures);
    }

    /** The external payment the app started for the job, or null; its "status" is the server's. */
    public synchronized ObjectNode externalPayment(long jobId) {
        return externalPayments.get("EXT-" + jobId);
    }

    /** The external provider took the payment of the job. */
    public synchronized void captureExternalPayment(long jobId) {
        externalPayments.get("EXT-" + jobId).put("status", "CAPTURED");
    }

    /** The client cancelled the external payment of the job. */
    public synchronized void cancelExternalPayment(long jobId) {
        externalPayments.get("EXT-" + jobId).put("status", "CANCELLED");
    }

    /** The client approved the card payment the app requested and the charge went through; returns its timestamp. */
    public synchronized long chargeCardPay(long jobId, String maskedCard) {
        ObjectNode state = cardPays.get(jobId);
        state.put("status", 8).put("timestamp", System.currentTimeMillis()).put("card", maskedCard);
        return state.path("timestamp").asLong();
    }

    /** The amount the app asked the server to charge for the job, or -1. */
    public synchronized long cardPayAmount(long jobId) {
        ObjectNode state = cardPays.get(jobId);
        return state == null ? -1 : state.path("amount").asLong();
    }

    private ObjectNode cardPay(long jobId) {
        ObjectNode out = server.object();
        ObjectNode state = cardPays.get(jobId);
        if (state == null) {
            return out;
        }
        out.set("cps", server.object().put("job_id", jobId).put("status", state.path("status").asInt())
                .put("timestamp", state.path("timestamp").asLong()));
        if (state.path("status").asInt() == 8) {
            ObjectNode receipt = out.putObject("receipt").put("job_id", jobId).put("token", "CP-" + jobId);
            receipt.putObject("company_details").put("id", 100);
            receipt.putObject("charge_details").put("currency", currency).put("base_amount", state.path("amount").asLong())
                    .put("total_amount", state.path("amount").asLong()).put("masked_card", state.path("card").asText());
        }
        return out;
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
                if (accounts.containsKey(id) && job.path("account") instanceof ObjectNode) {
                    ((ObjectNode) job.path("account")).put("acid", accounts.get(id));
                }
            }
        }
    }

    private synchronized void shiftOptions(ObjectNode out) {
        ObjectNode options = out.putObject("payment_options").put("currency", currency);
        ObjectNode types = options.putObject("types");
        types.putObject("0");
        types.putObject("10");
        types.putObject("20");
        types.putObject("30");
        types.putObject("31");
        types.putObject("35");
        if (processor != null) {
            types.putObject("5").putObject("extra").put("processor", processor);
        }
        ObjectNode appConfig = out.path("app_config") instanceof ObjectNode ? (ObjectNode) out.path("app_config") : out.putObject("app_config");
        ObjectNode quanetro = appConfig.path("quanetro") instanceof ObjectNode ? (ObjectNode) appConfig.path("quanetro") : appConfig.putObject("quanetro");
        if (!quanetro.has("tariff_options")) {
            quanetro.putObject("tariff_options");
        }
    }
}
