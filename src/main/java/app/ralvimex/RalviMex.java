/*
 * Base for position rules. Each subclass keeps its own matching state, and the base holds the
 * settings copied from an AutoState, the center point and the done flag. attempt lets a rule fire
 * at most tries times. check either finishes the rule or calls the subclass reset. isDone also
 * turns true once the job's state number reaches ruleId.
 */
package app.ralvimex;

import com.cyridor.common.driver.JobAutoStates;

import app.autostate.JobAutoStateManager;
import app.dispatch3.GeoPoint;
import app.dispatch3.HailedJob;
import app.geo.GeoUtils;

public abstract class RalviMex {

	protected HailedJob bubble;

	private GeoPoint location;
	private int radius;
	private int countdown;

	private int delay;
	private int tries;
	private int ruleId;

	protected boolean done;

	public RalviMex(HailedJob bubble, int ruleId, JobAutoStates.AutoState action) {
		this.bubble = bubble;
		this.ruleId = ruleId;
		this.tries = action.tries;
		this.radius = action.radius;
		this.delay = action.delay;
		this.countdown = action.countdown;
	}

	public boolean attempt(int source, GeoPoint position, boolean forced) {
		if (tries > 0) {
			if (matches(source, position, forced)) {
				tries--;
				return true;
			} else {
				return false;
			}
		} else {
			// Once tries reach zero, the next attempt marks the rule done without calling matches.
			this.done = true;
			return false;
		}
	}

	public void check() {
		if (tries == 0) {
			this.done = true;
		} else {
			reset();
		}
	}

	public void markDone() {
		this.done = true;
	}

	public int getCountdown() {
		return countdown;
	}

	public int getDelay() {
		return delay;
	}

	public int getRuleId() {
		return ruleId;
	}

	public boolean isDone() {
		// This is logged only when done first changes, because done stays true afterwards.
		if (bubble.state.state >= ruleId && !done) {
			JobAutoStateManager.log.info("current bubble is done for current job state {}", bubble.state.state);
			done = true;
		}
		return done;
	}

	public boolean hasCountdown() {
		return countdown > 0;
	}

	protected boolean isWithinRadius(GeoPoint position) {
		// The distance is truncated before the inclusive comparison, so 100.9 m against radius 100
		// counts as inside; location must be set before the first call.
		return (int)GeoUtils.distanceMeters(position, location) <= radius;
	}

	protected void setLocation(GeoPoint location) {
		this.location = location;
	}

	protected abstract boolean matches(int source, GeoPoint position, boolean forced);

	protected abstract void reset();

}
