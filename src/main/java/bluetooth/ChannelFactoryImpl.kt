/*
 * Maps each factory method onto one class: writers to BlockingWriteChannel, latest-value readers
 * to ChunkBuffer with the repeat flag, and fetching readers to BlockingReadChannel.
 */
package bluetooth

import app.queue2.ByteSource

class ChannelFactoryImpl : ChannelFactory {
    override fun createWriter(write: (writer: PacketWriter, packet: ByteSource, start: Int, end: Int) -> Boolean): PacketWriter =
        BlockingWriteChannel(write)

    override fun createLatestValueReader(repeatLastValue: Boolean): ChunkQueue =
        ChunkBuffer(repeatLastValue)

    override fun createFetchingReader(fetchData: (chunkQueue: ChunkQueue) -> Unit): ChunkQueue =
        BlockingReadChannel(fetchData)
}
