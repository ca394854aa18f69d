/*
 * Converts protocol traffic in both directions: outgoing `Command` objects become byte payloads,
 * and incoming replies become typed result objects. `marshalRequest` walks a request's primary
 * constructor parameters, reads each matching property by reflection, and has a `MessageMapper`
 * write it into a `ByteWriter`. `parseMessage` hands a reply's name and payload to `parseCommand`.
 * `parseCommand` either builds a fixed status, key or yes/no object, or has the same mapper read a
 * target class from a `ByteReader`. The model taken from the last "SG" reply is kept on the
 * instance and decides how later "RQ" replies are read, so an "SG" reply must be parsed first for
 * that choice to take effect.
 */
package app.bytes

import app.messages.BaseMessage
import app.messages.BinaryPayload
import app.messages.CrcHeader
import app.messages.DataBlob
import app.messages.DataRecordSet
import app.messages.EmptiedShifts
import app.messages.EmptyMessage
import app.messages.EmptyResponse
import app.messages.FileData
import app.messages.FullShiftDetails
import app.messages.GeneralInformation
import app.messages.GroupRequest
import app.messages.KeyRecord
import app.messages.MinuteDateTime
import app.messages.OpenedShiftDetails
import app.messages.RecordBase
import app.messages.ReservedRecordC
import app.messages.ReservedRecordD
import app.messages.ReservedRecordE
import app.messages.ReservedRecordF
import app.messages.ReservedRecordH
import app.messages.ReservedRecordJ
import app.messages.ShiftDetails
import app.messages.ShiftReport
import app.messages.StatusFlags
import app.messages.StatusRequest
import app.messages.Trip
import app.messages.TripDetail
import app.messages.UkRecord
import app.messages.YesNoRecord
import app.protocol.Command
import app.protocol.CommandException
import app.protocol.HardwareModel
import app.protocol.Key
import app.protocol.Message2
import app.logging2.Log2
import app.util2.logObject
import gardaria.printer.CharsetArg
import gardaria.printer.PrinterException
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.jvm.isAccessible
import protocol.ExtendedSettings
import protocol.SettingsQuery
import protocol.TripAmounts

/**
 * Replies from one device must go through one instance, because the model remembered from "SG"
 * only applies to "RQ" replies parsed by that same instance.
 */
class MessageFactory {

    /**
     * This is null until an "SG" reply has been parsed, so any "RQ" reply before then is read as
     * variant B.
     */
    private var securityMode: HardwareModel? = null
    /**
     * One mapper serves both writing requests and reading replies.
     */
    private val marshaller: MessageMapper = MessageMapper()

    /**
     * Bytes are appended in the declaration order of the primary constructor's parameters, so
     * reordering those parameters changes the wire layout. Any IllegalArgumentException from the
     * lookups or the mapper is rethrown as a PrinterException that carries the request's string
     * form; other exception types pass through unwrapped.
     */
    fun marshalRequest(request: Command): Message2 {
        val bytes = try {
            val output = ByteWriter()

            val requestKlass = request::class

            val requestKlassPrimaryConstructor = requestKlass
                .primaryConstructor ?: throw IllegalArgumentException("Class ${requestKlass.qualifiedName} must have a constructor")

            for (kParam in requestKlassPrimaryConstructor.parameters) {
                // Only the first `CharsetArg` on a parameter is used, and the mapper receives null
                // when the parameter has none.
                val annotations = kParam.annotations.filterIsInstance<CharsetArg>()
                val annotation = annotations.firstOrNull()

                // A skipped parameter writes no bytes and its property is never read.
                if (annotation?.skip == true) {
                    continue
                }

                // The value is read from the property with the same name as the parameter; the
                // request classes keep theirs private. A renamed backing property fails here.
                val valuedProperty = requestKlass.memberProperties
                    .asSequence()
                    .firstOrNull() { it.name == kParam.name }
                    ?: throw IllegalArgumentException("Class ${requestKlass.qualifiedName} has no property for constructor parameter ${kParam.name}")

                // The getters are private, so the call below needs this.
                valuedProperty.isAccessible = true
                // A property holding null aborts the whole request, so a nullable field can only
                // be left out through `skip`.
                val value = valuedProperty.getter.call(request)
                    ?: throw IllegalArgumentException("Failed to get value ${requestKlass.qualifiedName}.${kParam.name}")

                marshaller.writeProperty(output, kParam, annotation, value)
            }

            output.stream.toByteArray()
        } catch (ex: IllegalArgumentException) {
            throw PrinterException("Failed to marshal request: $request. Exception in mapper: $ex", ex)
        }

        // The command name comes from `request.command`, not from the class, and travels beside
        // the bytes.
        return Message2(
            request.command,
            bytes
        )
    }

    /**
     * Builds an uppercase hex dump for the log; for example, bytes 0x0A and 0xFF give "0AFF". The
     * `Nothing` return type lets this call stand as the `when` else branch.
     */
    private fun handleUnknownCommand(command: String, data: ByteArray): Nothing {
        var txt: String = ""
        data.forEach {
            txt += String.format("%02X", it)
        }
        Log2.logger.debug("MessageFactory", "Unknown command: $command -> Body: ${txt}")
        throw IllegalArgumentException("Unhandled packet message $command")
    }

