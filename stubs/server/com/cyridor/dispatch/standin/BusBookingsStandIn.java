// Stand-in for the bus side of the company's dispatch server, which cannot be had here. It adds to
// DispatchServer (after JobsStandIn) the methods a bus run's screen calls: the run's bookings
// (busbookings), the line with its stops (busline) and the stops' places (nodes). Its runs are
// listed with their line in the day's runs (busruns, as JobsStandIn lists the lines); the run the
// vehicle drives is put into the job queue's schedule as a bus run entry [3, run id, index, start,
// duration] of every answer that carries the queue.
package com.cyridor.dispatch.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.LinkedHashMap;
import java.util.Map;

public class BusBookingsStandIn {
    private final DispatchServer server;
    private final Map<Integer, ObjectNode> lines = new LinkedHashMap<>();
    private final Map<Long, ObjectNode> places = new LinkedHashMap<>();
    private final Map<Integer, ObjectNode> runs = new LinkedHashMap<>();
    private final Map<Integer, ArrayNode> bookings = new LinkedHashMap<>();
    private int driving;
    private long nextBookingId = 8000;

    public BusBookingsStandIn(DispatchServer server) {
        this.server = server;
        for (String method : new String[] {"startshift", "refreshjobqueue", "jobstate", "awaystate"}) {
            DispatchServer.Handler queue = server.handler(method);
            if (queue != null) {
                server.handle(method, (s, d, c) -> withRun(queue.handle(s, d, c)));
            }
        }
        DispatchServer.Handler dayRuns = server.handler("busruns");
        if (dayRuns != null) {
            server.handle("busruns", (s, d, c) -> withRuns(dayRuns.handle(s, d, c)));
        }
        server.handle("busbookings", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                int id = d.path("runid").asInt();
                ObjectNode out = s.object().put("clr", 1).put("ts", System.currentTimeMillis());
                if (runs.containsKey(id)) {
                    out.set("run", runs.get(id).deepCopy());
                    out.set("bs", bookings.get(id).deepCopy());
                } else {
                    out.set("bs", s.json.createArrayNode());
                }
                return out;
            }
        });
        server.handle("busline", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                ObjectNode line = lines.get(d.path("id").asInt());
                if (line == null) {
                    throw new DispatchServer.Failure(0x40000, "No such line");
                }
                ObjectNode out = s.object();
                out.set("line", line.deepCopy());
                return out;
            }
        });
        server.handle("nodes", (s, d, c) -> {
            s.session(c);
            synchronized (this) {
                ArrayNode found = s.json.createArrayNode();
                ArrayNode missing = s.json.createArrayNode();
                for (JsonNode id : d.path("nodes")) {
                    ObjectNode place = places.get(id.asLong());
                    if (place != null) {
                        found.add(place.deepCopy());
                    } else {
                        missing.add(id.asLong());
                    }
                }
                ObjectNode out = s.object();
                out.set("nodes", found);
                out.set("qnodes", missing);
                return out;
            }
        });
    }

    /** A bus line of the company: its stops are places (id, number, name) reached the given seconds after the start. */
    public synchronized void addLine(int id, int number, String name, long[] stopIds, String[] stopNumbers,
                                     String[] stopNames, int[] offsets) {
        ArrayNode stops = server.json.createArrayNode();
        for (int i = 0; i < stopIds.length; i++) {
            stops.add(server.json.createArrayNode().add(stopIds[i]).add(offsets[i]).add(offsets[i]));
            ObjectNode place = server.object().put("id", stopIds[i]).put("cid", 100).put("name", stopNames[i])
                    .put("num", stopNumbers[i]).put("zid", 0).put("cat", 0).put("flags", 0).put("created", 0);
            // [lon, lat] in millionths of a degree
            place.set("coords", server.json.createArrayNode().add(18060000 + 1000 * i).add(59330000 + 1000 * i));
            places.put(stopIds[i], place);
        }
        ObjectNode data = server.object();
        data.set("stops", stops);
        ObjectNode line = server.object().put("id", id).put("type", 1).put("cid", 100).put("name", name).put("num", number);
        line.set("data", data);
        lines.put(id, line);
    }

    /**
     * A run of the line on the day (yyyymmdd), the timetable's start at the index, leaving at the
     * given second of the day.
     */
    public synchronized void addRun(int runId, int lineId, int date, int start, int departure) {
        ObjectNode run = server.object().put("id", runId).put("cid", 100).put("line", lineId).put("date", date).put("date_si", start)
                .put("departure", departure).put("count_total", 0).put("count_max", 40).put("type", 2)
                .put("ts", System.currentTimeMillis()).put("ts_first", departure).put("ts_last", departure + 1800);
        runs.put(runId, run);
        bookings.put(runId, server.json.createArrayNode());
    }

    /** The vehicle drives the run now: it is in the job queue. */
    public synchronized void drive(int runId) {
        driving = runId;
    }

    /** A passenger's booking on the run, boarding and leaving at the given stops. */
    public synchronized long book(int runId, String name, String phone, int heads, long fromStop, long toStop) {
        ObjectNode run = runs.get(runId);
        long id = nextBookingId++;
        ObjectNode booking = server.object().put("id", id).put("cid", 100).put("hcnt", heads).put("status", 1);
        booking.set("run", server.object().put("id", runId).put("lid", run.path("line").asInt())
                .put("date", run.path("date").asInt()).put("si", run.path("date_si").asInt()));
        ObjectNode stops = server.object();
        stops.set("from", server.object().put("nid", fromStop).put("si", 0).put("dts", 0));
        stops.set("to", server.object().put("nid", toStop).put("si", 0).put("dts", 0));
        booking.set("stops", stops);
        booking.set("client", server.object().put("id", 0).put("name", name).put("phone", phone));
        booking.set("data", server.object().put("info", "").put("cnt_wc", 0));
        bookings.get(runId).add(booking);
        run.put("count_total", run.path("count_total").asInt() + heads);
        return id;
    }

    private synchronized ObjectNode withRuns(ObjectNode answer) {
        for (JsonNode line : answer.path("lines")) {
            for (ObjectNode run : runs.values()) {
                if (run.path("line").asInt() == line.path("lid").asInt() && line.path("runs") instanceof ArrayNode) {
                    ((ArrayNode) line.path("runs")).add(run.deepCopy());
                }
            }
        }
        return answer;
    }

    private synchronized ObjectNode withRun(ObjectNode answer) {
        JsonNode entries = answer.path("jlist").path("e");
        if (driving != 0 && entries instanceof ArrayNode) {
            ((ArrayNode) entries).add(server.json.createArrayNode().add(3).add(driving).add(0)
                    .add(System.currentTimeMillis()).add(3600));
        }
        return answer;
    }
}
