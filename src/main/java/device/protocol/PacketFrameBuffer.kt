/*
 * Frame buffer that exposes the completed frame as a Packet.
 */
package device.protocol

class PacketFrameBuffer : FrameBuffer<Packet>() {
    fun build(): Packet {
        return Packet.create(buffer)
    }
}
