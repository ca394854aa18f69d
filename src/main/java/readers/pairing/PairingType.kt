/*
 * The three pairing channels: QRC, NFC and USB.
 */
package readers.pairing

enum class PairingType {
    QRC, NFC, USB
}
