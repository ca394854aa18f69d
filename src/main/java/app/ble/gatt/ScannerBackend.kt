/*
 * Abstracts the platform scan start and stop calls; startScan returns whether the scan started.
 */
package app.ble.gatt

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings

interface ScannerBackend {
    fun startScan(filter: ScanFilter?, settings: ScanSettings, callback: ScanCallback): Boolean

    fun stopScan(callback: ScanCallback)
}
