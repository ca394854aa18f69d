/*
 * Reads the hardware serial through Build.getSerial and falls back to an empty string after
 * logging a SecurityException.
 */
package com.fenvevo.base.analytics.observability.modifiers

import android.annotation.SuppressLint
import android.os.Build
import com.fenvevo.android.logging.Log

@SuppressLint("MissingPermission")
internal fun getDeviceSerial(): String {
    return try {
        Build.getSerial()
    } catch (se: SecurityException) {
        Log.e("getSerialNumber() SecurityException: ${se.message})")
        // The catch yields null, and the elvis turns it into "", so callers never get null.
        null
    } ?: ""
}
