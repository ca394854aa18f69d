/*
 * Caches bus-service data fetched on demand from DispatchApi: routes and timetables by id, the bus
 * lines, the current runs and a booking tracker per run. Getters return what is cached and, when a
 * value is missing and a session exists, start a request. Replies land in responseHandler, which
 * stores the data and notifies BusListeners with a change code (1 runs or bookings, 2 timetable, 3
 * line or lines, 4 bookings re-resolved). A stored route triggers refreshBookings, which rebuilds
 * each booking tracker against its line's route and the NodeCache schedules. JobController state
 * changes also re-resolve bookings, and its event 3 empties the booking cache.
 */
package app.jobs;

import com.cyridor.driver.app.DriverApp;

import java.util.ArrayList;
import java.util.HashMap;

import actions.ActionParser;
import app.callback.ResultCallback;
import app.dispatch3.BitUtils;
import app.trips.RouteLines;
import app.trips.TripTracker;
import fensavex.IndexedRoute;
import fensavex.ServiceSchedule;
import fensavex.TripRecord;
import dispatch.DispatchApi;
import json.JsonArray;
import json.JsonException;
import json.JsonObject2;
import app.command.ThresholdCache;

public class BusManager implements NodeCache.NodeCacheListener, JobController.StateListener {
    DispatchApi sender;
    SessionManager driverState;
    NodeCache busService;
    /**
     * Routes by id, each with a request counter; once isReached is true for an id, no further
     * fetch is sent for it.
     */
    ThresholdCache<Integer, IndexedRoute> stopCache = new ThresholdCache<>();
    /**
     * Replaced by a new map in resetCaches rather than cleared.
     */
    HashMap<Integer, BusLine> busLines;
    /**
     * Timetables by id, with the same counter rule as stopCache.
     */
    ThresholdCache<Integer, ServiceSchedule> timetableCache = new ThresholdCache<>();
    HashMap<Integer, TripTracker> bookingCache = new HashMap<Integer, TripTracker>();
    /**
     * Epoch milliseconds before which getRuns sends no new request.
     */
    long lastRunsRequest = 0;
    RouteLines runs = null;
    JobController tracker;
    public BusManager(DriverApp app) {
        this.sender = new DispatchApi(app.getErrorToaster());
        this.driverState = app.getSessionManager();
        this.busService = new NodeCache(app);
        busService.addListener(this);
        this.tracker = app.getJobController();
        tracker.addListener(this);
        // resetCaches creates busLines; without this call getBusLine and getRuns would hit a null
        // map.
        resetCaches();
    }

