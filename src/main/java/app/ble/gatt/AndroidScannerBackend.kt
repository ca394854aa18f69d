package app.ble.gatt

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings

/**
 * ScannerBackend over the default adapter's LE scanner. With Bluetooth off there is no scanner,
 * so startScan reports false and stopScan does nothing.
 */
@SuppressLint("MissingPermission")
class AndroidScannerBackend : ScannerBackend {
    private val scanner
        get() = BluetoothAdapter.getDefaultAdapter()?.bluetoothLeScanner

    override fun startScan(filter: ScanFilter?, settings: ScanSettings, callback: ScanCallback): Boolean {
        val scanner = scanner ?: return false
        scanner.startScan(listOfNotNull(filter), settings, callback)
        return true
    }

    override fun stopScan(callback: ScanCallback) {
        scanner?.stopScan(callback)
    }
}
