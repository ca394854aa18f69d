package zone;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import json.JsonArray;
import json.JsonException;
import json.JsonObject2;

/**
 * The open job slots of one zone, from an entry of the zone summary's "zft" list:
 * {"zid": zone, "slots": [{"ts": seconds, "seats": n, "vt": vehicle type, "cons": {...}}]}.
 * Slot times are held in milliseconds.
 */
public class ZoneAvailability {

    /**
     * What a vehicle must offer to take a slot: wheelchair places, the company (0 for any) and
     * the location ("sct") and vehicle group ("cct") ids it must carry.
     */
    public static class Constraints {
        public int wheelchairs = 0;
        public int companyId = 0;
        public Set<Integer> storeCtids = Collections.emptySet();
        public Set<Integer> settingsCtids = Collections.emptySet();

        public Constraints() {
        }

        public Constraints(JsonObject2 jo) {
            wheelchairs = jo.optInt("wc", 0);
            companyId = jo.optInt("cid", 0);
            storeCtids = parseCtids(jo.optArray("sct"));
            settingsCtids = parseCtids(jo.optArray("cct"));
        }

        /**
         * A null array gives an empty set.
         */
        public static Set<Integer> parseCtids(JsonArray ids) {
            Set<Integer> result = new HashSet<>();
            if (ids != null) {
                for (int i = 0; i < ids.length(); i++) {
                    result.add(ids.getInt(i));
                }
            }
            return result;
        }
    }

    public static class Slot {
        public long time;
        public int seats;
        public int type;
        public Constraints constraints;

        public Slot(JsonObject2 jo) {
            time = jo.optLong("ts", 0) * 1000;
            seats = jo.optInt("seats", 1);
            type = jo.optInt("vt", 0);
            JsonObject2 cons = jo.optObject("cons");
            constraints = cons != null ? new Constraints(cons) : new Constraints();
        }
    }

    private final int zoneId;
    private final List<Slot> slots = new ArrayList<>();

    public ZoneAvailability(JsonObject2 jo) throws JsonException {
        zoneId = jo.getInt("zid");
        JsonArray list = jo.optArray("slots");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                slots.add(new Slot(list.getObject(i)));
            }
        }
    }

    public int getZoneId() {
        return zoneId;
    }

    public boolean isEmpty() {
        return slots.isEmpty();
    }

    public Collection<Slot> getSlots() {
        return Collections.unmodifiableList(slots);
    }

    /**
     * True when a slot opens before the given time.
     */
    public boolean isAvailableAt(long time) {
        for (Slot slot : slots) {
            if (slot.time < time) {
                return true;
            }
        }
        return false;
    }
}
