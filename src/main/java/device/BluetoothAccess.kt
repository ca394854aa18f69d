/*
 * Declares Bluetooth lookup by address and an enabled check, backed by DefaultBluetoothAccess.
 */
package device

import android.bluetooth.BluetoothDevice

interface BluetoothAccess {
    fun getRemoteDevice(address: String): BluetoothDevice?
    fun isEnabled(): Boolean
}
