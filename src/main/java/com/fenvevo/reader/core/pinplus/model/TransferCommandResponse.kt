package com.fenvevo.reader.core.pinplus.model

import com.fenvevo.android.logging.Log
import com.fenvevo.reader.core.model.ReaderResponse
import com.fenvevo.reader.core.pinplus.model.readercommands.TransferCommand
import com.fenvevo.reader.core.utils.HexUtils
import javax.inject.Inject

/**
 * A class used to channel the payload data from a successful [com.fenvevo.reader.core.pinplus.model.readercommands.TransferCommand]
 * in further layers
 *
 * @param action a [com.fenvevo.reader.core.pinplus.model.readercommands.TransferCommand.TransferAction]
 * used to further parse the payload field from a [com.fenvevo.reader.core.pinplus.model.readercommands.TransferCommand].
 * @param readerResponse a [ReaderResponse] containing the data from which the status fields of this
 * [TransferCommandResponse] are parsed.
 */
@Suppress("MagicNumber", "UnnecessaryAbstractClass")
class TransferCommandResponse @Inject constructor(
    private val action: TransferCommand.TransferAction,
    readerResponse: ReaderResponse
) {
    // Number of leading bytes stripped before the Sec++ status
    private val headersLength: Int by lazy { 5 }
    /**
     * Set during construction by parseMessage. That call runs in init, so every instance has it
     * once the constructor returns.
     */
    private lateinit var secppCommandStatus: TransferCommandStatusCode
    /**
     * Only one of these two is filled, depending on the action. The other stays null, and both
     * stay null for any other action.
     */
    private var soloPrinterStatusCode: SoloPrinterStatusCode? = null
    private var printingStatusCode: SoloPrinterPrintingStatusCode? = null

    init {
        val bytes = readerResponse.bytes

        parseMessage(bytes)
    }

    /**
     * Returns the SecPP command status code of the current command.
     */
    fun getSecppStatusCode() = secppCommandStatus

    /**
     * Returns the Solo Printer status code of the current command.
     */
    fun getSoloPrinterStatusCode() = soloPrinterStatusCode

    /**
     * Returns the Solo Printer printing status code of the current command.
     */
    fun getSoloPrintingStatusCode() = printingStatusCode

    private fun parseMessage(message: ByteArray) {
        // The first 5 bytes are dropped. A response shorter than 5 bytes throws here, and one
        // shorter than 7 bytes throws when the Sec++ status is read, so construction fails for it.
        val messageWithoutHeaders = stripHeaders(message)

        val secppStatus = getSecppStatus(messageWithoutHeaders)
        secppCommandStatus = getTransferCommandStatusCode(secppStatus)

        // The endpoint status is parsed for every action, but only stored for the printer status
        // and print receipt actions.
        val endpointStatus = getEndpointStatus(messageWithoutHeaders)
        when (action) {
            is TransferCommand.TransferAction.GetSoloPrinterStatus -> {
                soloPrinterStatusCode = getSoloPrinterStatusCode(endpointStatus)
            }

            is TransferCommand.TransferAction.PrintReceipt -> {
                printingStatusCode = getPrintingStatusCode(endpointStatus)
            }

            else -> Unit
        }
    }

    private fun getTransferCommandStatusCode(status: Int): TransferCommandStatusCode {
        // An unrecognised status logs a warning and falls back to GENERIC_ERROR instead of
        // throwing. The same pattern is used for the two printer lookups below.
        val statusCode = TransferCommandStatusCode.values().find { it.status == status }
        if (statusCode == null) {
            Log.w("Unable to retrieve transfer command status code [ ${status.toHexString()} ]. Falling back to ${TransferCommandStatusCode.GENERIC_ERROR}")
        }
        return statusCode ?: TransferCommandStatusCode.GENERIC_ERROR
    }

    private fun getSoloPrinterStatusCode(status: Int): SoloPrinterStatusCode {
        val statusCode = SoloPrinterStatusCode.values().find { it.status == status }
        if (statusCode == null) {
            Log.w("Unable to retrieve solo printer status code [ ${status.toHexString()} ]. Falling back to ${SoloPrinterStatusCode.UNKNOWN}")
        }
        return statusCode ?: SoloPrinterStatusCode.UNKNOWN
    }

    private fun getPrintingStatusCode(status: Int): SoloPrinterPrintingStatusCode {
        val statusCode = SoloPrinterPrintingStatusCode.values().find { it.status == status }
        if (statusCode == null) {
            Log.w("Unable to retrieve printing status code [ ${status.toHexString()} ]. Falling back to ${SoloPrinterPrintingStatusCode.UNKNOWN}")
        }
        return statusCode ?: SoloPrinterPrintingStatusCode.UNKNOWN
    }

    /**
     * For example, a 12-byte response leaves 7 bytes: the Sec++ status is at bytes 0-1 and the
     * endpoint status at bytes 4-5.
     */
    private fun stripHeaders(bytes: ByteArray) = bytes.copyOfRange(headersLength, bytes.size)

    /**
     * Helper function which gets the command status from a Sec++ response
     */
    @Suppress("MagicNumber")
    private fun getSecppStatus(message: ByteArray): Int =
        HexUtils.binaryBsToInt(message.copyOfRange(0, 2))

    /**
     * Helper function which gets the endpoint status from a Sec++ response
     */
    @Suppress("MagicNumber")
    private fun getEndpointStatus(message: ByteArray): Int {
        // The endpoint status needs 6 bytes after the headers, that is 11 raw bytes. Shorter input
        // yields -1, which then goes through the normal status lookup.
        if (message.size < 6) {
            Log.w("Message too short to parse endpoint status. Returning -1.")
            return -1
        }
        return HexUtils.binaryBsToInt(message.copyOfRange(4, 6))
    }

    // Negative values are printed in decimal
    private fun Int.toHexString(): String =
        if (this < 0) {
            this.toString()
        } else {
            HexUtils.intToHexString(this)
        }

    private companion object {
        const val SEQUENCE_NUMBER_LENGTH = 1
        const val MODULE_ID_LENGTH = 1
        const val COMMAND_ID_LENGTH = 1
        const val ENDPOINT_LENGTH = 2
        const val SEC_PP_STATUS_LENGTH = 2
        const val ENDPOINT_STATUS_LENGTH = 2
        const val SEC_PP_HEADERS_LENGTH = 2
    }
}
