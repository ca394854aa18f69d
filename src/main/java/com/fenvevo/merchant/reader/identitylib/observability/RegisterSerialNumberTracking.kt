/*
 * Sends one analytics event with the device serial number, guarded by a preference flag. The flag
 * is checked first and set only after the event has been handed to the tracker.
 */
package com.fenvevo.merchant.reader.identitylib.observability

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import com.fenvevo.analyticskit.Analytics
import com.fenvevo.android.logging.Log
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class RegisterSerialNumberTracking @Inject constructor(
    private val analyticsTracker: Analytics,
    private val identityPreferencesManager: IdentityPreferencesManager,
) {

    /**
     * Build.getSerial throws SecurityException when the app lacks the needed permission. That case
     * is logged, and an empty string is sent in its place.
     */
    @SuppressLint("MissingPermission")
    private fun getSerialNumber(): String {
        return try {
            Build.getSerial()
        } catch (exception: SecurityException) {
            Log.w("getSerial(): ${exception.message})")
            ""
        }
    }

    fun trackRegisterSerialNumber() {
        // Once the flag is stored, later calls return before reading the serial or tracking
        // anything.
        if (identityPreferencesManager.getIsRegisterSerialNumberBeenTracked()) {
            return
        }

        val bundle = Bundle()
        bundle.putString(PARAM_SERIAL_NUMBER, getSerialNumber())
        bundle.toString()

        analyticsTracker.trackEvent(
            eventName = EVENT_REGISTER_SERIAL_NUMBER,
            parameters = bundle
        )

        // Setting the flag after trackEvent means that if tracking throws, the flag stays unset
        // and the next call tries again.
        identityPreferencesManager.setIsRegisterSerialNumberBeenTracked(true)
    }

    companion object {
        const val EVENT_REGISTER_SERIAL_NUMBER = "register_serial_number"
        const val PARAM_SERIAL_NUMBER = "serial_number"
    }
}
