/*
 * Declares the GATT events that a connection client must handle: characteristic writes, reads and
 * notifications, MTU changes, descriptor writes, connection state changes and service discovery.
 * Characteristic events arrive as a service, a characteristic UUID and a value rather than as a
 * characteristic object.
 */
package app.ble.gatt

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import java.util.UUID

interface GattCallback2 {

    fun onCharacteristicWrite2(
        status: Int,
        service: BluetoothGattService?,
        uuid: UUID?,
        value: ByteArray?,
    )

    fun onCharacteristicChanged(
        service: BluetoothGattService?,
        uuid: UUID?,
        value: ByteArray?,
    )

    fun onMtuChanged2(
        mtu: Int,
        status: Int,
    )

    fun onCharacteristicRead2(
        status: Int,
        service: BluetoothGattService?,
        uuid: UUID?,
        value: ByteArray?,
    )

    fun onDescriptorWrite2(
        gatt: BluetoothGatt?,
        descriptor: BluetoothGattDescriptor?,
        status: Int,
    )

    fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int)

    fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int)
}
