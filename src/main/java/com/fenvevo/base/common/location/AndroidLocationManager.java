/*
 * Tracks the best fix available from the platform LocationManager. The constructor seeds
 * mLatestLocation from the last-known fix of every provider, and later reads repeat that seeding.
 * Any candidate, whether seeded or delivered to onLocationChanged(), replaces the stored fix only
 * if isBetterLocation() prefers it. requestLocationUpdates() registers this listener with each
 * enabled provider, and stopLocationUpdates() runs once more fixes arrive than there are enabled
 * providers. endLocationScanning() posts a stop message to the handler three seconds later, and a
 * new request cancels it.
 */
package com.fenvevo.base.common.location;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.location.LocationListenerCompat;

import com.fenvevo.base.common.config.ConfigProvider;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Uses android's LocationManager service for location updates.
 */
public class AndroidLocationManager implements LocationManager, LocationListenerCompat {

    /**
     * This is two minutes in milliseconds (1000 * 60 * 2 = 120000). It is the update interval
     * asked of each provider and the age window used by isBetterLocation() and
     * hasRecentLocation().
     */
    public static final long LOCATION_SCAN_INTERVAL = 1000 * 60 * 2;
    /**
     * GoogleLocationServicesManager passes this request code to startResolutionForResult().
     */
    public static final int LOCATION_RESOLUTION_REQUEST_CODE = 10;
    /**
     * requestLocationUpdates() removes pending messages with this id, so starting again cancels a
     * stop that endLocationScanning() scheduled.
     */
    public static final int MSG_ID_STOP = 0;
    private static final long END_SCANNING_GRACE_PERIOD = 3000;

    private Location mLatestLocation;

    private android.location.LocationManager mLocationManager;

    /**
     * This flag is true while this listener is registered. getAndSet in requestLocationUpdates()
     * lets only the first caller register, and stopLocationUpdates() clears it.
     */
    private final AtomicBoolean mLocationScanningEnabled;

    private ConfigProvider mConfigProvider;
    /**
     * Counts fixes received since the last registration and is reset to zero when scanning starts.
     */
    private int mLocationUpdateCount;
    private final AndroidLocationManagerHandler mHandler;

    @Inject
    public AndroidLocationManager(android.location.LocationManager locationManager,
                                  ConfigProvider configProvider) {
        mLocationManager = locationManager;
        mConfigProvider = configProvider;
        mLocationScanningEnabled = new AtomicBoolean();

        // Seeding happens before any updates are requested, so hasRecentLocation() can answer
        // right after construction.
        fetchBestLastKnownLocation();

        String.format("Starting up with initial location: %s", mLatestLocation);
        mHandler = new AndroidLocationManagerHandler(this);
    }

