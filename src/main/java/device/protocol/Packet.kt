/*
 * Describes a device packet: its header fields, payload access, a TLV view, and conversion into a
 * plain or encrypted Frame. create wraps the given bytes in a RawPacket.
 */
package device.protocol

import app.storage.CipherWrapper
import asn1.Tlv
import bluetooth.ChunkWriter

interface Packet {
    companion object Factory {
        fun create(data: ByteArray, offset: Int = 0, size: Int = data.size): Packet =
            RawPacket(data, offset = offset, size = size)
    }

    val sequence: Short
    val command: Int
    val status: Int
    val size: Int
    val isValid: Boolean
    val isNotification: Boolean
    val payload: ByteArray
    val payloadList: Sequence<Byte>
    val tlv: Tlv

    fun writeTo(writer: ChunkWriter)

    fun encrypt(encryption: CipherWrapper?, session: Int): Frame

    operator fun get(index: Int): Byte
}
