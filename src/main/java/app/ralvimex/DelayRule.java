/*
 * Rule with id 3 that fires on source-2 updates once the vehicle has stayed beyond the radius
 * around the point where the current source-2 run began for the configured delay, or at once when
 * forced is set.
 */
package app.ralvimex;

import com.cyridor.common.driver.JobAutoStates;

import app.dispatch3.GeoPoint;
import app.dispatch3.HailedJob;

public class DelayRule extends RalviMex {

	private boolean firstRun = true;
	private boolean inside, ready;
	private long start;

	public DelayRule(HailedJob bubble, JobAutoStates.AutoState action) {
		super(bubble, 3, action);
	}

	private boolean dwellElapsed(GeoPoint position) {
		if (inside) {
			return System.currentTimeMillis() >= start;
		} else {
			startDwell();
			return false;
		}
	}

	private void startDwell() {
		this.start = System.currentTimeMillis() + getDelay() * 1000L;
	}

	@Override
	protected boolean matches(int source, GeoPoint position, boolean forced) {
		if (source == 2) {
			// Any other source, or reset, sets firstRun again, so the next source-2 update becomes
			// the new center.
			if (firstRun) {
				setLocation(position);
				firstRun = false;
			}
			inside = !isWithinRadius(position);
			ready = dwellElapsed(position);
			return (inside && ready) || forced;
		}
		firstRun = true;
		return false;
	}

	@Override
	protected void reset() {
		firstRun = true;
	}

}