    /**
     * Every known name maps to exactly one result type. "PR", "PB", the K and Y names ignore the
     * payload entirely. "PO" reads only the first byte, or uses 0 when the payload is empty. "EC",
     * "Q9" and "XZ" return a `CommandException` rather than throwing it, so callers must inspect
     * the result.
     */
    suspend fun parseCommand(command: String, data: ByteArray): CommandException {
        return when(command) {
            "PR" -> StatusFlags(StatusFlags.Status2.Ready)
            "MF" -> marshaller.read(ReservedRecordE::class, ByteReader(data), true)
            "PO" -> StatusFlags(StatusFlags.Status2.OutOfLine, data.getOrNull(0)?.toInt() ?: 0)
            "SQ" -> marshaller.read(BinaryPayload::class, ByteReader(data), true)
            "AR" -> marshaller.read(ExtendedSettings::class, ByteReader(data), true)
            "ST" -> marshaller.read(TripDetail::class, ByteReader(data), true)
            "RQ" -> {
                // SVM05 and NOR05 units answer with the C variant
                when (securityMode) {
                    // A null or any other model falls through to variant B.
                    HardwareModel.SVM05, HardwareModel.NOR05 -> marshaller.read(
                        RecordBase.RecordVariantC::class,
                        ByteReader(data),
                        true
                    )

                    else -> marshaller.read(RecordBase.RecordVariantB::class, ByteReader(data), true)
                }
            }

            "B5" -> marshaller.read(EmptyMessage::class, ByteReader(data), true)
            "SG" -> {
                marshaller.read(GeneralInformation::class, ByteReader(data), true)
                    .also {
                        // This side effect changes how every later "RQ" reply on this instance is
                        // read.
                        securityMode = it.firmware
                    }
            }

            "CD" -> marshaller.read(MinuteDateTime::class, ByteReader(data), true)
            "SD" -> marshaller.read(FileData::class, ByteReader(data), true)
            "RD" -> marshaller.read(DataBlob::class, ByteReader(data), true)
            "TM" -> marshaller.read(BaseMessage::class, ByteReader(data), true)
            "PB" -> StatusFlags(StatusFlags.Status2.Busy)
            "GR" -> marshaller.read(GroupRequest::class, ByteReader(data), true)
            "ID" -> marshaller.read(OpenedShiftDetails::class, ByteReader(data), true)
            "SN" -> marshaller.read(ShiftReport::class, ByteReader(data), true)
            "SS" -> marshaller.read(ShiftDetails::class, ByteReader(data), true)
            "SF" -> marshaller.read(FullShiftDetails::class, ByteReader(data), true)
            "SZ" -> marshaller.read(EmptiedShifts::class, ByteReader(data), true)
            "EC" -> CommandException("EC")
            "SM" -> marshaller.read(StatusRequest::class, ByteReader(data), true)
            "SO" -> marshaller.read(DataRecordSet::class, ByteReader(data), true)
            "SB" -> marshaller.read(Trip::class, ByteReader(data), true)
            "K3" -> KeyRecord(Key.K3)
            "K0" -> KeyRecord(Key.OP)
            "K1" -> KeyRecord(Key.K1)
            "K2" -> KeyRecord(Key.K2)
            "K4" -> KeyRecord(Key.K4)
            "TC" -> marshaller.read(CrcHeader::class, ByteReader(data), true)
            "UK" -> marshaller.read(UkRecord::class, ByteReader(data), true)
            "Q9" -> CommandException("Q9")
            "Y0" -> YesNoRecord(false)
            "Y1" -> YesNoRecord(true)
            "V1" -> marshaller.read(ReservedRecordH::class, ByteReader(data), true)
            "UY" -> marshaller.read(ReservedRecordC::class, ByteReader(data), true)
            "VK" -> marshaller.read(ReservedRecordJ::class, ByteReader(data), true)
            "N1" -> marshaller.read(TripAmounts::class, ByteReader(data), true)
            "N2" -> marshaller.read(SettingsQuery::class, ByteReader(data), true)
            "XE" -> marshaller.read(EmptyResponse::class, ByteReader(data), true)
            "XZ" -> CommandException("XZ")
            "TQ" -> marshaller.read(ReservedRecordD::class, ByteReader(data), true)
            "ZW" -> marshaller.read(ReservedRecordF::class, ByteReader(data), true)
            else -> handleUnknownCommand(command, data)
        }
    }

    /**
     * An empty packet list throws IllegalStateException through `error`. Otherwise only the
     * message's name and payload are used.
     */
    suspend fun parseMessage(message: Message2): CommandException {
        if (message.packets.isEmpty()) {
            error("Should never try to parse a message with no packets")
        }

        val parsed = parseCommand(message.name, message.payload)

        // Every result except "AR" is dumped in full through `logObject` and returned unchanged.
        if (parsed.command != "AR") {
            logObject(parsed, "MessageFactory")
            Log2.logger.debug("MESSAGE", "Received Message <- ${parsed::class.simpleName}[${message.name}]")
            return parsed
        }

        // This cast succeeds only when the object reporting command "AR" is an ExtendedSettings. Any
        // other type throws ClassCastException.
        val norwayStatus = parsed as ExtendedSettings
        // "AR" skips the full dump and logs only these four fields; the object itself is returned
        // as is.
        Log2.logger.debug(
            "MESSAGE",
            "NorwayStatus status[${norwayStatus.receiptData}] - paymentType[${norwayStatus.paymentInfo}], fare[${norwayStatus.fareUnits}], tripPrice[${norwayStatus.meterCount}]"
        )

        return parsed
    }

    companion object
}
