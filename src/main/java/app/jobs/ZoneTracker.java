/*
 * Follows the driver's position against a set of polygon zones and runs the zone check-in.
 * Location updates go through checkLocation, where ZoneState debounces a changed zone guess and
 * may start a check-in or a countdown. enterZone moves between the idle state 1 and the check-in
 * states 2 and 3. A background countdown thread calls tick once a second and reports CheckInEvents
 * to listeners until the driver is inside the zone or time runs out. Queue deltas and summaries
 * land in a ZoneQueueStore, zone history fills slotCounts, and refresh notifies
 * ZoneRefreshListeners after each change, while a zone version of 0 turns the zone requests off.
 */
package app.jobs;

import android.location.Location;
import android.os.Handler;
import android.util.Log;

import actions.ActionParser;
import app.assignment.GeoPoint;
import app.assignment.GeoZone;
import zone.ZoneAvailability;
import app.callback.ErrorListener;
import app.callback.ResultCallback;
import com.cyridor.common.data.api.v2.ZoneApiTypes;
import com.cyridor.common.data.config.ZoneCheckInRules;
import com.cyridor.driver.app.DriverApp;
import dispatch.DispatchApi;
import dispatch.ZonesApi;
import app.dispatch3.JobSnapshot;
import app.dispatch3.MicroPoint;
import app.dispatch3.UserIdentity;
import app.dispatch3.ZoneVersion;
import app.galmemex.DispatchDatabase;
import app.geo.LocationSource;
import json.JsonArray;
import json.JsonException;
import json.JsonObject2;
import app.serialize.JsonMapper;
import app.spatial.SpatialIndex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZoneTracker implements LocationSource.UpdateListener {

    Logger logger = LoggerFactory.getLogger(ZoneTracker.class);

    /**
     * Listeners may be called on the countdown thread as well as on the caller's thread, because
     * dispatchEvent runs from both.
     */
    public static interface CheckInListener {
        void onCheckInEvent(CheckInEvent cie);
    }

    public static class CheckInEvent {
        public static class CheckInStarted extends CheckInEvent {

        }

        public static class CheckInSucceeded extends CheckInEvent {

        }

        public static class CheckInFailed extends CheckInEvent {

        }

        public static class DistanceUpdate extends CheckInEvent {
            public final double distance;
            public final double distanceLimit;
            public DistanceUpdate(double distance, double distanceLimit) {
                this.distance = distance;
                this.distanceLimit = distanceLimit;
            }
        }

        /**
         * The value is countdownEnd minus the time when sent, so the tick sent right after the
         * countdown ends can be zero or negative.
         */
        public static class CountdownTick extends CheckInEvent {
            private long remainingMs;
            public CountdownTick(long remainingMs) {
                this.remainingMs = remainingMs;
            }

            public long getRemainingMs() {
                return remainingMs;
            }
        }
    }

    /**
     * Called from refresh, on whichever thread calls refresh.
     */
    public static interface ZoneRefreshListener {
        public void onZoneRefresh();
    }

    /**
     * These three flags change only in setCheckInRules and stay false until it is called.
     */
    private boolean zoneEnabled;
    private boolean queueEnabled;
    private boolean summaryEnabled;
    /**
     * Zero means zones are off: onCheckIn and both fetch methods return without sending anything.
     */
    int zoneVersion = 0;

    /**
     * location is the fix that created a state through checkLocation, and it stays null for states
     * made by enterZone. firstDeviationMs marks the start of the current run of fixes whose
     * guessed zone differs from this state's zone.
     */
    public class ZoneState {
        GeoZone zone;
        Location location;
        long createdMs = 0;
        long lastResetMs = 0;
        long firstDeviationMs = 0;
        int updateCount = 0;
        int totalUpdates = 0;
        int stateCode = 1;

        public ZoneState(Location location, GeoZone zone) {
            this.zone = zone;
            this.location = location;
            this.lastResetMs = this.createdMs = System.currentTimeMillis();
        }


        /**
         * The wait grows with the state's age: 30 seconds old gives 10, 2 minutes gives 20, 7
         * minutes gives 60, and from 10 minutes on it is 120.
         */
        int getCheckInInterval(int ageSeconds) {
            if (ageSeconds < 60) {
                return 10;
            } else if (ageSeconds < 300) {
                return 20;
            } else if (ageSeconds < 600) {
                return 60;
            } else {
                return 120;
            }
        }

        int getZoneId() {
            if (zone != null) {
                return zone.id;
            }
            return 0;
        }

        /**
         * Called when a fix agrees with this state's zone. totalUpdates is kept across resets.
         */
        void reset() {
            this.updateCount = 0;
            this.firstDeviationMs = 0;
            this.lastResetMs = System.currentTimeMillis();

        }

        void recordUpdate() {
            this.updateCount++;
            this.totalUpdates++;
            if (this.firstDeviationMs == 0) {
                this.firstDeviationMs = System.currentTimeMillis();
            }
        }

        /**
         * A state without a zone is left at once. Otherwise the deviation run must last longer
         * than the interval for the state's age, times 1 for GPS or 2 for other providers, times
         * speedFactor. A state 2 minutes old, a network fix and a speedFactor of 1.5 give 20 × 2 ×
         * 1.5 = 60 seconds. With speedFactor 0, any run longer than a second is enough.
         */
        boolean shouldLeave(int guess, Location l) {
            if (this.zone == null) {
                return true;
            }

            if (firstDeviationMs == 0) {
                return false;
            }

            long ageSeconds = (System.currentTimeMillis() - firstDeviationMs) / (1000);
            long totalAgeSeconds = (System.currentTimeMillis() - createdMs) / (1000);

            int updateInterval = this.getCheckInInterval((int) totalAgeSeconds);

            float factor = "gps".equals(l.getProvider()) ? 1.0f : 2.0f;

            float wantAge = updateInterval * factor * speedFactor;

            return ageSeconds > wantAge;
        }

        // does the location have enough precision for checking in.
        public boolean isAccurate(Location l) {
            // With no zone or no stored fix, every update is accepted. The accuracy test looks at
            // the new fix, while the provider and age tests look at the stored one.
            if (zone == null || location == null) {
                return true;
            }

            // An update with 100 accuracy is good enough.

            if (l.hasAccuracy() && l.getAccuracy() < 100) {
                return true;
            } else if ("network".equals(this.location.getProvider())) {
                return true;
            }
            // The stored location is more than a minute old.
            else if (this.location.getTime() < (System.currentTimeMillis() - 1000 * 60)) {
                return true;
            }
            return false;
        }
    }

    /**
     * For deltas, the callback object is the JsonObject2 built in fetchZoneQueueDelta, which
     * carries the zone id and the timestamp that was sent.
     */
    private class ZoneQueueListener implements ResultCallback {
        @Override
        public int mapError(String action, Object callback, int type) {
            // Failures of either action are passed on with their type unchanged, and nothing is
            // retried.
            switch (ActionParser.fromName(action)) {
                case GET_ZONEQUEUEDELTA:
                    break;
                case GET_ZONEQUEUESUMMARY:
                    break;
            }
            return type;
        }

        @Override
        public void onSuccess(String action, Object callback, JsonObject2 payload) {
            switch (ActionParser.fromName(action)) {
                case GET_ZONEQUEUEDELTA: {
                    try {
                        JsonObject2 d = (JsonObject2) callback;
                        // The "ts" for deltas is the timestamp of our own cache, when performing the request.
                        // Cache will only update if delta is more recent.

                        zoneQueue.applyQueueDelta(d.getInt("zid"), d.getLong("ts"), payload);
                        // Listeners are notified only after the store holds the delta. The
                        // counters are only logged, and are reset in setZoneVersion.
                        refresh();
                        counters.deltaUpdates++;
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                }
                break;
                case GET_ZONEQUEUESUMMARY: {
                    // applyZoneSummary catches its own parse errors, so refresh and the counter
                    // run even for a rejected or broken summary.
                    zoneQueue.applyZoneSummary(payload);
                    refresh();
                    counters.summaryUpdates++;

                }
                break;
            }
        }


    }

    private ZoneQueueListener queueListener = new ZoneQueueListener();

    DriverApp app;
    DispatchApi zoneApi;
    ZonesApi zoneApiIntegrated;
    DispatchDatabase userSession;
    LocationSource locationProvider;
    private ZoneCheckInRules checkInRules;

    Handler handler;

    final Counters counters = new Counters();

    public static class Counters {
        public int summaryUpdates = 0;
        public int deltaUpdates = 0;
    }

    /**
     * Filled together with zones in onZonesLoaded, and lookups by id and by point go through it.
     */
    SpatialIndex zoneIndex = new SpatialIndex();
    ArrayList<GeoZone> zones = new ArrayList<>();

    ZoneQueueStore zoneQueue = new ZoneQueueStore();

    /**
     * The zone that tick measures against; enterZone sets it on each check-in attempt.
     */
    public GeoZone currentZone;
    ArrayList<ZoneRefreshListener> eventListeners = new ArrayList<>();


    /**
     * A zone entry that fails to parse is skipped and the rest still load. The queue store gains
     * summaries for the loaded zones but keeps those of zones no longer listed.
     */
    private void onZonesLoaded(JsonArray zs) {
        this.zones.clear();
        this.zoneIndex.clear();
        for (int i = 0; i < zs.length(); i++) {
            try {
                GeoZone zone = new GeoZone(zs.getObject(i));
                this.zones.add(zone);
                this.zoneIndex.add(zone);
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }

        this.zoneQueue.addZonesFromList(this.zones);
    }

    public static class StatusHolder {
        public int zoneId = 0;
        public int availableSlots = 0;
        public int waitingCount = 0;
    }

    /**
     * Missing rules, or a zero or negative rule value, count as off.
     */
    public boolean hasTimeToEnter() {
        return this.checkInRules != null && this.checkInRules.time_to_enter > 0;
    }

    public boolean hasDistanceLimit() {
        return this.checkInRules != null && this.checkInRules.distance_limit > 0;
    }

    /**
     * The countdown runs exactly while a thread reference is held; stopCountdown and the exiting
     * thread clear it.
     */
    public boolean isCountingDown() {
        return this.countdownThread != null;
    }

    /**
     * A null state counts as allowed, and only state 3 blocks.
     */
    public boolean shouldCheckIn() {
        boolean stateOk = (this.currentState == null || this.currentState.stateCode != 3);
        return this.zoneEnabled && stateOk;
    }


    /**
     * The listeners are copied under the lock so they run outside it and may add or remove
     * listeners while being called.
     */
    public void dispatchEvent(CheckInEvent ce) {
        List<CheckInListener> listeners;
        synchronized (this.countdownListeners) {
            listeners = new ArrayList<>(this.countdownListeners);
        }
        for (CheckInListener cl : listeners) {
            cl.onCheckInEvent(ce);
        }
    }

    /**
     * Raised by each onCheckIn request, and set back to 0 only when zones are switched off.
     */
    int pendingCount = 0;

    /**
     * The request carries the time of the last history response so that only changes since then
     * need to come back.
     */
    public void onCheckIn() {
        if (this.zoneVersion == 0) {
            return;
        }
        this.pendingCount++;
        zoneApiIntegrated.getZoneHistory(this.lastSummaryTs, zoneHistoryCallback);
    }

    long lastSummaryTs = 0;
    /**
     * Separate from the queue store's summaries: filled only from zone history and emptied when
     * zones switch off.
     */
    HashMap<Integer, ZoneApiTypes.SlotCounts> slotCounts = new HashMap<>();

    ResultCallback zoneHistoryCallback = new ResultCallback() {
        @Override
        public int mapError(String action, Object callback, int type) {
            // Every error of this request maps to 0, whatever type came in.
            return 0;
        }

        @Override
        public void onSuccess(String action, Object callback, JsonObject2 payload) {
            try {
                ZoneApiTypes.ZoneHistoryResponse response = (ZoneApiTypes.ZoneHistoryResponse) JsonMapper.fromJsonNode(payload, ZoneApiTypes.ZoneHistoryResponse.class);
                lastSummaryTs = response.ts;
                // Zones missing from a response keep the counts they had.
                for (ZoneApiTypes.ZoneHistoryCounts entry: response.changes) {
                    slotCounts.put(entry.zone_id, entry.counts);
                }

                refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void fetchZoneQueueDelta(int zoneId) {
        try {
            if (this.zoneVersion == 0) {
                return;
            }
            long ts = this.zoneQueue.getVehicleTimestamp(zoneId);
            // A cached queue that is too old is requested again in full.
            if (SessionManager.serverTimeMillis() - ts > 1080000L) {
                ts = 0;
            }
            JsonObject2 rd = new JsonObject2();
            rd.putInt("zid", zoneId);
            // rd comes back as the callback object in ZoneQueueListener.onSuccess, which reads
            // both values.
            rd.putLong("ts", ts);
            zoneApi.getZoneQueueDelta(zoneId, ts, queueListener, rd);
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }

    public void fetchZoneSummary() {
        if (this.zoneVersion == 0) {
            return;
        }
        long ts = this.zoneQueue.getLastSummaryTs();
        // The store's own summary time is sent, matching its rule of applying only newer
        // summaries, and no callback object is needed.
        zoneApi.getZoneQueueSummary(ts, queueListener, null);
    }


    private void refresh() {

        // A countdown that still has time left after the state stops checking in, as after a
        // check-out, is stopped here and reported with CheckInStarted.
        if (this.isCountingDown() && (this.countdownEnd - System.currentTimeMillis() > 0)) {
            if (!this.isCheckingIn() && this.stopCountdown()) {
                this.dispatchEvent(new CheckInEvent.CheckInStarted());
            }
        }
        for (ZoneRefreshListener el : this.eventListeners) {
            el.onZoneRefresh();
        }
    }


    /**
     * Guards countdownThread and the write of countdownEnd between callers and the countdown
     * thread.
     */
    private final Object lock = new Object();
    public long countdownEnd;
    private Thread countdownThread;
    private final ArrayList<CheckInListener> countdownListeners = new ArrayList<>();

    /**
     * Starts idle with no zone and no stored fix, so isAccurate accepts the first fix.
     */
    ZoneState currentState = new ZoneState(null, null);
    /**
     * Stays zero until setSpeedFactor is called; setZoneVersion sets it back to 0.
     */
    float speedFactor = 0;

    /**
     * Must run on a thread with a Looper, because new Handler() binds to it and the work posted by
     * postCountdownExpiry runs there.
     */
    public ZoneTracker(DriverApp app, ErrorListener errorListener, DispatchDatabase userSession, LocationSource locationProvider) {
        this.app = app;
        this.zoneApi = new DispatchApi(errorListener);
        this.zoneApiIntegrated = new ZonesApi(errorListener);
        this.userSession = userSession;
        this.locationProvider = locationProvider;
        this.handler = new Handler();

    }

    // Distance in meters from point to the segment between poly1 and poly2.
    static double distanceMeters(GeoPoint poly1, GeoPoint poly2, GeoPoint point) {
        // This treats GeoPoint x as longitude and y as latitude.
        Location l = new Location("");
        l.setLongitude(point.x);
        l.setLatitude(point.y);

        Location p1 = new Location("");
        p1.setLongitude(poly1.x);
        p1.setLatitude(poly1.y);

        Location p2 = new Location("");
        p2.setLongitude(poly2.x);
        p2.setLatitude(poly2.y);


        double pp1 = l.distanceTo(p1);
        double pp2 = l.distanceTo(p2);
        double p1p2 = p1.distanceTo(p2);

        // When both endpoints coincide, p1p2 is 0 and the test below always holds, so the division
        // by p1p2 is never reached.
        double farDist = Math.max(pp1, pp2);
        double closeDist = Math.min(pp1, pp2);
        // When the angle at the closer endpoint is obtuse, that endpoint is the nearest point.
        if (Math.pow(farDist, 2) >= (Math.pow(p1p2, 2) + Math.pow(closeDist, 2))) {
            return closeDist;
        }
        // The law of cosines gives the angle at p1, and the sine turns pp1 into the perpendicular
        // distance to the line. With pp1 60, pp2 80 and p1p2 100, 6400 is below 13600, the cosine
        // is 7200/12000 = 0.6, the sine is 0.8 and the height is 48, which beats the closer end at
        // 60.
        double angle = Math.acos((Math.pow(pp1, 2) + Math.pow(p1p2, 2) - Math.pow(pp2, 2)) / (2 * pp1 * p1p2));
        double heightDist = pp1 * Math.sin(angle);
        return Math.min(closeDist, heightDist);
    }

    /**
     * Edges run from each vertex to the next, and the modulo adds the edge from the last vertex
     * back to the first; a zone without vertices gives -1. The result is the distance to the
     * boundary, so a point inside still gets a positive value and callers test isInside first.
     */
    public double distanceToZone(GeoZone zone, GeoPoint locationPoint) {
        GeoPoint[] zonePolyArray = zone.boundary.getVertices();

        double closest = -1;
        for (int i = 0; i < zonePolyArray.length; i++) {
            double dist = distanceMeters(zonePolyArray[i], zonePolyArray[(i + 1) % zonePolyArray.length], locationPoint);
            if (closest < 0 || dist < closest) {
                closest = dist;
            }
        }

        return closest;
    }


    /**
     * Adds to whatever the list already holds and sorts all of it with GeoZoneComparator.
     */
    public void collectZones(List<GeoZone> r) {
        for (GeoZone gz : this.zones) {
            r.add(gz);
        }
        Collections.sort(r, new GeoZone.GeoZoneComparator());
    }

    public Collection<GeoZone> getZones() {
        return this.zoneIndex.getAll();
    }


    /**
     * Unlike getStateCode, a null state reads as 1 here.
     */
    public int getState() {
        if (this.currentState == null) {
            return 1;
        }
        return this.currentState.stateCode;
    }

    public int getCurrentZoneId() {
        if (this.currentState != null && this.currentState.zone != null) {
            return this.currentState.zone.id;
        }
        return 0;
    }


    public int getDistanceLimit() {
        if (this.checkInRules != null) {
            return this.checkInRules.distance_limit;
        }
        return 0;
    }

    public int getStateCode() {
        return this.currentState.stateCode;
    }

    /**
     * The point is built with longitude as x and latitude as y, the same order distanceMeters
     * reads.
     */
    public boolean isInside(GeoZone zone, Location location) {
        if (zone == null || zone.boundary == null || location == null) {
            return false;
        }

        GeoPoint gp = new GeoPoint(location.getLongitude(), location.getLatitude());
        return zone.boundary.containsPoint(gp);
    }

    public boolean hasPendingZones() {
        return this.pendingCount > 0;
    }

    /**
     * State 3 makes every zone unavailable. Outside the zone, rules with a distance limit require
     * the boundary distance to be within it, rules without one allow any distance, and no rules at
     * all mean unavailable.
     */
    public boolean isZoneAvailable(GeoZone zone) {
        if (zone == null) {
            return false;
        }
        if (currentState != null && currentState.stateCode == 3) {
            return false;
        }
        Location loc = this.locationProvider.getLocation();
        if (this.isInside(zone, loc)) {
            return true;
        }
        if (this.checkInRules != null) {
            if (this.hasDistanceLimit()) {
                //check distance
                double dist = distanceToZone(zone, new GeoPoint(loc.getLongitude(), loc.getLatitude()));
                return dist <= this.checkInRules.distance_limit;
            }
            return true;
        }

        return false;

    }

    /**
     * Runs each second on the countdown thread and also from onLocationChanged. It waits while the
     * driver is outside and time remains. Being inside ends the countdown as success, time running
     * out while outside ends it as failure, and either way postCountdownExpiry is posted. On the
     * countdown thread, stopCountdown interrupts that same thread, so its next sleep throws and
     * the loop ends.
     */
    public void tick() {
        Log.d("TEST", "Time left " + (this.countdownEnd - System.currentTimeMillis()));
        if (!this.isCountingDown()) {
            return;
        }
        boolean isInside = this.isInside(this.currentZone, this.locationProvider.getLocation());
        if (!isInside && System.currentTimeMillis() < this.countdownEnd) {
            return;
        }
        if (this.stopCountdown()) {
            this.dispatchEvent(isInside ? new CheckInEvent.CheckInSucceeded() : new CheckInEvent.CheckInFailed());
        }
        postCountdownExpiry();
    }

    public boolean isCheckingIn() {
        return this.currentState.stateCode == 2 || this.currentState.stateCode == 3;
    }

    public void clearCache() {
        this.zoneQueue.clear();
    }

    public long getZoneTimestamp() {
        return this.zoneQueue.getLastSummaryTs();
    }

    public int getZoneCount() {
        return this.zones.size();
    }

    public int getTimeToEnter() {
        if (this.checkInRules != null) {
            return this.checkInRules.time_to_enter;
        }
        return 0;
    }

    public GeoZone getZoneById(int id) {
        return this.zoneIndex.get(id);
    }

    public void copySlotCounts(Map<Integer, ZoneAvailability> target) {
        this.zoneQueue.copySlotCounts(target);
    }

    public ZoneApiTypes.SlotCounts getSlotCounts(int zoneId) {
        return this.slotCounts.get(zoneId);
    }


    public void collectZoneStates(ArrayList<JobSnapshot> target) {
        this.zoneQueue.copyZones(target);
    }

    public long getQueueTimestamp(int zoneId) {
        return this.zoneQueue.getVehicleTimestamp(zoneId);
    }

    public void collectQueueEntries(int zoneId, ArrayList<ZoneQueueStore.VehicleState> target) {
        this.zoneQueue.copyQueueEntries(zoneId, target);
    }

    public GeoZone getZoneAt(MicroPoint point) {
        return this.zoneIndex.nearest(point);
    }

    /**
     * Posting moves the reset to the idle state, and the refresh, onto the handler's thread
     * instead of the countdown thread.
     */
    public void postCountdownExpiry() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                enterZone(0, 1);
                refresh();
            }
        });
    }

    /**
     * Any stateCode other than 2 or 3 also resets to idle, and the current fix is run through
     * onLocationChanged at once to rebuild the zone guess. Only a zoneId of 0 also stops a running
     * countdown.
     */
    public void enterZone(int zoneId, int stateCode) {
        // zoneId = 0 -> check out.
        if (zoneId == 0 || !(stateCode == 2 || stateCode == 3)) {
            this.currentState = new ZoneState(null, null);
            this.refresh();
            Location loc = this.locationProvider.getLocation();

            this.onLocationChanged(loc);
            if (zoneId == 0 && this.isCountingDown() && this.stopCountdown()) {
                this.dispatchEvent(new CheckInEvent.CheckInStarted());
            }
            return;
        }

        currentZone = this.getZoneById(zoneId);
        Location location = this.locationProvider.getLocation();
        boolean isInside = this.isInside(currentZone, location);
        boolean relayMode = stateCode == 3;
        boolean isAvailable = relayMode || this.isZoneAvailable(currentZone);
        // Relay (state 3) skips both the availability test and the countdown. Otherwise the wait
        // is time_to_enter only when the driver is outside: outside a zone but within its distance
        // limit, with time_to_enter 30, a 30 second countdown starts and the state becomes 2. An
        // unknown or unavailable zone leaves the state as it was.
        int waitTime = (relayMode || isInside) ? 0 : this.getTimeToEnter();
        if (currentZone != null && (isAvailable)) {
            if (waitTime != 0) {
                this.startCountdown(waitTime);
            }
            this.currentState = new ZoneState(null, currentZone);
            this.currentState.stateCode = stateCode;
            this.refresh();
        }

    }

    @Override
    public void onProviderStatusChanged() {

    }

    /**
     * Each call resets countdownEnd, so calling again while a countdown runs moves the deadline
     * without starting a second thread. The thread loops through tick, CountdownTick and a
     * one-second sleep, and leaves only when interrupted.
     */
    public void startCountdown(final int secondsLeft) {
        synchronized (lock) {
            Log.d("TEST", "Starting countdown.");
            this.countdownEnd = System.currentTimeMillis() + secondsLeft * 1000L;

            if (countdownThread == null) {

                countdownThread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            while (true) {
                                Log.d("TEST", "Ticking countdown.");
                                tick();
                                dispatchEvent(new CheckInEvent.CountdownTick(countdownEnd - System.currentTimeMillis()));
                                Thread.sleep(1000);
                            }
                        } catch (InterruptedException e) {
                            synchronized (lock) {
                                // The identity check keeps a thread that exits late from clearing
                                // the reference to a newer thread started after stopCountdown.
                                if (countdownThread == Thread.currentThread()) {
                                    countdownThread = null;
                                }
                            }
                        }

                    }

                });
                countdownThread.start();
            }
        }
    }

    /**
     * Only the caller that actually stops a running thread gets true, so callers report the end of
     * one countdown at most once.
     */
    public boolean stopCountdown() {
        synchronized (lock) {
            Log.d("ZONE", "Stopping countdown.");
            if (countdownThread == null) {
                return false;
            }
            countdownThread.interrupt();
            countdownThread = null;
        }
        return true;
    }


    public void addEventListener(ZoneRefreshListener el) {
        if (!eventListeners.contains(el)) {
            this.eventListeners.add(el);
        }
    }

    public void addCountdownListener(CheckInListener cl) {
        synchronized (this.countdownListeners) {
            if (!this.countdownListeners.contains(cl)) {
                this.countdownListeners.add(cl);
            }
        }
    }

    public void removeCountdownListener(CheckInListener cl) {
        synchronized (this.countdownListeners) {
            this.countdownListeners.remove(cl);
        }
    }

    public void removeEventListener(ZoneRefreshListener el) {
        this.eventListeners.remove(el);
    }

    /**
     * The listener is removed first, so location updates stop reaching this tracker while its data
     * is cleared. The state, index, zone list and queue store are cleared, and speedFactor is
     * zeroed, whatever the new version is. A non-zero version re-registers the listener and checks
     * the current fix. A version of 0 also logs and clears the update counters, the history counts
     * and pendingCount.
     */
    public void setZoneVersion(ZoneVersion versionData) {
        locationProvider.removeListener(this);
        this.currentState = new ZoneState(null, null);
        this.zoneIndex.clear();
        this.zones.clear();
        this.zoneQueue.clear();
        this.speedFactor = 0;
        this.zoneVersion = versionData != null ? versionData.version : 0;
        if (this.zoneVersion != 0) {
            locationProvider.addListener(this);
            this.onLocationChanged(locationProvider.getLocation());
        } else {
            locationProvider.removeListener(this);
            logger.info("Zone summary updates: {}, Zone queue delta updates: {}", this.counters.summaryUpdates, this.counters.deltaUpdates);
            this.counters.summaryUpdates = this.counters.deltaUpdates = 0;
            this.slotCounts.clear();
            this.lastSummaryTs = 0;
            this.pendingCount = 0;

        }
        this.refresh();
    }

    /**
     * A fix that isAccurate rejects is ignored. The guess is the zone nearest the fix, or 0 when
     * there is none, and state 3 freezes everything. A guess matching the state's zone ends the
     * deviation run. Otherwise the branches below choose between starting a countdown, checking in
     * to the state's zone, and recording the deviation, which may replace the state with one for
     * the guessed zone.
     */
    public void checkLocation(Location loc) {
        if (!this.currentState.isAccurate(loc)) {
            return;
        }
        // Find the zone at this location.
        GeoZone gz = this.zoneIndex.nearest(new MicroPoint(loc.getLongitude(), loc.getLatitude()));
        int guessId = gz != null ? gz.id : 0;
        int parentId = gz != null ? gz.parentId : 0;
        if (this.currentState.stateCode == 3) {
            // The relay process is running.
            return;
        }
        if (guessId == this.currentState.getZoneId()) {
            this.currentState.reset();
        } else {
            boolean isSame = this.isInside(this.currentState.zone, loc);


            // isZoneAvailable(null) is false, so isAvailable is false for a state without a zone,
            // and the enterZone call below always has a zone.
            boolean isAvailable = isSame || this.isZoneAvailable(this.currentState.zone);

            // Check if the current zone (if any) is the parent of the guessed zone.
            int currentZoneId = this.getCurrentZoneId();
            boolean isParent = (currentZoneId != 0) && (parentId == currentZoneId);

            // In state 2, a fix outside the zone starts the time_to_enter countdown unless one is
            // already running.
            if (this.currentState.stateCode == 2 && isAvailable) {
                if (!isSame && !this.isCountingDown()) {
                    if (this.hasTimeToEnter()) {
                        this.startCountdown(this.getTimeToEnter());
                    }
                }
            } else if (!summaryEnabled || (!isSame || isParent)) {

                // Reached when summaries are off, when the fix is outside the state's zone, or
                // when the state's zone is the guess's parent. The parent case never checks in and
                // goes straight to recording the deviation.
                if (this.zoneEnabled && this.queueEnabled && isAvailable && !isParent) {
                    this.enterZone(this.currentState.zone.id, 2);
                } else {
                    this.currentState.recordUpdate();

                    if (this.currentState.shouldLeave(guessId, loc)) {
                        // The new state keeps the fix, which isAccurate later compares against,
                        // and starts again at state 1.
                        this.currentState = new ZoneState(loc, gz);
                        this.refresh();
                    }
                }
            }

        }
    }


    @Override
    public void onLocationChanged(Location loc) {
        checkLocation(loc);
        if (app.getSessionManager().getConfig().features.zone.show_check_in_distance) {
            if (this.isCheckingIn() && hasDistanceLimit()) {
                // The provider's latest fix is used here, not the one passed in.
                Location l = this.locationProvider.getLocation();
                double distance = isInside(this.currentState.zone, l) ? 0.0D : this.distanceToZone(this.currentState.zone, new GeoPoint(l.getLongitude(), l.getLatitude()));
                this.dispatchEvent(new CheckInEvent.DistanceUpdate(distance, this.getDistanceLimit()));
            }
        }
        if (this.isCountingDown()) {
            this.tick();
        }

    }

    public StatusHolder getStatus() {
        return this.statusHolder;
    }

    /**
     * A single instance is overwritten by onZoneQueue and handed out as it is by getStatus.
     */
    StatusHolder statusHolder = new StatusHolder();

    /**
     * The queue is fetched only when the event's timestamp is newer than the cached one, for
     * example an event at 700 against a cached 500. refresh runs either way.
     */
    public void onZoneQueue(int zoneId, int availableSlots, int waitingCount, long timestamp) {
        statusHolder.zoneId = zoneId;
        statusHolder.availableSlots = availableSlots;
        statusHolder.waitingCount = waitingCount;

        if (timestamp > this.zoneQueue.getVehicleTimestamp(zoneId)) {
            //local cache has not enough data.
            // Refresh queue.
            this.fetchZoneQueueDelta(zoneId);
        }
        this.refresh();
    }

    public void onZoneQueueUpdated(JsonArray zones) {
        this.onZonesLoaded(zones);
    }


    /**
     * rules may be null, which turns off time_to_enter and the distance limit and makes any zone
     * the fix is outside of unavailable.
     */
    public void setCheckInRules(ZoneCheckInRules rules, boolean zoneEnabled, boolean queueEnabled, boolean summaryEnabled) {
        this.checkInRules = rules;
        this.zoneEnabled = zoneEnabled;
        this.queueEnabled = queueEnabled;
        this.summaryEnabled = summaryEnabled;
    }

    public void setSpeedFactor(float factor) {
        this.speedFactor = factor;
    }

    /**
     * Without a session zones are switched off; a new session gets its zones with the company
     * info (setZones).
     */
    public void setSession(UserIdentity identity) {
        if (identity == null) {
            setZoneVersion(null);
        }
    }

    /**
     * The company's zones. A new set is a new zone version (an empty set turns zones off); the
     * zone stickiness of the session is applied again after the version change reset it.
     */
    public void setZones(JsonArray zones) {
        // The hash of the JSON text with its low bit set is odd and so never 0: a hash of 6 gives
        // 7 and a hash of 0 gives 1, so any non-empty set counts as on. setZoneVersion clears the
        // zones, which is why they are loaded after it. Its location check runs before the load,
        // against an empty index.
        setZoneVersion(zones.length() > 0 ? new ZoneVersion(zones.toString().hashCode() | 1) : null);
        onZonesLoaded(zones);
        setSpeedFactor(zoneStickiness);
        refresh();
    }

    /**
     * Kept apart from speedFactor because setZoneVersion zeroes speedFactor.
     */
    float zoneStickiness = 0;

    /**
     * How long a deviating position must last before the zone changes (see shouldLeave).
     */
    public void setZoneStickiness(float stickiness) {
        this.zoneStickiness = stickiness;
        setSpeedFactor(stickiness);
    }

    public GeoZone findZone(MicroPoint point) {
        return getZoneAt(point);
    }

    public GeoZone findZone(int zoneId) {
        return getZoneById(zoneId);
    }

    public GeoZone getZone(int zoneId) {
        return getZoneById(zoneId);
    }

    /**
     * Fills the list with the zones sorted by id.
     */
    public void loadZones(ArrayList<GeoZone> target) {
        target.clear();
        collectZones(target);
    }

    public boolean isInRange(GeoZone zone) {
        return isZoneAvailable(zone);
    }

    /**
     * The driver picks a zone to check in to (stateCode 2), or 0 to check out.
     */
    public void setDestinationZone(int zoneId, int stateCode) {
        enterZone(zoneId, stateCode);
    }

    /**
     * The server acknowledged the check-in (datagram type 3): the vehicle's place in the zone
     * queue and the zone's waiting count as of the given server time.
     */
    public void onCommitAck(int zoneId, int position, int waitingCount, long timestamp) {
        onZoneQueue(zoneId, position, waitingCount, timestamp);
    }

    /**
     * The server ended the zone check-in (datagram type 15): check out.
     */
    public void onTripCanceled() {
        enterZone(0, 1);
    }

    /**
     * Zones are on: the session's company has a zone version (see setZoneVersion).
     */
    public boolean isActive() {
        return this.zoneVersion != 0;
    }
}
