package com.fenvevo.reader.core.pinplus.model

import com.fenvevo.reader.core.model.CardReaderError

/**
 * Used to convert internal representation of the status of Solo Printer-related commands into
 * their public interface counterparts.
 */
object SoloPrinterResultMapper {
    /**
     * Returns a [SoloPrinterResultErrorCode] which represents the overall result of the
     * operation.
     *
     * @param transferCommandStatusCode the [TransferCommandStatusCode] which represents the
     * status of the [com.fenvevo.reader.core.pinplus.model.readercommands.TransferCommand]
     * which was sent to the paired Reader.
     * @param soloPrinterStatusCode the [SoloPrinterStatusCode] which represents the status of
     * the operation.
     */
    private fun getErrorCodeForTransferCommandError(
        transferCommandStatusCode: TransferCommandStatusCode,
        soloPrinterStatusCode: SoloPrinterStatusCode?
    ): SoloPrinterResultErrorCode {
        val isGenericError =
            transferCommandStatusCode == TransferCommandStatusCode.GENERIC_ERROR
        val isIncompatibleFirmware =
            soloPrinterStatusCode == SoloPrinterStatusCode.INCOMPATIBLE_FIRMWARE
        val errorCode = when {
            // Firmware is reported as unsupported only when the transfer failed generically and
            // the printer also reported incompatible firmware. Every other pairing is treated as a
            // communication error.
            isGenericError && isIncompatibleFirmware ->
                SoloPrinterResultErrorCode.SOLO_FIRMWARE_NOT_SUPPORTED

            else ->
                SoloPrinterResultErrorCode.PRINTER_COMMUNICATION_ERROR
        }
        return errorCode
    }

    /**
     * Returns a [SoloPrinterResult] which represents whether the call was successful or not.
     *
     * @param transferCommandStatusCode the [TransferCommandStatusCode] which represents the
     * status of the [com.fenvevo.reader.core.pinplus.model.readercommands.TransferCommand]
     * which was sent to the paired Reader.
     * @param soloPrinterPrintingStatusCode the [SoloPrinterPrintingStatusCode] which represents the
     * status of the operation.
     */
    fun getSoloPrinterPrintingStatusResult(
        transferCommandStatusCode: TransferCommandStatusCode,
        soloPrinterPrintingStatusCode: SoloPrinterPrintingStatusCode?
    ): SoloPrinterResult {
        return if (transferCommandStatusCode == TransferCommandStatusCode.OK) {
            // A null printing status on a successful transfer takes the error branch, reported
            // with the status "UNKNOWN".
            if (soloPrinterPrintingStatusCode == SoloPrinterPrintingStatusCode.OK) {
                SoloPrinterResult.Success(soloPrinterPrintingStatusCode.name)
            } else {
                SoloPrinterResult.Error(
                    soloPrinterPrintingStatusCode?.name ?: "UNKNOWN",
                    SoloPrinterResultErrorCode.PRINTER_FAILED_TO_PRINT
                )
            }
        } else {
            // No printer status is passed here, so a failed print transfer always maps to
            // PRINTER_COMMUNICATION_ERROR.
            val errorCode = getErrorCodeForTransferCommandError(
                transferCommandStatusCode,
                null
            )
            // When the transfer fails, the status code carries the transfer status name, not the
            // printer status.
            val statusCode = transferCommandStatusCode.name
            SoloPrinterResult.Error(statusCode, errorCode)
        }
    }

    /**
     * Returns a [SoloPrinterResult] which represents whether the call was successful or not.
     *
     * @param transferCommandStatusCode the [TransferCommandStatusCode] which represents the
     * status of the [com.fenvevo.reader.core.pinplus.model.readercommands.TransferCommand]
     * which was sent to the paired Reader.
     * @param soloPrinterStatusCode the [SoloPrinterStatusCode] which represents the status of
     * the operation.
     */
    fun getSoloPrinterStatusResult(
        transferCommandStatusCode: TransferCommandStatusCode,
        soloPrinterStatusCode: SoloPrinterStatusCode?
    ): SoloPrinterResult {
        // The printer status is only looked at once the transfer itself succeeded. A failed
        // transfer goes through the shared transfer-error mapping instead.
        return if (transferCommandStatusCode == TransferCommandStatusCode.OK) {
            when (soloPrinterStatusCode) {
                SoloPrinterStatusCode.OK ->
                    SoloPrinterResult.Success(soloPrinterStatusCode.name)

                // Incompatible firmware is reported the same way whether the transfer succeeded or
                // failed.
                SoloPrinterStatusCode.INCOMPATIBLE_FIRMWARE ->
                    SoloPrinterResult.Error(
                        soloPrinterStatusCode.name,
                        SoloPrinterResultErrorCode.SOLO_FIRMWARE_NOT_SUPPORTED
                    )

                else ->
                    SoloPrinterResult.Error(
                        soloPrinterStatusCode?.name ?: "UNKNOWN",
                        SoloPrinterResultErrorCode.PRINTER_NOT_AVAILABLE
                    )
            }
        } else {
            val errorCode = getErrorCodeForTransferCommandError(
                transferCommandStatusCode,
                soloPrinterStatusCode
            )
            val statusCode = transferCommandStatusCode.name
            SoloPrinterResult.Error(statusCode, errorCode)
        }
    }

    /**
     * Transforms a [CardReaderError] which happened before a call to the paired Reader was
     * initiated into a [SoloPrinterResult].
     *
     * @param readerError the [CardReaderError] which should be mapped.
     */
    fun mapReaderErrorToSoloPrinterResult(readerError: CardReaderError): SoloPrinterResult {
        // The reader error name becomes the status code, so callers can tell which reader error
        // occurred.
        return SoloPrinterResult.Error(
            readerError.name,
            SoloPrinterResultErrorCode.CARD_READER_ERROR
        )
    }
}
