/*
 * Adds a write path to a subscribed characteristic. readCharacteristic acquires the connection and
 * returns a WriterFlow over one shared writer, which sends slices through writeValue. Errors and
 * close reach the writer and then the base. onComplete finishes the writer instead of running the
 * base's throwing version.
 */
package app.ble.gatt

import android.bluetooth.BluetoothGattCharacteristic
import app.queue2.DataChunk
import bluetooth.ChannelFactory
import bluetooth.ChunkWriter
import bluetooth.DataWriter
import bluetooth.ReadableGattService

class WritableSubscribedCharacteristic(
    private val gatt: GattConnection,
    private val characteristic: BluetoothGattCharacteristic,
    factory: ChannelFactory,
    repeatLast: Boolean,
    private val mtu: Int) : SubscribedCharacteristic(gatt, characteristic, factory, repeatLast), ReadableGattService
{
    private val writer = factory.createWriter(this::writeValue)

    private fun writeValue(writer: DataWriter, data: DataChunk, fromIndex: Int, toIndex: Int): Boolean
    {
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
        // The flow is built before the acquire, so a failing constructor leaves no unmatched
        // acquire. The callback passed to the flow releases that acquire.
        val flow = WriterFlow(this.writer, this.mtu, { this.gatt.release() })
        this.gatt.acquire()
        return flow
    }
}
