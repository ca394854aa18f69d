/*
 * Lets a CharacteristicChannel also be written in slices. readCharacteristic acquires the
 * connection and returns a WriterFlow over one shared writer, and that writer sends each slice
 * through writeValue. Errors and close reach both the writer and the channel base, but completion
 * reaches only the writer.
 */
package app.ble.gatt

import android.bluetooth.BluetoothGattCharacteristic
import app.queue2.DataChunk
import bluetooth.ChannelFactory
import bluetooth.ChunkWriter
import bluetooth.DataWriter
import bluetooth.ReadableGattService

/**
 * Writes characteristic values that don't fit within an MTU
 */
class ChunkedCharacteristicWriter(
    private val gatt: GattConnection,
    private val characteristic: BluetoothGattCharacteristic,
    factory: ChannelFactory,
    private val mtu: Int
) : CharacteristicChannel(gatt, characteristic, factory), ReadableGattService
{

    private val writer = factory.createWriter(this::writeValue)

    private fun writeValue(writer: DataWriter, data: DataChunk, fromIndex: Int, toIndex: Int): Boolean
    {
        // Only a slice that ends at data.size is sent with response. For example, size 50 sent as
        // 0..20, 20..40 and 40..50 sends only the last slice as WRITE_TYPE_DEFAULT.
        this.gatt.writeCharacteristic(this.characteristic, data.copyOfRange(fromIndex, toIndex), if (toIndex == data.size) BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT else BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)
        return false
    }

    override fun onComplete() { this.writer.finish() }
    override fun onError(error: Throwable)
    {
        this.writer.error(error)
        super.onError(error)
    }

    override fun close()
    {
        this.writer.close()
        super.close()
    }

    override fun readCharacteristic(): ChunkWriter
    {
        val flow = WriterFlow(this.writer, this.mtu, { this.gatt.release() })
        this.gatt.acquire()
        return flow
    }
}
