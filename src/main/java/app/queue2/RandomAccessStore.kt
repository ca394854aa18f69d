/*
 * Defines the random-access operations QueueFileImpl needs: a cursor moved by seek, long and byte
 * reads and writes, length and a channel view; open returns a RandomAccessFileStore.
 */
package app.queue2

import java.io.Closeable
import java.io.File
import java.io.IOException

interface RandomAccessStore:Closeable {
    companion object RandomAccessFileFactory {
        fun open(file: File): RandomAccessStore {
            return RandomAccessFileStore(file)
        }
    }

    fun position(): Long
    fun getLength(): Long
    fun getChannel(): WritableChannelStore

    @Throws(IOException::class)
    fun readByte(): Byte
    fun readLong(): Long

    fun seek(position: Long)
    fun writeLong(value: Long)
    fun write(buffer: ByteArray, offset: Int, length: Int)
    @Throws(IOException::class)
    fun writeByte(value: Byte)
}
