/*
 * Fans pushed byte chunks out to several readers through a growable ring array guarded by a
 * read-write lock. push copies each chunk into the tail slot, lets compact drop chunks every
 * reader has passed, grows the array by half when one free slot remains, then wakes waiting
 * readers. Each reader owns a cursor index that take advances. take waits on a write-lock
 * condition while its slot is empty. It returns null once the buffer is closed or the reader is
 * removed, and throws after error.
 */
package bluetooth

import app.queue2.ByteSource
import java.io.IOException
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.withLock
import kotlin.concurrent.write
import kotlin.math.min

class ChunkBuffer(
    private val repeatLastChunk: Boolean = false,
    private val initialChunksCount: Int = 10,
) : ChunkQueue {

    /**
     * head is the oldest slot some reader still needs; tail is the slot the next push fills.
     */
    private var head: Int = 0
    private var tail: Int = 0

    @Volatile
    private var closed: Boolean = false

    @Volatile
    private var failure: Throwable? = null

    private val lock = ReentrantReadWriteLock()
    private val dataReady = lock.writeLock().newCondition()
    private var chunks = arrayOfNulls<ByteSource>(initialChunksCount)
    private val readers = mutableListOf<ReaderCursor>()

    /**
     * Equal head and tail count as the whole array free.
     */
    private fun available() = when {
        tail >= head -> chunks.size - tail + head
        else -> head - tail
    }

    private fun nextPosition(position: Int): Int {
        // Unwrapped, a cursor stops at tail: with head 0 and tail 3, a cursor at 2 moves to 3, and
        // one at 3 stays there.
        return if (head <= tail) {
            min(position + 1, tail)
        } else {
            (position + 1) % chunks.size
        }
    }

    /**
     * Fix inner state of the buffer after adding a new chunk or removing a reader.
     */
    private fun compact() {
        if (readers.isNotEmpty()) {
            // Picks the reader furthest behind head in ring order. For example, with size 10, head
            // 8 and cursors at 9 and 2, the distances 1 and 4 select 9.
            val minReader = readers.minByOrNull { (it.position - head + chunks.size) % chunks.size }
            if (minReader != null) {
                if (head <= minReader.position) {
                    chunks.fill(null, head, minReader.position)
                } else {
                    chunks.fill(null, head, chunks.size)
                    chunks.fill(null, 0, minReader.position)
                }
                head = minReader.position
            }
        } else {
            // With no readers nothing is kept and the array shrinks back to its initial size.
            chunks = arrayOfNulls(initialChunksCount)
            head = 0
            tail = 0
        }
    }

    /**
     * Grows the internal array, moving the stored chunks to its start.
     */
    private fun resize(newSize: Int) {
        val newChunks = arrayOfNulls<ByteSource>(newSize)
        if (head <= tail) {
            System.arraycopy(chunks, head, newChunks, 0, (tail - head) + 1)
            tail -= head
        } else {
            System.arraycopy(chunks, head, newChunks, 0, chunks.size - head)
            System.arraycopy(chunks, 0, newChunks, chunks.size - head, head)
            // For example, with size 10, head 5 and tail 4, slots 5..9 and then 0..4 are copied,
            // and tail becomes 9.
            tail = (chunks.size - head) + tail
        }
        // reset readers position; a cursor past the end of a wrapped ring moves behind the older
        // chunks
        readers.forEach { it.position = (it.position - head + chunks.size) % chunks.size }
        chunks = newChunks
        head = 0
    }

    override fun take(reader: ChunkReader): ByteSource? {
        while (!closed) {
            failure?.let { throw IOException("Can't reader data", it) }
            val lastTail = lock.read {
                // Some reader could be removed and chunks dropped due to compacting
                val cursor = readers.find { it === reader } ?: return null
                val chunk = chunks[cursor.position]
                if (chunk != null) {
                    cursor.position = nextPosition(cursor.position)
                    return chunk
                }
                tail
            }
            lock.writeLock().withLock {
                // Waits only if no push happened after the read lock was dropped, so a signal sent
                // in between is not missed.
                if (lastTail == tail) {
                    dataReady.await()
                }
            }
        }
        return null
    }

    override fun closeReader(reader: ChunkReader): Boolean {
        return lock.write {
            val removed = readers.remove(reader)
            if (removed) {
                compact()
                dataReady.signalAll()
            }
            removed
        }
    }

    override fun close() {
        lock.write {
            closed = true
            dataReady.signalAll()
        }
    }

    override fun error(error: Throwable) {
        lock.write {
            failure = error
            dataReady.signalAll()
        }
    }

    override fun openReader(): ChunkReader {
        return lock.write {
            // With repeatLastChunk a new reader starts at head and replays every retained chunk;
            // otherwise it sees only later pushes.
            ReaderCursor(if (repeatLastChunk) head else tail).also {
                readers += it
            }
        }
    }

    override fun push(data: ByteArray, offset: Int, size: Int) {
        if (size == 0) {
            // Discard empty packets
            return
        }
        // The range is copied, so the caller may reuse data after push returns.
        val chunk = ByteSource.wrap(data.copyOfRange(offset, offset + size))
        lock.writeLock().withLock {
            if (readers.isEmpty()) {
                return
            }
            chunks[tail] = chunk
            compact()
            // For example, with size 10, head 0 and tail 9, the array grows to 15 before tail
            // moves to 10, so tail never lands on head.
            if (available() == 1) {
                resize(chunks.size + chunks.size / 2)
            }
            tail = (tail + 1) % chunks.size
            dataReady.signalAll()
        }
    }
}
