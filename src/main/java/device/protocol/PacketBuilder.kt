/*
 * Assembles a packet: sequence in byte 0, command in bytes 1-2, byte 3 left zero, payload length
 * in bytes 4-5, then the payload and a checksum.
 */
package device.protocol

import asn1.Checksum

class PacketBuilder(
    private val sequence: Short,
    private val command: Int
) {
    private var payloadSize: Int = 0
    private var payload: ByteArray = byteArrayOf()
    private var payloadOffset = 0

    fun setPayload(data: ByteArray, offset: Int = 0, length: Int = data.size - offset): PacketBuilder {
        // Keeps only the array reference. Its bytes are copied at build(), so changes made before
        // then are included.
        this.payload = data
        this.payloadOffset = offset
        this.payloadSize = length
        return this
    }

    fun build(): Packet {
        val result = ByteArray(payloadSize + 7).apply {
            // Only the low eight bits of the sequence are kept.
            this[0] = sequence.toByte()
            this[1] = (command shr 8 and 0xFF).toByte()
            this[2] = (command and 0xFF).toByte()
            this[4] = (payloadSize shr 8 and 0xFF).toByte()
            this[5] = (payloadSize and 0xFF).toByte()
            System.arraycopy(payload, payloadOffset, this, 6, payloadSize)
            this[size - 1] = Checksum.compute(this, 0, size - 1)
        }
        return RawPacket(result)
    }
}
