/*
 * Tracks whether location can be used and reads the device location on demand. start and stop keep
 * a reference count on the events loop. The first start registers for location-mode broadcasts
 * and, from Marshmallow on, begins a self-rescheduling 250 ms check; the last stop undoes both.
 * Each check writes a freshly computed State into stateStore. The location getter tries the last
 * known GPS fix, then the network fix, then a blocking single request of up to 3 seconds, and
 * falls back to the last location it returned.
 */
package com.torlatro.sdk.core.os

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import com.torlatro.sdk.core.os.LocationInfo.State
import device.Clock
import device.SdkLevel
import device.Services
import location.LocationInfoController
import session.SessionInfo
import geo.locationInfo
import app.logging3.Logger
import state.observable.MutableState
import ui.EventsLoop
import java.util.concurrent.TimeUnit

class LocationInfoImpl(
    private val context: Context,
    private val platform: Services,
    private val eventsLoop: EventsLoop
) : BroadcastReceiver(), LocationInfoController {

    private val locationManager: LocationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Seeded with the state read at construction. Later updates come only from the polling check
     * and mode-change broadcasts.
     */
    val stateStore: MutableState<State> =
        MutableState.create(getCurrentState())

    /**
     * Re-reads the state and then schedules itself again, so polling continues until stop cancels
     * the tag.
     */
    private fun doCheckPermission() {
        stateStore.update(::getCurrentState)
        scheduleCheck()
    }

    // The previous state is ignored; the state is always read fresh from the system.
    private fun getCurrentState(current: State? = null): State =
        if (platform.systemInfo.isAtLeast(SdkLevel.Marshmallow)) {
            // Permission is checked before the location switch, so missing permission reports
            // NoPermission even when location is on. Below Marshmallow only the switch is
            // consulted.
            if (hasFinePermission()) if (isLocationEnabled()) State.Enabled
            else State.Disabled
            else State.NoPermission
        } else {
            if (isLocationEnabled()) State.Enabled else State.Disabled
        }

    @SuppressLint("MissingPermission")
    private fun fetchLastKnownLocation(): SessionInfo? =
        try {
            Logger.locationInfo.debug("requesting last known location")
            // GPS LOCATION
            var loc: Location? = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            // The GPS fix is kept unless it is missing or older than 30 minutes. Otherwise the
            // network fix replaces it, even when the network fix is null.
            if (loc == null || isStale(loc)) {
                // NETWORK LOCATION
                loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            }

            // If the result is still stale, this blocks for a fresh fix. On timeout the stale fix
            // is kept rather than dropped.
            if (isStale(loc)) {
                val single = requestSingleLocation() ?: loc
                loc = single
            }

            loc?.let {
                // Accuracy is truncated to two decimals, for example 12.3456 becomes 1234 and then
                // 12.34.
                SessionInfo(it.longitude, it.latitude, (it.accuracy * 100).toInt() / 100.0)
            }
        } catch (e: SecurityException) {
            Logger.locationInfo.warning("Insufficient permission while getting location", e)
            null
        } catch (e: RuntimeException) {
            Logger.locationInfo.error("Error while getting location", e)
            null
        }

    @SuppressLint("NewApi")
    private fun hasFinePermission() =
        context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    @SuppressLint("NewApi")
    private fun isLocationEnabled(): Boolean =
        if (platform.systemInfo.isAtLeast(SdkLevel.Pie))
            /**
             * From Pie on, the single location switch decides. Earlier, either provider being
             * enabled counts as enabled.
             */
            locationManager.isLocationEnabled
        else
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

    /**
     * Compares elapsed-realtime clocks, so wall-clock changes do not affect it. A fix taken 31
     * minutes ago is stale, and a null fix is always stale.
     */
    private fun isStale(loc: Location?): Boolean =
        loc == null || platform.clock.getElapsedRealtimeNanos() - loc.elapsedRealtimeNanos >
            TimeUnit.MINUTES.toNanos(30)

    @SuppressLint("MissingPermission")
    private fun requestSingleLocation(): Location? {
        val receiver = LocationReceiver(platform.clock)
        Logger.locationInfo.debug("requesting location from system")
        val criteria = Criteria().apply {
            accuracy = Criteria.ACCURACY_FINE
            isBearingRequired = false
            isSpeedRequired = false
            isCostAllowed = false
        }
        locationManager.requestSingleUpdate(criteria, receiver, Looper.getMainLooper())
        // The listener is removed after the wait, whether or not a fix arrived.
        return receiver.awaitLocation(3000).also { locationManager.removeUpdates(receiver) }
    }

    private fun scheduleCheck() {
        // The fixed tag is what lets stop cancel a pending check.
        eventsLoop.schedule(
            "LOCATION_PERMISSION_CHECK_TAG",
            250,
            TimeUnit.MILLISECONDS
        ) { doCheckPermission() }
    }

    private var _location: SessionInfo? = null

    // Falls back to the last location found when no location is available now.
    override val location: SessionInfo?
        get() = fetchLastKnownLocation()?.also {
            // Caches each successful fetch for use when a later fetch returns null.
            _location = it
        } ?: _location

    override fun onReceive(context: Context, intent: Intent) {
        stateStore.update(::getCurrentState)
    }

    private var activeCount: Int = 0

    override fun start() {
        eventsLoop.post {
            // Only the transition from 0 to 1 registers the receiver and starts polling. Further
            // starts just increment the count.
            activeCount = if (activeCount == 0) {
                stateStore.update(::getCurrentState)
                context.registerReceiver(this, IntentFilter(LocationManager.MODE_CHANGED_ACTION))
                if (platform.systemInfo.isAtLeast(SdkLevel.Marshmallow)) {
                    scheduleCheck()
                }
                activeCount + 1
            } else {
                activeCount + 1
            }
        }
    }

    override fun stop() {
        // Posting onto the events loop keeps the counter updates serialised with start.
        eventsLoop.post {
            // stop at zero is ignored. The transition from 1 to 0 unregisters the receiver and
            // cancels the check.
            activeCount = if (activeCount == 0) activeCount else if (activeCount == 1) {
                context.unregisterReceiver(this)
                if (platform.systemInfo.isAtLeast(SdkLevel.Marshmallow)) {
                    eventsLoop.cancel("LOCATION_PERMISSION_CHECK_TAG")
                }
                activeCount - 1
            } else {
                activeCount - 1
            }
        }
    }

    class LocationReceiver(private val clock: Clock) : LocationListener {

        private val lock = Object()
        private var value: LocationValue = LocationValue.Waiting

        /**
         * Returns null on timeout, on a disabled provider, or on interrupt. Otherwise it returns
         * the received fix.
         */
        fun awaitLocation(timeoutMillis: Long): Location? = synchronized(lock) {
            try {
                val started = clock.getElapsedRealtime()
                // The condition is re-checked after every wake. Elapsed time is measured from the
                // first call, so spurious wakeups cannot extend the total wait past the timeout.
                while (value is LocationValue.Waiting && (clock.getElapsedRealtime() - started < timeoutMillis)) {
                    lock.wait(timeoutMillis)
                }
                (value as? LocationValue.Value)?.value
            } catch (e: InterruptedException) {
                null
            }
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
        }

        override fun onProviderEnabled(provider: String?) {
        }

        /**
         * A provider being disabled ends the wait early, and the wait then yields null.
         */
        override fun onProviderDisabled(provider: String?) = synchronized(lock) {
            value = LocationValue.Disabled
            lock.notifyAll()
        }

        override fun onLocationChanged(location: Location) {
            Logger.locationInfo.debug("Location received $location")
            synchronized(lock) {
                value = LocationValue.Value(location)
                lock.notifyAll()
            }
        }

        /**
         * Waiting holds until a callback arrives. Disabled and Value both end the wait.
         */
        sealed class LocationValue {
            object Waiting : LocationValue()

            object Disabled : LocationValue()

            class Value(val value: Location) : LocationValue()
        }
    }
}
