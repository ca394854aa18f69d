/*
 * Starts a filtered scan that returns a reader, and receives raw device-found and scan-stopped
 * events.
 */
package bluetooth

import android.bluetooth.BluetoothDevice

interface ScanListener {
    fun startScan(settings: ScanFilter2): NotificationReader
    fun onDeviceFound(device: BluetoothDevice, rssi: Short)
    fun onScanStopped()
}
