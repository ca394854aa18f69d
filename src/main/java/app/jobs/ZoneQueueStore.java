/*
 * Holds the zone-queue picture built from server JSON: each zone's in and out vehicle queues, a
 * JobSnapshot summary per zone, and per-zone slot availability. applyQueueDelta and
 * applyZoneSummary apply a message only when its "ts" is newer than what is stored. The copy
 * methods put references to the stored objects into caller lists. Every public method of the store
 * is synchronized, so readers and the network callbacks do not interleave. VehicleState objects
 * are shared by all zones through one map, so an update in one zone's delta changes that vehicle
 * wherever it is queued.
 */
package app.jobs;

import app.assignment.GeoZone;
import zone.ZoneAvailability;
import app.dispatch3.JobSnapshot;
import json.JsonArray;
import json.JsonException;
import json.JsonObject2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ZoneQueueStore {
    private HashMap<Integer, ZoneQueueState> queueStates = new HashMap<>();
    /**
     * Entries are only added here, until clear, and this includes ids that arrive in "lft" lists.
     */
    private HashMap<Integer, VehicleState> vehicleStates = new HashMap<>();
    /**
     * Holds only non-empty availability, because applyZoneSlot removes a zone once it reports
     * empty.
     */
    private HashMap<Integer, ZoneAvailability> slotCounts = new HashMap<>();
    /**
     * Zero means no summary has been applied yet, so the first summary with a positive ts is
     * taken.
     */
    private long lastSummaryTs = 0;
    private HashMap<Integer, JobSnapshot> zoneSummaries = new HashMap<>();
    /**
     * Holds the same JobSnapshot objects as zoneSummaries, in ascending kindId order.
     */
    private ArrayList<JobSnapshot> zoneList = new ArrayList<>();

    public ZoneQueueStore() {

    }

    private VehicleState getOrCreateVehicle(int vehicleId) {
        VehicleState vehicleState = this.vehicleStates.get(vehicleId);
        if (vehicleState == null) {
            vehicleState = new VehicleState(vehicleId, 0, 0, 0);
            this.vehicleStates.put(vehicleId, vehicleState);
        }
        return vehicleState;
    }

    private JobSnapshot getOrCreateZone(int zoneId) {
        JobSnapshot ztf = zoneSummaries.get(zoneId);
        if (ztf == null) {
            ztf = new JobSnapshot();
            ztf.kindId = zoneId;
            zoneSummaries.put(zoneId, ztf);
            // Keep the list sorted by zone id.
            int i = 0;
            // The scan stops at the first entry whose id is not smaller. For ids [3, 7, 9] and
            // zoneId 8 it stops at index 2, giving [3, 7, 8, 9]. The map lookup above keeps an id
            // from being inserted twice.
            while (!(i >= zoneList.size() || zoneList.get(i).kindId >= zoneId)) {
                i++;
            }
            zoneList.add(i, ztf);
        }
        return ztf;
    }

    private void applyZoneSlot(ZoneAvailability slot) {
        if (slot.isEmpty()) {
            this.slotCounts.remove(slot.getZoneId());
        } else {
            this.slotCounts.put(slot.getZoneId(), slot);
        }
    }

    /**
     * A JsonException stops the loop and leaves the earlier slots already applied.
     */
    private void loadZoneSlots(JsonArray zoneFull) throws JsonException {
        ZoneAvailability sft;
        for (int i = 0; i < zoneFull.length(); i++) {
            sft = new ZoneAvailability(zoneFull.getObject(i));
            this.applyZoneSlot(sft);
        }
    }

    public class ZoneQueueState {
        long timestamp;
        LinkedList<VehicleState> inQueue = new LinkedList<>();
        LinkedList<VehicleState> outQueue = new LinkedList<>();

        /**
         * Removing first keeps a vehicle in at most one of the two queues, and a re-announced
         * vehicle moves to the tail.
         */
        void addVehicle(VehicleState v, boolean in) {
            this.removeVehicle(v);
            if (in) {
                inQueue.add(v);
            } else {
                outQueue.add(v);
            }
        }

        void removeVehicle(VehicleState v) {
            this.inQueue.remove(v);
            this.outQueue.remove(v);
        }
    }

    public static class VehicleState {
        public int vehicleId;
        public long waitMs;
        public int vehicleSize;
        public int waitIndex;

        public VehicleState(int vehicleId, long waitMs, int vehicleSize, int waitIndex) {
            this.vehicleId = vehicleId;
            this.waitMs = waitMs;
            this.vehicleSize = vehicleSize;
            this.waitIndex = waitIndex;
        }

        void update(JsonObject2 vm) {
            // "ws" arrives in seconds and is kept in milliseconds, so 45 becomes 45000. "wi" is
            // optional and falls back to 0.
            this.waitMs = vm.getLong("ws") * 1000L;
            this.vehicleSize = vm.getInt("vs");
            this.waitIndex = vm.optInt("wi", 0);
        }
    }

    public synchronized void clear() {
        this.queueStates.clear();
        this.vehicleStates.clear();
        this.slotCounts.clear();
        this.lastSummaryTs = 0;
        this.zoneSummaries.clear();
        this.zoneList.clear();
    }

    /**
     * Returns zero when the zone holds no queue state.
     */
    public synchronized long getVehicleTimestamp(int zoneId) {
        ZoneQueueState zoneQueueState = this.queueStates.get(zoneId);

        if (zoneQueueState != null) {
            return zoneQueueState.timestamp;
        }
        return 0;
    }

    public synchronized long getLastSummaryTs() {
        return this.lastSummaryTs;
    }

    public synchronized void copySlotCounts(Map<Integer, ZoneAvailability> target) {
        target.putAll(this.slotCounts);
    }

    public synchronized void copyZones(ArrayList<JobSnapshot> target) {
        target.addAll(this.zoneList);
    }

    /**
     * In-queue entries come first, then out-queue entries, each in stored order.
     */
    public synchronized void copyQueueEntries(int zoneId, ArrayList<VehicleState> target) {
        ZoneQueueState zqs = this.queueStates.get(zoneId);
        if (zqs != null) {
            target.addAll(zqs.inQueue);
            target.addAll(zqs.outQueue);
        }
    }

    public synchronized void addZonesFromList(ArrayList<GeoZone> zones) {
        for (GeoZone zone : zones) {
            this.getOrCreateZone(zone.id);
        }
    }

    /**
     * A delta with ts 0 drops the zone's queue. remoteTs is the timestamp the caller held when it
     * asked; 0 there replaces any existing state with an empty one, so the delta acts as a full
     * snapshot. Otherwise a delta that is not newer than the stored timestamp is ignored: with 500
     * stored, ts 500 is dropped and ts 600 is applied.
     */
    public synchronized void applyQueueDelta(int zoneId, long remoteTs, JsonObject2 d) {
        try {
            long ts = d.getLong("ts");
            if (ts == 0) {
                this.queueStates.remove(zoneId);
            } else {
                ZoneQueueState zoneQueueState = this.queueStates.get(zoneId);
                if (zoneQueueState == null || remoteTs == 0) {
                    zoneQueueState = new ZoneQueueState();
                    this.queueStates.put(zoneId, zoneQueueState);
                }

                if (ts > zoneQueueState.timestamp) {

                    JsonArray lostVehicles = d.optArray("lft");
                    if (lostVehicles != null) {
                        for (int i = 0; i < lostVehicles.length(); i++) {
                            int vehicleId = lostVehicles.getInt(i);
                            VehicleState vs = this.getOrCreateVehicle(vehicleId);
                            zoneQueueState.removeVehicle(vs);
                        }
                    }


                    JsonArray inqVehicles = d.optArray("inq");
                    JsonArray outqVehicles = d.optArray("oq");

                    if (inqVehicles != null) {
                        // The arrays are walked from the end and each vehicle is appended, so [A,
                        // B, C] is added as C, B, A and A ends at the tail.
                        for (int i = inqVehicles.length() - 1; i >= 0; i--) {
                            JsonObject2 vehicleAnnounce = inqVehicles.getObject(i);
                            VehicleState vs = this.getOrCreateVehicle(vehicleAnnounce.getInt("vid"));
                            vs.update(vehicleAnnounce);
                            zoneQueueState.addVehicle(vs, true);
                        }
                    }
                    if (outqVehicles != null) {
                        for (int i = outqVehicles.length() - 1; i >= 0; i--) {
                            JsonObject2 vehicleAnnounce = outqVehicles.getObject(i);
                            VehicleState vs = this.getOrCreateVehicle(vehicleAnnounce.getInt("vid"));
                            vs.update(vehicleAnnounce);
                            zoneQueueState.addVehicle(vs, false);
                        }
                    }

                    // The timestamp is set only after every part has been applied. A JsonException
                    // midway keeps the partial changes but the old timestamp, so the same delta is
                    // accepted again later.
                    zoneQueueState.timestamp = ts;
                }
            }
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each "zsm" entry is an array whose element 0 is the zone id. Unknown zones are created and
     * inserted into the sorted list before fromJson reads the whole array. A summary not newer
     * than lastSummaryTs is ignored, and lastSummaryTs moves only after both parts are applied.
     */
    public synchronized void applyZoneSummary(JsonObject2 zsd) {
        try {
            long ts = zsd.getLong("ts");
            if (ts > this.lastSummaryTs) {
                JsonArray zsm = zsd.optArray("zsm");
                if (zsm != null) {
                    for (int i = 0; i < zsm.length(); i++) {
                        JsonArray z = zsm.getArray(i);

                        int zoneId = z.getInt(0);
                        JobSnapshot ztf = getOrCreateZone(zoneId);
                        if (ztf != null) {
                            ztf.fromJson(z);
                        }
                    }
                }
                JsonArray zfl = zsd.optArray("zft");
                if (zfl != null) {
                    this.loadZoneSlots(zfl);
                }
                this.lastSummaryTs = ts;
            }
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }
}
