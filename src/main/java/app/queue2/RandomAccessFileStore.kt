/*
 * Implements RandomAccessStore by delegating each call to a RandomAccessFile that is opened
 * lazily, creating the file first if absent.
 */
package app.queue2

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

internal class RandomAccessFileStore(file: File):RandomAccessStore {
    /**
     * Mode rwd makes each write of file content reach the storage device synchronously; every
     * method except close opens the file on first call.
     */
    private val lazyFile: Lazy<RandomAccessFile> = lazy { if (!file.exists()) file.createNewFile(); RandomAccessFile(file, "rwd") }

    override fun position() = lazyFile.value.filePointer
    @Throws(IOException::class)
    override fun close() = if(lazyFile.isInitialized()) lazyFile.value.close() else Unit
    override fun getLength() = lazyFile.value.length()
    /**
     * Each call puts a new wrapper around the file's single FileChannel.
     */
    override fun getChannel() = WritableChannelStore.wrap(lazyFile.value.channel)
    @Throws(IOException::class)
    override fun readByte() = lazyFile.value.readByte()
    override fun readLong()  = lazyFile.value.readLong()

    override fun seek(position: Long) = lazyFile.value.seek(position)
    override fun writeLong(value: Long) = lazyFile.value.writeLong(value)
    override fun write(buffer: ByteArray, offset: Int, length: Int) = lazyFile.value.write(buffer, offset, length)
    @Throws(IOException::class)
    override fun writeByte(value: Byte) = lazyFile.value.writeByte(value.toInt())
}
