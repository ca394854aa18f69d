package bluetooth.classic

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.util.SparseArray
import bluetooth.ScanResult2
import java.util.UUID

/**
 * Name, address and class are read once when this object is built. Manufacturer data and service
 * UUIDs are always empty for classic results.
 */
class DiscoveredDevice(device: BluetoothDevice, override val rssi: Short) : ScanResult2 {

    private val deviceName = device.name
    private val address = device.address
    private val bluetoothClass = device.bluetoothClass
    private val manufacturerData = SparseArray<ByteArray>()
    override val serviceUuids: List<UUID> = emptyList()


    override fun getName(): String? = deviceName


    override fun getAddress(): String? = address


    override fun getBluetoothClass(): BluetoothClass? = bluetoothClass

    override fun getManufacturerData(): SparseArray<ByteArray> {
        return manufacturerData
    }
}
