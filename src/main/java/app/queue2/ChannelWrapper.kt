/*
 * Forwards each WritableChannelStore call to one FileChannel.
 */
package app.queue2

import java.nio.ByteBuffer
import java.nio.channels.FileChannel

/**
 * WritableChannelStore over a FileChannel.
 */
internal class ChannelWrapper(private val channel: FileChannel) : WritableChannelStore {
    override fun write(src: ByteBuffer): Int = channel.write(src)

    override fun isOpen(): Boolean = channel.isOpen

    override fun close() = channel.close()

    override fun transferTo(channel: WritableChannelStore, pos: Long, count: Long) {
        // FileChannel.transferTo may move fewer bytes than asked, so this repeats from pos plus
        // what is done until count bytes are sent; a call that moves nothing ends the loop early.
        var done = 0L
        while (done < count) {
            val n = this.channel.transferTo(pos + done, count - done, channel)
            if (n <= 0) break
            done += n
        }
    }

    override fun getLength(): Long = channel.size()

    override fun seek(pos: Long) {
        channel.position(pos)
    }
}
