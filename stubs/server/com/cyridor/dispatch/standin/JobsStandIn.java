// Stand-in for the job side of the company's dispatch server, which cannot be had here. It adds to
// DispatchServer the methods the job flow calls (shift start, job queue, job states, offers, street
// hails, the message queue, chat, alarm, zone summary), driven from its own small state: the jobs
// on the signed-in vehicle's route, the offers and messages waiting in the message queue, and what
// the app sent.
//
// Answers carry the job queue as JobController reads it: {"ts": server time, "jobs": [job JSON as
// HailedJob reads it], "jlist": {"vid", "ss", "sf", "sd", "clr", "e": [[1, job id], ...]}}.
package com.cyridor.dispatch.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JobsStandIn {

    /** A job on the vehicle's route; state is the job level (0 new ... 3 on board, 4 done). */
    public static class Job {
        public final long id;
        public int state = 1;
        public final String from;
        public final String to;
        public final double fromLat, fromLon, toLat, toLon;
        public final String client;
        public final String phone;
        /** The route's points as the app sent them with a hail (route_points), or null. */
        public JsonNode routePoints;
        /** The wheelchairs the passengers bring (the job's "wc"). */
        public int wheelchairs;

        Job(long id, String from, double fromLat, double fromLon, String to, double toLat, double toLon,
            String client, String phone) {
            this.id = id;
            this.from = from;
            this.fromLat = fromLat;
            this.fromLon = fromLon;
            this.to = to;
            this.toLat = toLat;
            this.toLon = toLon;
            this.client = client;
            this.phone = phone;
        }
    }

    final DispatchServer server;
    private final Map<Long, Job> route = new LinkedHashMap<>();
    private final Map<Long, Job> offered = new LinkedHashMap<>();
    private final List<ObjectNode> messages = new ArrayList<>();
    private final List<JsonNode> chats = new ArrayList<>();
    private final List<JsonNode> alarms = new ArrayList<>();
    private final List<Long> finished = new ArrayList<>();
    private long nextJobId = 7000;
    private final ArrayNode zoneSummary;
    private int nextStopId = 300;
    private final Map<Integer, long[]> aways = new LinkedHashMap<>();
    private int roles = 1;
    private int grantableRoles = 1;
    private final Map<Long, Job> companyJobs = new LinkedHashMap<>();
    private final List<JsonNode> assignments = new ArrayList<>();
    private final ArrayNode busRuns;
    private final ArrayNode busLines;
    private final int busDay = 20261217;
    private final Map<String, ObjectNode> accounts = new LinkedHashMap<>();
    private final List<JsonNode> updates = new ArrayList<>();
    private final Map<Long, ObjectNode> offers = new LinkedHashMap<>();
    private final ArrayNode zones;
    /**
     * What the shift start hands over besides the job queue: the company's app config (the meter
     * config is in every company's) and payment options; tests add keys (the vehicle's "cflg").
     */
    public final ObjectNode shiftStart;
    private int vehicleId = 0;

    public JobsStandIn(DispatchServer server) {
        this.server = server;
        zones = server.json.createArrayNode();
        zoneSummary = server.json.createArrayNode();
        busRuns = server.json.createArrayNode();
        busLines = server.json.createArrayNode();
        shiftStart = server.object();
        ObjectNode appConfig = server.object();
        appConfig.set("quanetro", server.object().put("mode", "in_app"));
        shiftStart.set("app_config", appConfig);
        shiftStart.set("payment_options", server.object().put("currency", "SEK"));
        server.handle("startshift", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                vehicleId = d.path("vid").asInt(1);
                ObjectNode out = queue();
                out.setAll(shiftStart.deepCopy());
                return out;
            }
        });
        server.handle("endshift", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                vehicleId = 0;
            }
            return queue();
        });
        server.handle("refreshjobqueue", (s, d, c) -> {
            s.session(c);
            return queue();
        });
        server.handle("jobstate", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                Job job = route.get(d.path("jobid").asLong());
                if (job != null) {
                    job.state = d.path("state").asInt(job.state);
                }
            }
            return queue();
        });
        server.handle("rejectjob", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                route.remove(d.path("jobid").asLong());
            }
            return queue();
        });
        server.handle("setjobclearing", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                Job job = route.get(d.path("jobid").asLong());
                if (job != null && d.path("clr").asInt() != 0) {
                    job.state = 4;
                }
            }
            return queue();
        });
        server.handle("jobfinished", (s, d, c) -> {
            s.session(c);
            long id = d.path("job_finish").path("job_id").asLong();
            synchronized (this) {
                route.remove(id);
                finished.add(id);
            }
            return queue();
        });
        server.handle("hailedjob", (s, d, c) -> {
            s.session(c);
            JsonNode job = d.path("job");
            JsonNode r = job.path("route");
            Job added = addJob(r.path("from_text").asText("hailed"), r.path("from").path("lat").asDouble(),
                    r.path("from").path("lon").asDouble(), r.path("to_text").asText(""),
                    r.path("to").path("lat").asDouble(), r.path("to").path("lon").asDouble(),
                    job.path("client").path("name").asText(""), job.path("client").path("phone").asText(""));
            added.routePoints = r.get("route_points");
            return queue();
        });
        server.handle("acceptoffer", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                Job job = offered.remove(d.path("offerid").asLong());
                if (job == null) {
                    throw new DispatchServer.Failure(0x20000, "Offer has expired");
                }
                route.put(job.id, job);
            }
            return queue();
        });
        server.handle("declineoffer", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                offered.remove(d.path("offerid").asLong());
            }
            return s.object();
        });
        server.handle("message", (s, d, c) -> {
            s.session(c);
            int seq = d.path("msgid").asInt();
            synchronized (this) {
                if (seq < 1 || seq > messages.size()) {
                    throw new DispatchServer.Failure(0x40000, "No such message");
                }
                ObjectNode out = s.object();
                out.set("message", messages.get(seq - 1));
                return out;
            }
        });
        server.handle("sendmessage", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                chats.add(d);
            }
            return s.object();
        });
        server.handle("setalarm", (s, d, c) -> {
            s.session(c);
            ObjectNode out = s.object();
            synchronized (this) {
                alarms.add(d);
                // the alarm as the server stored it, under its new id
                out.set("alarm", ((ObjectNode) d.path("alarm").deepCopy()).put("id", alarms.size()));
            }
            return out;
        });
        server.handle("joboffer", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                ObjectNode offer = offers.get(d.path("offer_id").asLong());
                if (offer == null || !offered.containsKey(d.path("offer_id").asLong())) {
                    throw new DispatchServer.Failure(0x20000, "Offer has expired");
                }
                ObjectNode out = s.object();
                out.set("job_offer", offer);
                return out;
            }
        });
        server.handle("account", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                ObjectNode account = accounts.get(d.path("account").asText());
                if (account == null) {
                    throw new DispatchServer.Failure(655360, "No such account");
                }
                ObjectNode out = s.object();
                out.set("account", account);
                return out;
            }
        });
        server.handle("updatejob", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                updates.add(d.path("job"));
            }
            return queue();
        });
        server.handle("busruns", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                ObjectNode out = s.object().put("f", busDay);
                out.set("lines", busRuns.deepCopy());
                return out;
            }
        });
        server.handle("bustimetable", (s, d, c) -> {
            s.session(c);
            int id = d.path("id").asInt();
            ObjectNode day = s.object().put("id", 1).put("name", "Weekday");
            day.set("starts", s.json.createArrayNode().add(8 * 60).add(8 * 60 + 30));
            ObjectNode data = s.object();
            data.set("daytables", s.json.createArrayNode().add(day));
            data.set("daymap", s.object());
            ObjectNode timetable = s.object().put("id", id).put("lineid", 0).put("cid", 100).put("start", 0).put("end", 0);
            timetable.set("data", data);
            ObjectNode out = s.object();
            out.set("timetable", timetable);
            return out;
        });
        server.handle("buslines", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                ObjectNode out = s.object();
                out.set("lines", busLines.deepCopy());
                return out;
            }
        });
        server.handle("updateroles", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                int mask = d.path("mask").asInt();
                roles = (roles & ~mask) | (d.path("roles").asInt() & mask & grantableRoles);
                return s.object().put("roles", roles);
            }
        });
        server.handle("companystate", (s, d, c) -> {
            s.session(c);
            ObjectNode out = s.object().put("ts", System.currentTimeMillis()).put("jcts", System.currentTimeMillis());
            ArrayNode vinfos = s.json.createArrayNode();
            ObjectNode vehicle = s.object().put("vid", 21).put("cid", 100).put("num", 21).put("callsign", "Taxi 21")
                    .put("did", 0).put("sf", 0);
            vehicle.set("tags", s.object());
            vinfos.add(vehicle);
            out.set("vinfos", vinfos);
            out.set("vstates", s.json.createArrayNode());
            return out;
        });
        server.handle("companyjobs", (s, d, c) -> {
            s.session(c);
            ArrayNode list = s.json.createArrayNode();
            synchronized (this) {
                for (Job job : companyJobs.values()) {
                    ObjectNode json = jobJson(job);
                    ((ObjectNode) json.path("state")).put("vehicle", 0).put("state", 0);
                    list.add(json);
                }
            }
            long now = System.currentTimeMillis();
            ObjectNode out = s.object().put("ts", now).put("uts", now);
            out.set("jobs", list);
            return out;
        });
        server.handle("job", (s, d, c) -> {
            s.session(c);
            JsonNode job = d.path("job");
            JsonNode r = job.path("route");
            Job created = addCompanyJob(r.path("from_text").asText(""), r.path("from").path("lat").asDouble(),
                    r.path("from").path("lon").asDouble(), r.path("to_text").asText(""),
                    r.path("to").path("lat").asDouble(), r.path("to").path("lon").asDouble(),
                    job.path("client").path("name").asText(""), job.path("client").path("phone").asText(""));
            return s.object().put("jobid", created.id);
        });
        server.handle("assignjob", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                assignments.add(d);
            }
            return s.object();
        });
        server.handle("awaystate", (s, d, c) -> {
            s.session(c);
            int id = d.path("id").asInt();
            int state = d.path("state").asInt();
            synchronized (this) {
                if (id == 0 && state > 0) {
                    // the driver goes away for state seconds: a stop at the head of the schedule
                    aways.put(nextStopId++, new long[] {System.currentTimeMillis(), state});
                } else if (state == 2) {
                    aways.remove(id);
                }
            }
            return queue();
        });
        server.handle("companyextras", (s, d, c) -> {
            s.session(c);
            ObjectNode out = s.object().put("ts", System.currentTimeMillis());
            synchronized (this) {
                out.set("zones", zones.deepCopy());
            }
            return out;
        });
        server.handle("zonequeuesummary", (s, d, c) -> {
            s.session(c);
            ObjectNode out = s.object().put("ts", System.currentTimeMillis());
            synchronized (this) {
                out.set("zsm", zoneSummary.deepCopy());
            }
            out.set("zft", s.json.createArrayNode());
            return out;
        });
    }

    /**
     * Adds a square zone around the point to the company's zones (sent with the company extras at
     * sign-in) and turns zone check-in on for the company.
     */
    public synchronized void addZone(int id, String name, double lat, double lon) {
        double d = 0.01;
        ArrayNode boundary = server.json.createArrayNode();
        double[][] corners = {{lon - d, lat - d}, {lon + d, lat - d}, {lon + d, lat + d}, {lon - d, lat + d}};
        for (double[] corner : corners) {
            boundary.add(Math.round(corner[0] * 1e6)).add(Math.round(corner[1] * 1e6));
        }
        ObjectNode zone = server.object().put("id", id).put("name", name).put("code", "Z" + id);
        zone.set("boundary", boundary);
        zones.add(zone);
        server.companyInfoExtras.put("zone_checkin", 1);
    }

    /** The zone's queue as the zone summary tells it: vehicles free and busy in it. */
    public synchronized void zoneQueue(int zoneId, int free, int busy) {
        zoneSummary.add(server.json.createArrayNode().add(zoneId).add(free).add(busy)
                .add(System.currentTimeMillis() / 1000).add(0).add(0));
    }

    /** Puts a job on the vehicle's route; the app sees it with the next queue it fetches. */
    public synchronized Job addJob(String from, double fromLat, double fromLon, String to, double toLat,
                                   double toLon, String client, String phone) {
        Job job = new Job(nextJobId++, from, fromLat, fromLon, to, toLat, toLon, client, phone);
        route.put(job.id, job);
        return job;
    }

    /**
     * Offers a job through the message queue; it joins the route once the app accepts. Returns
     * the message's sequence number, which a datagram tells the app about.
     */
    public synchronized int offerJob(String from, double fromLat, double fromLon, String to, double toLat,
                                     double toLon, String client, String phone, long expiresMillis) {
        Job job = new Job(nextJobId++, from, fromLat, fromLon, to, toLat, toLon, client, phone);
        offered.put(job.id, job);
        ObjectNode offer = server.object().put("offertype", 1).put("sub_type", 1).put("offerid", job.id)
                .put("src", 1).put("info", "").put("expires", expiresMillis)
                .put("ts_pickup", System.currentTimeMillis() / 1000).put("status_flags", 0);
        offer.set("route", route(job));
        offer.set("client", server.object().put("id", 0).put("name", client).put("phone", phone));
        offers.put(job.id, offer);
        ObjectNode data = server.object().put("type", 1);
        data.set("offer", offer);
        return queueMessage(data);
    }

    /** A bus line of the company, running today on timetable ttid (day table 1: starts at 08:00 and 08:30). */
    public synchronized void addBusLine(int id, String number, String name, int ttid) {
        busLines.add(server.object().put("id", id).put("num", number).put("name", name).put("type", 1));
        ObjectNode line = server.object().put("lid", id);
        line.set("days", server.json.createArrayNode().add(server.object().put("ttid", ttid).put("lid", id)
                .put("date", busDay).put("dti", 1).put("day", "Thu")));
        line.set("runs", server.json.createArrayNode());
        busRuns.add(line);
    }

    /** The driver may take the dispatcher role (role 2). */
    public synchronized void allowDispatcher() {
        grantableRoles |= 2;
    }

    /** A company job not given to any vehicle yet, as a dispatcher sees it. */
    public synchronized Job addCompanyJob(String from, double fromLat, double fromLon, String to, double toLat,
                                          double toLon, String client, String phone) {
        Job job = new Job(nextJobId++, from, fromLat, fromLon, to, toLat, toLon, client, phone);
        companyJobs.put(job.id, job);
        return job;
    }

    /** The company's jobs (the dispatcher's view), oldest first. */
    public synchronized List<Job> companyJobs() {
        return new ArrayList<>(companyJobs.values());
    }

    /** The assignjob requests the dispatcher sent, oldest first (the company has one other vehicle, 21). */
    public synchronized List<JsonNode> assignments() {
        return new ArrayList<>(assignments);
    }

    /** A company account the driver can put on a job by its code. */
    public synchronized void addAccount(String code, int id, String name, String phone) {
        accounts.put(code, server.object().put("id", id).put("cname", name).put("phone", phone));
    }

    /** The jobs the app sent back edited (updatejob), oldest first. */
    public synchronized List<JsonNode> jobUpdates() {
        return new ArrayList<>(updates);
    }

    /** The server gives an offered job to someone else; accepting it then fails. */
    public synchronized void withdrawOffer(long id) {
        offered.remove(id);
    }

    /** The ids of the offers made so far, oldest first; a push of one makes the app fetch it. */
    public synchronized List<Long> offerIds() {
        return new ArrayList<>(offers.keySet());
    }

    /** Queues a chat message from dispatch; returns its sequence number. */
    public synchronized int queueChat(int id, String text) {
        ObjectNode message = server.object().put("id", id).put("sender", 1).put("sendername", "Central")
                .put("srole", 2).put("mt", 1).put("rtid", 0).put("rc", 0).put("text", text).put("prio", 1)
                .put("tmpl", 0).put("expire", 0).put("ts", System.currentTimeMillis());
        message.set("pos", server.json.createArrayNode().add(0).add(0));
        message.set("groups", server.json.createArrayNode());
        ObjectNode data = server.object().put("type", 2);
        data.set("message", message);
        return queueMessage(data);
    }

    private int queueMessage(ObjectNode data) {
        ObjectNode envelope = server.object().put("seq", messages.size() + 1).put("type", 1);
        envelope.set("data", data);
        messages.add(envelope);
        return messages.size();
    }

    /** The message queue's envelope with the given sequence number, as GET_MESSAGE answers it. */
    public synchronized ObjectNode message(int seq) {
        return messages.get(seq - 1);
    }

    /** The stops the driver is away on, by stop id. */
    public synchronized List<Integer> aways() {
        return new ArrayList<>(aways.keySet());
    }

    public synchronized Job job(long id) {
        return route.get(id);
    }

    public synchronized List<Long> finishedJobs() {
        return new ArrayList<>(finished);
    }

    public synchronized List<JsonNode> chats() {
        return new ArrayList<>(chats);
    }

    public synchronized List<JsonNode> alarms() {
        return new ArrayList<>(alarms);
    }

    private synchronized ObjectNode queue() {
        long now = System.currentTimeMillis();
        ArrayNode jobs = server.json.createArrayNode();
        ArrayNode entries = server.json.createArrayNode();
        for (Map.Entry<Integer, long[]> away : aways.entrySet()) {
            entries.add(server.json.createArrayNode().add(2).add(away.getKey()).add(1)
                    .add(away.getValue()[0]).add(away.getValue()[1]));
        }
        for (Job job : route.values()) {
            jobs.add(jobJson(job));
            entries.add(server.json.createArrayNode().add(1).add(job.id));
        }
        ObjectNode jlist = server.object().put("vid", vehicleId).put("ss", now / 1000).put("sf", 0)
                .put("sd", 0).put("clr", 0);
        jlist.set("e", entries);
        ObjectNode out = server.object().put("ts", now);
        out.set("jobs", jobs);
        out.set("jlist", jlist);
        return out;
    }

    private ObjectNode jobJson(Job job) {
        ObjectNode out = server.object().put("id", job.id).put("company_id", 100).put("when", 0)
                .put("filed", System.currentTimeMillis());
        out.set("client", server.object().put("id", 0).put("name", job.client).put("phone", job.phone));
        out.set("state", server.object().put("vehicle", vehicleId).put("status", 0x10000).put("state", job.state));
        out.set("account", server.object().put("src", 1));
        out.set("stimes", server.object().put("start", 0).put("arv", 0).put("pob", 0).put("drp", 0).put("clo", 0));
        ObjectNode extra = server.object().put("info", "").put("payw", 0);
        ObjectNode tags = server.object().put("wc", job.wheelchairs);
        tags.set("fare", server.object().put("cat", 0).put("type", 1).put("price", 25.0).put("currency", "SEK"));
        tags.set("clients", server.json.createArrayNode().add(
                server.object().put("client_id", 1).put("name", job.client).put("phone", job.phone)));
        extra.set("tags", tags);
        out.set("extra", extra);
        out.set("route", route(job));
        return out;
    }

    private ObjectNode route(Job job) {
        ObjectNode route = server.object().put("from_text", job.from).put("to_text", job.to)
                .put("edur", 0).put("dist", 0.0);
        route.set("from", server.object().put("lat", job.fromLat).put("lon", job.fromLon));
        route.set("to", server.object().put("lat", job.toLat).put("lon", job.toLon));
        if (job.routePoints != null) route.set("route_points", job.routePoints);
        return route;
    }
}
