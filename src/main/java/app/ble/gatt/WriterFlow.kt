package app.ble.gatt

import app.queue2.ByteSource
import bluetooth.ChunkWriter
import bluetooth.PacketWriter
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The ChunkWriter a characteristic hands out: each chunk goes to [writer] in slices of [mtu]
 * bytes; close runs [release] once.
 */
internal class WriterFlow(
    private val writer: PacketWriter,
    private val mtu: Int,
    private val release: () -> Unit
) : ChunkWriter {
    private val closed = AtomicBoolean(false)

    override fun write(data: ByteSource) {
        if (closed.get()) throw java.io.IOException("Writer is closed")
        writer.writeChunk(data, mtu)
    }

    override fun close() {
        if (closed.compareAndSet(false, true)) release()
    }
}
