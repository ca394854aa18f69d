package bluetooth

import app.queue2.ByteSource
import java.io.IOException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Pull-based reader. A take with no fetch running starts one through fetchData, and concurrent
 * takers all receive the same chunk.
 */
class BlockingReadChannel(private val fetchData: (chunkQueue: ChunkQueue)->Unit) :
    ChunkQueue {
    private val readers = ArrayList<ChunkReader>()
    private val lock = ReentrantLock()

    /**
     * A condition to await data from
     */
    private val dataCondition = lock.newCondition()

    /**
     * Marks channel as waiting for data. This flag is set as soon as channel start waiting for data and removed
     * only when error returned or data received.
     */
    private var waiting = false

    /**
     * Readers that waited for the current fetch and have not yet taken its chunk.
     */
    private var pendingReaders = 0

    /**
     * Producer thread put data here before signaling that data is ready
     */
    private var latestData: ByteSource? = null

    /**
     * Channel become closed and shall comple all readers
     */
    private var closed = false

    /**
     * Causes data reading error. Cleans waiting flag and can't be reset!
     */
    private var error: Throwable? = null

    /**
     * Readers queue here to fetch data.
     */
    override fun take(reader: ChunkReader): ByteSource? {
        lock.withLock {
            if (closed) {
                return null
            }

            // Only one fetch runs at a time. Once error is set, no new fetch starts and every
            // later take throws.
            if (!waiting && error == null && pendingReaders == 0) {
                latestData = null

                //  Ready to receive data
                waiting = true
                // Runs under the lock. A synchronous push from this thread clears waiting first,
                // so the await below is skipped.
                fetchData(this)
            }

            //  Wait for fetch complete or error
            if (waiting) {
                pendingReaders++
                try {
                    // await releases the lock, letting push, error or close from another thread get
                    // in.
                    while (waiting && !closed) {
                        dataCondition.await()
                    }
                } finally {
                    pendingReaders--
                }
            }

            if (closed) {
                return null
            }

            //  If not waiting and error is set we can check it
            error?.let {
                throw IOException("Can't reader data", error)
            }

            return latestData
        }
    }

    override fun closeReader(reader: ChunkReader) = lock.withLock { readers.remove(reader) }

    override fun close() = lock.withLock {
        closed = true
        dataCondition.signalAll()
    }

    override fun error(error: Throwable) = lock.withLock {
        waiting = false
        this.error = error
        dataCondition.signalAll()
    }

    override fun openReader(): ChunkReader {
        lock.withLock {
            ReadHandleImpl().let { reader ->
                readers += reader
                return reader
            }
        }
    }

    override fun push(data: ByteArray, offset: Int, size: Int) {
        lock.withLock {
            waiting = false
            // Copies the range, so the caller may reuse data. Example: offset 2 and size 3 keep
            // bytes 2 to 4.
            latestData = ByteSource.wrap(data.copyOfRange(offset, offset + size))
            dataCondition.signalAll()
        }
    }

    private class ReadHandleImpl : ChunkReader
}
