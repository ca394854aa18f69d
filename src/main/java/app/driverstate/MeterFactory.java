/*
 * Builds the Tickable that meters a ride. An OBD2 connection gets a MeterTicker that reads server
 * time and the ride controller's OBD value. Any other connection gets a MeterTracker fed by
 * location samples from the static position provider. Static config, filter flag and provider are
 * set beforehand through applyOptions and setPositionProvider. The last location source is kept so
 * its accuracy stats can be read.
 */
package app.driverstate;

import android.location.Location;
import android.location.LocationManager;

import com.cyridor.common.data.quanetro.QuanetroConfiguration;
import com.cyridor.common.quanetro.core.CoreMeterModel;
import com.cyridor.common.quanetro.driver.AccuracyStats;
import com.cyridor.driver.app.DriverApp;

import accuracy.AccuracyTracker;
import app.dispatch3.GeoPoint;
import app.jobs.GpsTimeoutMonitor;
import app.jobs.SessionManager;
import app.meter3.MeterTracker;
import app.meter3.Tickable;
import app.rentenex.InAppQuanetro;
import meter.MeterTicker;

public class MeterFactory {

	/**
	 * Supplies MeterTracker with SessionManager.serverTimeMillis as its clock and with samples
	 * built from the monitor's latest location. It also tallies each sample's accuracy.
	 */
	public static class MeterLocationSource implements MeterTracker.TimeSource {

		final boolean useAccuracyFilter;
		final GpsTimeoutMonitor provider;

		final AccuracyTracker accuracyTracker = new AccuracyTracker();

		MeterLocationSource(GpsTimeoutMonitor provider, boolean useAccuracyFilter) {
			this.provider = provider;
			this.useAccuracyFilter = useAccuracyFilter;
		}

		@Override
		public long now() {
			return SessionManager.serverTimeMillis();
		}

		@Override
		public MeterTracker.Sample currentSample() {
			Location location = provider.getLocation();

			String locProvider = location.getProvider();
			// Any non-null provider other than the network provider counts as GPS.
			boolean isGps = locProvider != null && !LocationManager.NETWORK_PROVIDER.equals(locProvider);

			final MeterTracker.Sample target = new MeterTracker.Sample();
			target.location = new GeoPoint(location.getLongitude(), location.getLatitude());

			// With filtering on, a sample is valid only if it has an accuracy of at most 125 and
			// comes from GPS. For example, accuracy 80 from GPS passes, while 80 from network or
			// 200 from GPS fails.
			if (useAccuracyFilter) {
				target.valid = location.hasAccuracy() && location.getAccuracy() <= 125 && isGps;
			} else {
				target.valid = true;
			}

			target.time = location.getTime();
			target.distance = location.getAccuracy();

			// Every sample is tallied, valid or not, and fixes without an accuracy go to a
			// separate count.
			if (location.hasAccuracy()) {
				accuracyTracker.recordSample(location.getAccuracy(), target.valid);
			} else {
				accuracyTracker.countNoAccuracy();
			}

			return target;
		}

		public AccuracyStats getAccuracyStats() {
			return accuracyTracker.getStats();
		}

	}

	static GpsTimeoutMonitor positionProvider;

	static MeterTracker.MeterConfig defaultConfig, activeConfig;
	static boolean filterEnabled;

	static MeterLocationSource locationSource;

	static {
		defaultConfig = new MeterTracker.MeterConfig();
		defaultConfig.minSampleDistance = 75000;
		defaultConfig.maxSampleDistance = 0;
		defaultConfig.idleThreshold = 10000;

		activeConfig = defaultConfig;
		filterEnabled = true;
	}

	public static AccuracyStats getAccuracyStats() {
		return locationSource != null ? locationSource.getAccuracyStats() : null;
	}

	public static Tickable createMeter(final InAppQuanetro.ConnectionType connType, final CoreMeterModel coreMeterModel, final CoreMeterModel arrivingMeterModel) {
		// Cleared first so that after an OBD2 meter is built, getAccuracyStats returns null rather
		// than stats from an earlier meter.
		locationSource = null;
		switch (connType) {
		case OBD2:
			return new MeterTicker(createObdSensor(), coreMeterModel, arrivingMeterModel);
		default:
			return createDefaultMeter(coreMeterModel, arrivingMeterModel);
		}
	}

	public static Tickable createDefaultMeter(final CoreMeterModel coreMeterModel, final CoreMeterModel arrivingMeterModel) {
		// Config, filter flag and provider are read at this point, so later applyOptions or
		// setPositionProvider calls only affect meters created afterwards.
		locationSource = new MeterLocationSource(positionProvider, filterEnabled);
		return new MeterTracker(activeConfig, locationSource, coreMeterModel, arrivingMeterModel);
	}

	private static MeterTicker.FixSource createObdSensor() {
		return new MeterTicker.FixSource() {
			@Override
			public long getTime() {
				return SessionManager.serverTimeMillis();
			}

			@Override
			public int getAccuracy() {
				return DriverApp.getInstance().getRideController().getObdValue();
			}
		};
	}

	public static void applyOptions(QuanetroConfiguration.InAppOptions options) {
		if (options == null) {
			activeConfig = defaultConfig;
			filterEnabled = true;
		} else {
			// The new config sets only minSampleDistance, and its other fields keep MeterConfig's
			// own initial values rather than those of defaultConfig. min_radius is truncated to
			// int.
			MeterTracker.MeterConfig config = new MeterTracker.MeterConfig();
			config.minSampleDistance = (int) options.min_radius;
			filterEnabled = options.filter_enabled;
			activeConfig = config;
		}
	}

	public static void setPositionProvider(GpsTimeoutMonitor provider) {
		positionProvider = provider;
	}

}
