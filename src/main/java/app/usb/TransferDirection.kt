/*
 * Direction of a USB transfer, with UNKNOWN for anything else.
 */
package app.usb

enum class TransferDirection {
    IN,
    OUT,
    UNKNOWN,
}
