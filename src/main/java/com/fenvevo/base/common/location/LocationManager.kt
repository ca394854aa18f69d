package com.fenvevo.base.common.location

import android.app.Activity
import android.location.Location

/**
 * The device position the card reader SDK attaches to payments.
 */
interface LocationManager {
    /** Tells [listener] whether location services are on; [context] may show a prompt to turn them on. */
    fun areLocationServicesEnabled(listener: LocationStatusListener, context: Activity)

    /** Starts updates now, or only when no recent position is known unless [asap]. */
    fun startLocationScanning(asap: Boolean)

    fun endLocationScanning()

    fun requestLocationUpdates()

    fun getLastKnownLocation(listener: LocationAvailableListener)

    fun getLatestLocation(): Location?

    fun hasRecentLocation(): Boolean
}
