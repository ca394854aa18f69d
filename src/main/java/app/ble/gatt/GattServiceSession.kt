/*
 * Turns a GATT service's characteristics into channels built by the factory, chosen by their
 * properties, and forwards characteristic callbacks by UUID to the matching channel; closing the
 * session closes them all.
 */
package app.ble.gatt

import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattService
import bluetooth.UuidChannel
import java.util.UUID

class GattServiceSession(
        service: BluetoothGattService,
        private val factory: CharacteristicFactory,
        private val mtu: Int
) : GattDeviceListener {

    /**
     * Branches are tried from most properties to fewest and the first match wins, so a
     * characteristic with notify, write and read becomes a writable subscription; characteristics
     * matching none are dropped. notify is false when the INDICATE bit is set.
     */
    private val characteristics = service.characteristics.mapNotNull { characteristic ->
        val notify = characteristic.properties.and(PROPERTY_INDICATE) == 0
        when {
            characteristic.properties.hasFlags(PROPERTY_NOTIFY or PROPERTY_WRITE or PROPERTY_READ) ->
                factory.newWritableSubscription(characteristic, notify, mtu)
            characteristic.properties.hasFlags(PROPERTY_NOTIFY or PROPERTY_READ) ->
                factory.newSubscription(characteristic, notify)
            characteristic.properties.hasFlags(PROPERTY_WRITE or PROPERTY_READ) ->
                factory.newChunkedWriter(characteristic, mtu)
            characteristic.properties.hasFlags(PROPERTY_WRITE) ->
                factory.newWriter(characteristic, mtu)
            characteristic.properties.hasFlags(PROPERTY_READ) ->
                factory.newCharacteristic(characteristic)
            else -> null
        }
    }

    override val uuid: UUID = service.uuid

    override val services: List<UuidChannel>
        get() = characteristics

    /**
     * Callbacks for a UUID with no channel are ignored; if UUIDs repeat, only the first channel
     * gets them.
     */
    override fun onCharacteristicError(uuid: UUID, cause: Throwable) {
        characteristics.firstOrNull { it.uuid == uuid }?.onError(cause)
    }

    override fun onCharacteristicValue(uuid: UUID, value: ByteArray) {
        characteristics.firstOrNull { it.uuid == uuid }?.onValue(value)
    }

    override fun onCharacteristicUnsubscribed(uuid: UUID) {
        characteristics.firstOrNull { it.uuid == uuid }?.onComplete()
    }

    override fun close() {
        characteristics.forEach { it.close() }
    }
}