    /**
     * Asks each provider from getAllProviders() for its last-known fix and keeps any fix that
     * beats the stored one. The stored fix is only ever replaced by one isBetterLocation()
     * prefers. The result is null only if nothing was stored and every provider returns null.
     */
    private Location fetchBestLastKnownLocation() {
        List<String> enabledProviders = SystemLocationServicesUtils.getAllProviders(mLocationManager);
        for (String provider : enabledProviders) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null && isBetterLocation(location, mLatestLocation)) {
                mLatestLocation = location;
            }
        }

        return mLatestLocation;
    }

    /**
     * Compares by age first and then by accuracy. A fix 3 minutes newer (180000 > 120000) wins
     * outright even if less accurate, and one 3 minutes older loses outright.
     */
    private static boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (currentBestLocation == null) {
            return true;
        }

        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isNewer = timeDelta > LOCATION_SCAN_INTERVAL;
        boolean isOlder = timeDelta < -LOCATION_SCAN_INTERVAL;
        boolean isNewish = timeDelta > 0;

        if (isNewer) {
            return true;
        } else if (isOlder) {
            return false;
        }

        // Accuracy is a radius in metres, so a positive delta means the new fix is less precise.
        // The int cast truncates toward zero, so 30.7 against 30.0 gives 0 and counts as equal.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = currentBestLocation.getProvider().equals(location.getProvider());
        // Within the two-minute window, a more accurate fix wins. A newer fix wins if it is no
        // less accurate. A newer fix up to 200 m worse wins only from the same provider: 150 m
        // worse from the same provider returns true, while from another provider it returns false.
        if (isMoreAccurate) {
            return true;
        } else if (isNewish && !isLessAccurate) {
            return true;
        } else if (isNewish && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    @Override
    public void areLocationServicesEnabled(LocationStatusListener listener, Activity context) {
        // Register-app builds report enabled with false as the second flag, without asking the
        // system. Otherwise the status is enabled when at least one provider is enabled, and the
        // second flag is true.
        if (mConfigProvider.isRegisterApp()) {
            listener.onStatus(true, false);
        } else {
            boolean enabled = !SystemLocationServicesUtils.getEnabledProviders(mLocationManager).isEmpty();
            listener.onStatus(enabled, true);
        }
    }

    @Override
    public void endLocationScanning() {
        // The stop is delayed, so a requestLocationUpdates() within three seconds removes the
        // pending message, and the still-set flag keeps the existing registration.
        mHandler.sendEmptyMessageDelayed(MSG_ID_STOP, END_SCANNING_GRACE_PERIOD);
    }

    @Override
    public void getLastKnownLocation(LocationAvailableListener listener) {
        // Answers synchronously after re-querying last-known fixes, so the listener may receive
        // null.
        listener.onLocationSuccess(fetchBestLastKnownLocation());
    }

    @Override
    public Location getLatestLocation() {
        return fetchBestLastKnownLocation();
    }

    /**
     * Reads only the stored fix and does not query providers.
     */
    @Override
    public boolean hasRecentLocation() {
        // A stored fix counts as recent only within the scan interval.
        return mLatestLocation != null
                && System.currentTimeMillis() - mLatestLocation.getTime() <= LOCATION_SCAN_INTERVAL;
    }

    /**
     * These overrides forward to the interface defaults, so provider events and status changes do
     * not affect scanning here.
     */
    @Override
    public void onFlushComplete(int requestCode) {
        LocationListenerCompat.super.onFlushComplete(requestCode);
    }

    @Override
    public void onProviderEnabled(@NonNull String provider) {
        LocationListenerCompat.super.onProviderEnabled(provider);
    }

    @Override
    public void onProviderDisabled(@NonNull String provider) {
        LocationListenerCompat.super.onProviderDisabled(provider);
    }

    @Override
    public void onLocationChanged(@NonNull Location location) {
        String.format("Location changed! %s", location);
        if (isBetterLocation(location, mLatestLocation)) {
            mLatestLocation = location;
        }
        mLocationUpdateCount++;
        // Enabled providers are re-read on each fix, so the threshold follows current settings
        // rather than those at registration.
        if (mLocationUpdateCount > SystemLocationServicesUtils.getEnabledProviders(mLocationManager).size()) {
            stopLocationUpdates();
        }
    }

    @Override
    public void onLocationChanged(@NonNull List<Location> locations) {
        LocationListenerCompat.super.onLocationChanged(locations);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        LocationListenerCompat.super.onStatusChanged(provider, status, extras);
    }

    @Override
    public void requestLocationUpdates() {
        // Cancels any delayed stop from endLocationScanning() before deciding whether to register.
        mHandler.removeMessages(MSG_ID_STOP);

        // getAndSet returns the previous value, so registration runs only when scanning was off,
        // and repeat calls do nothing further.
        if (!mLocationScanningEnabled.getAndSet(true)) {
            if (mLocationScanningEnabled.get()) {
                // Location Scanning Enabled
                mLocationUpdateCount = 0;
                List<String> enabledProviders = SystemLocationServicesUtils.getEnabledProviders(mLocationManager);
                for (String provider : enabledProviders) {
                    String.format("> provider: %s", provider);
                    // A minimum distance of 0 means updates are not filtered by movement.
                    mLocationManager.requestLocationUpdates(provider, LOCATION_SCAN_INTERVAL, 0, this);
                }
            } else {
                // Location Scanning Not Enabled
                throw new IllegalStateException("Location scanning was not started");
            }
        }
    }

    @Override
    public void startLocationScanning(boolean asap) {
        if (asap) {
            requestLocationUpdates();
        } else if (!hasRecentLocation()) {
            // Get a fix as soon as possible if we don't have a recent one
            requestLocationUpdates();
        }
    }

    /**
     * Unregisters from every provider and clears the flag so the next request registers again. The
     * update count is reset then, not here.
     */
    public void stopLocationUpdates() {
        mLocationManager.removeUpdates(this);
        mLocationScanningEnabled.set(false);
    }
}
