/*
 * Turns a Transfer action into the hex string framed for the reader. generatePayload picks a
 * builder by action type, and the builder counts the payload bytes and joins the payload hex.
 * assembleCommand then adds both length fields and the fixed module, version, command and endpoint
 * bytes. Nothing changes between calls, so repeated calls give the same string.
 */
package com.fenvevo.reader.core.pinplus.model.readercommands

import com.fenvevo.reader.core.model.ReaderCommandType
import com.fenvevo.reader.core.pinplus.OnReaderResponse
import com.fenvevo.reader.core.pinplus.util.Utils
import com.fenvevo.reader.core.utils.HexUtils
import java.util.Objects

class TransferCommand(
    val action: TransferAction,
    callback: OnReaderResponse,
) : BaseReaderCommand(
    ReaderCommandType.Transfer,
    callback,
) {

    private val headerLength: Int
        get() = 6

    /**
     * The frame is the total-length bytes, then the fixed bytes, then the payload-length bytes and
     * the payload. The total adds headerLength to payloadLength, so payloadLength must be the
     * payload's byte count, not its hex character count.
     */
    private fun assembleCommand(payloadLength: Int, payload: String): String {
        val totalLength = headerLength + payloadLength
        return HexUtils.bsToString(
            Utils.getBlockLengthBytes(totalLength),
            false,
        ) + MODULE_ID + PROTOCOL_VERSION + COMMAND_ID + ENDPOINT + HexUtils.bsToString(
            Utils.getBlockLengthBytes(payloadLength),
            false,
        ) + payload
    }

    /**
     * The length counts bytes: 2 for the secpp header and sequence number plus the block, 3 more
     * on the first block for the data header and total size, and 1 more on the last block for FF.
     * A 100-byte block that is both first and last gives 106, and a framed total of 112.
     */
    private fun getPrintReceiptPayload(action: TransferAction.PrintReceipt): String {
        val payloadLength = DATA_TRANSFER_LENGTH + action.dataBlock.size
        var dataToTransferHeader = ""
        var lastByteData = ""
        var finalPayloadLength = payloadLength
        if (action.isFirstBlock) {
            val totalDataSize = HexUtils.bsToString(
                Utils.getBlockLengthBytes(action.totalReceiptDataSize),
                false,
            )
            finalPayloadLength += DATA_HEADER_LENGTH + TOTAL_DATA_SIZE_LENGTH
            dataToTransferHeader = action.dataHeader.value + totalDataSize
        }
        if (action.isLastBlock) {
            finalPayloadLength += LAST_BYTE_DATA_LENGTH
            lastByteData = LAST_BYTE_DATA
        }
        return assembleCommand(
            finalPayloadLength,
            action.secppHeader + SEQUENCE_NUMBER + dataToTransferHeader + HexUtils.bsToString(action.dataBlock) + lastByteData,
        )
    }

    private fun getSoloPrinterStatusPayload(): String {
        return assembleCommand(
            DATA_TRANSFER_LENGTH,
            action.secppHeader + SEQUENCE_NUMBER,
        )
    }

    fun generatePayload(): String {
        Objects.toString(action)
        // The when has no else, so a new TransferAction subtype fails to compile until it gets a
        // builder here.
        return when (action) {
            is TransferAction.GetSoloPrinterStatus -> getSoloPrinterStatusPayload()
            is TransferAction.PrintReceipt -> getPrintReceiptPayload(action)
        }
    }

    /**
     * Values are hex text, two characters per byte; the _LENGTH entries give the byte counts used
     * in the length fields.
     */
    private companion object {
        const val COMMAND_ID = "1E"
        const val COMMAND_ID_LENGTH = 1
        const val MODULE_ID = "01"
        const val MODULE_ID_LENGTH = 1
        const val PROTOCOL_VERSION = "01"
        const val PROTOCOL_VERSION_LENGTH = 1
        const val ENDPOINT = "ABAB"
        const val ENDPOINT_LENGTH = 2
        const val SEC_PP_HEADER_LENGTH = 1
        const val SEQUENCE_NUMBER = "01"
        const val DATA_TRANSFER_LENGTH = 2
        const val DATA_HEADER_LENGTH = 1
        const val TOTAL_DATA_SIZE_LENGTH = 2
        const val LAST_BYTE_DATA_LENGTH = 1
        const val LAST_BYTE_DATA = "FF"
    }

    sealed class TransferAction(val secppHeader: String) {
        data class PrintReceipt(
            val totalReceiptDataSize: Int,
            val dataBlock: ByteArray,
            val isFirstBlock: Boolean,
            val isLastBlock: Boolean,
            val dataHeader: DataHeader = DataHeader.ESC_POS,
        ) : TransferAction(PRINT_RECEIPT_HEADER)

        object GetSoloPrinterStatus : TransferAction(PRINTER_STATUS_HEADER)

        private companion object {
            const val PRINT_RECEIPT_HEADER = "01"
            const val PRINTER_STATUS_HEADER = "03"
        }
    }

    enum class DataHeader(val value: String) {
        ESC_POS("01"),
        PNG("02"),
    }
}