    /**
     * Shared by every bus request; info is the requested id for line, timetable and booking
     * requests and null for runs and lines.
     */
    ResultCallback responseHandler = new ResultCallback()
    {
        @Override
        public int mapError(String path, Object info, int code) {

            if (driverState.hasSession()) {
                Integer lineId;
                Integer timeId;
                switch (ActionParser.parse(path)) {
                    case GET_BUSLINE:
                        if (info != null && info instanceof Integer) {
                            lineId = ((Integer) info).intValue();
                            // Only codes failing BitUtils.hasTopFlags add to the id's counter;
                            // other codes retry without counting.
                            if (!BitUtils.hasTopFlags(code)) {
                                stopCache.increment(lineId);
                            }
                            if (!stopCache.isReached(lineId)) {
                                sender.getBusLine(lineId, responseHandler, lineId);
                            }
                        }
                        break;

                    case GET_BUSTIMETABLE:
                        if (info != null && info instanceof Integer) {
                            timeId = ((Integer) info).intValue();
                            if (!BitUtils.hasTopFlags(code)) {
                                timetableCache.increment(timeId);
                            }
                            if (!timetableCache.isReached(timeId)) {
                                sender.getBusTimetable(timeId, responseHandler, timeId);
                            }
                        }
                        break;

                    // Runs and lines carry no id and are retried only when
                    // BitUtils.hasTopFlags(code) holds, with no counter.
                    case GET_BUSRUNS:
                        if (BitUtils.hasTopFlags(code)) {
                            sender.getBusRuns(responseHandler, null);
                        }
                        break;

                    case GET_BUSLINES:
                        if (BitUtils.hasTopFlags(code)) {
                            sender.getBusLines(responseHandler, null);
                        }
                        break;


                    case GET_BUSBOOKINGS:
                        if (BitUtils.hasTopFlags(code)) {
                            // requestBooking re-reads the cached tracker, so the retry does
                            // nothing once the tracker has been dropped.
                            requestBooking((Integer) info);
                        }

                    default:
                        break;
                }
            }

            return code;
        }

        @Override
        public void onSuccess(String path, Object info, JsonObject2 response) {
            // Unlike mapError, replies are handled without a session check.
            switch (ActionParser.parse(path)) {
                case GET_BUSRUNS:

                    try {
                        runs = new RouteLines(response);
                        notifyListeners(1);
                    } catch (JsonException se) {
                        se.printStackTrace();
                    }
                    break;
                case GET_BUSLINE:
                    try {
                        storeStop(response.getJsonObject("line"));
                        notifyListeners(3);
                    } catch (JsonException se) {
                        se.printStackTrace();
                    }
                    break;
                case GET_BUSBOOKINGS:
                    try {
                        // info is the run id passed by requestBooking; if the tracker was removed
                        // meanwhile, for example by JobController event 3, the data is discarded
                        // but listeners still get change 1.
                        Integer caller = (Integer) info;

                        TripTracker record = bookingCache.get(caller);

                        if (record != null) {
                            record.load(response);
                            resolveBookingStop(record);
                        }
                        notifyListeners(1);
                    } catch (JsonException se) {
                        se.printStackTrace();
                    }
                    break;

                case GET_BUSLINES:
                    try {
                        parseBusLines(response.getJsonArray("lines"));
                        notifyListeners(3);
                    } catch (JsonException se) {
                        se.printStackTrace();
                    }
                    break;

                case GET_BUSTIMETABLE:
                    try {
                        ServiceSchedule ts  = new ServiceSchedule();
                        ts.readJson(response.getJsonObject("timetable"));
                        // Stored under the id read from the timetable itself, not the requested
                        // id.
                        timetableCache.put(ts.id, ts);

                        notifyListeners(2);
                    } catch (JsonException se) {
                        se.printStackTrace();
                        // A timetable that fails to parse is counted like a failed request and
                        // fetched again until the counter's limit is reached.
                        if (info instanceof Integer) {
                            Integer timeId = (Integer) info;
                            timetableCache.increment(timeId);
                            if (driverState.hasSession() && !timetableCache.isReached(timeId)) {
                                sender.getBusTimetable(timeId, responseHandler, timeId);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    };

    ArrayList<BusListener> listeners = new ArrayList<BusListener>();


    private void notifyListeners(int event) {
        // Iterates over a copy, so a listener may add or remove listeners during its callback
        // without breaking the loop.
        for (BusListener l: new ArrayList<BusListener>(listeners)) {
            l.onChange(event);
        }
    }

    /**
     * Each element needs id, num, name and type; a later entry with the same id replaces the
     * earlier one. A missing field throws and stops the loop, keeping the lines already stored.
     */
    private void parseBusLines(JsonArray array) throws JsonException {
        for (int i = 0; i < array.length(); i++) {
            JsonObject2 busLineNode = array.getJsonObject(i);
            BusLine line = new BusLine(busLineNode.getInt("id"), busLineNode.getString("num"), busLineNode.getString("name"), busLineNode.getInt("type"));
            busLines.put(line.lineId, line);
        }
    }

    @Override
    public void onStateChanged(int newState) {
        refreshBookings();
    }

    public static class BusLine {
        public int lineId;
        public String lineNumber;
        public String lineName;
        public int lineType;

        public BusLine(int id, String num, String name, int type) {
            this.lineId = id;
            this.lineNumber = num;
            this.lineName = name;
            this.lineType = type;
        }
    }

    /**
     * Returns the cached route or null. Only the first miss starts a fetch: after the increment
     * here hasCount is true, so later misses for the id wait for the reply or for mapError's
     * retry.
     */
    public IndexedRoute getStop(Integer id) {
        IndexedRoute stop = stopCache.getValue(id);
        if (stop == null && driverState.hasSession() && !stopCache.hasCount(id) && !stopCache.isReached(id)) {
            stopCache.increment(id);
            sender.getBusLine(id, responseHandler, id);
        }

        return stop;
    }

    public BusLine getBusLine(Integer id) {
        BusLine line;

        line = this.busLines.get(id);

        return line;
    }

    /**
     * Same first-miss rule as getStop, for timetables.
     */
    public ServiceSchedule getTimetable(Integer id) {
        ServiceSchedule ts = timetableCache.getValue(id);
        if (ts == null && driverState.hasSession() && !timetableCache.hasCount(id) && !timetableCache.isReached(id)) {
            timetableCache.increment(id);
            sender.getBusTimetable(id, responseHandler, id);
        }

        return ts;
    }

    /**
     * Allows one runs request per 15 seconds: a call at t sets lastRunsRequest to t+15000, and
     * calls until then only return the cached runs, which stay null until the first reply. Lines
     * are requested along with it while the line map is empty.
     */
    public RouteLines getRuns() {
        long nowtime = System.currentTimeMillis();
        if (nowtime > lastRunsRequest && driverState.hasSession()) {
            lastRunsRequest = nowtime + 15000;
            sender.getBusRuns(responseHandler, null);
            if (busLines.isEmpty()) {
                sender.getBusLines(responseHandler, null);
            }
        }

        return runs;
    }

    /**
     * The empty tracker is cached before requesting, so requestBooking finds it and the caller's
     * object is filled in when the reply arrives. Without a session an uncached id returns null.
     */
    public TripTracker getBooking(Integer id) {
        TripTracker booking = bookingCache.get(id);

        if (booking == null && driverState.hasSession()) {
            booking = new TripTracker(id);
            bookingCache.put(id, booking);
            requestBooking(id);
        }

        return booking;
    }

    /**
     * Only ids already cached are refreshed, and only when their copy is older than millis.
     */
    public void requestBookingIfOlderThan(int id, long millis) {
        TripTracker booking = bookingCache.get(id);
        if (booking != null ) {
            if (booking.timestamp < millis) {
                requestBooking(id);
            }
        }
    }

    /**
     * A push (datagram type 6) says the booking changed at the given time; a cached older copy is
     * fetched again.
     */
    public void onLocationChange(int id, long millis) {
        requestBookingIfOlderThan(id, millis);
    }

    /**
     * Starts loading the bookings of a run, if not cached yet.
     */
    public TripTracker loadRun(int id) {
        return getBooking(id);
    }

    /**
     * Sends the tracker's capacity and timestamp, with the id as info so the reply finds its
     * tracker again.
     */
    public void requestBooking(Integer id) {
        TripTracker booking = bookingCache.get(id);
        if (booking != null && driverState.hasSession()) {
            sender.getBusBookings(booking.capacity, booking.timestamp, responseHandler, id);
        }
    }

    /**
     * Refreshes only trackers more than 180000 ms (three minutes) behind the server clock.
     */
    public void requestOldBooking(Integer id) {
        TripTracker booking = bookingCache.get(id);
        if (booking != null && driverState.hasSession()) {
            if (booking.timestamp < SessionManager.serverTimeMillis()-180000) {
                sender. getBusBookings(booking.capacity, booking.timestamp, responseHandler, id);
            }
        }
    }

    /**
     * Empties every cache and resets the NodeCache that supplies schedules.
     */
    public void resetCaches() {
        busLines = new HashMap<>();
        stopCache.clear();
        timetableCache.clear();
        bookingCache.clear();

        busService.reset();
    }

    @Override
    public void onStateChanged(int ev, Object info) {
        // Event 3 drops all booking trackers; replies still on their way for them are then
        // discarded in onSuccess.
        if (ev == 3) {
            bookingCache.clear();
        }
    }

    /**
     * A new route may complete trackers that were waiting for it, so every tracker is resolved
     * again.
     */
    protected void storeStop(JsonObject2 obj) {
        IndexedRoute route = new IndexedRoute(obj);
        stopCache.put(route.id, route);
        refreshBookings();
    }


    public void addListener(BusListener al) {
        if (!listeners.contains(al))
        {
            listeners.add(al);
        }
    }

    public void removeListener(BusListener al) {
        listeners.remove(al);
    }

    /**
     * Trackers whose current run has id 0 are skipped. When the line's route is not cached,
     * getStop may start a fetch, and storeStop later re-resolves all trackers.
     */
    protected void resolveBookingStop(TripTracker tracker) {
        TripRecord record = tracker.currentRun;

        if (record.id != 0) {
            IndexedRoute stop = getStop(record.line);
            if (stop != null) {
                tracker.rebuildStops(stop);
                tracker.attachSchedules(this.busService);
            }
        }
    }

    /**
     * Listeners get change 4 even when no tracker exists.
     */
    void refreshBookings() {
        for (TripTracker record : bookingCache.values()) {
            resolveBookingStop(record);
        }
        notifyListeners(4);
    }

    public interface BusListener {
        void onChange(int change);
    }
}
