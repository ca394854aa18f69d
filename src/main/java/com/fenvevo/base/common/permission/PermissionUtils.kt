package com.fenvevo.base.common.permission

import android.content.Context

/**
 * Runtime permission checks the SDK makes before it touches a device.
 */
interface PermissionUtils {

    /**
     * True when the app may scan for and connect to Bluetooth devices (printers, readers).
     */
    fun hasBluetoothPermissions(context: Context): Boolean
}
