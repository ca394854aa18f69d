// Stand-in for the shift and account side of the company's dispatch server, which cannot be had
// here. It adds to DispatchServer the methods the shift and account screens call: the vehicles a
// shift can start on, the shift start info (with an optional shift block), the recent shifts and
// their jobs, the driver report mail, permits, and the driver's bank account with its
// transactions. The login answer gains the permits and the account status, and the company info
// the statistics page, the driver report and the pre-shift inspection list.
package com.cyridor.dispatch.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

public class ShiftStandIn {
    final DispatchServer server;
    /** The reason of the shift block the shift start info names; 0 for none. */
    public volatile int shiftBlockReason = 0;
    /** Whether a shift starts only with the pre-shift inspection filed. */
    public volatile boolean inspectionRequired = false;
    /** Whether the pre-shift inspection asks for a signature. */
    public volatile boolean inspectionSignature = false;
    private final List<JsonNode> reports = new ArrayList<>();
    private final List<JsonNode> permitRequests = new ArrayList<>();
    private final List<JsonNode> startShifts = new ArrayList<>();

    public ShiftStandIn(DispatchServer server) {
        this.server = server;
        DispatchServer.Handler login = server.handler("devicelogin");
        server.handle("devicelogin", (s, d, c) -> {
            ObjectNode out = login.handle(s, d, c);
            extendInfo((ObjectNode) out.get("info"));
            out.set("permits", permits());
            out.set("account_status", accountStatus());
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
                return startShift.handle(s, d, c);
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

    /** What the app sent with each shift start (with JobsStandIn registered first). */
    public synchronized List<JsonNode> startShifts() {
        return new ArrayList<>(startShifts);
    }

    private void extendInfo(ObjectNode info) {
        if (info == null) return;
        info.put("show_driver_dashboard", 1).put("email_reports", true)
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
}
