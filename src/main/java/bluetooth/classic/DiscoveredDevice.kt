/*
 * Wraps a device found by classic discovery as a scan result, copying its name, address and class
 * when constructed. Manufacturer data and service UUIDs are always empty.
 */
package bluetooth.classic

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.util.SparseArray
import bluetooth.ScanResult2
import java.util.UUID

class DiscoveredDevice(device: BluetoothDevice, override val rssi: Short) : ScanResult2 {

    override val name: String? = device.name
    override val address: String? = device.address
    override val bluetoothClass: BluetoothClass? = device.bluetoothClass
    override val manufacturerData: SparseArray<ByteArray> = SparseArray<ByteArray>()
    override val serviceUuids: List<UUID> = emptyList()

}
