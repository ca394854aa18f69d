/*
 * Rule with id 2 that fires on source-1 updates near the pickup point, route.from. It fires once
 * the vehicle has stayed within radiusMeters of the spot where it first came near for the
 * configured delay. Leaving the main radius or entering a cooldown clears that spot, and drifting
 * past radiusMeters moves the spot and restarts the wait.
 */
package app.ralvimex;

import com.cyridor.common.driver.JobAutoStates;

import app.dispatch3.GeoPoint;
import app.dispatch3.HailedJob;
import app.geo.GeoUtils;

public class ProximityRule extends RalviMex {

	private GeoPoint anchor;
	private boolean near, matched, nearAnchor, cooling;
	private long dwellUntil;
	private long cooldownUntil;
	private int radiusMeters;

	public ProximityRule(HailedJob bubble, JobAutoStates.AutoState action) {
		super(bubble, 2, action);
		GeoPoint pickup = bubble.route.from;
		setLocation(pickup);
		// radiusMeters is derived from delay and truncated: delay 30 gives 41.66, stored as 41.
		radiusMeters = (int) (action.delay * 1.3888888888888888);
	}

	private boolean checkDwell(GeoPoint position) {
		if (near && !cooling) {
			return dwellElapsed(position);
		}
		anchor = null;
		return false;
	}

	private boolean dwellElapsed(GeoPoint position) {
		if (nearAnchor) {
			return System.currentTimeMillis() >= dwellUntil;
		} else {
			anchor = position;
			startDwell();
			return false;
		}
	}

	private boolean isInCooldown() {
		return System.currentTimeMillis() < cooldownUntil;
	}

	private boolean isNearAnchor(GeoPoint position) {
		if (anchor != null) {
			int dist = (int) GeoUtils.distanceMeters(position, anchor);
			return dist <= radiusMeters;
		}
		return false;
	}

	private void startDwell() {
		dwellUntil = System.currentTimeMillis() + getDelay() * 1000L;
	}

	@Override
	protected boolean matches(int source, GeoPoint position, boolean forced) {
		if (source == 1) {
			near = isWithinRadius(position);
			cooling = isInCooldown();
			nearAnchor = isNearAnchor(position);
			matched = checkDwell(position) || forced;
			// forced only skips the wait. The position must still be near, outside any cooldown
			// and near an existing anchor, so the sample that sets the anchor never fires.
			return near && !cooling && nearAnchor && matched;
		}
		return false;
	}

	@Override
	protected void reset() {
		startCooldown(60);
	}

	public void startCooldown(int seconds) {
		cooldownUntil = System.currentTimeMillis() + seconds * 1000L;
	}

}
