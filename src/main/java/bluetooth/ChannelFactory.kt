/*
 * Builds write and read channels from caller-supplied callbacks, so callers need not know the
 * concrete blocking classes.
 */
package bluetooth

import app.queue2.ByteSource

interface ChannelFactory {
    fun createWriter(write: (writer: PacketWriter, packet: ByteSource, start: Int, end: Int) -> Boolean): PacketWriter
    fun createLatestValueReader(repeatLastValue: Boolean): ChunkQueue
    fun createFetchingReader(fetchData: (chunkQueue: ChunkQueue) -> Unit): ChunkQueue
}
