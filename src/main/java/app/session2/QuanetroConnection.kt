/*
 * Base for a connection whose subclasses supply the streams, a connection-state flow and the
 * connect and disconnect hooks. Every hook call runs under one mutex, so connect, disconnect and
 * reconnect never run hooks at the same time. close blocks the calling thread until disconnect
 * finishes.
 */
package app.session2

import app.logging2.Log2
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.flow.StateFlow
import kotlin.coroutines.coroutineContext

abstract class QuanetroConnection : Closeable {
    private val mutex = Mutex()
    private var reconnecting = AtomicBoolean(false)

    @Throws(IOException::class)
    abstract fun openInputStream(): InputStream

    @Throws(IOException::class)
    abstract fun openOutputStream(): OutputStream
    abstract fun connectionState(): StateFlow<Boolean>
    protected abstract fun onConnected()
    protected abstract fun onDisconnected()

    suspend fun connect() = mutex.withLock {
        onConnected()
    }

    suspend fun disconnect() = mutex.withLock {
        onDisconnected()
    }

    override fun close() {
        runBlocking {
            disconnect()
        }
    }

    suspend fun reconnect() {
        // Only the caller that flips the flag runs the cycle. Others suspend on the mutex until
        // the running attempt ends.
        if (reconnecting.compareAndSet(false, true)) {
            mutex.withLock {
                try {
                    onDisconnected()
                    // If cancelled while disconnecting, this stops before reconnecting. The
                    // CancellationException is then caught and logged below.
                    coroutineContext.ensureActive()
                    onConnected()
                } catch (e: Exception) {
                    Log2.logger.debug(tag = "QuanetroConnection", str = "Failed to reconnect!")
                    e.printStackTrace()
                } finally {
                    // Cleared even on failure, so a later reconnect can run.
                    reconnecting.set(false)
                }
            }
        } else {
            // Wait for the previous reconnecting to stop:
            mutex.withLock { }
        }
    }
}
