/*
 * Reports whether device location can be used and supplies a last-known position for the payments
 * layer. Callers pair start and stop calls; both run on the delayed executor, where a listener
 * count decides when to register for location-mode broadcasts and, on Marshmallow and later, when
 * to begin or cancel a permission poll. Each broadcast and each poll tick recomputes the state and
 * pushes it into the observable value. getLocation tries a recent GPS fix, then the network
 * provider, then a single live update, and keeps the last good result for later calls.
 */
package com.zalsavel.payments.android.core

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
import executor.DelayedExecutor
import location.LocationData
import location.LocationInfo
import location.LocationProvider
import location.locationLog
import platform.AndroidVersion
import platform.Clock
import platform.Environment
import platform.Log
import state.Value
import java.util.concurrent.TimeUnit

@SuppressLint("MissingPermission")
internal class LocationInfoImpl(
    private val context: Context,
    private val environment: Environment,
    private val delayedExecutor: DelayedExecutor
) : BroadcastReceiver(), LocationProvider {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * Seeded from the device's state at construction, so observers see a real value even before
     * start is called.
     */
    private val stateStore = Value.create(currentState)
    private var listenerCount = 0
    /**
     * Keeps the last non-null result, so a failed lookup returns the previous position instead of
     * null.
     */
    private var cachedLocation: LocationData? = null

    override val state: Value<LocationInfo.State>
        get() = stateStore

    /**
     * On Marshmallow and later a missing fine-location grant gives NoPermission, even when
     * location is switched off; earlier versions skip the permission check.
     */
    private val currentState: LocationInfo.State
        get() = if (environment.deviceInfo.isAtLeast(AndroidVersion.Marshmallow)) {
            if (hasFinePermission) {
                if (isLocationEnabled) LocationInfo.State.Enabled else LocationInfo.State.Disabled
            } else {
                LocationInfo.State.NoPermission
            }
        } else {
            if (isLocationEnabled) LocationInfo.State.Enabled else LocationInfo.State.Disabled
        }

    /**
     * Reschedules itself after each update, which gives a poll every 250 ms until stop cancels the
     * tag.
     */
    private fun doCheckPermission() {
        stateStore.update { currentState }

        scheduleCheckPermission()
    }

    override fun getLocation(): LocationData? {
        fetchLastLocation()?.let { cachedLocation = it }
        return cachedLocation
    }

    @Suppress("DEPRECATION")
    private fun fetchLastLocation() = try {
        Log.locationLog.debug("requesting last known location")
        var location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)

        if (isStale(location)) {
            location = null
        }

        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        }

        if (isStale(location)) {
            requestFreshLocation()?.let { location = it }
        }

        // A null location gives null. For accuracy 12.3456, times 100 is 1234.56, toInt gives
        // 1234, and dividing by 100.0 gives 12.34.
        location?.let {
            // Accuracy is truncated to two decimals
            LocationData(
                it.longitude,
                it.latitude,
                it.accuracy.times(100).toInt().div(100.0)
            )
        }
    } catch (e: SecurityException) {
        Log.locationLog.warn("Insufficient permission while getting location", e)
        null
    } catch (e: RuntimeException) {
        Log.locationLog.error("Error while getting location", e)
        null
    }

    @get:SuppressLint("NewApi")
    private val hasFinePermission
        get() = context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED

    @get:SuppressLint("NewApi")
    @Suppress("DEPRECATION")
    private val isLocationEnabled
        get() = if (environment.deviceInfo.isAtLeast(AndroidVersion.Pie)) {
            locationManager.isLocationEnabled
        } else {
            locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }

    /**
     * Null counts as stale. Age is the clock's nanos minus the fix's elapsed-realtime stamp, so a
     * fix from 31 minutes ago is past the 30-minute limit.
     */
    private fun isStale(location: Location?) = location == null ||
            (environment.clock.nanos() - location.elapsedRealtimeNanos) > TimeUnit.MINUTES.toNanos(ACCEPTED_AGE_MINUTES)

    private fun requestFreshLocation(): Location? {
        val listener = SingleLocationListener(environment.clock)

        Log.locationLog.debug("requesting location from system")

        val criteria = Criteria()
        criteria.accuracy = Criteria.ACCURACY_FINE
        criteria.isBearingRequired = false
        criteria.isSpeedRequired = false
        criteria.isCostAllowed = false

        // Callbacks arrive on the main looper while this thread blocks in awaitLocation for up to
        // 3000 ms; removeUpdates then detaches the listener whatever the result.
        locationManager.requestSingleUpdate(criteria, listener, Looper.getMainLooper())

        return listener.awaitLocation(1000 * RECEIVE_LOCATION_TIMEOUT_SECONDS).also { locationManager.removeUpdates(listener) }
    }

    private fun scheduleCheckPermission() {
        delayedExecutor.schedule(
                DELAY_TAG, DELAY_CHECK_PERMISSION,
                TimeUnit.MILLISECONDS, { doCheckPermission() })
    }

    override fun onReceive(context: Context, intent: Intent?) {
        stateStore.update { currentState }
    }

    /**
     * Only the first start, counting from zero, recomputes state, registers the receiver and
     * starts polling; later starts only raise the count.
     */
    override fun start() {
        delayedExecutor.execute {
            listenerCount += 1

            if (listenerCount == 1) {
                stateStore.update { currentState }

                context.registerReceiver(this, IntentFilter(LocationManager.MODE_CHANGED_ACTION))

                if (environment.deviceInfo.isAtLeast(AndroidVersion.Marshmallow)) {
                    scheduleCheckPermission()
                }
            }
        }
    }

    /**
     * An unmatched stop at count zero is ignored, so the count never goes negative; the last
     * matching stop unregisters and cancels the poll.
     */
    override fun stop() {
        delayedExecutor.execute {
            if (listenerCount == 0)
                return@execute

            listenerCount -= 1

            if (listenerCount == 0) {
                context.unregisterReceiver(this)

                if (environment.deviceInfo.isAtLeast(AndroidVersion.Marshmallow)) {
                    delayedExecutor.cancel(DELAY_TAG)
                }
            }
        }
    }

    /**
     * Used once per request: result begins as Waiting and is never reset, so the first callback
     * decides what awaitLocation returns.
     */
    internal class SingleLocationListener internal constructor(private val clock: Clock) : LocationListener {
        private val lock = Object()
        private var result: LocationResult = LocationResult.Waiting

        /**
         * Loops because wait can wake early; it stops once a callback sets a result or the elapsed
         * clock time reaches the timeout. Unavailable, a timeout and an interrupt all give null.
         */
        internal fun awaitLocation(timeoutMillis: Long): Location? = synchronized(lock) {
            try {
                val startTime = clock.millis()
                while (result is LocationResult.Waiting) {
                    if (clock.millis() - startTime >= timeoutMillis) {
                        break
                    }
                    @Suppress("BlockingMethodInNonBlockingContext")
                    lock.wait(timeoutMillis)
                }
                (result as? LocationResult.Available)?.location
            } catch (ignored: InterruptedException) {
                null
            }
        }

        override fun onLocationChanged(loc: Location) {
            Log.locationLog.debug("Location received $loc")
            synchronized(lock) {
                result = LocationResult.Available(loc)
                lock.notifyAll()
            }
        }

        override fun onProviderDisabled(provider: String) {
            synchronized(lock) {
                result = LocationResult.Unavailable
                lock.notifyAll()
            }
        }

        override fun onProviderEnabled(provider: String) {}

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}

        internal sealed class LocationResult {
            internal object Waiting : LocationResult()
            internal object Unavailable : LocationResult()
            internal class Available(val location: Location) : LocationResult()
        }
    }

    private companion object {
        /**
         * The same tag is used to schedule and to cancel the poll, so stop removes a pending
         * check.
         */
        private const val DELAY_TAG = "LOCATION_PERMISSION_CHECK_TAG"
        private const val RECEIVE_LOCATION_TIMEOUT_SECONDS = 3L
        private const val ACCEPTED_AGE_MINUTES = 30L
        private const val DELAY_CHECK_PERMISSION = 250L
    }
}
