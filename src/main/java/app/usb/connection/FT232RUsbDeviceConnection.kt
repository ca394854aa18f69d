/*
 * Configures a USB device with a fixed series of vendor control transfers and then serves it as a
 * coroutine transport. At construction, a coroutine sends the transfers in order. Only if all of
 * them succeed does it start the reader, which drops the two leading bytes of each packet and
 * queues the rest in a buffered channel returned by read(). Writes are split into packet-sized
 * bulk transfers, and the returned Deferred holds whether all of them completed. A failed
 * configuration, a null read or close() each close the channel and set connected to false, so
 * consumers see the same end of stream.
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

class FT232RUsbDeviceConnection(
    ioDispatcher: CoroutineDispatcher,
    private val connectionWrapper: UsbDeviceConnectionWrapper,
    private val endpoints: UsbEndpoints,
) : CoroutineScope, UsbTransport {

    /**
     * Cancelling this Job in close() also cancels the configuration and reader coroutines launched
     * from it.
     */
    override val coroutineContext: CoroutineContext = ioDispatcher + Job()

    val connected = MutableStateFlow(true)

    private val dataChannel = Channel<ByteArray>(
        Channel.BUFFERED
    )

    private val logger = Logger2.create("FT232RUsbDeviceConnection")

    init {
        init()
    }

    // data bits in the low byte, parity from bit 8, stop bits from bit 11
    private fun packLineParameters(dataBits: Int, stopBits: Int, parity: Int): Int =
        dataBits or (parity shl 8) or (stopBits shl 11)

    private fun disconnect() {
        dataChannel.close()
        connected.value = false
    }

    /**
     * Configuration runs in this scope's dispatcher rather than in the constructor. If any step
     * fails, the reader is never launched.
     */
    private fun init(): Job = launch {
        if (!configureDevice(connectionWrapper)) {
            disconnect()
            return@launch
        }
        readData()
    }

    /**
     * The steps run in this order, and && stops at the first one that returns false, so later
     * settings are never sent after a failure.
     */
    private fun configureDevice(connection: UsbDeviceConnectionWrapper): Boolean =
        resetDevice(connection)
                && purgeRxBuffer(connection)
                && setBitMode(connection)
                && setLineProperties(connection)
                && setFlowControl(connection)
                && setBaudRate(connection)

    private fun readData(): Job = launch {
        while (true) {

            val data = connectionWrapper.readWithUsbRequest(endpoints.readEndpoint)
            if (data == null) {
                logger.warn("Cannot read data, closing data channel")
                disconnect()
                break
            } else if (data.size > 2) { // the first two bytes of each packet are not payload
                val buffer = data.sliceArray(2 until data.size)
                logger.debug("Data read: ${buffer.toHex()}")
                dataChannel.send(buffer)
            }
        }
    }

    private fun resetDevice(connection: UsbDeviceConnectionWrapper): Boolean =
        controlTransfer(connection, 0, 0, 0)

    private fun setBaudRate(
        connection: UsbDeviceConnectionWrapper,
        bitrate: Int = 26
    ): Boolean =
        controlTransfer(connection, 3, bitrate, 0)

    /**
     * Sends a zero-length vendor control transfer. A negative response counts as failure, and zero
     * or above counts as success. The index default is read from the endpoint interface on each
     * call.
     */
    private fun controlTransfer(
        connection: UsbDeviceConnectionWrapper,
        request: Int,
        value: Int,
        index: Int = endpoints.endpointInterface.id,
    ): Boolean {
        val response = connection.controlTransfer(
            // 64: vendor request, host to device
            requestType = 64,
            request = request,
            value = value,
            index = index,
            buffer = ByteArray(0),
            length = 0,
            timeout = 0,
        )
        if (response < 0) {
            logger.debug(
                "Cannot control transfer. Response: $response request: $request, value: $value, index: $index"
            )
            return false
        }
        return true
    }

    /**
     * With the defaults, the packed value is 8 or (0 shl 8) or (0 shl 11), which is 8.
     */
    private fun setLineProperties(
        connection: UsbDeviceConnectionWrapper,
        dataBits: Int = 8,
        stopBits: Int = 0,
        parity: Int = 0
    ): Boolean =
        controlTransfer(
            connection = connection,
            request = 4,
            value = packLineParameters(dataBits, stopBits, parity)
        )

    private fun setBitMode(connection: UsbDeviceConnectionWrapper): Boolean =
        controlTransfer(connection, 1, 257)

    private fun setFlowControl(connection: UsbDeviceConnectionWrapper, flow: Int = 0): Boolean =
        controlTransfer(connection, 2, flow)

    private fun purgeRxBuffer(connection: UsbDeviceConnectionWrapper): Boolean =
        controlTransfer(connection, 1, 514)

    /**
     * Releases the interface, cancels and waits for the coroutines, and closes the wrapper. Only
     * then does it close the channel and clear connected.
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
        // With maxPacketSize 64, 150 bytes become chunks of 64, 64 and 22.
        val commands = data.iterator().asSequence()
            .chunked(endpoint.maxPacketSize)
            .map { it.toByteArray() }

        for (byteArray in commands) {
            val byteCount = connectionWrapper.bulkTransfer(
                endpoint,
                byteArray,
                0,
            )

            // Stops at the first short transfer and returns false. Chunks after it are not sent.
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
