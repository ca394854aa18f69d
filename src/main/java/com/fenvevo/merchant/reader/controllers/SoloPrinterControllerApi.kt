package com.fenvevo.merchant.reader.controllers

import com.fenvevo.reader.core.pinplus.model.SoloPrinterResult

/**
 * Both operations report their outcome through SoloPrinterResult, including the feature-disabled
 * case in SDK mode.
 */
interface SoloPrinterControllerApi {

    /**
     * Checks whether a Solo printer is connected and ready to print.
     */
    suspend fun isSoloPrinterConnected(): SoloPrinterResult

    /**
     * Prints the given [receiptData] with the Solo printer.
     * The [receiptData] should be in a printable format. Formatting is not done here.
     */
    suspend fun printWithSoloPrinter(receiptData: ByteArray): SoloPrinterResult
}
