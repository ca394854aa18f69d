/*
 * Manages one lazily created RFCOMM socket connection to a single service UUID on a device and
 * replaces it after it closes. getConnection builds a BluetoothClassicConnection over an insecure
 * RFCOMM socket and gives it callbacks for an established connection, a closed connection and
 * whether to try reconnecting. Readers and writers both come from that object. The lock guards the
 * current connection, the last close time and a condition that link-up events and close() signal
 * to cut the reconnect wait short. After close() every request fails with IOException.
 */
package bluetooth.classic

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.os.SystemClock
import app.logging3.Logger as Logger2
import bluetooth.ChunkSource
import bluetooth.ChunkWriter
import bluetooth.ConnectionLocker
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class RfcommConnection(
    private val device: BluetoothDevice,
    override val uuid: UUID,
    private val connectionLock: ConnectionLocker
) : ClassicConnection {

    private val logger = Logger2.BluetoothClassicCharacteristic[device.address]
    private val lock = ReentrantLock()
    private val reconnectCondition = lock.newCondition()

    /**
     * 0 means no close has been recorded since the last established connection or link-up.
     */
    private var lastClosedTime = 0L
    private var connection: ClassicSocketConnection? = null

    @Volatile
    private var closed = false


    // Allows a reconnect once 10 seconds have passed since the last close,
    // otherwise waits up to 10 seconds for the link to come up
    private fun canTryConnect(): Boolean {
        // Example: a close at 50 000 ms and a current time of 53 000 ms give 3 000, which is not
        // over 10 000, so it waits. It returns true if a link-up or close() signals and false once
        // 10 s pass. With lastClosedTime at 0, the difference is the whole elapsed realtime.
        lock.withLock {
            val reconnectTimeout = SystemClock.elapsedRealtime() - lastClosedTime
            return if (reconnectTimeout > TimeUnit.SECONDS.toMillis(10)) {
                true
            } else {
                reconnectCondition.await(10, TimeUnit.SECONDS)
            }
        }
    }

    private fun getConnection(): ClassicSocketConnection {
        // Checked again under the lock because close() may run between the two checks.
        if (closed) {
            throw IOException("Connection is already destroyed")
        }
        lock.withLock {
            if (closed) {
                throw IOException("Connection is already destroyed")
            }
            val connection = connection
            if (connection != null) {
                return connection
            }
            val deviceName = device.name ?: device.address
            // A socket is created only when there is no current connection. Later calls reuse it
            // until onConnectionClosed clears it.
            val socket = device.createInsecureRfcommSocketToServiceRecord(uuid)
            val accessQueue = BluetoothClassicConnection(
                connectionLock,
                deviceName,
                socket,
                ::onConnectionEstablished,
                ::onConnectionClosed,
                ::canTryConnect,
                logger
            )
            this.connection = accessQueue
            return accessQueue
        }
    }

    /**
     * Only the first close after a connection is timestamped, so repeated failed attempts do not
     * push the 10-second window further out. Clearing connection makes the next getConnection
     * build a new socket.
     */
    private fun onConnectionClosed() {
        lock.withLock {
            if (lastClosedTime == 0L) {
                lastClosedTime = SystemClock.elapsedRealtime()
                logger.d("Connection closed. Set last time to $lastClosedTime")
            }
            connection = null
        }
    }

    private fun onConnectionEstablished() {
        lock.withLock {
            lastClosedTime = 0L
        }
    }

    /**
     * Sets closed before closing the current connection, and wakes any thread waiting in
     * canTryConnect.
     */
    override fun close() {
        lock.withLock {
            closed = true
            val connection = connection
            connection?.close()
            this.connection = null
            reconnectCondition.signalAll()
        }
    }

    override fun openReader(): ChunkSource {
        return getConnection().open()
    }

    override fun onLinkStateChanged(newState: Int) {
        logger.d("onLinkStateChanged() state: $newState")
        // A link-up resets the close time, so the next canTryConnect returns at once, and it wakes
        // threads already waiting.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            lock.withLock {
                lastClosedTime = 0L
                reconnectCondition.signalAll()
            }
        }
    }

    /**
     * Goes through getConnection like openReader, so reads and writes share the same socket
     * connection.
     */
    override fun readCharacteristic(): ChunkWriter {
        return getConnection().createWriter()
    }
}
