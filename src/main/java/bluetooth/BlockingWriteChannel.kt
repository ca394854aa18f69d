package bluetooth

import app.queue2.ByteSource
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Writers queue by ticket. Each writeChunk takes the next writeIndex and sends only when
 * completedCount equals it, so packets go out whole and in call order.
 */
class BlockingWriteChannel(private val writeFunction: (writer: PacketWriter, packet: ByteSource, start: Int, end: Int) -> Boolean) :
    PacketWriter {
    //  Lock to sync condition and data items. Fair lock is used.
    private val lock = ReentrantLock(true)
    private val writable = lock.newCondition()

    private var failure: Throwable? = null
    private var closed = false

    //  Established write index. Write start on zero.
    private var writeIndex = 0

    //  Write complete index
    private var completedCount = 0

    override fun finish() = lock.withLock { writable.signalAll() }

    override fun close() = lock.withLock {
        closed = true
        writable.signalAll()
    }

    override fun error(error: Throwable) = lock.withLock {
        failure = error
        writable.signalAll()
    }

    @Throws(IOException::class)
    override fun writeChunk(data: ByteSource, mtu: Int) {
        lock.withLock {
            //  Take the next write index; it wraps around to zero after Int.MAX_VALUE
            val packet = writeIndex
            writeIndex = if (packet == Int.MAX_VALUE) 0 else packet + 1

            //  Write sent bytes count
            var sent = 0

            //  Write loop
            while (!closed) {
                //  Throw established failure
                failure?.let {
                    throw IOException("Can't write data.", failure)
                }

                //  Send data when it's your turn
                val done = packet == completedCount && run {
                    //  Write tail. Return if success.
                    if (sent == data.size) {
                        completedCount = if (completedCount == Int.MAX_VALUE) 0 else completedCount + 1

                        //  Return if nothing to send
                        return
                    }

                    //  Calculate chunk size and send chunk.
                    val chunkSize = minOf(mtu, data.size - sent)
                    writeFunction(
                        this,
                        data,
                        sent,
                        sent + chunkSize
                    ).also { sent += chunkSize }
                }

                //  Wait for unlock. Queue will not advance untill writeChunk() method gone.
                if (!done && !writable.await(10, TimeUnit.SECONDS)) {
                    failure = TimeoutException()
                    writable.signalAll()
                }
            }
        }
    }
}
