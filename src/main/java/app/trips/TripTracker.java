/*
 * Tracks the current run and its active bookings, applied from incremental JSON updates, and
 * derives sorted per-stop statistics from them. load merges the bookings and marks both the stop
 * list and the schedule attachment as stale. rebuildStops then regenerates the stops from the
 * route. attachSchedules fills in schedule places from a node cache and keeps retrying on later
 * calls until every stop has one. Stops must be rebuilt before schedules can attach, because
 * attachSchedules does nothing while a rebuild is pending.
 */
package app.trips;

import app.dispatch3.Place;

import app.jobs.NodeCache;

import fensavex.Booking;
import fensavex.IndexedRoute;
import fensavex.RouteInfo;
import fensavex.TripRecord;

import json.JsonArray;
import json.JsonObject2;
import json.JsonException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import util.codec.DateUtils;

public class TripTracker {
    public int capacity;
    public TripRecord currentRun = new TripRecord();
    public HashMap<Long, Booking> bookings = new HashMap<>();
    public ArrayList<StopStats> stops = new ArrayList<>();
    public long timestamp;
    public long startTime;
    /**
     * Set by load and cleared only by rebuildStops; the constructor starts it true so the first
     * rebuild runs.
     */
    private boolean needsRebuild = true;
    /**
     * Stays true while any stop still lacks a schedule, so that later attachSchedules calls retry
     * those stops.
     */
    private boolean schedulesPending = true;

    public TripTracker(int capacity) {
        this.capacity = capacity;
        this.timestamp = 0;
    }

    /**
     * Stops are created on first use for each id; an id the route does not know yields null, and
     * that end of the booking is skipped.
     */
    private StopStats getOrCreateStop(int stopId, IndexedRoute route, HashMap<Integer, StopStats> stopsMap) {
        StopStats s = stopsMap.get(stopId);
        if (s != null) {
            return s;
        } else {
            RouteInfo.RouteStop rs = route.getStop(stopId);
            if (rs != null) {
                s = new StopStats(rs);
                stopsMap.put(stopId, s);
                return s;
            }
        }
        return null;
    }

    public void rebuildStops(IndexedRoute route) {
        if (!needsRebuild) {
            return;
        }
        HashMap<Integer, StopStats> stopsMap = new HashMap<>();
        for (Booking b : bookings.values()) {
            StopStats s1 = getOrCreateStop(b.stops.from.nodeId, route, stopsMap);
            if (s1 != null) {
                s1.addRecord(b);
            }
            StopStats s2 = getOrCreateStop(b.stops.to.nodeId, route, stopsMap);
            // The identity check keeps a booking that starts and ends at the same stop from being
            // added twice, since addRecord already counts both ends on that one stop.
            if (s2 != null && s2 != s1) {
                s2.addRecord(b);
            }
        }
        stops = new ArrayList<>(stopsMap.values());
        Collections.sort(stops);
        needsRebuild = false;
        // Every arrival time is offset from the departure of the run loaded most recently.
        for (StopStats s : stops) {
            s.setArrivalTime(currentRun.departure);
        }
    }

    public void attachSchedules(NodeCache nodeCache) {
        // Skips while the stops are stale, or once every stop already has a schedule.
        if (needsRebuild || !schedulesPending) {
            return;
        }
        // Cleared first, then set again if any lookup misses.
        schedulesPending = false;
        for (StopStats s : stops) {
            if (s.schedule == null) {
                Place schedule = nodeCache.getNode((long) s.stop.stopId);
                if (schedule != null) {
                    s.setSchedule(schedule);
                } else {
                    schedulesPending = true;
                }
            }
        }
    }

    public void load(JsonObject2 j) throws JsonException {
        JsonObject2 run = j.optObject("run");
        if (run != null) {
            currentRun.readJson(run);
        }

        if (currentRun != null) {
            // Recomputed even when the update carries no run object, using the previous run; 1000L
            // keeps the product a long, so departure 3600 adds 3,600,000 ms without int overflow.
            startTime = DateUtils.dateToMillis(currentRun.date) + (1000L * currentRun.departure);
        }

        // A nonzero clr empties the map first, so the batch fully replaces the bookings; otherwise
        // entries are merged by id.
        boolean clear = (j.optInt("clr") != 0);
        if (clear) {
            bookings.clear();
        }
        JsonArray ba = j.getArray("bs");
        for (int i = 0; i < ba.length(); i++) {
            Booking b = new Booking(ba.getObject(i));
            // status 1 keeps the booking, any other status drops it
            if (b.status == 1) {
                bookings.put(b.id, b);
            } else {
                // Removing an id that was never stored leaves the map unchanged.
                bookings.remove(b.id);
            }
        }
        this.timestamp = j.getLong("ts");
        needsRebuild = true;
        schedulesPending = true;
    }
}
