// Stand-in for the shift and account side of the company's dispatch server, which cannot be had
// here. It adds to DispatchServer the methods the shift and account screens call: the vehicles a
// shift can start on, the shift start info (with an optional shift block), the recent shifts and
// their jobs, the driver report mail, permits, the driver's bank account with its transactions and
// the passenger ratings and the answers to presence challenges; and the company's REST services for the inspection signature and the
// permit documents (tokens from "jwt", then the uploads under /api/v1/company/, handing on the calls of other parts). The login answer gains the permits and the account status, and the company info
// the statistics page, the driver report and the pre-shift inspection list.
package com.cyridor.dispatch.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShiftStandIn {
    final DispatchServer server;
    /** The reason of the shift block the shift start info names; 0 for none. */
    public volatile int shiftBlockReason = 0;
    /** Whether a shift starts only with the pre-shift inspection filed. */
    public volatile boolean inspectionRequired = false;
    /** Whether the pre-shift inspection asks for a signature. */
    public volatile boolean inspectionSignature = false;
    /** The company's extended session flags (4: a shift needs a valid location). */
    public volatile int companyFlags = 0;
    /** The message the login answer carries for the driver; null for none. */
    public volatile String loginMessage = null;
    /** The company's shift duration rules the company extras carry; null for none. */
    public volatile ObjectNode shiftRules = null;
    /** The shift's latest end the shift start names, in minutes since the epoch; 0 for none. */
    public volatile long shiftLatestEndMinutes = 0;
    private final List<JsonNode> reports = new ArrayList<>();
    private final List<JsonNode> permitRequests = new ArrayList<>();
    private final List<JsonNode> startShifts = new ArrayList<>();
    private final List<JsonNode> ratings = new ArrayList<>();
    private final List<JsonNode> presenceAnswers = new ArrayList<>();
    private final List<ObjectNode> signatures = new ArrayList<>();
    private final List<ObjectNode> documents = new ArrayList<>();

    public ShiftStandIn(DispatchServer server) {
        this.server = server;
        DispatchServer.Handler login = server.handler("devicelogin");
        server.handle("devicelogin", (s, d, c) -> {
            ObjectNode out = login.handle(s, d, c);
            extendInfo((ObjectNode) out.get("info"));
            out.set("permits", permits());
            out.set("account_status", accountStatus());
            if (loginMessage != null) out.put("login_msg", loginMessage);
            return out;
        });
        DispatchServer.Handler companyExtras = server.handler("companyextras");
        server.handle("companyextras", (s, d, c) -> {
            ObjectNode out = companyExtras.handle(s, d, c);
            if (shiftRules != null) out.set("shift_rules", shiftRules);
            return out;
        });
        DispatchServer.Handler companyInfo = server.handler("mycompanyinfo");
        server.handle("mycompanyinfo", (s, d, c) -> {
            ObjectNode out = companyInfo.handle(s, d, c);
            extendInfo((ObjectNode) out.get("info"));
            return out;
        });
        server.handle("availablevehicleinfos", (s, d, c) -> {
            DispatchServer.Driver driver = s.session(c).driver;
            ArrayNode vehicles = s.json.createArrayNode();
            vehicles.add(s.object().put("vid", 11).put("cid", driver.companyId).put("num", 11).put("callsign", "Taxi 11")
                    .put("f", 3).set("tags", s.object()));
            vehicles.add(s.object().put("vid", 12).put("cid", driver.companyId).put("num", 12).put("callsign", "Taxi 12")
                    .put("f", 3).set("tags", s.object()));
            ObjectNode out = s.object();
            out.set("vehicleinfos", vehicles);
            return out;
        });
        server.handle("shiftstartinfo", (s, d, c) -> {
            s.session(c);
            ObjectNode out = s.object();
            out.set("shift_block", s.object().put("reason", shiftBlockReason));
            return out;
        });
        DispatchServer.Handler startShift = server.handler("startshift");
        if (startShift != null) {
            server.handle("startshift", (s, d, c) -> {
                synchronized (this) {
                    startShifts.add(d);
                }
                if (inspectionRequired && !d.has("inspection")) {
                    // the error category the app answers by opening the inspection list
                    throw new DispatchServer.Failure(0x830000, "Inspection required");
                }
                ObjectNode out = startShift.handle(s, d, c);
                // the shift keeps the inspection filed with its start
                if (d.has("inspection")) out.set("inspection", d.get("inspection"));
                if (shiftLatestEndMinutes != 0) {
                    out.set("shift_info", s.object().put("id", 1).put("le", shiftLatestEndMinutes).put("n", "Day"));
                }
                return out;
            });
        }
        server.handle("recentvehicleshifts", (s, d, c) -> {
            DispatchServer.Driver driver = s.session(c).driver;
            long now = System.currentTimeMillis() / 1000;
            ArrayNode shifts = s.json.createArrayNode();
            ObjectNode info = s.object().put("id", 301).put("user_id", driver.userId).put("vehicle_id", 11)
                    .put("company_id", driver.companyId);
            info.set("time", s.object().put("start", now - 8 * 3600).put("end", now - 3600));
            ObjectNode stats = s.object();
            stats.set("driving", s.object().put("wait_time", 1800).put("distance", 42000));
            stats.set("jobs", s.object().put("accept", 3).put("decline", 1).put("no_show", 0));
            info.set("stats", stats);
            shifts.add(s.object().set("shift_info", info));
            ObjectNode out = s.object();
            out.set("work_shifts", shifts);
            return out;
        });
        server.handle("vehicleshiftsjobs", (s, d, c) -> {
            s.session(c);
            ArrayNode jobs = s.json.createArrayNode();
            if (d.path("shift_id").asInt() == 301) {
                ObjectNode route = s.object().put("from_text", "Main Street 1").put("to_text", "Station");
                route.set("from", s.object().put("lat", 59.33).put("lon", 18.06));
                route.set("to", s.object().put("lat", 59.34).put("lon", 18.07));
                long t = System.currentTimeMillis() / 1000 - 6 * 3600;
                ObjectNode job = s.object().put("id", 7100).put("company_id", 100).put("when", 0).put("filed", t * 1000);
                job.set("client", s.object().put("id", 0).put("name", "Anna").put("phone", ""));
                job.set("state", s.object().put("vehicle", 11).put("status", 0x10000).put("state", 4));
                job.set("account", s.object().put("src", 1));
                job.set("stimes", s.object().put("start", t).put("arv", t + 300).put("pob", t + 400).put("drp", t + 1500).put("clo", t + 1600));
                job.set("extra", s.object().put("info", "").put("payw", 0));
                job.set("route", route);
                jobs.add(job);
            }
            ObjectNode out = s.object();
            out.set("jobs", jobs);
            return out;
        });
        server.handle("reportemailrequest", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                reports.add(d);
            }
            return s.object();
        });
        server.handle("session-otp", (s, d, c) -> {
            s.session(c);
            // the one-time code comes under the key the statistics page reads
            return s.object().put("", "otp-4711");
        });
        server.handle("permits", (s, d, c) -> {
            s.session(c);
            return permits();
        });
        server.handle("permit", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                permitRequests.add(d);
            }
            ObjectNode block = ((ObjectNode) d.path("block").deepCopy()).put("id", 9001);
            ObjectNode out = s.object();
            out.set("block", block);
            return out;
        });
        server.handle("passengerjobrating", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                ratings.add(d.path("passenger_job_rating"));
            }
            return s.object();
        });
        server.handle("confirmpresence", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                presenceAnswers.add(d);
            }
            return s.object();
        });
        server.handle("jwt", (s, d, c) -> {
            s.session(c);
            return s.object().put("token", "jwt-" + d.path("sub").asText());
        });
        // the company's services on the same host, handing on the calls of other parts (PayStandIn's)
        HttpHandler before = server.context("/api/v1/company/");
        server.context("/api/v1/company/", exchange -> serveCompany(exchange, before));
        server.handle("bank_account", (s, d, c) -> {
            s.session(c);
            ObjectNode out = s.object();
            out.set("account_status", accountStatus());
            return out;
        });
        server.handle("bank_account_transactions", (s, d, c) -> {
            s.session(c);
            ArrayNode list = s.json.createArrayNode();
            list.add(s.object().put("time", 1700003600));
            list.add(s.object().put("time", 1700000000));
            ObjectNode out = s.object();
            out.set("transactions", list);
            return out;
        });
    }

    /** What the app sent with each driver report request. */
    public synchronized List<JsonNode> reports() {
        return new ArrayList<>(reports);
    }

    /** The permit updates the app posted. */
    public synchronized List<JsonNode> permitRequests() {
        return new ArrayList<>(permitRequests);
    }

    /** The passenger ratings the app sent (job_id, rating, comment). */
    public synchronized List<JsonNode> ratings() {
        return new ArrayList<>(ratings);
    }

    /** The answers to the presence challenges (challenge_id, present). */
    public synchronized List<JsonNode> presenceAnswers() {
        return new ArrayList<>(presenceAnswers);
    }

    /** The signatures prepared (reference, signee) with, once uploaded, their document (png_bytes, fileref_hash). */
    public synchronized List<ObjectNode> signatures() {
        return new ArrayList<>(signatures);
    }

    /** The documents uploaded (their metadata as answered). */
    public synchronized List<ObjectNode> documents() {
        return new ArrayList<>(documents);
    }

    /** What the app sent with each shift start (with JobsStandIn registered first). */
    public synchronized List<JsonNode> startShifts() {
        return new ArrayList<>(startShifts);
    }

    private void extendInfo(ObjectNode info) {
        if (info == null) return;
        info.put("show_driver_dashboard", 1).put("email_reports", true).put("extflags", info.path("extflags").asInt() | companyFlags)
                .put("driver_web_origin", "http://127.0.0.1:" + server.port());
        ObjectNode pre = server.object().put("title", "Vehicle check").put("sub_title", "Before the shift")
                .put("require_signature", inspectionSignature);
        ArrayNode items = server.json.createArrayNode();
        items.add(server.object().put("@type", "bool").put("key", "lights").put("label", "Lights work"));
        items.add(server.object().put("@type", "integer").put("key", "odometer").put("label", "Odometer"));
        pre.set("items", items);
        ObjectNode inspections = server.object();
        inspections.set("pre", pre);
        info.set("inspections", inspections);
    }

    private ObjectNode permits() {
        ArrayNode categories = server.json.createArrayNode();
        categories.add(server.object().put("cat_id", 1001).put("company_id", 100).put("name", "Taxi licence").put("user_roles", 1));
        categories.add(server.object().put("cat_id", 1002).put("company_id", 100).put("name", "Dispatch only").put("user_roles", 2));
        long now = System.currentTimeMillis() / 1000;
        // a block's times inverted are the window the permit is valid in: from yesterday for a year
        ObjectNode active = server.object().put("id", 8001).put("cat_id", 1001).put("start", now + 365 * 86400)
                .put("end", now - 86400).put("ts", System.currentTimeMillis());
        ArrayNode activeList = server.json.createArrayNode().add(active);
        ObjectNode user = server.object();
        user.set("active", activeList);
        ObjectNode out = server.object();
        out.set("categories", categories);
        out.set("user", user);
        return out;
    }

    private ObjectNode accountStatus() {
        ObjectNode account = server.object().put("id", 77).put("entity_id", 100).put("name", "Driver account")
                .put("currency", "EUR").put("balance", 12500).put("min_limit", 0).put("last_transaction", 1700003600);
        ObjectNode status = server.object().put("status", "low_funds");
        status.set("account", account);
        return status;
    }

    /**
     * The signature service (prepare with the "signature" token, then the document with the token
     * prepare gave) and the document service (upload with the "docs" token). It signs the pre-shift
     * inspection (the reference the app builds starts with "inspection:"); other calls go on to the
     * handler before, or, without one, are refused with 403.
     */
    private void serveCompany(HttpExchange exchange, HttpHandler before) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, Part> parts = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
        ObjectNode out = server.object();
        int status = 200;
        synchronized (this) {
            Part document = parts.get("document");
            if (path.endsWith("/signature/prepare") && auth.equals("Bearer jwt-signature") && parts.containsKey("reference")
                    && parts.get("reference").text().startsWith("inspection:")) {
                String id = "sig-" + (signatures.size() + 1);
                signatures.add(server.object().put("_id", id).put("reference", parts.get("reference").text())
                        .put("signee", parts.containsKey("signee") ? parts.get("signee").text() : ""));
                out.set("signature", server.object().put("_id", id).put("ts", System.currentTimeMillis()).put("cid", 100));
                out.put("token", "upload-" + id);
            } else if (path.matches(".*/signature/sig-[0-9]+/document") && document != null && document.data.length > 0
                    && auth.equals("Bearer upload-" + path.replaceAll(".*/signature/([^/]+)/document", "$1"))) {
                ObjectNode signature = signatures.get(Integer.parseInt(path.replaceAll(".*/signature/sig-([0-9]+)/document", "$1")) - 1);
                signature.put("png_bytes", document.data.length).put("fileref_hash", sha256(document.data));
                ObjectNode metadata = signature.deepCopy();
                metadata.remove("png_bytes");
                out.set("metadata", metadata.put("ts", System.currentTimeMillis()).put("cid", 100));
            } else if (path.endsWith("/document/upload") && auth.equals("Bearer jwt-docs") && document != null && document.data.length > 0) {
                ObjectNode metadata = server.object().put("_id", "doc-" + (documents.size() + 1)).put("hash", sha256(document.data))
                        .put("cid", "100").put("size", document.data.length).put("mimetype", document.type).put("name", document.filename);
                documents.add(metadata);
                out.set("document", metadata.deepCopy());
            } else if (before != null) {
                exchange.setStreams(new ByteArrayInputStream(body), null);
                before.handle(exchange);
                return;
            } else {
                status = 403;
            }
        }
        byte[] answer = out.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    /** One part of a multipart/form-data body. */
    static final class Part {
        String filename;
        String type;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** The parts of a multipart/form-data body by their names; none for another body. */
    static Map<String, Part> multipart(String contentType, byte[] body) {
        Map<String, Part> parts = new HashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) return parts;
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        // Latin-1 keeps one char per byte, so the parts' bytes come back as they were sent
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String chunk : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = chunk.indexOf("\r\n\r\n");
            if (headersEnd < 0) continue;
            String headers = chunk.substring(0, headersEnd);
            String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (name.equals(headers)) continue;
            Part part = new Part();
            part.filename = headers.contains("filename=") ? headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1") : null;
            part.type = headers.contains("Content-Type:") ? headers.replaceAll("(?s).*Content-Type: *([^\r\n;]+).*", "$1") : null;
            String data = chunk.substring(headersEnd + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            part.data = data.getBytes(StandardCharsets.ISO_8859_1);
            parts.put(name, part);
        }
        return parts;
    }

    private static String sha256(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
