/*
 * Wraps an InputStream and calls a callback before every read, passing every other operation
 * straight through. The callback runs on all three read overloads but not on skip, and it runs
 * even when the read then returns -1 at end of stream.
 */
package app.util2

import java.io.InputStream

class SpyInputStream(private val source: InputStream, private val spyFn: () -> Unit) : InputStream() {
    override fun available(): Int {
        return source.available()
    }

    override fun close() {
        source.close()
    }

    @Synchronized
    override fun mark(readlimit: Int) {
        source.mark(readlimit)
    }

    override fun markSupported(): Boolean {
        return source.markSupported()
    }

    override fun read(): Int {
        spyFn.invoke()
        return source.read()
    }

    @Synchronized
    override fun reset() {
        source.reset()
    }

    override fun skip(n: Long): Long {
        return source.skip(n)
    }

    override fun read(b: ByteArray): Int {
        spyFn.invoke()
        return source.read(b)
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        spyFn.invoke()
        return source.read(b, off, len)
    }
}
