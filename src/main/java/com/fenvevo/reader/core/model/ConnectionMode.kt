package com.fenvevo.reader.core.model

/** How the phone reaches the reader: over Bluetooth Smart, or over a USB cable. */
enum class ConnectionMode {
    BLUETOOTH_SMART,
    CABLE,
}
