/*
 * Copies the fields of an Android ScanResult into the app's ScanResult2 once, at construction. It
 * falls back to defaults when the scan record is missing.
 */
package app.ble.gatt

import android.bluetooth.BluetoothClass
import android.bluetooth.le.ScanResult
import android.util.SparseArray
import bluetooth.ScanResult2
import java.util.UUID

class ScanResultDevice(record: ScanResult) : ScanResult2
{
    override val address: String
    override val rssi: Short
    override val bluetoothClass: BluetoothClass?
    override val manufacturerData: SparseArray<ByteArray>
    override val name: String?
    override val serviceUuids: List<UUID>

    init
    {
        val scanRecord = record.scanRecord

        // The advertised name wins, and the device's own name is the fallback.
        this.name = scanRecord?.deviceName ?: record.device?.name
        // A result without a device address is rejected with IllegalArgumentException.
        this.address = record.device?.address ?: throw IllegalArgumentException()
        this.rssi = record.rssi.toShort()
        this.bluetoothClass = record.device.bluetoothClass
        this.manufacturerData = scanRecord?.manufacturerSpecificData ?: SparseArray()
        this.serviceUuids = scanRecord?.serviceUuids?.map { it.uuid } ?: emptyList()
    }
}
