/*
 * Connects BleScanner to the platform LE scanner through a ScannerBackend. Start and stop calls go
 * to the backend with one shared callback. That callback posts every result and failure onto the
 * events loop, where BleScanner's addDevice, removeDevice and onScanError update the shared result
 * list.
 */
package app.ble.gatt

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import app.logging3.Logger as Logger2
import bluetooth.BluetoothController
import bluetooth.ScanFilter2
import bluetooth.bluetoothScanner
import device.Services
import ui.EventsLoop
import java.io.IOException

class PlatformBleScanner(
        bluetooth: BluetoothController,
        eventsLoop: EventsLoop,
        private val scanner: ScannerBackend = AndroidScannerBackend(),
        platform: Services,
        private val settings: ScanSettings = platform.systemInfo.createScanSettings()
) : BleScanner(bluetooth, eventsLoop, platform.clock) {

    /**
     * The same callback object is passed to start and stop, which is how the platform matches a
     * stop to its scan.
     */
    private val callback = ScanCallbackAdapter(eventsLoop, this)

    public override fun stopScan() {
        scanner.stopScan(callback)
        Logger2.bluetoothScanner.info("LE scanner stopped")
    }

    public override fun startLeScan(filter: ScanFilter2?): Boolean {
        // A null ScanFilter2 passes a null filter to the backend.
        if (scanner.startScan(filter?.toScanFilter(), settings, callback)) {
            Logger2.bluetoothScanner.info("LE scanner started")
            return true
        }
        Logger2.bluetoothScanner.warn("Error starting LE scanner")
        return false
    }

    private class ScanCallbackAdapter(
            private val eventsLoop: EventsLoop,
            private val scanner: BleScanner
    ) : ScanCallback() {

        override fun onScanFailed(errorCode: Int) {
            // An already running scan is not reported as an error.
            if (errorCode != SCAN_FAILED_ALREADY_STARTED) {
                eventsLoop.post { scanner.onScanError(IOException("Scan failed with code: $errorCode")) }
            }
        }

        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            if (result != null) {
                when (callbackType) {
                    // Lost results are reported only when they carry a device; null results and
                    // other callback types are ignored.
                    ScanSettings.CALLBACK_TYPE_MATCH_LOST -> {
                        result.device?.let {
                            eventsLoop.post { scanner.removeDevice(ScanResultDevice(result)) }
                        }
                    }
                    ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanSettings.CALLBACK_TYPE_FIRST_MATCH -> {
                        eventsLoop.post { scanner.addDevice(ScanResultDevice(result)) }
                    }
                }
            }
        }
    }
}
