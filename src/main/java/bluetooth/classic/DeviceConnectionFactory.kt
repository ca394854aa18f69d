/*
 * Creates one RfcommConnection per service UUID. All of them are for the same device and share one
 * ConnectionLocker.
 */
package bluetooth.classic

import android.bluetooth.BluetoothDevice
import bluetooth.ConnectionLocker
import java.util.UUID

class DeviceConnectionFactory(
    private val device: BluetoothDevice,
    private val connectionLock: ConnectionLocker
) : ConnectionFactory {

    override fun createConnection(serviceUuid: UUID): ClassicConnection {
        return RfcommConnection(device, serviceUuid, connectionLock)
    }
}
