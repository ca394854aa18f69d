package app.http

import java.io.InputStream
import java.io.SequenceInputStream
import java.util.Collections

class ChainedInputStream(proxy: SequenceInputStream = SequenceInputStream(Collections.emptyEnumeration())) : InputStream() {
    private val streams = mutableListOf<InputStream>()
    private var current = proxy
    var totalLength = 0L

    fun append(inputStream: InputStream, length: Long) {
        streams += inputStream
        // totalLength is the sum of caller-given lengths and is not checked against the streams.
        totalLength += length
        // The initial proxy is dropped on the first append; each later append chains the new stream
        // after the current sequence, so streams already read are not started again.
        current = if (streams.size == 1) SequenceInputStream(Collections.enumeration(streams)) else SequenceInputStream(current, inputStream)
    }

    override fun available(): Int = current.available()

    override fun close() = current.close()

    override fun mark(readlimit: Int) = current.mark(readlimit)

    override fun markSupported(): Boolean = current.markSupported()

    override fun read(): Int = current.read()

    override fun reset() = current.reset()

    override fun skip(n: Long): Long = current.skip(n)

    override fun read(b: ByteArray): Int = current.read(b)

    override fun read(b: ByteArray, off: Int, len: Int): Int = current.read(b, off, len)
}
