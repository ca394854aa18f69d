/*
 * Views a packet inside a shared buffer: byte 0 is the sequence, 1-2 the command, 3 the status,
 * 4-5 the payload length, the payload starts at 6, and the last byte is the checksum. Header
 * fields are decoded once at construction. encrypt hands the whole packet to Frame.
 */
package device.protocol

import app.queue2.ByteSource
import app.queue2.toHex
import app.storage.CipherWrapper
import asn1.Checksum
import asn1.Tlv
import bluetooth.ChunkWriter

class RawPacket(
    private val buffer: ByteArray,
    private val offset: Int = 0,
    override val size: Int = buffer.size
) : Packet {

    override val sequence: Short = buffer[offset].toInt().and(0xFF).toShort()

    override val command: Int =
        buffer[offset + 1].toInt().and(0xFF).shl(8) or
            buffer[offset + 2].toInt().and(0xFF)

    override val status: Int = buffer[offset + 3].toInt().and(0xFF)

    private val payloadSize: Int =
        buffer[offset + 4].toInt().and(0xFF).shl(8) or
            buffer[offset + 5].toInt().and(0xFF)

    override val isValid: Boolean

    override val isNotification: Boolean =
        sequence.toInt() == 0

    override fun writeTo(writer: ChunkWriter) {
        writer.write(ByteSource.wrap(buffer, offset, size))
    }

    override val payload: ByteArray
        get() = buffer.copyOfRange(offset, offset + size)

    override val payloadList: Sequence<Byte>
        get() {
            // Bytes are read only when the sequence is iterated, so changes to the buffer before
            // then are seen.
            val sublist = buffer.asSequence()
                .drop(offset + 6)
            return sublist.take(payloadSize)
        }

    /**
     * Index 0 is the first payload byte, at offset + 6.
     */
    override fun get(index: Int): Byte =
        buffer[offset + 6 + index]

    override fun toString(): String {
        return "0x${buffer.toHex(offset, size)}"
    }

    /**
     * Runs after the property initialisers above it. A mismatch does not throw; it only sets
     * isValid to false.
     */
    init {
        val checksum1 = buffer[offset + size - 1]
        val checksum2 = Checksum.compute(buffer, offset, size - 1)

        isValid = checksum2 == checksum1
    }

    override val tlv: Tlv
        get() = Tlv.parse(
            data = buffer,
            startIndex = offset + 6,
            length = payloadSize
        )

    override fun encrypt(encryption: CipherWrapper?, session: Int): Frame =
        if (encryption == null) {
            Frame.createPlain(buffer, offset, size)
        } else {
            Frame.createEncrypted(
                encryption = encryption,
                session = session,
                sequence = sequence.toInt(),
                data = buffer,
                offset = offset,
                size = size
            )
        }
}
