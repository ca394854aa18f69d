package com.fenvevo.reader.core.model

import java.util.UUID

/**
 * What the SDK knows of the reader it talks to before connecting: how it is reached, the Bluetooth
 * service it offers with its address and name (none over a cable), and which variant of the PIN+
 * reader it is.
 */
class ReaderParameters(
    val connectionMode: ConnectionMode,
    val serviceUUID: UUID?,
    val address: String?,
    val bluetoothName: String?,
    val isWubleReader: Boolean,
    val isPinCSR: Boolean,
    val isPinLite: Boolean,
    val isPinCless: Boolean,
)
