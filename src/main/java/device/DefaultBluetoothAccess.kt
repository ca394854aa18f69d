/*
 * Asks the default BluetoothAdapter on each call and treats a device without an adapter as
 * disabled.
 */
package device

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice

class DefaultBluetoothAccess : BluetoothAccess {
    /**
     * Null when the device has no Bluetooth adapter.
     */
    override fun getRemoteDevice(address: String): BluetoothDevice? {
        return BluetoothAdapter.getDefaultAdapter()?.getRemoteDevice(address)
    }

    override fun isEnabled(): Boolean {
        val adapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()

        return adapter != null && adapter.isEnabled
    }
}
