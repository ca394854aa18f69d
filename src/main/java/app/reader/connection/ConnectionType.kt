/*
 * Lists the ways a reader can connect, each with a numeric priority and a display text.
 */
package app.reader.connection

enum class ConnectionType(val priority: Int, val text: String) {
    Usb(0, "Usb"), Dock(1, "Dock"), Bluetooth(2, "Bluetooth")
}
