package app.valdator;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.cyridor.driver.app.DriverApp;
import com.cyridor.driver.valdator.activity.ValdaTorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.assignment.GeoZone;
import app.jobs.JobController;
import app.jobs.ZoneTracker;

/**
 * Periodically checks the available zones and automatically launches the
 * ValdaTorActivity prompt for an available zone that is not suppressed.
 */
public class ValdaTorManager implements JobController.StateListener
{
	private static final long CHECK_INTERVAL_MS    = 5_000L;   // poll every 5s
	private static final long APP_LAUNCH_WINDOW_MS = 10_000L;  // within 10s of the last reset
	private static final long SUPPRESS_DURATION_MS = 5 * 60_000L; // 5 min suppression

	private final DriverApp app;
	private final ZoneTracker zoneState;
	private final ScheduledExecutorService scheduler;
	/**
	 * Maps zone id to the time in ms until which it stays suppressed; accessed only under this
	 * lock.
	 */
	private final Map<Integer, Long> suppressedZones = new HashMap<>();
	private long lastResetTime;

	private ScheduledFuture<?> pollTask;
	/**
	 * Cleared whenever check-in is disabled, so re-enabling starts with a fresh reset.
	 */
	private boolean resetDone = false;

	public ValdaTorManager(DriverApp app, ZoneTracker zoneState, JobController jobController)
	{
		// A single thread means scheduled checks never overlap.
		this.scheduler = Executors.newSingleThreadScheduledExecutor();

		this.pollTask = null;

		this.app = app;
		this.zoneState = zoneState;

		jobController.addListener(this);
	}

	private synchronized void suppressZone(int zoneId)
	{
		suppressedZones.put(zoneId, System.currentTimeMillis() + SUPPRESS_DURATION_MS);
	}

	/**
	 * Check if auto check-in is enabled in configuration.
	 */
	private boolean isCheckInEnabled()
	{
		// Any exception reading the session or configuration counts as disabled.
		boolean enabled = false;

		try {
			if (app.getZoneTracker().isActive()
				&& app.getSessionManager().getAppConfig().features.zone.check_in_suggestion_enabled) {
				enabled = true;
			}
		}
		catch (Exception ex) {
		}

		return enabled;
	}

	/**
	 * Check if a zone is currently suppressed and its suppression has not expired.
	 */
	private synchronized boolean isZoneSuppressed(int zoneId)
	{
		Long until = suppressedZones.get(zoneId);

		if (until == null)
			return false;

		// Expired entries are dropped on lookup; otherwise only reset removes them.
		if (until < System.currentTimeMillis()) {
			suppressedZones.remove(zoneId);
			return false;
		}

		return true;
	}

	/**
	 * Reset state: records the reset time and clears all suppressions.
	 */
	public synchronized void reset()
	{
		lastResetTime = System.currentTimeMillis();
		suppressedZones.clear();
	}

	/**
	 * Start the periodic polling task.
	 */
	public synchronized void start()
	{
		// Cancels any earlier task so a restart never leaves two polls running.
		stop();

		reset();

		pollTask = scheduler.scheduleWithFixedDelay(this::checkZones,
			CHECK_INTERVAL_MS, CHECK_INTERVAL_MS, TimeUnit.MILLISECONDS);
	}

	/**
	 * Stop the periodic polling task.
	 */
	public synchronized void stop()
	{
		Future<?> pollTask = this.pollTask;
		// cancel(false) lets a check already in progress finish.
		if (pollTask != null) pollTask.cancel(false);
	}

	/**
	 * Core check: iterate the available zones, re-suppress zones that are still
	 * suppressed or seen shortly after a reset, and launch the activity for the
	 * first remaining zone.
	 */
	public synchronized void checkZones()
	{
		try {
			if (!isCheckInEnabled()) {
				resetDone = false;
				return;
			}

			if (!resetDone) {
				reset();
				resetDone = true;
			}

			// suppress the current zone
			suppressZone(zoneState.getCurrentZoneId());

			ArrayList<Integer> applicable = null;

			for (GeoZone zone : zoneState.getZones()) {
				if (zone != null && zoneState.isZoneAvailable(zone)) {
					// Renewing on every poll keeps a zone suppressed until it has been unseen for
					// over 5 minutes.
					if (isZoneSuppressed(zone.id)) {  // Silently suppressed
						suppressZone(zone.id);          // Re-add (with new TTL)
						continue;
					}

					// For 10s after a reset every available zone is suppressed instead of offered;
					// the first poll, 5s after start, falls inside this window.
					if (lastResetTime + APP_LAUNCH_WINDOW_MS >= System.currentTimeMillis()) {
						suppressZone(zone.id);
						continue;
					}

					if (applicable == null) {
						applicable = new ArrayList<>();
					}

					applicable.add(zone.id);
				}
			}

			try {
				// No new prompt while one is already open; a failed lookup is ignored and the
				// check continues.
				if (app.getActivityTracker().findActivity("ValdaTorActivity") != null) return;
			} catch (Exception ex) {

			}

			if (applicable != null && !applicable.isEmpty()) {
				// Only the first applicable zone is offered, and it is suppressed even when the
				// app is in the background and nothing is launched.
				final int zoneId = applicable.get(0);
				suppressZone(zoneId);

				if (this.app.isForeground()) {
					// The activity is started from the main looper, not from the scheduler thread.
					new Handler(this.app.getMainLooper()).post(() -> {
						Intent intent = new Intent(this.app.getApplicationContext(), ValdaTorActivity.class);
						intent.putExtra("zone_id", zoneId);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
							| Intent.FLAG_ACTIVITY_NO_USER_ACTION
							| Intent.FLAG_FROM_BACKGROUND);
						this.app.startActivity(intent);
					});
				}
			}
		} catch (Exception e) {
			// Errors are only logged because an exception escaping a scheduleWithFixedDelay task
			// cancels all later runs.
			Log.d("ValdaTor", e.toString());
		}
	}

	@Override
	public void onStateChanged(int what, Object obj)
	{
		// Message 2 starts polling and 3 stops it; other codes are ignored.
		if (what == 2) {
			start();
		} else if (what == 3) {
			stop();
		}
	}

}
