/*
 * Implements ReceiptPrintingHelperApi with no printing behind it. Every flag and check returns
 * false, every print, cache, cash drawer and clear call returns Unit without doing anything, and
 * both PDF download methods report an error to their listener straight away. The class holds no
 * state, so every call gives the same result.
 */
package com.fenvevo.print.contract

import android.content.Context
import com.fenvevo.print.contract.model.FiscalPrinterReceiptType
import com.fenvevo.print.contract.model.ReceiptDownloaderListener
import javax.inject.Inject

/**
 * Stub to receipt printing helper.
 */
class ReceiptPrintingHelperStub @Inject constructor() : ReceiptPrintingHelperApi {
    /**
     * Each boolean property is computed on every read through stubFalse rather than stored, so it
     * is always false.
     */
    override val isPrintingFeatureEnabled: Boolean
        get() = stubFalse()

    override val isReceiptPrintingConfigured: Boolean
        get() = stubFalse()

    override val isFiscalPrinterInstalled: Boolean
        get() = stubFalse()

    override val isPrintingEnabled: Boolean
        get() = stubFalse()

    override val isAutoPrintingEnabled: Boolean
        get() = stubFalse()

    override val isCashDrawerEnabled: Boolean
        get() = stubFalse()

    override val isPrinterSelected: Boolean
        get() = stubFalse()

    override val isSoloPrinterConfiguredPrinter: Boolean
        get() = stubFalse()

    /**
     * Returns false at once and never suspends, even though callers must call it from a coroutine.
     */
    override suspend fun isSoloPrinterConnected(): Boolean = stubFalse()

    override fun shouldShowFiscalPrinterNotConnectedDialog(): Boolean = stubFalse()

    override fun printWithFiscalPrinter(
        context: Context?,
        transactionCode: String?,
        saleIdentifier: String?,
        receiptType: FiscalPrinterReceiptType,
    ) = stubWithoutReturn()

    override fun openCashDrawer(context: Context) = stubWithoutReturn()

    override fun printWithSoloPrinter(transactionId: String) = stubWithoutReturn()

    override fun printReceiptForTxSuccess(
        context: Context,
        receiptUrls: Map<String, String>,
    ) = stubWithoutReturn()

    override fun printReceiptForTxHistory(context: Context, transactionCode: String, saleId: String?) =
        stubWithoutReturn()

    override fun cacheReceiptImageForTxSuccess(
        context: Context,
        receiptUrls: Map<String, String>,
    ) = stubWithoutReturn()

    override fun cacheReceiptImageForTxFailed(context: Context, transactionCode: String) =
        stubWithoutReturn()

    override fun cacheReceiptImageForTxHistory(context: Context, transactionCode: String, saleId: String?) =
        stubWithoutReturn()

    /**
     * Download requests do not return silently: listener.onError runs synchronously on the
     * caller's thread before this method returns, so a listener must cope with being called during
     * the request itself.
     */
    override fun downloadReceiptAsPdfForTxSuccess(
        transactionCode: String,
        receiptUrls: Map<String, String>,
        listener: ReceiptDownloaderListener,
    ) = stubAndCallListener(listener)

    override fun downloadReceiptAsPdfForTxHistory(
        transactionCode: String,
        saleId: String?,
        listener: ReceiptDownloaderListener,
    ) = stubAndCallListener(listener)

    override fun clearCache(context: Context) = stubWithoutReturn()

    /**
     * Returns its argument unchanged; stubFalse gives false and stubWithoutReturn gives Unit,
     * which matches the Unit return type of the expression-bodied overrides.
     */
    private fun <T> stub(returnedValue: T): T = returnedValue

    private fun stubFalse(): Boolean = stub(false)

    private fun stubWithoutReturn() = stub(Unit)

    private fun stubAndCallListener(listener: ReceiptDownloaderListener) {
        // Has no effect of its own; the only observable action is the listener call below.
        stubWithoutReturn()
        // Each call builds a new IllegalStateException, so no exception instance is shared between
        // listeners.
        listener.onError(IllegalStateException("Printing not supported!"))
    }
}
