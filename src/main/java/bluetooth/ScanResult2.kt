/*
 * Read-only view of one scan result; service UUIDs come as a non-null list, while manufacturer
 * data, device class, address and name may be null.
 */
package bluetooth

import android.bluetooth.BluetoothClass
import android.util.SparseArray
import java.util.UUID

interface ScanResult2 {
    val serviceUuids: List<UUID>
    val manufacturerData: SparseArray<ByteArray>?
    val rssi: Short
    val bluetoothClass: BluetoothClass?
    val address: String?
    val name: String?
}
