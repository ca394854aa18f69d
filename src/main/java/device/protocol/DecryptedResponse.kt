/*
 * A response whose decrypted contents can be read back as an inner Packet.
 */
package device.protocol

interface DecryptedResponse : Response2 {
    val payload: Packet
}
