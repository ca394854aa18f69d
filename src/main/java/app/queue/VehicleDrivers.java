/*
 * Tracks one driver entry per vehicle, keyed by vehicle id in `drivers` and by driver id in
 * `byKey`. updateDrivers is the only method that creates entries; it updates known vehicles and
 * moves the byKey mapping when a vehicle's driver id changes. updateTracking and updateStatus
 * change only entries that already exist, so rows for vehicles not yet seen by updateDrivers are
 * ignored. A driver id of 0 is never put into byKey.
 */
package app.queue;

import com.cyridor.common.data.vehicle.state.AvailabilityStatus;
import com.cyridor.common.data.workshift.DriverShift;

import java.util.Collection;
import java.util.HashMap;

import app.dispatch3.VehicleInfo;
import json.JsonArray;
import json.JsonException;
import json.JsonObject2;

/**
 * Keeps track of the drivers related to this set of vehicles.
 */


public class VehicleDrivers {

    /**
     * Holds shift limits plus a queue count and load factor that are refreshed from tracking JSON.
     */
    public static class ShiftInfo {
        public int capacity, slots;
        public float loadFactor;
        int queueCount = 0;
        DriverShift shift;

        public ShiftInfo(int capacity, int slots, DriverShift shift) {
            this.capacity = capacity;
            this.slots = slots;
            this.shift = shift;
        }

        /**
         * queueCount changes only when "q" is present and "ut" has bit 2 set; otherwise the
         * previous count is kept. loadFactor is ("l" + 0.5) / 100, so l = 75 gives 0.755.
         */
        public void update(JsonObject2 json) {
            JsonArray q = json.optArray("q");
            int type = json.getInt("ut");
            if (q != null && (type & 2) != 0) {
                queueCount = q.length();
            }
            loadFactor = (json.getInt("l") + 0.5f) / 100f;
        }

        public int getQueueCount() {
            return queueCount;
        }
    }


    /**
     * This is an inner class, so each entry is bound to its VehicleDrivers instance. The
     * constructor builds the vehicle, the driver id and the shift from the same JSON row.
     */
    public class DriverEntry {
        public VehicleInfo vehicle;
        public ShiftInfo shift = null;
        public int driverId;
        /**
         * Starts as AvailabilityStatus.NONE until updateStatus sets a code.
         */
        public int status = AvailabilityStatus.NONE.getCode();

        DriverEntry(JsonObject2 json)   {
            vehicle = new VehicleInfo();
            vehicle.fromJson(json);
            driverId = json.getInt("did");
            DriverShift s = new DriverShift();
            // "sf" is multiplied by 1000 as a long, so 1700 becomes 1700000 without int overflow.
            s.finish = json.getLong("sf") * 1000l;
            shift = new ShiftInfo(vehicle.companyId, vehicle.vehicleId, s);
        }

        public void update(JsonObject2 json) {
            vehicle.fromJson(json);
            driverId = json.getInt("did");
            // Updates the finish time in place on the existing shift, so the counts in ShiftInfo
            // are kept.
            shift.shift.finish = json.getLong("sf") * 1000l;
        }
    }


    HashMap<Integer, DriverEntry>
            drivers = new HashMap<>(),
            byKey = new HashMap<>();


    /**
     * A vehicle id of 0 returns null without a lookup.
     */
    public DriverEntry getDriver(int vid) { return vid != 0 ? drivers.get(vid) : null; }

    public Collection<DriverEntry> getDrivers() { return drivers.values(); }


    public void updateTracking(JsonArray list) {
        if (list == null) return;

        for (int i = 0, count = list.length(); i < count; i++) {
            try {
                JsonObject2 src = list.getObject(i);
                Integer vid = src.getInt("vid");
                DriverEntry entry = drivers.get(vid);
                if (entry != null) {
                    entry.shift.update(src);
                }
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }
    }


    public void updateStatus(JsonArray list) {
        if (list == null) return;

        for (int i = 0, count = list.length(); i < count; i++) {
            try {
                JsonObject2 src = list.getObject(i);
                Integer vid = src.getInt("vid");
                DriverEntry entry = drivers.get(vid);
                if (entry != null) {
                    entry.status = src.getInt("status");
                }
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }
    }

    public void updateDrivers(JsonArray list) {
        if (list == null) return;

        for (int i = 0, count = list.length(); i < count; i++) {
            try {
                JsonObject2 src = list.getObject(i);
                Integer vid = src.getInt("vid");
                DriverEntry entry = drivers.get(vid);
                if (entry != null) {
                    // Remember the old driver id so the byKey entry can be moved if update changes
                    // it.
                    int oldid = entry.driverId;
                    entry.update(src);
                    if (oldid != entry.driverId) {
                        byKey.remove(oldid);
                        if (entry.driverId != 0) {
                            byKey.put(entry.driverId, entry);
                        }
                    }
                }
                else {
                    entry = new DriverEntry(src);
                    drivers.put(vid, entry);
                    if (entry.driverId != 0) {
                        byKey.put(entry.driverId, entry);
                    }
                }
            } catch (JsonException e) {
                // A malformed row is logged and skipped; later rows still apply.
                e.printStackTrace();
            }
        }
    }

}
