package cardreader.state

import bluetooth.ChunkWriter
import device.protocol.PacketReader

/**
 * A reader session state with the link open: the reader of the reader's packets and the writer
 * the commands go out through.
 */
interface ActionShowError {
    val reader: PacketReader
    val writer: ChunkWriter
}
