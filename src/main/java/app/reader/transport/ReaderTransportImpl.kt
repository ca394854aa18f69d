/*
 * Frames packets to and from a card reader over a byte stream given as read and write functions. A
 * coroutine started at construction reads raw bytes, resynchronises on a 0x11 marker, assembles
 * length-prefixed containers, decrypts them when a cipher is set, and routes notifications to one
 * channel and replies to another. Senders hold a mutex, write one frame and wait for the reply
 * whose sequence matches their own. If a read fails or a container or packet is invalid, both
 * channels close and the connection flag turns false.
 */
package app.reader.transport

import app.logging3.Logger
import app.reader.connection.ConnectionType
import app.storage.CipherWrapper
import app.queue2.toHex
import device.protocol.DecryptableResponse
import device.protocol.Frame
import device.protocol.Packet
import device.protocol.PlainResponseContainer
import device.protocol.Response2 as ResponseContainer
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okio.Buffer

class ReaderTransportImpl(
    private val ioDispatcher: CoroutineDispatcher,
    override val type: ConnectionType,
    private val readData: suspend () -> ByteArray?,
    private val writeData: suspend (ByteArray) -> Boolean
) : CardReaderTransport, CoroutineScope {
    /**
     * A plain Job, so close() cancelling it stops the receive loop and anything else launched in
     * this scope.
     */
    override val coroutineContext = ioDispatcher + Job()

    /**
     * Starts true and is set to false only by closeChannels().
     */
    private val connectionState = MutableStateFlow(true)
    private val logger = Logger.create("ReaderTransport[$type]")

    private val mutex = Mutex()
    private val commandChannel = Channel<Packet>(Channel.BUFFERED)
    private val responseChannel = Channel<Packet>(Channel.BUFFERED)

    /**
     * Written by setEncryption from any thread and read by both the receive loop and senders,
     * hence volatile.
     */
    @Volatile
    private var encryption: CipherWrapper? = null

    /**
     * Bytes read past the end of a container, kept for the next one. Used only by the receive loop.
     */
    private val pendingBytes = Buffer()

    /**
     * Closing the command channel ends any flow a waiting send() is collecting, so that send()
     * returns Pending, and the flow from getResponses() completes.
     */
    private fun closeChannels() {
        commandChannel.close()
        responseChannel.close()
        connectionState.value = false
    }

    // Drops the bytes in front of a 0x11 byte that is followed by 0x00 or 0x80
    private fun Buffer.skipToTerminator(): Boolean {
        var memoryLeftSide = 0L
        // Scans a peeked copy so nothing is consumed until the count is known. For bytes 05 07 11
        // 80, it counts 2, drops 05 07 and leaves 11 80 at the front.
        val copy = peek()
        var found = false

        while (!copy.exhausted() && !found) {
            when (copy.readByte()) {
                0x11.toByte() -> {
                    // A 0x11 that is the last buffered byte is neither counted nor skipped, so it
                    // stays in place until more data shows what follows it.
                    if (!copy.exhausted()) {
                        val next = copy.peek().readByte()
                        if (next == 0x00.toByte() || next == 0x80.toByte())
                            found = true
                        else
                            memoryLeftSide += 1
                    }
                }

                else -> ++memoryLeftSide
            }
        }
        // The marker itself is never counted, so it stays as the first byte of the buffer.
        skip(memoryLeftSide)
        return found
    }

    /**
     * Reads bytes 4 and 5 of the header as a big-endian signed short; for example, 01 02 gives
     * 258.
     */
    private fun readLength(data: ByteArray): Int {
        return Buffer().use { buffer ->
            buffer.write(data, 4, 2)
            buffer.readShort().toInt()
        }
    }

    private suspend fun readUntilCronePrefix(): ByteArray? {
        // Starts from bytes left over by the previous container; writeAll empties pendingBytes.
        return Buffer().use { buffer ->
            buffer.writeAll(pendingBytes)
            while (true) {
                // The check runs again after every read, so junk that arrives before a marker
                // keeps being discarded.
                if (buffer.skipToTerminator()) {
                    if (buffer.size >= 6)
                        break
                }
                val data = readData()
                if (data == null) {
                    logger.warn("Cannot read data with crone prefix")
                    return null
                }
                buffer.write(data)
            }
            // Returns everything buffered, which can include bytes past the first 6 that are
            // already part of the payload.
            return buffer.readByteArray()
        }
    }

    private suspend fun receiveContainer(): ResponseContainer? =
        Buffer().use {
            val header = readUntilCronePrefix() ?: return null
            var packageLength = readLength(header)

            it.write(header)
            // Bytes of the container still to be read after the header
            packageLength = packageLength - (header.size - 6) + 1

            // If the header already held more than a full container, the count is already
            // negative, and no read happens.
            while (packageLength > 0) {
                val data = readData()
                if (data == null) {
                    logger.warn("Cannot read partial data for container")
                    return null
                }
                it.write(data)
                packageLength -= data.size
            }

            var payload = it.readByteArray()

            // A negative count means the reads ran past the container, so that many trailing bytes
            // are cut off and kept for the next container; for example, -3 moves the last 3.
            if (packageLength < 0) {
                pendingBytes.write(payload, payload.size + packageLength, -packageLength)
                payload = payload.sliceArray(0 until payload.size + packageLength)
            }

            val response = ResponseContainer.create(payload)
            // A non-zero status counts as failure as well, and the null result makes the receive
            // loop close the transport.
            if (!response.isValid || response.status != 0) {
                logger.warn("Response container is not valid. Status: ${response.status} Data: ${payload.toHex()}")
                return null
            }

            return response
        }

    private suspend fun receiveCommand(): Packet? {
        val container = receiveContainer()

        val plainPacket = when (container) {
            null -> {
                logger.warn("Cannot read response")
                return null
            }

            is PlainResponseContainer -> container.payload

            is DecryptableResponse -> {
                val encryption = encryption
                if (encryption == null) {
                    logger.warn("Encrypted command received while encryption is not set")
                    // An encrypted container that arrives before a cipher is set is dropped, and
                    // the next container is read in its place.
                    return receiveCommand()
                }

                val responseContainer = container.decrypt(encryption)

                if (!responseContainer.isValid) {
                    logger.warn("Response container is not valid after decrypted")
                    return null
                }

                responseContainer.payload
            }

            else -> error("Unexpected response type")
        }

        if (plainPacket == null) {
            return null
        }

        val correctPacket = plainPacket.isValid
        if (!correctPacket) {
            logger.warn("Response command is not valid: $plainPacket")
        }

        return if (correctPacket) {
            logger.info("App <- Reader $plainPacket")
            plainPacket
        } else
            null
    }

    init {
        receiveCommands()
    }

    /**
     * Any null from receiveCommand ends the loop for good; nothing here restarts it.
     */
    private fun receiveCommands() = launch {
        while (true) {
            val command = receiveCommand()
            if (command == null) {
                logger.warn("Cannot receive command")
                closeChannels()
                return@launch
            }
            // Notifications reach getResponses() callers; all other packets are replies awaited by
            // send().
            when (command.isNotification) {
                true -> responseChannel.send(command)
                false -> commandChannel.send(command)
            }
        }
    }

    private suspend fun sendCommand(
        command: Packet
    ): Boolean {
        // With a cipher set, the frame carries the packet's sequence and session 0; without one,
        // only the payload goes into a plain frame.
        val container = encryption?.let {
            Frame.createEncrypted(
                encryption = it,
                session = 0,
                sequence = command.sequence.toInt(),
                data = command.payload
            )
        } ?: Frame.createPlain(command.payload)

        val transmitted = writeData(container.getBytes())
        if (transmitted)
            logger.info("App -> Reader $command")
        else
            logger.warn("Cannot send command: $command")

        return transmitted
    }

    override suspend fun close() {
        logger.info("Closing transport")
        // Waits for the receive loop to stop before closing the channels, so it cannot send into
        // them afterwards.
        coroutineContext[Job]?.cancelAndJoin()
        closeChannels()
    }

    override suspend fun send(
        command: Packet
    ): CommandResult = mutex.withLock {
        withContext(ioDispatcher) {
            withTimeoutOrNull(10000L) {
                if (!sendCommand(command))
                    // A failed write is reported as Timeout, not Disconnected.
                    return@withTimeoutOrNull CommandResult.Timeout

                // Replies with another sequence are taken from the channel and dropped. If the
                // channel closes first, firstOrNull gives null and the result is Pending.
                return@withTimeoutOrNull commandChannel.receiveAsFlow()
                    .filter { it.sequence == command.sequence }
                    .map { CommandResult.Successful(it) }
                    .firstOrNull()
                    ?: CommandResult.Pending
            } ?: run {
                logger.info("Timeout for sending command with response. Request command: $command")
                // Only the 10-second limit expiring leads here.
                return@withContext CommandResult.Disconnected
            }
        }
    }

    override suspend fun sendWithoutResponse(command: Packet): TransportState = mutex.withLock {
        withContext(ioDispatcher) {
            withTimeoutOrNull(10000L) {
                if (sendCommand(command))
                    // Success means the write function returned true; no reply is awaited.
                    TransportState.Connected
                else
                    TransportState.Connecting
            } ?: run {
                logger.info("Timeout for sending command for response. Request command: $command")
                return@withContext TransportState.Idle
            }
        }
    }

    override fun setEncryption(encryption: CipherWrapper) {
        this.encryption = encryption
    }

    override fun isConnectedFlow(): MutableStateFlow<Boolean> {
        return connectionState
    }

    override fun getResponses() = responseChannel.receiveAsFlow()

    override fun toString(): String {
        return "Reader transport $type"
    }
}
