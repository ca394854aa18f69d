/*
 * Extends a writable byte channel with length, seeking and channel-to-channel transfer; wrap
 * adapts a FileChannel through ChannelWrapper.
 */
package app.queue2

import java.nio.channels.FileChannel
import java.nio.channels.WritableByteChannel

interface WritableChannelStore:WritableByteChannel {
    companion object ChannelFactory {
        fun wrap(fileChannel: FileChannel): WritableChannelStore {
            return ChannelWrapper(fileChannel)
        }
    }

    fun transferTo(channel: WritableChannelStore, pos: Long, count: Long)
    fun getLength(): Long
    fun seek(pos: Long)
}
