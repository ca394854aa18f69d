/*
 * FT232R marks an FTDI FT232R bridge; every other USB device is Default.
 */
package app.usb

enum class ChipType {
    Default,
    FT232R,
}
