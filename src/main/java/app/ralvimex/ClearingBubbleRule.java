/*
 * Rule with id 31 that looks at source-3 position updates near the job's destination, route.to. If
 * the vehicle is already inside the radius on the first update, the rule ignores it until the
 * vehicle has left once. After that it fires when the vehicle is inside, no cooldown is running
 * and the dwell delay has passed. Unlike the base rule, it counts as done once the shift is active
 * or clearBubble has been called.
 */
package app.ralvimex;

import com.cyridor.common.driver.JobAutoStates;

import app.autostate.JobAutoStateManager;
import app.dispatch3.GeoPoint;
import app.dispatch3.HailedJob;
import app.jobs.JobController;

public class ClearingBubbleRule extends RalviMex {

    private boolean entered;
    private boolean inside, ready;
    private boolean wasInside;
    private boolean cooling;

    private long cooldownUntil;
    private long readyAt;

    private JobController jobState;

    public ClearingBubbleRule(HailedJob bubble, JobAutoStates.AutoState action,
                              JobController state) {
        super(bubble, 31, action);
        this.jobState = state;
        setLocation(bubble.route.to);
    }

    private boolean dwellElapsed(GeoPoint position) {
        if (inside) {
            return System.currentTimeMillis() >= readyAt;
        } else {
            // Every outside sample restarts the timer, so the delay counts from the last outside
            // fix: with delay 20, an inside fix 15 s later returns false and one 20 s later
            // returns true.
            startDwell();
            return false;
        }
    }

    private boolean isInCooldown() {
        return System.currentTimeMillis() < cooldownUntil;
    }

    private void startDwell() {
        this.readyAt = System.currentTimeMillis() + getDelay() * 1000L;
    }

    @Override
    protected boolean matches(int source, GeoPoint position, boolean forced) {
        if (source == 3) {
            inside = isWithinRadius(position);

            // Only the first source-3 update decides whether the vehicle started inside.
            if (!entered) {
                entered = true;
                if (inside) {
                    wasInside = true;
                }
            } else if (!inside && wasInside) {
                wasInside = false;
            }

            // While wasInside holds, neither cooldown nor dwell is checked and the rule cannot
            // fire.
            if (!wasInside) {
                cooling = isInCooldown();
                ready = dwellElapsed(position);
                return inside && !cooling && ready;
            }
        }
        return false;
    }

    @Override
    protected void reset() {
        // check() calls this while tries remain, which blocks matches for the next 60 seconds.
        startCooldown(60);
    }

    @Override
    public boolean isDone() {
        if (jobState.isShiftActive()) {
            if (!done) {
                JobAutoStateManager.log.info("current bubble is done for current job state (clearing)");
                done = true;
            }
        }
        return done;
    }

    public void startCooldown(int seconds) {
        // seconds is widened by the 1000L factor, so the product is computed as a long.
        cooldownUntil = System.currentTimeMillis() + seconds * 1000L;
    }

    public void clearBubble() {
        JobAutoStateManager.log.info("clearing bubble is marked as done");
        done = true;
    }
}
