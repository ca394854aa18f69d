/*
 * Contract for holding a Bluetooth connection for a tagged caller within a timeout and releasing
 * it with unlock. The companion's create returns a BluetoothLocker on the default events loop
 * unless another is given.
 */
package bluetooth

import java.io.IOException
import java.util.concurrent.TimeUnit
import ui.EventsLoop

interface ConnectionLocker {

    /**
     * @param tag String to identify locker
     */
    @Throws(IOException::class)
    fun tryLock(tag: String, timeout: Long, timeUnit: TimeUnit): Boolean

    fun unlock()

    companion object {
        fun create(
            address: String,
            bluetooth: BluetoothController,
            eventsLoop: EventsLoop = BluetoothManager2.defaultEventsLoop()
        ): ConnectionLocker {
            return BluetoothLocker(address, bluetooth, eventsLoop)
        }
    }

}
