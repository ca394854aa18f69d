/*
 * Models one framed protocol packet and turns it into bytes. serialize writes STX (2), the source
 * and destination ids, command, subcommand, packet number and body, each passed through the given
 * CommandEncoder, then a checksum of everything written so far and ETX (3). encode is a shortcut
 * to serialize for this packet. The lrc field is compared in equals and shown in toString, but
 * serialize does not read it and computes the checksum afresh.
 */
package app.protocol

import gardaria.printer.computeChecksum
import gardaria.printer.CommandEncoder
import java.io.ByteArrayOutputStream

class Packet(
    val sourceDevice: DeviceId,
    val destinationDevice: DeviceId,
    val commandCode: Byte,
    val subCommandCode: Byte,
    val packetNumber: Byte,
    val body: List<Byte> = listOf(),
    val lrc: Byte = 0
) {

    /**
     * Two-character key built by reading each code byte as a char, e.g. command 0x41 and
     * subcommand 0x42 give "AB".
     */
    val key = "${commandCode.toInt().toChar()}${subCommandCode.toInt().toChar()}"

    companion object {

        fun serialize(packet: Packet, encoding: CommandEncoder): ByteArray {
            val outputStream = ByteArrayOutputStream(1024)

            // header (STX, source and destination device)
            outputStream.write(2)
            // Device ids go through encodeShort, so how many bytes they take depends on the
            // encoder.
            outputStream.write(encoding.encodeShort(packet.sourceDevice.value))
            outputStream.write(encoding.encodeShort(packet.destinationDevice.value))

            // command code
            outputStream.write(encoding.encodeByte(packet.commandCode))

            // subcommand code
            outputStream.write(encoding.encodeByte(packet.subCommandCode))

            // packet number
            outputStream.write(encoding.encodeByte(packet.packetNumber))

            // body (0 - n bytes)
            outputStream.write(packet.body.flatMap { b -> encoding.encodeByte(b).toList() }.toByteArray())

            // checksum over everything written so far
            val packetSoFar = outputStream.toByteArray()
            // The checksum covers the encoded STX-through-body bytes, and is then itself encoded
            // like every other field; STX and ETX are the only raw bytes written.
            outputStream.write(encoding.encodeByte(computeChecksum(packetSoFar)))

            // footer (ETX)
            outputStream.write(3)

            return outputStream.toByteArray()
        }
    }

    fun encode(encoding: CommandEncoder): ByteArray {
        return serialize(this, encoding)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Packet) return false

        if (sourceDevice != other.sourceDevice) return false
        if (destinationDevice != other.destinationDevice) return false
        if (commandCode != other.commandCode) return false
        if (subCommandCode != other.subCommandCode) return false
        if (packetNumber != other.packetNumber) return false
        if (body != other.body) return false
        if (lrc != other.lrc) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sourceDevice.hashCode()
        result = 31 * result + destinationDevice.hashCode()
        // The Byte operands widen to Int here, so a negative code such as 0x80 adds -128.
        result = 31 * result + commandCode
        result = 31 * result + subCommandCode
        result = 31 * result + packetNumber
        result = 31 * result + body.hashCode()
        result = 31 * result + lrc
        return result
    }

    override fun toString(): String {
        return "Packet(sourceDevice=$sourceDevice, destinationDevice=$destinationDevice, " +
                "commandCode=${commandCode.toInt()}, subCommandCode=${subCommandCode.toInt()}, packetNumber=${packetNumber.toInt()}, " +
                "body=$body, lrc=${lrc.toInt()})"
    }
}
