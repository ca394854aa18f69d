package com.fenvevo.print.contract

import android.content.Context
import com.fenvevo.print.contract.model.FiscalPrinterReceiptType
import com.fenvevo.print.contract.model.ReceiptDownloaderListener

/**
 * Interface for using some of receipt printing functionalities.
 */
interface ReceiptPrintingHelperApi {
    /**
     * Checks if the printing feature is enabled on this particular device.
     */
    val isPrintingFeatureEnabled: Boolean

    /**
     * Checks if receipt printing is configured.
     */
    val isReceiptPrintingConfigured: Boolean

    /**
     * Returns whether Fiscal Printer is installed.
     */
    val isFiscalPrinterInstalled: Boolean

    /**
     * Checks if printing is enabled.
     */
    val isPrintingEnabled: Boolean

    /**
     * Checks if auto printing is enabled.
     */
    val isAutoPrintingEnabled: Boolean

    /**
     * Checks if cash drawer is enabled.
     */
    val isCashDrawerEnabled: Boolean

    /**
     * Checks if a printer is selected.
     */
    val isPrinterSelected: Boolean

    /**
     * Checks if SOLO printer is configured.
     */
    val isSoloPrinterConfiguredPrinter: Boolean

    /**
     * Checks if SOLO printer is connected.
     */
    suspend fun isSoloPrinterConnected(): Boolean

    /**
     * Checks if fiscal printer is connected,
     * to display printing error notification.
     */
    fun shouldShowFiscalPrinterNotConnectedDialog(): Boolean

    /**
     * Prints with fiscal printer.
     */
    fun printWithFiscalPrinter(
        context: Context?,
        transactionCode: String?,
        saleIdentifier: String? = null,
        receiptType: FiscalPrinterReceiptType,
    )

    /**
     * Opens cash drawer.
     */
    fun openCashDrawer(context: Context)

    /**
     * Prints with SOLO.
     */
    fun printWithSoloPrinter(transactionId: String)

    /**
     * Prints after a successful tx has completed.
     */
    fun printReceiptForTxSuccess(context: Context, receiptUrls: Map<String, String>)

    /**
     * Prints after receipt in TxHistory is clicked.
     */
    fun printReceiptForTxHistory(context: Context, transactionCode: String, saleId: String?)

    /**
     * Cache the receipt after a transaction succeeds.
     */
    fun cacheReceiptImageForTxSuccess(context: Context, receiptUrls: Map<String, String>)

    /**
     * Cache the receipt after a transaction fails.
     */
    fun cacheReceiptImageForTxFailed(context: Context, transactionCode: String)

    /**
     * Cache the receipt after a transaction is opened in Tx History.
     */
    fun cacheReceiptImageForTxHistory(context: Context, transactionCode: String, saleId: String?)

    /**
     * Download receipt as PDF document for receipt output types
     * after successful transaction on POS.
     */
    fun downloadReceiptAsPdfForTxSuccess(
        transactionCode: String,
        receiptUrls: Map<String, String>,
        listener: ReceiptDownloaderListener,
    )

    /**
     * Download receipt as PDF document for receipt output types
     * when opening transaction in transaction history.
     */
    fun downloadReceiptAsPdfForTxHistory(
        transactionCode: String,
        saleId: String?,
        listener: ReceiptDownloaderListener,
    )

    /**
     * Clear cached printing data.
     */
    fun clearCache(context: Context)
}
