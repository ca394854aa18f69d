/*
 * Exposes a readable GATT characteristic as a channel: readers take from a fetching buffer, which
 * calls fetchData to start a characteristic read, and the value arriving through onValue is pushed
 * into the buffer for them.
 */
package app.ble.gatt

import android.bluetooth.BluetoothGattCharacteristic
import bluetooth.ChannelFactory
import bluetooth.ChunkSource
import bluetooth.DataBuffer
import bluetooth.ReadableChannel
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

/**
 * Provides access to a readable characteristic over BLE
 */
open class CharacteristicChannel(
        private val gatt: GattConnection,
        private val characteristic: BluetoothGattCharacteristic,
        factory: ChannelFactory
) : ReadableChannel, GattCallback {

    /**
     * The buffer calls fetchData when a reader needs data.
     */
    private val buffer = factory.createFetchingReader(::fetchData)
    private val pending = AtomicInteger()
    final override val uuid: UUID = characteristic.uuid

    final override fun onValue(value: ByteArray) {
        buffer.push(value)
    }

    override fun onError(error: Throwable) {
        buffer.error(error)
    }

    /**
     * A read-only characteristic has no subscription to end, so this callback throws.
     */
    override fun onComplete() {
        throw AssertionError("Should never be called")
    }

    override fun close() {
        buffer.close()
    }

    /**
     * Each reader holds one connection usage until it is closed; every read fetches the current
     * value.
     */
    override fun openReader(): ChunkSource {
        gatt.acquire()
        return object : ChunkSource {
            private val reader = buffer.openReader()

            override fun read() = buffer.take(reader)

            override fun close() {
                // Releases the usage taken in openReader only when closeReader returns true.
                if (buffer.closeReader(reader)) gatt.release()
            }
        }
    }

    /**
     * Only starts the read; the buffer argument is unused because the value comes back through
     * onValue or onError.
     */
    private fun fetchData(buffer: DataBuffer) {
        gatt.readCharacteristic(characteristic)
    }
}
