package bluetooth

/**
 * A reader's handle on a ChunkQueue: what openReader gives and take/closeReader are passed.
 */
interface ChunkReader

/**
 * ChunkBuffer's reader: the slot it reads next.
 */
internal class ReaderCursor(var position: Int) : ChunkReader

/** The writer a ChannelFactory builds; the same type as PacketWriter. */
typealias DataWriter = PacketWriter

/** The queue a ChannelFactory builds; the same type as ChunkQueue. */
typealias DataBuffer = ChunkQueue
