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
    private int vehicleId = 0;

    public JobsStandIn(DispatchServer server) {
        this.server = server;
        server.handle("startshift", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                vehicleId = d.path("vid").asInt(1);
            }
            return queue();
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
            addJob(r.path("from_text").asText("hailed"), r.path("from").path("lat").asDouble(),
                    r.path("from").path("lon").asDouble(), r.path("to_text").asText(""),
                    r.path("to").path("lat").asDouble(), r.path("to").path("lon").asDouble(),
                    job.path("client").path("name").asText(""), job.path("client").path("phone").asText(""));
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
        server.handle("zonequeuesummary", (s, d, c) -> {
            s.session(c);
            ObjectNode out = s.object().put("ts", System.currentTimeMillis());
            out.set("zsm", s.json.createArrayNode());
            out.set("zft", s.json.createArrayNode());
            return out;
        });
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
        ObjectNode data = server.object().put("type", 1);
        data.set("offer", offer);
        return queueMessage(data);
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
        out.set("extra", server.object().put("info", "").put("payw", 0));
        out.set("route", route(job));
        return out;
    }

    private ObjectNode route(Job job) {
        ObjectNode route = server.object().put("from_text", job.from).put("to_text", job.to)
                .put("edur", 0).put("dist", 0.0);
        route.set("from", server.object().put("lat", job.fromLat).put("lon", job.fromLon));
        route.set("to", server.object().put("lat", job.toLat).put("lon", job.toLon));
        return route;
    }
}
