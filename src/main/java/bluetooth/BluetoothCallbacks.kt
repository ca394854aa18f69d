/*
 * Callback interface through which adapter-level Bluetooth events arrive; device data and
 * addresses are nullable, and bond and connection states come as plain Int codes.
 */
package bluetooth

import android.bluetooth.BluetoothDevice

interface BluetoothCallbacks {
    fun onScanStarted()
    fun onScanStopped()
    fun onDeviceFound(device: BluetoothDevice?, name: String?, rssi: Short?)
    fun onBondStateChanged(address: String?, state: Int)
    fun onConnectionStateChanged(address: String?, state: Int)
    fun onAdapterDisabled()
    fun onDeviceLost(address: String?)
}
