package app.ble.gatt

import android.bluetooth.BluetoothGattCharacteristic
import bluetooth.ChannelFactory
import bluetooth.ChunkReader
import bluetooth.ChunkSource
import bluetooth.ManagedResource
import java.util.concurrent.atomic.AtomicInteger

/**
 * Allows a single BLE characteristic to be read repeatedly from within the same connection. Notifications stay enabled while at least one reader is open
 */
open class SubscribedCharacteristic(
    private val gatt: GattConnection,
    private val characteristic: BluetoothGattCharacteristic,
    factory: ChannelFactory,
    private val repeatLast: Boolean
) : ManagedResource, GattCallback
{
    final override val uuid = characteristic.uuid

    private val flow = factory.createLatestValueReader(repeatLast)
    // Count of open readers; notifications and one connection usage are held while it is above
    // zero.
    private val subscriberCount = AtomicInteger()

    final override fun onValue(value: ByteArray) = this.flow.push(value)
    override fun onComplete() { throw AssertionError("Should never be called") }
    override fun onError(error: Throwable) = this.flow.error(error)
    override fun close() = this.flow.close()

    private fun releaseIfLast()
    {
        // Only the close that brings the count to zero turns notifications off and releases the
        // usage taken in openReader.
        if (this.subscriberCount.decrementAndGet() == 0)
        {
            // Last reader closed, stop notifications
            this.gatt.setNotification(this.characteristic, false)
            this.gatt.release()
        }
    }

    final override fun openReader(): ChunkSource
    {
        val subscription = this.Subscription()
        // Only the first reader acquires the connection and enables notifications; later readers
        // reuse them.
        if (this.subscriberCount.incrementAndGet() == 1)
        {
            // First reader, enable notifications
            this.gatt.acquire()
            this.gatt.setNotification(this.characteristic, true)
            // With repeatLast, an explicit read requests the current value instead of waiting for
            // the next notification.
            if (this.repeatLast)
                this.gatt.readCharacteristic(this.characteristic)
        }
        return subscription
    }

    private inner class Subscription : ChunkSource
    {
        private val reader: ChunkReader = this@SubscribedCharacteristic.flow.openReader()

        override fun read() = this@SubscribedCharacteristic.flow.take(this.reader)

        override fun close()
        {
            // releaseIfLast runs only when closeReader returns true, so a close it rejects leaves the
            // count untouched.
            if (this@SubscribedCharacteristic.flow.closeReader(this.reader))
                releaseIfLast()
        }
    }
}
