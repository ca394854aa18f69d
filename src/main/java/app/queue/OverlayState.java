package app.queue;

import app.dispatch3.HailedJob;
import app.dispatch3.Job.JobState;

/**
 *  Manages overlay relationship, creating resulting state of the queue item.
 *  Values set on the overlay copy take precedence, missing ones are taken from the source.
 */
public class OverlayState {

    private HailedJob base; // source data
    private HailedJob merged; // overlay copy
    private HailedJob result;  // combined result

    private boolean overridden = false;

    public OverlayState(HailedJob src) {
        setSource(src);
    }

    private void merge() {
        // drop the overlay state when it equals the source state
        boolean stateismatch;
        {
            JobState s1 = merged.state;
            JobState s2 = base.state;
            // A null state on either side counts as a match, so overridden is true only when both
            // states exist and differ.
            stateismatch = (s1 == null || s2 == null || s1.equalsState(s2));
            // Clearing the overlay state lets the source state show through.
            if (stateismatch && s2 != null) {
                merged.state = null;
            }
        }

        overridden = !stateismatch;
        {
            // Overlay values win when non-null; the same result object is refilled on every merge.
            HailedJob b = base, m = merged, d = result;
            d.client = m.client == null ? b.client : m.client;
            d.setExtra(m.getExtra() != null ? m.getExtra() : b.getExtra());
            d.state = m.state == null ? b.state : m.state;
            d.stopTimes = m.stopTimes == null ? b.stopTimes : m.stopTimes;
            d.route = m.route == null ? b.route : m.route;
            d.assignment = m.assignment == null ? b.assignment : m.assignment;
        }
    }

    public HailedJob getResult() {
        return result;
    }

    public boolean isOverridden() {
        return overridden;
    }

    public void setLevel(int level) {
        if (merged.state == null)
            merged.state = base.state == null ? new JobState() : base.state.copy();
        merged.state.state = level;
        merge();
    }


    public void setSource(HailedJob src) {
        base = src;
        merged = HailedJob.copyForReset(src);
        // Created once and reused, so holders of getResult see later sources.
        if (result == null) {
            result = new HailedJob(merged);
        }
        merge();
    }
}
