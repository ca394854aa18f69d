package cardreader.state

import app.logging3.Logger
import bluetooth.ChunkWriter
import bluetooth.ReadableChannel
import bluetooth.ReadableGattService
import bluetooth.ScanSession
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import device.protocol.Packet
import device.protocol.PacketReader
import java.io.IOException
import readers.readers
import ui.EventsLoop
import ui.ThreadFactories

/**
 * The driver of a Mirivo V1 reader, which speaks over one bluetooth serial port (SPP) link: a
 * reader thread opens the link and reads the reader's packets until the link drops. One message is
 * in flight at a time; the next packet that is not a notification is its answer. Notifications are
 * the reader's own messages.
 */
internal class BluetoothCardReader(
    private val peripheral: ScanSession,
    name: String,
    eventsLoop: EventsLoop = EventsLoop.readers,
) : ReaderDriver(name, ReaderModel.MirivoV1, null, eventsLoop) {

    private val transportLogger = Logger.MirivoReaderV1Transport[peripheral.address]

    private val lock = Any()
    private var writer: ChunkWriter? = null
    private var link: AutoCloseable? = null
    private var pendingAnswer: ((Packet?) -> Unit)? = null

    override fun open(onOpened: () -> Unit, onClosed: () -> Unit) {
        ThreadFactories.newThread("reader-v1-${peripheral.address}") {
            serve(onOpened)
            onClosed()
        }.start()
    }

    /** Opens the serial port, then reads packets until the link ends. */
    private fun serve(onOpened: () -> Unit) {
        val reader = try {
            val service = peripheral.scan().find { it.uuid == sppUuid } ?: run {
                transportLogger.error("No serial port service")
                return
            }
            val output = service.services.filterIsInstance<ReadableGattService>().firstOrNull()?.readCharacteristic()
            val input = try {
                service.services.filterIsInstance<ReadableChannel>().firstOrNull()?.openReader()
            } catch (e: IOException) {
                output?.close()
                service.close()
                throw e
            }
            if (output == null || input == null) {
                output?.close()
                input?.close()
                service.close()
                transportLogger.error("Serial port service has no channels")
                return
            }
            synchronized(lock) {
                writer = output
                link = service
            }
            PacketReader(input)
        } catch (e: IOException) {
            transportLogger.error("Can't open the serial port", e)
            return
        }

        onOpened()
        try {
            generateSequence { reader.readPacket() }
                .forEach { packet -> if (packet.isNotification) notified(packet) else takePending()?.invoke(packet) }
        } catch (e: IOException) {
            transportLogger.error("Error while reading", e)
        } finally {
            reader.close()
            release()
        }
    }

    private fun takePending(): ((Packet?) -> Unit)? = synchronized(lock) {
        pendingAnswer.also { pendingAnswer = null }
    }

    /** Closes the link; a message still waiting for its answer fails. */
    private fun release() {
        val (openWriter, openLink) = synchronized(lock) {
            (writer to link).also {
                writer = null
                link = null
            }
        }
        openWriter?.close()
        openLink?.close()
        takePending()?.invoke(null)
    }

    override fun exchange(message: Packet, onAnswer: (Packet) -> Unit, onFailure: () -> Unit) {
        val output = synchronized(lock) {
            writer?.also { pendingAnswer = { answer -> if (answer != null) onAnswer(answer) else onFailure() } }
        } ?: return onFailure()
        try {
            message.writeTo(output)
        } catch (e: IOException) {
            transportLogger.error("Can't send $message", e)
            takePending()?.invoke(null)
        }
    }

    override fun close(onClosed: () -> Unit) {
        release()
        onClosed()
    }
}
