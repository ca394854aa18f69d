/*
 * Keeps PackedRecord objects in a map keyed by an integer, filled and refreshed from JSON.
 * updateFromJson reads the "v" array, where each element is itself an array whose first value is
 * the key. A known key has its record updated in place; a new key gets a fresh record that is then
 * stored. getSegment returns null for keys never seen.
 */
package app.queue;

import java.util.HashMap;

import app.dispatch3.PackedRecord;
import json.JsonArray;
import json.JsonException;
import json.JsonObject2;

public class IndexedSegmentStore {



    HashMap<Integer, PackedRecord> segments;


    // === constructor ===

    public IndexedSegmentStore() {
        segments = new HashMap<>();
    }



    // === public methods ===

    public PackedRecord getSegment(int col) {
        return segments.get(col);
    }


    public void updateFromJson(JsonObject2 json) {
        if (json == null) return;
        PackedRecord rec;
        JsonArray user;
        JsonArray list = json.getArray("v");
        for (int n = 0, count = list.length(); n < count; n++) {
            try {
                user = list.getArray(n);
                Integer idx = user.getInt(0);
                rec = segments.get(idx);

                if (rec != null) {
                    rec.fromJson(user);
                }
                else {
                    rec = new PackedRecord();
                    rec.fromJson(user);
                    segments.put(idx, rec);
                }
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }

    }

}
