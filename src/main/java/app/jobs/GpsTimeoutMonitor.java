/*
 * Detects gaps between location fixes and reports them. Each fix goes through updateLocation,
 * which keeps a copy, records the local time and reschedules timeoutCheck on the main looper. When
 * that check runs while started, with driver status 1 and more than timeoutMs since the fix, it
 * runs the queued pending tasks once and logs a GPSTimeout analytics event. resetTimeout cancels
 * the check and clears the fix time and the once flag, so nothing fires until the next fix; start
 * and stop attach and detach the listener on the location source.
 */
package app.jobs;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.geo.LocationSource;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyridor.driver.app.DriverApp;
import verify.ConnectionVerifier;

import java.util.LinkedList;
import java.util.List;

public class GpsTimeoutMonitor {
	private final DriverApp app;
	private long lastFixTime= 0;
	private boolean started= false;
	private Location lastLocation;
	private final long timeoutMs;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Runnable> pendingTasks = new LinkedList<>();
	private volatile boolean pendingTasksRun = false;
	GpsLocationListener listener= new GpsLocationListener();
	FirebaseAnalytics analytics;
	LocationSource locationSource;
	private final Runnable timeoutCheck = new Runnable() {
		@Override
		public void run() {
			if (isStarted()) {
				int status = app.getJobController().getDriverStatus();
				// A zero fix time means no fix has arrived since the last reset, so no timeout is
				// judged until one does.
				if (status == 1 && lastFixTime != 0) {
					long diffTime = System.currentTimeMillis() - lastFixTime;
					if (diffTime > timeoutMs) {
						Bundle bundle = new Bundle();
						// The flag limits the pending tasks to one run per reset; only
						// resetTimeout clears it, so later timeouts log events without running the
						// tasks again.
						if (!pendingTasksRun) {
							pendingTasksRun = true;
							synchronized (pendingTasks) {
								for (Runnable task : pendingTasks) {
									task.run();
								}
							}
						}
						// Any failure while filling the bundle is swallowed, so the event is still
						// logged with whatever fields were set.
						try {
							JobController controller = app.getJobController();
							if (controller != null) {
								bundle.putString("shift_status", Integer.toString(controller.getDriverStatus()));
								bundle.putString("vehicle_status", Integer.toString(controller.getVehicleStatus()));
							}
							if (lastLocation != null) {
								bundle.putString("provider", lastLocation.getProvider());
								// Fix age comes from the location's own timestamp, in whole
								// seconds.
								bundle.putLong("fix_age", ((System.currentTimeMillis() - lastLocation.getTime())/1000));
							}
							bundle.putLong("interval",diffTime/1000);
						} catch (Exception ignore) {

						}
						analytics.logEvent("GPSTimeout",bundle);
					}
				}
			}
		}
	};

	public GpsTimeoutMonitor(DriverApp app, LocationSource source, long timeoutMs) {
		this.app = app;
		this.locationSource = source;
		this.lastLocation = locationSource.getLocation();
		this.timeoutMs = timeoutMs;
		this.analytics = FirebaseAnalytics.getInstance(app);
	}

	public void clearLocation() {
		lastLocation = null;
		locationSource.resetLocation();
	}
	public synchronized Location getLocation() {
		return lastLocation;
	}
	public synchronized Location getLastLocation() {
		return lastLocation;
	}

	/**
	 * Timing starts over from the next fix; the fix held stays.
	 */
	public void reset() {
		resetTimeout();
	}

	/**
	 * Timing starts over from the next fix, as at a shift start.
	 */
	public void flush() {
		resetTimeout();
	}
	public synchronized boolean isStarted() {
		return started;
	}
	public void addPendingTask(Runnable task) {
		synchronized (pendingTasks) {
			pendingTasks.add(task);
		}
	}

	public synchronized void resetTimeout() {
		handler.removeCallbacks(timeoutCheck);
		lastFixTime = 0;
		pendingTasksRun = false;
	}
	public synchronized void start() {
		started = true;
		locationSource.addListener(listener);
		// Taking the current location as a fix and then resetting cancels the check that call
		// scheduled and zeroes the fix time, so timing starts from the next real fix.
		updateLocation(locationSource.getLocation());
		resetTimeout();
	}
	public synchronized void stop() {
		resetTimeout();
		locationSource.removeListener(listener);
		started = false;
	}

	public synchronized void updateLocation(Location location) {
		handler.removeCallbacks(timeoutCheck);
		int status = app.getJobController().getDriverStatus();
		if (status == 1) {
			app.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					ConnectionVerifier.verifyLocation(app.getApplicationContext(),false);
				}
			});
		}
		lastLocation = new Location(location);
		lastFixTime = System.currentTimeMillis();
		// The extra second makes the elapsed time exceed timeoutMs when the check runs: with
		// timeoutMs 30000 it runs near 31000 ms and logs an interval of 31.
		handler.postDelayed(timeoutCheck, timeoutMs+1000);
	}

	public class GpsLocationListener implements LocationSource.UpdateListener {
		@Override
		public void onLocationChanged(Location location) {
			updateLocation(location);
		}
		@Override
		public void onProviderStatusChanged() {
		}
	}
}
