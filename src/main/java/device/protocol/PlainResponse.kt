/*
 * Plain response whose inner packet starts right after the six-byte outer header.
 */
package device.protocol

class PlainResponse(
    buffer: ByteArray,
    offset: Int,
    bufferSize: Int
) : BaseResponse(buffer, offset, bufferSize), PlainResponseContainer {
    override val payload: Packet
        get() = Packet.create(buffer, offset + 6, payloadSize).recomputeChecksum()
}
