package com.fenvevo.reader.core.pinplus.model

/**
 * Represents the result of a Solo Printer-related command.
 */
sealed class SoloPrinterResult {
    /**
     * The status code defaults to "OK" when none is given.
     */
    data class Success(val statusCode: String = "OK") : SoloPrinterResult()

    /**
     * The error code is nullable, so an error may carry only a status code.
     */
    data class Error(
        val statusCode: String = "GENERIC_ERROR",
        val errorCode: SoloPrinterResultErrorCode?
    ) : SoloPrinterResult()
}
