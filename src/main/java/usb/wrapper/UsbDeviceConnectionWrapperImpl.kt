/*
 * Implements the connection on top of an Android UsbDeviceConnection, passing control, bulk and
 * interface calls straight through. Reads cache one UsbRequest per endpoint and reuse it, and a
 * mutex keeps reads and close from overlapping. Blocking platform calls run in runInterruptible so
 * cancelling the coroutine interrupts the waiting thread.
 */
package usb.wrapper

import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbRequest
import android.os.Build
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.nio.ByteBuffer

class UsbDeviceConnectionWrapperImpl(
    val connection: UsbDeviceConnection,
) : UsbDeviceConnectionWrapper {


    /**
     * Starts unlocked; guards pendingRequests and each queue-and-wait cycle.
     */
    private val mutex = Mutex(false)

    override suspend fun close() {
        mutex.withLock {
            pendingRequests.values.forEach { it.close() }
            connection.close()
        }
    }

    override fun controlTransfer(
        requestType: Int,
        request: Int,
        value: Int,
        index: Int,
        buffer: ByteArray,
        length: Int,
        timeout: Int,
    ): Int {
        return connection.controlTransfer(
            requestType,
            request,
            value,
            index,
            buffer,
            length,
            timeout
        )
    }

    override fun claimInterface(interfaceWrapper: UsbInterfaceWrapper) {
        // Passing true asks Android to detach a kernel driver from the interface if one holds it.
        connection.claimInterface(interfaceWrapper.usbInterface, true)
    }

    /**
     * An entry is added only after initialize succeeds.
     */
    private val pendingRequests = mutableMapOf<UsbEndpoint, UsbRequest>()

    override suspend fun readWithUsbRequest(endpointWrapper: UsbEndpointWrapper): ByteArray? =
        mutex.withLock {
            val endpoint = endpointWrapper.endpoint
            val request = pendingRequests[endpoint] ?: run {
                UsbRequest().let { request ->
                    val initialized = runInterruptible { request.initialize(connection, endpoint) }
                    // A failed initialize closes the request and returns null from the whole read;
                    // withLock still releases the mutex.
                    if (!initialized) {
                        request.close()
                        return null
                    }
                    pendingRequests[endpoint] = request
                    request
                }
            }

            runInterruptible {
                // A fresh buffer sized to one packet, so one read returns at most maxPacketSize
                // bytes.
                val buffer = ByteBuffer.allocate(endpointWrapper.maxPacketSize)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    request.queue(buffer)
                } else {
                    @Suppress("DEPRECATION")
                    request.queue(buffer, endpointWrapper.maxPacketSize)
                }

                // wait until our own request has completed
                var completed: UsbRequest?
                do {
                    // requestWait returns whichever request on this connection finished next, so
                    // others are skipped until ours or null comes back.
                    completed = connection.requestWait()
                } while (completed != null && completed != request)

                // A null wait result and zero received bytes both yield null.
                if (completed == null || buffer.position() <= 0) {
                    return@runInterruptible null
                }

                // Position marks the bytes received: a 64-byte buffer left at position 10 gives a
                // 10-byte array.
                val result = ByteArray(buffer.position())
                buffer.rewind()
                buffer.get(result)
                return@runInterruptible result
            }
        }

    override fun releaseInterface(interfaceWrapper: UsbInterfaceWrapper) {
        connection.releaseInterface(interfaceWrapper.usbInterface)
    }

    override suspend fun bulkTransfer(
        endpointWrapper: UsbEndpointWrapper,
        data: ByteArray,
        timeout: Int,
    ): Int {
        return runInterruptible {
            val endpoint = endpointWrapper.endpoint
            // Sends the whole array; the platform returns the byte count, or a negative value on
            // failure.
            connection.bulkTransfer(
                endpoint,
                data,
                data.size,
                timeout
            )
        }
    }


}
