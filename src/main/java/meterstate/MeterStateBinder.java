package meterstate;

import android.location.Location;

import app.driverstate.MeterFactory;
import app.jobs.GpsTimeoutMonitor;

/**
 * Binds the meter state to the app's GPS watch: the meter reads its position from the monitor
 * attached at app start.
 */
public final class MeterStateBinder {
    private static GpsTimeoutMonitor monitor;

    private MeterStateBinder() {
    }

    public static synchronized void attach(GpsTimeoutMonitor gpsMonitor) {
        monitor = gpsMonitor;
        MeterFactory.setPositionProvider(gpsMonitor);
    }

    /**
     * Null until a monitor is attached or while it has no fix.
     */
    public static synchronized Location getLocation() {
        return monitor != null ? monitor.getLocation() : null;
    }
}
