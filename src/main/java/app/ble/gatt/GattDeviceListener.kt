/*
 * Lets a GATT service session receive characteristic values, errors and unsubscribe events, keyed
 * by characteristic UUID.
 */
package app.ble.gatt

import bluetooth.GattService
import java.io.Closeable
import java.util.UUID

interface GattDeviceListener : GattService, Closeable {
    fun onCharacteristicValue(uuid: UUID, value: ByteArray)

    fun onCharacteristicError(uuid: UUID, cause: Throwable)

    fun onCharacteristicUnsubscribed(uuid: UUID)
}
