/*
 * Builds fixed request sequences for file setup and data reading, and maps file types to the byte
 * codes that the XD and SI requests carry. Each call builds new request objects, and list order is
 * the order given.
 */
package protocol

import app.protocol.UnsignedInt
import app.protocol.UnsignedShort
import app.protocol.toUnsignedInt
import app.protocol.toUnsignedShort
import gardaria.printer.CharsetArg
import gardaria.printer.PrinterRequest

object CommandCatalog {

    /**
     * The QuanetroId setup file (0x17) comes first, then SI with FileType.None (code 0).
     */
    fun startupCommands(): List<PrinterRequest> = listOf(
        SetupFileCommand(FileType.QuanetroId),
        FileTypeSelectCommand(FileType.None)
    )

    /**
     * Points IP at 35220, reads through SX/RD with size 120, then sets IP back to 0.
     */
    fun dataCommands(): List<PrinterRequest> = listOf(
        IpCommand.createDefault(),
        SizedCommand(),
        IpCommand.createZero()
    )

    enum class FileType {
        None,
        Tariffs,
        ProgDates,
        MES1,
        MES2,
        RoofSignSettings,
        ReceiptHeader,
        FooterHeader,
        ExtendedSetupFile,
        QuanetroId,
        CompanyName;

        // Codes do not follow ordinal. ExtendedSetupFile, QuanetroId and CompanyName have ordinals
        // 8, 9 and 10 but codes 0x13, 0x17 and 0x2E, so code, not ordinal, must be sent.
        val code: Byte
            get() = when (this) {
                None -> 0
                Tariffs -> 1
                ProgDates -> 2
                MES1 -> 3
                MES2 -> 4
                RoofSignSettings -> 5
                ReceiptHeader -> 6
                FooterHeader -> 7
                ExtendedSetupFile -> 0x13
                QuanetroId -> 0x17
                CompanyName -> 0x2E
            }.toByte()
    }

    class SetupFileCommand(private val value: Byte) : PrinterRequest("XD", "SD") {
        constructor(fileType: FileType) : this(fileType.code)
    }

    /**
     * Sends the same XD/SD request as SetupFileCommand(FileType.CompanyName), and the no-argument
     * constructor supplies code 0x2E.
     */
    class CompanyNameCommand(private val value: Byte) : PrinterRequest("XD", "SD") {
        constructor() : this(FileType.CompanyName.code)
    }

    class FileTypeSelectCommand(private val fileType: Byte) : PrinterRequest("SI") {
        constructor(fileType: FileType) : this(fileType.code)
    }

    /**
     * rawPointer is annotated to 3 bytes, and both factory values, 35220 and 0, fit that width.
     */
    open class IpCommand(@CharsetArg(bytes = 3) private val rawPointer: UnsignedInt) : PrinterRequest("IP") {
        companion object {
            fun createDefault(): IpCommand = IpCommand(35220.toUnsignedInt())
            fun createZero(): IpCommand = IpCommand(0.toUnsignedInt())
        }
    }

    /**
     * Inherits SX/RD from ReadDataCommand and adds a size field that defaults to 120.
     */
    class SizedCommand(private val size: UnsignedShort = 120.toUnsignedShort()) : ReadDataCommand()

    open class ReadDataCommand : PrinterRequest("SX", "RD")

    class GcTcCommand : PrinterRequest("GC", "TC")

}
