/*
 * Exposes a characteristic only for writing. readCharacteristic acquires the GATT connection and
 * returns a WriterFlow over one shared writer, and the writer sends each slice through writeValue.
 * Completion, errors and close all go to the writer alone.
 */
package app.ble.gatt

import android.bluetooth.BluetoothGattCharacteristic
import app.queue2.DataChunk
import bluetooth.ChannelFactory
import bluetooth.ChunkWriter
import bluetooth.DataWriter
import bluetooth.ReadableGattService

/**
 * A characteristic that can only be written to, not read or observed
 */
class WriteOnlyCharacteristic(
    private val gatt: GattConnection,
    private val characteristic: BluetoothGattCharacteristic,
    factory: ChannelFactory,
    private val mtu: Int) : ReadableGattService, GattCallback
{
    override val uuid = this.characteristic.uuid

    private val writer = factory.createWriter(this::writeValue)

    private fun writeValue(writer: DataWriter, data: DataChunk, fromIndex: Int, toIndex: Int): Boolean
    {
        // The last slice, ending at data.size, uses WRITE_TYPE_DEFAULT, and all earlier slices use
        // WRITE_TYPE_NO_RESPONSE.
        this.gatt.writeCharacteristic(this.characteristic, data.copyOfRange(fromIndex, toIndex), if (toIndex == data.size) BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT else BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)
        return false
    }

    override fun onValue(value: ByteArray)
    {
        // This class never enables notifications, so no value is expected here.
        throw AssertionError("Should never be called")
    }

    override fun onComplete() { this.writer.finish() }
    override fun onError(error: Throwable) = this.writer.error(error)

    override fun close() = this.writer.close()

    override fun readCharacteristic(): ChunkWriter
    {
        val flow = WriterFlow(this.writer, this.mtu, { this.gatt.release() })
        this.gatt.acquire()
        return flow
    }
}
