/*
 * Shares one classic Bluetooth socket among readers and writers by counting references. The first
 * reference starts a daemon worker that, for a bonded device, connects under the connection gate,
 * moves the state from 0 to 1 and copies incoming bytes into a shared chunk buffer. Writes pass
 * through a blocking write channel that calls back into onWriteData. open and Writer2.write block
 * while the state is 0. The worker ends by setting state 2 and calling onDisconnected, and the
 * last release closes the buffer, the channel and the socket.
 */
package bluetooth.classic

import android.bluetooth.BluetoothSocket
import app.lifecycle.ComponentException
import app.logging3.Logger as Logger2
import bluetooth.BlockingWriteChannel
import bluetooth.ChunkBuffer
import bluetooth.ChunkReader
import bluetooth.ChunkSource
import bluetooth.ChunkWriter
import bluetooth.ConnectionLocker
import bluetooth.DataWriter
import app.queue2.DataChunk
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import ui.ThreadFactories

class BluetoothClassicConnection(
    private val connectGate: ConnectionLocker,
    private val address: String,
    private val socket: BluetoothSocket,
    private val onConnected: () -> Unit,
    private val onDisconnected: () -> Unit,
    private val isBonded: () -> Boolean,
    private val logger: Logger2,
) : ClassicChannel {
    /**
     * Counts open readers and writers. It changes only under stateLock. Each rise to 1 starts a
     * worker thread, and a fall to 0 closes everything.
     */
    @Volatile
    private var refCount = 0

    // 0 = not connected yet, 1 = connected, 2 = closed
    @Volatile
    private var state = 0

    /**
     * Guards refCount and the state transitions. stateChanged is signalled after each transition
     * so that threads waiting in open or write wake up and check the state again.
     */
    private val stateLock = ReentrantLock()
    private val stateChanged = stateLock.newCondition()
    /**
     * The worker pushes received bytes here. Each open call takes its own reader on this buffer.
     */
    private val inputBuffer = ChunkBuffer()
    /**
     * Each chunk written through a Writer2 reaches the socket through onWriteData.
     */
    private val messageChannel = BlockingWriteChannel(this::onWriteData)

    /**
     * The count is read inside the lock but tested outside it, so only the caller whose increment
     * produced 1 starts the thread.
     */
    private fun addRef() {
        var refs = 0
        stateLock.withLock {
            refs = ++refCount
        }
        if (refs == 1) {
            ThreadFactories.named("bt-worker-$address", daemon = true, ::doRead).start()
        }
    }

    /**
     * Worker body. An unbonded device never connects: the buffer and the channel are closed at
     * once. Either path then reaches state 2 and calls onDisconnected.
     */
    private fun doRead() {
        logger.log("Starting thread, state: $state")
        if (!isBonded())
        {
            inputBuffer.close()
            messageChannel.close()
        }
        else
        {
            readFromSocket()
        }
        // Setting state 2 here wakes any open still waiting on state 0. That open then sees 2,
        // gives back its reference and throws.
        stateLock.withLock {
            state = 2
            stateChanged.signalAll()
        }
        onDisconnected()
        logger.log("Stopping thread")
    }

    private fun readFromSocket() {
        try {
            // If the gate is not free within one second, the TimeoutException is caught below and
            // reported like a read error.
            if (!connectGate.tryLock("Connection", 1, TimeUnit.SECONDS))
                throw TimeoutException()
            try {
                // close may already have set state 2. In that case the connect is skipped.
                if (state == 0) {
                    socket.connect()
                    onConnected()
                }
            } finally {
                connectGate.unlock()
            }
            // The state moves to 1 only if nothing has closed the connection in the meantime.
            // Otherwise proceed is false and the socket is never read.
            val proceed = stateLock.withLock {
                stateChanged.signalAll()
                if (state == 0) {
                    state = 1
                    true
                } else {
                    false
                }
            }
            if (proceed)
                socket.use {
                    // Each push carries at most 64 bytes. A 150-byte burst therefore needs at
                    // least three reads, for example 64, 64 and 22.
                    val buffer = ByteArray(64)
                    var len = 0
                    // read returns -1 at end of stream, which ends the loop and closes the buffer
                    // normally. A zero-length read pushes nothing. socket.use closes the socket
                    // when the block exits.
                    while (len >= 0) {
                        len = it.inputStream.read(buffer)
                        if (len > 0)
                            inputBuffer.push(buffer, 0, len)
                    }
                    inputBuffer.close()
                }
        } catch (throwable: Throwable) {
            reportReadError(throwable)
        }
    }

    /**
     * Sends the failure to both the input buffer and the write channel, so pending readers and
     * writers both see it.
     */
    private fun reportReadError(throwable: Throwable) {
        logger.error("Reading error", throwable)
        inputBuffer.error(throwable)
        messageChannel.error(throwable)
    }

    /**
     * Writes the bytes from start up to end, then flushes. On an IOException the failure goes to
     * the writer and the input buffer, and the socket is closed. true is returned in both cases.
     */
    private fun onWriteData(writer: DataWriter, byteSource: DataChunk, start: Int, end: Int): Boolean {
        try {
            socket.outputStream.run {
                write(byteSource.copyOfRange(start, end))
                flush()
            }
            logger.log("Device -> Peripheral $byteSource")
        } catch (throwable: IOException) {
            writer.error(throwable)
            inputBuffer.error(throwable)
            socket.close()
        }
        return true
    }

    /**
     * Sets state 2 before closing the socket. A worker still in connect then reads state 2 and
     * will not move to 1. This runs whatever the reference count is.
     */
    override fun close() {
        stateLock.withLock {
            state = 2
            stateChanged.signalAll()
        }
        socket.close()
        inputBuffer.close()
        messageChannel.close()
    }

    /**
     * Releasing more references than were taken drives the count below zero and throws
     * AssertionError. At zero everything is closed. A NullPointerException from socket.close is
     * logged rather than thrown.
     */
    fun release() {
        var refs = 0
        stateLock.withLock {
            refs = --refCount
        }
        if (refs < 0) throw AssertionError("Unexpected refs count $refs")
        if (refs == 0) {
            inputBuffer.close()
            messageChannel.close()
            try {
                socket.close()
            } catch (e: NullPointerException) {
                logger.error(
                    "Close classic BluetoothSocket error",
                    ComponentException("ConnectionImpl:NullPointerException", "Cannot close classic bluetooth socket", e)
                )
            }
        }
    }

    /**
     * The reference is taken before the state check so that the worker exists to leave state 0. If
     * the state is already 1 or 2, no wait happens. State 2 found at entry does not fail: a reader
     * on the buffer is returned.
     */
    override fun open(): ChunkSource {
        addRef()
        // This waits until the worker leaves state 0. A connect that ended in state 2 gives back
        // the reference and fails.
        if (state == 0) {
            stateLock.withLock {
                while (state == 0) stateChanged.awaitUninterruptibly()
            }
            if (state == 2) {
                release()
                throw IOException("Connection to $address can not be established")
            }
        }
        return Reader2(inputBuffer.openReader())
    }

    /**
     * Each writer holds one reference until it is closed.
     */
    override fun createWriter(): ChunkWriter {
        val writer = Writer2(messageChannel)
        addRef()
        return writer
    }

    /**
     * Once closed, reader is null, so read returns null and logs nothing.
     */
    inner class Reader2(private var reader: ChunkReader?) : ChunkSource {
        override fun read() = reader?.let { inputBuffer.take(it) }?.also { logger.log("Device <- Peripheral $it") }

        override fun close() {
            reader?.let { reader ->
                if (inputBuffer.closeReader(reader))
                    release()
            }
            reader = null
        }
    }

    inner class Writer2(private var writer: DataWriter?) : ChunkWriter {
        /**
         * Makes sure close releases the reference at most once, even if it is called concurrently.
         */
        private val closed = AtomicBoolean(false)

        /**
         * Waits only while the state is 0. After state 2 it still hands the chunk to the channel.
         * After close, writer is null and nothing is written.
         */
        override fun write(chunk: DataChunk) {
            if (state == 0)
                stateLock.withLock {
                    while (state == 0) stateChanged.awaitUninterruptibly()
                }
            writer?.writeChunk(chunk, chunk.size)
        }

        override fun close() {
            if (closed.compareAndSet(false, true)) {
                writer = null
                release()
            }
        }
    }
}
