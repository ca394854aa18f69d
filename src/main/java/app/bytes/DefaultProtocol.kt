/*
 * Implements a printer session over a byte-stream connection using a framed protocol: SOH opens a
 * message, each packet runs from STX to ETX, EOT closes the message, and single ACK or NAK bytes
 * answer each packet. Outgoing requests are marshalled into packets, and each packet is written
 * and then waits up to a second for the peer's ACK or NAK. The inner PacketReader consumes
 * incoming bytes, assembles and checks packets, answers them, and groups them into messages. The
 * two directions share state: the reader stores each received ACK/NAK in ackState for the sender
 * to poll, and toggles stopFlag on SOH and EOT so the sender holds back while the peer is
 * mid-message.
 */
package app.bytes

import gardaria.printer.computeChecksumPrefix
import gardaria.printer.CommandEncoder
import gardaria.printer.PrinterException
import gardaria.printer.PrinterRequest
import gardaria.printer.PrinterSession
import app.protocol.DeviceId
import app.protocol.Message2
import app.protocol.Packet
import app.session2.QuanetroConnection
import app.util2.Retry
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.StateFlow
import java.util.concurrent.atomic.AtomicInteger

/**
 * Sends only complete while a reader is running through getStatus or receive, because only
 * PacketReader records ACK/NAK bytes into ackState; without one, waitForSendResult always times
 * out.
 */
