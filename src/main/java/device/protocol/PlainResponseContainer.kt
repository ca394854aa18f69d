/*
 * A response carrying an unencrypted inner Packet, implemented by PlainResponse.
 */
package device.protocol

interface PlainResponseContainer : Response2 {
    val payload: Packet
}
