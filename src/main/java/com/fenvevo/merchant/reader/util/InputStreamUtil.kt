package com.fenvevo.merchant.reader.util

import java.io.InputStream

object InputStreamUtil {
    /**
     * The next [count] bytes of the stream; fewer when it ends first, none when there is no stream.
     */
    @JvmStatic
    fun getBytesFromInputStream(inputStream: InputStream?, count: Int): ByteArray {
        if (inputStream == null) return ByteArray(0)
        val bytes = ByteArray(count)
        var read = 0
        while (read < count) {
            val n = inputStream.read(bytes, read, count - read)
            if (n < 0) break
            read += n
        }
        return if (read == count) bytes else bytes.copyOf(read)
    }
}
