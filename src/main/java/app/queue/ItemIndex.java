/*
 * Indexes jobs by id in an overall map and three disjoint category maps. update merges incoming
 * data into a job already indexed and re-indexes it only when its state, status or vehicle
 * changed. A job not yet indexed is only considered when it is complete. indexItem removes the id
 * from every map first, then re-adds it only if status bit 0x10000 is set and the filter accepts
 * it.
 */
package app.queue;

import java.util.Collection;
import java.util.HashMap;

import app.dispatch3.HailedJob;
import json.JsonArray;
import json.JsonException;

/**
 * Used for handling/subdividing queue data to smaller sections. Only completed items are indexed.
 */


public class ItemIndex {

    // === classes ===

    public static class Acceptor {

        /**
         * @return true if the item should be stored in filtered collection
         */
        public boolean accepts(HailedJob item) {
            // The default acceptor lets every job through, so only the status bit decides.
            return true;
        }
    }


    // === members ===

    HashMap<Long, HailedJob>
            all = new HashMap<>(),
            category1 = new HashMap<>(),
            category2 = new HashMap<>(),
            category3 = new HashMap<>();

    /**
     * clear() swaps this back to a fresh default Acceptor, dropping any custom filter.
     */
    Acceptor filter = new Acceptor();

    // === constructor ===

    public ItemIndex() {

    }


    // === private methods ===

    private void indexItem(HailedJob item) {
        // Removing from all four maps first keeps the categories disjoint and drops a job that no
        // longer qualifies.
        all.remove(item.jobId);
        category1.remove(item.jobId);
        category2.remove(item.jobId);
        category3.remove(item.jobId);

        if ((item.state.status & 0x10000) != 0 && filter.accepts(item)) {
            all.put(item.jobId, item);

            // Category rule: nonzero state gives 3, otherwise a nonzero vehicle gives 2, otherwise
            // 1; e.g. state 0 and vehicle 7 gives 2.
            if (item.state.state != 0)
                category3.put(item.jobId, item);
            else if (item.state.vehicleId != 0)
                category2.put(item.jobId, item);
            else
                category1.put(item.jobId, item);
        }
    }


    // === public methods ===

    public void clear() {
        all.clear();
        filter = new Acceptor();
        category1.clear();category2.clear();category3.clear();
    }

    /**
     * getJob, findJob and getById do the same lookup in `all`.
     */
    public HailedJob getJob(long id) {
        return getById(id);
    }

    public HailedJob findJob(long id) {
        return getById(id);
    }

    public HailedJob getById(long id) {
        return all.get(id);
    }

    /**
     * Any value other than 1 to 3, e.g. 0, returns every indexed job. The collections are map
     * views, not snapshots.
     */
    public Collection<HailedJob> getByCategory(int c) {
        switch(c) {
            case 1: return category1.values();
            case 2: return category2.values();
            case 3: return category3.values();
        }
        return all.values();
    }


    public void setFilter(Acceptor filter) {
        this.filter = filter;
    }


    public void update(HailedJob item) {
        // A job that indexItem rejected is not in `all`, so a later update treats it as new and
        // re-checks isComplete.
        HailedJob found = all.get(item.jobId);

        if (found != null) {
            // Snapshot the three fields before merging, so a change can be detected afterwards.
            int state = found.state.state, status = found.state.status, vehicle = found.state.vehicleId;
            found.mergeFrom(item);
            if (state != found.state.state || status != found.state.status || vehicle != found.state.vehicleId) {
                indexItem(found);
            }
        }
        else if (item.isComplete()) {
            indexItem(item);
        }
    }

    public void updateFromJson(JsonArray list) {
        HailedJob src;
        for (int n = 0, count = list.length(); n < count; n++) {
            try {
                src = new HailedJob(list.getObject(n));
                update(src);
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }

    }

}
