/*
 * Stores appended UTF-8 text in a file used as a ring. append writes chunks that fit before
 * maxSize, writeRecord saves each chunk's end in the header, and writeTo copies the ring into
 * another file. The store opens only on first use.
 */
package app.queue2

import java.io.File
import java.io.IOException
import kotlin.math.min

/**
 * Ring buffer in a file: the first 8 bytes hold the current write position,
 * records follow and wrap back to offset 8 once [maxSize] is reached.
 */
internal class QueueFileImpl(
    private val maxSize: Long,
    private val writerFactory: () -> RandomAccessStore,
    private val useChannel: (File, (WritableChannelStore) -> Unit) -> Unit,
) : QueueFile {
    /**
     * Restores the saved cursor when it lies between 8 and the file length; otherwise, including a
     * new file of up to 8 bytes, writes 8 as the header and starts there.
     */
    private val lazyWriter: Lazy<RandomAccessStore> = lazy {
        val writer = writerFactory()
        val currentCursor = if(writer.getLength() <= 8L) 0L
        else {
            writer.seek(0)
            writer.readLong()
        }
        when{
            (8L <= currentCursor) && (currentCursor <= writer.getLength()) -> writer.apply { seek(currentCursor) }
            else -> writer.apply {
                seek(0)
                writeLong(8L)
            }
        }
    }

    /**
     * Rewrites the header after every chunk, so a reopened store resumes at the last written end.
     */
    private fun writeRecord(store: RandomAccessStore, array: ByteArray, offset: Int, length: Int) {
        store.write(array, offset, length)
        val after = store.position()

        store.seek(0)

        //write after
        store.writeLong(after)

        //re-position
        store.seek(after)
    }

    override fun append(string: String) {
        val array = string.toByteArray(Charsets.UTF_8)
        if(array.isEmpty()) return

        var written = 0
        while(written < array.size) {
            // Example: maxSize 524288, cursor 524280, 20 bytes: writes 8, then left is 0, so the
            // cursor returns to 8 and the other 12 follow.
            val left = (maxSize - lazyWriter.value.position()).toInt()
            if (left <= 0) {
                lazyWriter.value.seek(8L)
            } else {
                val writeLength = min(array.size - written, left)
                writeRecord(lazyWriter.value, array, written, writeLength)

                written += writeLength
            }
        }
    }
    @Throws(IOException::class)
    override fun writeTo(target: File) {
        if(!target.exists()) target.createNewFile()

        useChannel(target) { channel: WritableChannelStore ->
            channel.seek(channel.getLength())

            val source = lazyWriter.value.getChannel()
            //transfer
            val position = lazyWriter.value.position()
            // Past the header, copies from the cursor first, then offsets 8 up to the cursor, so
            // data before the wrap point comes first.
            if(position > 8L) {
                source.transferTo(channel, position, source.getLength())
                source.transferTo(channel, 8L, position - 8L)
            } else source.transferTo(channel, 8L, source.getLength() - 8L)
        }
    }

    @Throws(IOException::class)
    override fun close() {
        synchronized(this) {
            // Checking isInitialized keeps close from opening the file.
            if(lazyWriter.isInitialized()) {
                lazyWriter.value.close()
                lazyWriter.value.getChannel().close()
            }
        }
    }
}
