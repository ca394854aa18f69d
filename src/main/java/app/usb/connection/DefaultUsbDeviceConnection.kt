/*
 * Wraps an open USB connection as a coroutine transport. A reader coroutine started at
 * construction pulls packets from the read endpoint into a buffered channel, which read() hands
 * out. write() splits outgoing data into packet-sized bulk transfers. A failed read or close()
 * closes the channel and sets connected to false.
 */
package app.usb.connection

import app.logging3.Logger as Logger2
import app.queue2.toHex
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import usb.wrapper.UsbDeviceConnectionWrapper

class DefaultUsbDeviceConnection(
    ioDispatcher: CoroutineDispatcher,
    private val connectionWrapper: UsbDeviceConnectionWrapper,
    private val endpoints: UsbEndpoints,
) : CoroutineScope, UsbTransport {

    /**
     * Every coroutine launched here is a child of this Job, so cancelling it in close() stops the
     * reader and any pending write.
     */
    override val coroutineContext: CoroutineContext = ioDispatcher + Job()

    val connected = MutableStateFlow(true)

    private val dataChannel = Channel<ByteArray>(
        Channel.BUFFERED
    )

    private val logger = Logger2.create("UsbDeviceConnection")

    init {
        readData()
    }

    private fun disconnect() {
        dataChannel.close()
        connected.value = false
    }

    /**
     * Loops until a read returns null. send suspends while the channel buffer is full, so a slow
     * consumer pauses reading instead of losing packets.
     */
    private fun readData(): Job = launch {
        while (true) {

            val data = connectionWrapper.readWithUsbRequest(endpoints.readEndpoint)

            logger.debug(
                "Data read: ${data?.toHex()}"
            )

            if (data == null) {
                logger.warn("Cannot read data, closing data channel")
                disconnect()
                break
            } else {
                dataChannel.send(data)
            }
        }
    }

    /**
     * Releases the interface first, then cancels and waits for the coroutines before closing the
     * wrapper and marking the transport disconnected.
     */
    override suspend fun close() {
        connectionWrapper.releaseInterface(endpoints.endpointInterface)
        coroutineContext[Job]?.cancelAndJoin()
        connectionWrapper.close()
        disconnect()
    }

    override fun read(): Channel<ByteArray> {
        return dataChannel
    }

    override fun write(data: ByteArray) = async {
        val endpoint = endpoints.writeEndpoint
        // Splits data into endpoint-sized pieces. With maxPacketSize 64, 150 bytes become chunks
        // of 64, 64 and 22.
        val commands = data.iterator().asSequence()
            .chunked(endpoint.maxPacketSize)
            .map { it.toByteArray() }

        for (byteArray in commands) {
            val byteCount = connectionWrapper.bulkTransfer(
                endpoint,
                byteArray,
                0,
            )

            // A short count on any chunk ends the write with false and skips the remaining chunks.
            if (byteCount < byteArray.size) {
                logger.warn(
                    "Cannot write to usb device. Written byte count: $byteCount"
                )
                return@async false
            }
        }

        return@async true
    }
}
