/*
 * Keeps a source route and a working copy, `current`. reload copies the source and drops null
 * entries and job entries whose job is unknown to the JobManager or carries flag 32. Queue items
 * fed through onBatch, onItem, onAction and onNotice then edit `current` by removing jobs or
 * stops, or by setting its cleared flag. apply loads a new source from JSON, reports added and
 * removed job ids, and reloads, so edits made from tasks are discarded.
 */
package app.queue;

import java.util.ArrayList;

import app.command.TaskQueue;
import app.commands.BaseTask;
import app.commands.BoolTask;
import app.commands.HandlerTask;
import app.commands.IntCodeTask;
import app.commands.JobFinishTask;
import app.commands.LongIdTask;
import app.dispatch3.Job;
import app.dispatch3.VehicleStatus;
import app.dispatch3.VehicleStatus.JobEntry;
import app.dispatch3.VehicleStatus.ScheduleEntry;
import app.jobs.JobManager;
import json.JsonObject2;

/**
 *  Maintains a working copy of a 'route' without invalid jobs, updated from queued tasks,
 *  and reports which jobs were added or removed when the source route changes.
 */

public class RouteDiffer {

    JobManager vehicles;
    VehicleStatus
        current = null,
        source;

    public RouteDiffer(VehicleStatus source, JobManager vehicles) {
        this.source = source;
        this.vehicles = vehicles;
        reload();
    }

    /**
     * Appends to target the id of each type-1 job entry in route1 that has no entry with the same
     * id in route2. Every pair is compared, so the cost is the product of the two sizes. A
     * duplicated id in route1 is appended once per occurrence.
     */
    private void collectMissing(VehicleStatus route1, VehicleStatus route2, ArrayList<Long> target) {
        boolean found = false;
        for (ScheduleEntry a : route1.entries) {
            if (a == null || a.type != 1) continue;
            found = false;
            for (ScheduleEntry b : route2.entries) {
                if (b == null || b.type != 1) continue;
                if (((JobEntry)a).jobId == ((JobEntry)b).jobId) {
                    found = true; break;
                }
            }
            if (!found) {
                target.add(((JobEntry)a).jobId);
            }
        }
    }


    /**
     * Runs over `current` only, leaving `source` untouched.
     */
    private void removeInvalid() {
        ScheduleEntry e;
        Job v;
        for (int i = 0; i < current.entries.size(); i++) {
            e = current.entries.get(i);
            // An entry of unknown type is null (see ScheduleEntry.parse) and is dropped too.
            if (e == null) {
                // Stepping i back after a removal keeps the shifted element from being skipped.
                // For example, removing index 2 moves the old index 3 down to 2, which is checked
                // next.
                current.entries.remove(i--);
                continue;
            }
            if (e.type != 1) continue;
            long id = ((JobEntry)e).jobId;
            v = vehicles.getJob(id);
            if (v == null || v.hasFlag(32)) {
                current.entries.remove(i);
                i--;
            }
        }
    }

    /* === PUBLIC METHODS === */


    public void onNotice(BaseTask i) {
        // The priority decides which task subclass the item is cast to; priorities with no case
        // are ignored.
        switch(i.priority) {
            case 1:
                int code = ((IntCodeTask) i).code;
                // Only code 2 removes a stop, by the task's id; other codes do nothing.
                if (code == 2) {
                    current.removeStop(((IntCodeTask)i).id);
                }
                break;
        }
    }

    public void onAction(LongIdTask i) {
        switch(i.priority) {
            case 2:
            case 3:
                current.removeJob(i.id);
                break;
            case 1:
                int code = ((HandlerTask)i).code;
                if (code == 4) {
                    current.removeJob(i.id);
                }
                break;
            case 5:
                // This is the flag that isDirty() reports.
                current.cleared = ((BoolTask)i).enabled;
                break;
            case 6: // remove from list
                current.removeJob(((JobFinishTask)i).id);
                break;
        }
    }

    public void onItem(TaskQueue.QueueItem i) {
        // Order 1 goes to onAction and order 2 to onNotice; any other order is ignored.
        switch(i.order) {
            case 1:
                onAction((LongIdTask)i);
                break;
            case 2:
                onNotice((BaseTask)i);
                break;

        }
    }

    public void onBatch(TaskQueue q) {
        for (TaskQueue.QueueItem i: q.items) {
            onItem(i);
        }
    }


    public void reload() {
        current = source.copy();
        removeInvalid();
    }

    /**
     * Returns the id of the first type-1 entry, or 0 when the route has no job entries.
     */
    public long getFirstId() {
        for (ScheduleEntry i: current.entries) {
            if (i.type == 1) {
                return ((JobEntry)i).jobId;
            }
        }
        return 0;
    }

    public VehicleStatus getRoute() {
        return current;
    }


    public boolean isDirty() {
        return current.cleared;
    }


    public void apply(JsonObject2 json, ArrayList<Long> added, ArrayList<Long>removed) {
        // The copy must be taken before fromJson overwrites the source, so the new ids can be
        // compared against the old ones.
        VehicleStatus from = source.copy();
        source.fromJson(json);
        // Removed ids are measured against the filtered `current`, so jobs already dropped as
        // invalid are not reported again. Added ids are measured against the unfiltered previous
        // source.
        collectMissing(current, source, removed);
        collectMissing(source, from, added);
        reload();
    }
}
