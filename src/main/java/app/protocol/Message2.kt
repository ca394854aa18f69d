/*
 * Represents one protocol message as a list of packets. It is built either from packets that are
 * given, or by splitting a two-character command and its data into packets of at most 261 body
 * bytes. Name, source, destination and command codes come from the first packet. The payload is
 * the bodies of all packets joined in order. Equality and the hash use only the packet list.
 */
package app.protocol

private const val MAX_PACKET_SIZE = 261

class Message2 {

    val packets: List<Packet>
    private val source: DeviceId
    private val destination: DeviceId
    private val commandCode: Byte
    private val commandSubCode: Byte
    val name: String
    val payload: ByteArray

    constructor(command: String, data: ByteArray) : this(splitIntoPackets(command, data))

    /**
     * packets must not be empty, because packets[0] throws IndexOutOfBoundsException on an empty
     * list.
     */
    constructor(packets: List<Packet>) {
        this.packets = packets
        source = packets[0].sourceDevice
        destination = packets[0].destinationDevice
        commandCode = packets[0].commandCode
        commandSubCode = packets[0].subCommandCode
        // Rebuilds the two-character command, for example codes 'S' and 'D' give SD.
        name = "${commandCode.toInt().toChar()}${commandSubCode.toInt().toChar()}"
        payload = mutableListOf<Byte>().also { list ->
            packets.forEach { p -> list.addAll(p.body) }
        }.toByteArray()
    }

    companion object {
        private fun splitIntoPackets(command: String, data: ByteArray): List<Packet> {
            command == "SD"
            val dataSize = data.size
            val dataLimit = MAX_PACKET_SIZE
            // Example: 600 bytes give ceil(600/261)=3 packets of 261, 261 and 78 bytes. Empty data
            // still gives one packet with an empty body, since the range 0..-1 is empty.
            val packets = Math.max(1, Math.ceil(dataSize.toDouble() / dataLimit).toInt())
            val array = ArrayList<Packet>()
            for (i in 0..(packets - 1)) {
                val packetSize = if (i == packets - 1) dataSize - i * dataLimit else dataLimit
                val startPos = i * dataLimit
                val endPos = packetSize + startPos - 1
                val packetData = data.sliceArray(startPos..endPos)
                // Every packet goes from Id2 to Id1 and carries i % 8, so the ninth packet gets 0
                // again. command needs at least two characters.
                val packet = Packet(DeviceId.Id2, DeviceId.Id1, command[0].toByte(), command[1].toByte(), (i % 8).toByte(), packetData.toList())
                array.add(packet)
            }
            return array
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Message2) return false
        if (packets != other.packets) return false
        return true
    }

    override fun hashCode(): Int {
        return packets.hashCode()
    }

    override fun toString(): String {
        return "Message(packets=$packets)"
    }
}
