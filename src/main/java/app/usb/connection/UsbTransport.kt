/*
 * Transport contract: write returns a Deferred success flag, reads arrive on a Channel, and close
 * suspends.
 */
package app.usb.connection

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.channels.Channel

interface UsbTransport {
    suspend fun close()

    fun write(data: ByteArray): Deferred<Boolean>

    fun read(): Channel<ByteArray>
}
