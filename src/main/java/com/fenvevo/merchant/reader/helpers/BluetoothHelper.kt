package com.fenvevo.merchant.reader.helpers

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.content.Context
import com.fenvevo.base.common.config.ConfigProvider
import javax.inject.Inject

/**
 * The phone's own Bluetooth, as the reader setup and troubleshooting see it.
 */
class BluetoothHelper @Inject constructor(
    private val context: Context,
    private val configProvider: ConfigProvider,
) {

    private val adapter
        get() = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

    /**
     * False on a phone without Bluetooth.
     */
    fun isBluetoothEnabled(): Boolean = adapter?.isEnabled == true

    /**
     * Asks the phone to turn Bluetooth on; the adapter's state broadcast tells when it is on.
     *
     * @return false when the phone has no Bluetooth or refused
     */
    @SuppressLint("MissingPermission")
    fun enableBluetooth(): Boolean = try {
        @Suppress("DEPRECATION")
        adapter?.enable() == true
    } catch (e: SecurityException) {
        false
    }

    /**
     * Asks the phone to turn Bluetooth off; the adapter's state broadcast tells when it is off.
     *
     * @return false when the phone has no Bluetooth or refused
     */
    @SuppressLint("MissingPermission")
    fun disableBluetooth(): Boolean = try {
        @Suppress("DEPRECATION")
        adapter?.disable() == true
    } catch (e: SecurityException) {
        false
    }
}