class DefaultProtocol(
    private val connection: QuanetroConnection,
    private val encoding: CommandEncoder,
    private val messageFactory: MessageFactory
) : PrinterSession {
    /**
     * Standard ASCII control codes. The reader matches incoming bytes against them before
     * buffering, so none reaches a packet buffer except STX, which has no case of its own and is
     * stored as data.
     */
    companion object {
        private const val CHAR_SOH: Byte = 1
        private const val CHAR_STX: Byte = 2
        private const val CHAR_ETX: Byte = 3
        private const val CHAR_EOT: Byte = 4
        private const val CHAR_ACK: Byte = 6
        private const val CHAR_NAK: Byte = 21

        fun log(text: String, warn: Boolean = false) {
            // Messages are discarded; this logger produces no output.
        }
    }

    /**
     * Holds the last ACK (6) or NAK (21) recorded by the reader, or 0 when none is pending; the
     * sender clears it with getAndSet(0), so each reply is seen once.
     */
    private val ackState = AtomicInteger(0)
    /**
     * 1 while the peer is not inside a message, 0 between a received SOH and its EOT; starting at
     * 1 lets the first send go out without waiting.
     */
    private val stopFlag = AtomicInteger(1)

    /**
     * Updated whenever the reader reaches an ETX, even for a packet that then fails validation;
     * timeoutMillis reports the time elapsed since then.
     */
    private var lastActivityTime: Long = System.currentTimeMillis()

    private val ackChannel = Channel<Boolean>(Channel.CONFLATED)
    private val sendMutex = Mutex()
    private val receiveMutex = Mutex()

    override fun connectionState(): StateFlow<Boolean> {
        return connection.connectionState()
    }

    override suspend fun start() {
        connection.reconnect()
    }

    override suspend fun stop() {
        connection.connect()
    }

    override val timeoutMillis: Long
        get() = System.currentTimeMillis() - lastActivityTime

    override suspend fun reset() {
        connection.disconnect()
    }

    /**
     * Each call builds a new PacketReader, so packet-number tracking starts over; it returns only
     * once an EOT ends a message holding at least one packet.
     */
    override suspend fun getStatus() = PacketReader().readMessages()

    /**
     * An exception from any packet is logged and rethrown, leaving the message without its EOT.
     */
    override suspend fun sendRequest(request: PrinterRequest) {
        log("    Message[${request::class.simpleName}(${request.requestCommand})]: Sending")

        val outgoingMessage = messageFactory.marshalRequest(request)

        // SOH goes out after waiting for the reader to be idle, and EOT is written only after
        // every packet has been acknowledged.
        waitForReadMessageIdle()
        sendSoh()
        try {
            outgoingMessage.packets.withIndex().forEach { (index, packet) ->
                sendPacket(packet, index == 0)
            }
        } catch (m: PrinterException) {
            log("send -> Protocol exception $m")
            throw m
        }
        sendEot()
        log("    Message[${request::class.simpleName}(${request.requestCommand})]: Sent")
    }

    /**
     * Encodes once and rewrites the same bytes on each attempt. Before every attempt it waits
     * until no inbound message is in progress and clears any stale ACK/NAK, so a reply left from
     * an earlier packet is not taken as this one's.
     */
    private suspend fun sendPacket(packet: Packet, sendStartOfTransmission: Boolean) {
        val packetBytes = packet.encode(encoding)

        // If Retry.upTo yields a failure, getOrElse turns it into a PrinterException naming the
        // command and packet number.
        Retry.upTo<Unit>(3) {
            waitForReadMessageIdle()
            log("Packet[${packet.key}][${packet.packetNumber.toInt()}]: Sending ${count}/${maxTimes}")

            warnIfAckPending()
            writeBytes(packetBytes)

            // null means no reply within one second, true an ACK, false a NAK; only the ACK branch
            // calls setResult.
            when (waitForSendResult()) {
                null -> {
                    log("Timeout waiting for packet ACK. Sending packet again. CMD: ${packet.key} PacketNumber: ${packet.packetNumber.toInt()} t=${Thread.currentThread().id}")
                }

                true -> {
                    log("Packet[${packet.key}][${packet.packetNumber.toInt()}]: Ack Received!")
                    setResult()
                }

                else -> {
                    log("Packet[${packet.key}][${packet.packetNumber.toInt()}]: Nak Received!")
                }
            }
        }.getOrElse {
            throw PrinterException("Max packet resends reached for CMD: ${packet.key}, packetNumber: ${packet.packetNumber.toInt()}")
        }
    }

    private fun sendSoh() {
        connection.openOutputStream().write(CHAR_SOH.toInt())
        connection.openOutputStream().flush()
    }

    /**
     * Runs until the coroutine is cancelled or a read fails, handing each completed message to
     * block; like getStatus it uses a fresh PacketReader.
     */
    suspend fun receive(block: (Message2) -> Unit) = PacketReader().receiveLoop(block)

    /**
     * Called only from the reader, this is the path by which received ACK/NAK bytes reach the
     * sender; a newer reply overwrites one not yet taken.
     */
    private fun recordAckNak(result: Byte) {
        log("Received " + (if (result == CHAR_ACK) "ACK" else "NAK"))
        ackState.set(result.toInt())
    }

    private fun writeAck() {
        log("Sending Ack")
        connection.openOutputStream().write(CHAR_ACK.toInt())
        connection.openOutputStream().flush()
    }

    private fun writeNak() {
        log("Sending Nak")
        connection.openOutputStream().write(CHAR_NAK.toInt())
        connection.openOutputStream().flush()
    }

    private fun writeBytes(byteArray: ByteArray) {
        connection.openOutputStream().write(byteArray)
        connection.openOutputStream().flush()
    }

    private fun sendEot() {
        connection.openOutputStream().write(CHAR_EOT.toInt())
        connection.openOutputStream().flush()
    }

    private fun warnIfAckPending() {
        // getAndSet reads and clears in one atomic step, so the state is reset even though only a
        // log line results.
        val previousAckState = ackState.getAndSet(0)
        if (previousAckState != 0) {
            log("Previous ACK/NAK not handled!")
        }
    }

    /**
     * Returns the pending byte and clears it, with 0 meaning nothing arrived; toByte loses nothing
     * because only 0, 6 or 21 are ever stored.
     */
    private fun takeAck() = ackState.getAndSet(0).toByte()

    /**
     * @return true for ack, false for nak, null for nothing received
     */
    private suspend fun waitForSendResult() = withTimeoutOrNull(1000L) {
        // Polls every millisecond; if nothing arrives within 1000 ms the timeout cancels the delay
        // and null is returned. Any nonzero byte ends the wait, and the comparison gives true for
        // ACK and false for NAK.
        do {
            val ackState = takeAck()
            if (ackState != 0.toByte()) {
                return@withTimeoutOrNull ackState == CHAR_ACK
            }
            delay(1)
        } while (true)
    }

    /**
     * Returns at once when stopFlag is 1; otherwise polls each millisecond until the reader sees
     * EOT. Cancellation ends the wait through delay or the isActive check.
     */
    private suspend fun waitForReadMessageIdle() {
        while (coroutineContext.isActive) {
            if (stopFlag.get() == 1) {
                return
            }
            delay(1)
        }
    }

    /**
     * Both loops share one framing: ACK/NAK go to the sender, SOH starts a message and drops any
     * half-read packet, ETX passes the buffered bytes to readPacket, and every other byte is
     * buffered. Packet-number state lives per instance.
     */
    inner class PacketReader {
        /**
         * Unlike receiveLoop, an SOH here drops packets gathered so far instead of delivering
         * them, and an EOT with no packets is ignored so reading goes on. It leaves only by
         * returning or through a PrinterException.
         */
        fun readMessages(): Message2 {
            // Holds one packet at a time; bytes past 2048 are dropped with a warning while the
            // rest of the packet keeps accumulating.
            val messageBuffer = ByteArray(2048)
            var messageBufferOffset = 0
            var packets = ArrayList<Packet>()

            do {
                when (val byte = readByte()) {
                    CHAR_ACK -> recordAckNak(CHAR_ACK)
                    CHAR_NAK -> recordAckNak(CHAR_NAK)
                    CHAR_SOH -> {
                        if (messageBufferOffset != 0) {
                            log("Received SOH while receiving packet:\n" + messageBuffer.take(
                                messageBufferOffset).joinToString { String.format("%02x", it) }, true)
                            messageBufferOffset = 0
                        }
                        if (packets.isNotEmpty()) {
                            packets = ArrayList()
                        }
                        // Marks the peer as mid-message, which makes outgoing sends wait in
                        // waitForReadMessageIdle.
                        stopFlag.set(0)
                    }

                    CHAR_EOT -> {
                        stopFlag.set(1)

                        if (packets.isNotEmpty()) {
                            return Message2(packets)
                        }
                    }

                    CHAR_ETX -> {
                        // An invalid or duplicate packet yields null and is left out; the buffer
                        // resets either way.
                        val packet = readPacket(messageBuffer, messageBufferOffset)
                        if (packet != null) {
                            packets.add(packet)
                        }
                        messageBufferOffset = 0
                    }

                    else -> {
                        if (messageBufferOffset < messageBuffer.size) {
                            messageBuffer[messageBufferOffset++] = byte
                        } else {
                            log("Packet exceeds buffer size, discarding byte", true)
                        }
                    }
                }
            } while (true)
        }

        /**
         * An SOH delivers packets gathered since the last boundary before starting over, and every
         * EOT delivers the current list even when it is empty. isActive is checked only between
         * bytes.
         */
        suspend fun receiveLoop(block: (Message2) -> Unit) {
            val messageBuffer = ByteArray(2048)
            var messageBufferOffset = 0
            var packets = ArrayList<Packet>()

            while (coroutineContext.isActive) {
                when (val byte = readByte()) {
                    CHAR_ACK -> recordAckNak(CHAR_ACK)
                    CHAR_NAK -> recordAckNak(CHAR_NAK)
                    CHAR_SOH -> {
                        if (messageBufferOffset != 0) {
                            log("Received SOH while receiving packet:\n" + messageBuffer.take(
                                messageBufferOffset).joinToString { String.format("%02x", it) }, true)
                            messageBufferOffset = 0
                        }
                        if (packets.isNotEmpty()) {
                            block(Message2(packets))
                            packets = ArrayList()
                        }
                        stopFlag.set(0)
                    }

                    CHAR_EOT -> {
                        stopFlag.set(1)
                        block(Message2(packets))
                        packets = ArrayList()
                    }

                    CHAR_ETX -> {
                        val packet = readPacket(messageBuffer, messageBufferOffset)
                        if (packet != null) {
                            packets.add(packet)
                        }
                        messageBufferOffset = 0
                    }

                    else -> {
                        if (messageBufferOffset < messageBuffer.size) {
                            messageBuffer[messageBufferOffset++] = byte
                        } else {
                            log("Packet exceeds buffer size, discarding byte", true)
                        }
                    }
                }
            }
        }

        /**
         * Last accepted number, used to recognise a resend, and the number the next packet must
         * carry; both stay null until the first valid packet on this reader.
         */
        private var previousPacketNumber: Byte? = null
        private var expectedPacketNumber: Byte? = null

        /**
         * Packet numbers count modulo 8, and the first packet seen sets the sequence. A repeat of
         * the previous number is ACKed again and dropped, without advancing the sequence. Any
         * other mismatch throws.
         */
        private fun checkPacketNumber(packetNumber: Byte): Boolean {
            // Example: a first packet 5 sets previous 5, expected 6; a 6 then gives previous 6,
            // expected 7; a 7 wraps expected to 0. While 7 is expected, a repeated 6 is ACKed and
            // dropped, and a 3 throws.
            val expectedPacketNumber = expectedPacketNumber
            if (expectedPacketNumber != null && expectedPacketNumber != packetNumber) {
                val previousPacketNumber = previousPacketNumber
                if (previousPacketNumber == packetNumber) {
                    log("Already received packet: Sending Ack")
                    writeAck()
                    return false
                } else {
                    log("Unexpected packet number: expected[$expectedPacketNumber], actual[$packetNumber], previous[$previousPacketNumber]]")
                    throw PrinterException("Unexpected packet number: expected[$expectedPacketNumber] != actual[$packetNumber]")
                }
            }

            // After a match expected equals packetNumber, so previous becomes the number just
            // accepted.
            this.previousPacketNumber = this.expectedPacketNumber ?: packetNumber
            this.expectedPacketNumber = (((this.expectedPacketNumber ?: packetNumber) + 1) % 8).toByte()
            return true
        }

        /**
         * Order matters: a malformed packet gets a NAK, a duplicate gets its ACK inside
         * checkPacketNumber, and only a new in-sequence packet reaches the ACK below. A number
         * mismatch throws with no reply sent.
         */
        private fun readPacket(messageBuffer: ByteArray, messageBufferOffset: Int): Packet? {
            lastActivityTime = System.currentTimeMillis()
            if (!validatePacket(messageBuffer, messageBufferOffset)) {
                writeNak()
                return null
            }
            val packet = parsePacket(messageBuffer, messageBufferOffset)

            log("Received Package: ${packet.key}[${packet.packetNumber.toInt()}]")

            if (!checkPacketNumber(packet.packetNumber)) {
                return null
            }
            writeAck()

            return packet
        }

        private fun parsePacket(messageBuffer: ByteArray, size: Int): Packet {
            // Skips the STX at index 0 and decodes the rest, LRC characters included; fields are
            // then read in sequence: two shorts for the device ids, three single bytes, a body of
            // all but the last decoded byte, and that last byte as lrc.
            val reader = ByteReader(NibbleDecoder.decode(messageBuffer, 1, size - 1))
            val sourceId = try {
                // A value DeviceId.fromValue rejects with IllegalArgumentException is reported as
                // a PrinterException.
                reader.readShort().let { DeviceId.fromValue(it.toShort()) }
            } catch (e: IllegalArgumentException) {
                throw PrinterException("Failed to parse source id. Msg: ${e.message}")
            }
            val destinationId = try {
                reader.readShort().let { DeviceId.fromValue(it.toShort()) }
            } catch (e: IllegalArgumentException) {
                throw PrinterException("Failed to parse destination id. Msg: ${e.message}")
            }
            return Packet(
                sourceDevice = sourceId,
                destinationDevice = destinationId,
                commandCode = reader.readByte().toByte(),
                subCommandCode = reader.readByte().toByte(),
                packetNumber = reader.readByte().toByte(),
                body = reader.readBytes(reader.available() - 1).toList(),
                lrc = reader.readByte().toByte()
            )
        }

        /**
         * End of stream (-1) and a TimeoutCancellationException both become PrinterException,
         * which ends whichever read loop is running.
         */
        private fun readByte() = try {
            connection.openInputStream().read()
        } catch (e: TimeoutCancellationException) {
            throw PrinterException("Timeout waiting for data")
        }.let {
            if (it == -1) {
                throw PrinterException("Byte read is -1")
            }
            it.toByte()
        }

        /**
         * Checks a leading STX, at least 17 buffered bytes, and a checksum match, logging the raw
         * bytes in hex on a failure.
         */
        private fun validatePacket(messageBuffer: ByteArray, messageBufferOffset: Int): Boolean {
            // validate start: STX
            if (messageBuffer[0] != CHAR_STX) {
                log(
                    "Packet didn't start with STX: " + messageBuffer.take(messageBufferOffset).joinToString {
                        String.format(
                            "%02x", it
                        )
                    }, true
                )
                return false
            }
            // validate size of packet
            if (messageBufferOffset < 17) {
                log(
                    "Packet size too small: " + messageBuffer.take(messageBufferOffset).joinToString {
                        String.format(
                            "%02x", it
                        )
                    }, true
                )
                return false
            }
            // verify checksum
            val calculatedLRC = computeChecksumPrefix(messageBuffer, messageBufferOffset - 2)
            val packetLRC = NibbleDecoder.decode(messageBuffer, messageBufferOffset - 2, 2).first()
            if (packetLRC != calculatedLRC) {
                log(
                    "Packet LRC check failed. Packet LRC: ${
                        String.format(
                            "%02x",
                            packetLRC
                        )
                    }, calculated LRC: ${
                        String.format(
                            "%02x",
                            calculatedLRC
                        )
                    }", true
                )
                return false
            }

            return true
        }
    }
}
