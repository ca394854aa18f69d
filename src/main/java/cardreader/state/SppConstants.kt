/*
 * Provides the serial port UUID and a shared "Transport" logger, exposed as an extension property
 * on the logger companion.
 */
package cardreader.state

import app.logging3.Logger as Logger2
import java.util.UUID

// Standard Bluetooth Serial Port Profile UUID
val sppUuid: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

/**
 * Created only on first access and reused on every later read of the extension property.
 */
private val transport by lazy {
    Logger2.MirivoReaderV1.get("Transport")
}

val Logger2.Companion.MirivoReaderV1Transport: Logger2
    get() = transport
