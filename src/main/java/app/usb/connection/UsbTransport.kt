package app.usb.connection

import coroutines.q0_2
import lr.g_2

/**
 * Byte-level link to a device; DefaultTransportFactory picks the implementation by chip type.
 */
interface UsbTransport {
    suspend fun reset()

    fun write(data: ByteArray): q0_2<Boolean>

    fun read(): g_2<ByteArray>
}
