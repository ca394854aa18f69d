/*
 * Runs one receipt print for a finished transaction and reports its progress as a Flow of
 * PrintState values. invoke emits a printing state, then tries the fiscal printer, the Bluetooth
 * permission check, the solo printer and the regular printer in that order, stopping at the first
 * step that handles the request. Each print call is followed by awaitPrintingResult, which waits
 * on the event bus for a result event and maps it to a final PrintState.
 */
package com.fenvevo.txresult.usecase

import android.content.Context
import com.fenvevo.android.logging.Log
import com.fenvevo.base.CoroutinesDispatcherProvider
import com.fenvevo.base.common.eventbus.EventBusWrapper
import com.fenvevo.base.common.permission.PermissionUtils
import com.fenvevo.print.contract.ReceiptPrintingHelperApi
import com.fenvevo.print.contract.event.ReceiptImageDownloadFailedEvent
import com.fenvevo.print.contract.event.ReceiptPrintingFailedEvent
import com.fenvevo.print.contract.event.ReceiptPrintingSucceededEvent
import com.fenvevo.print.contract.model.FailureReason
import com.fenvevo.print.contract.model.FiscalPrinterReceiptType
import com.fenvevo.txresult.api.model.TransactionMetaData
import java.util.Objects
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

internal class PrintReceiptUseCase @Inject internal constructor(
    private val applicationContext: Context,
    private val printerApi: ReceiptPrintingHelperApi,
    private val permissionUtils: PermissionUtils,
    private val eventBusWrapper: EventBusWrapper,
    private val coroutinesDispatcherProvider: CoroutinesDispatcherProvider,
) {

    /**
     * The first emission always has currentlyPrinting set. Each helper returns true once it has
     * emitted a final state, which ends the flow. flowOn moves all of this upstream work,
     * including the event wait, onto the default dispatcher.
     */
    operator fun invoke(transactionMetaData: TransactionMetaData): Flow<PrintState> =
        flow {
            emit(PrintState(currentlyPrinting = true))
            // The fiscal branch runs before the permission check, so missing Bluetooth permission
            // never blocks fiscal printing.
            if (printingWithFiscalPrinter(transactionMetaData)) return@flow
            if (shouldRequestBluetoothPermission()) return@flow
            if (printingWithSoloPrinter(transactionMetaData)) return@flow
            // Reached only when a non-fiscal printer is used, the permission is granted and no
            // solo printer is configured.
            printingWithRegularPrinter(transactionMetaData)
        }.flowOn(coroutinesDispatcherProvider.default)

    private suspend fun FlowCollector<PrintState>.printingWithRegularPrinter(transactionMetaData: TransactionMetaData) {
        printerApi.printReceiptForTxSuccess(
            context = applicationContext,
            receiptUrls = transactionMetaData.transactionReceiptUrls,
        )
        emit(awaitPrintingResult())
    }

    /**
     * Returns false only when no solo printer is configured. A missing identifier still returns
     * true after emitting InsufficientTransactionData, so the regular printer is not tried.
     */
    private suspend fun FlowCollector<PrintState>.printingWithSoloPrinter(transactionMetaData: TransactionMetaData): Boolean {
        if (printerApi.isSoloPrinterConfiguredPrinter.not()) return false
        val transactionIdentifierToUse = determineUsableTransactionIdentifier(transactionMetaData)
        if (transactionIdentifierToUse == null) {
            emit(PrintState(printerError = PrinterError.InsufficientTransactionData))
            return true
        }

        printerApi.printWithSoloPrinter(transactionIdentifierToUse)
        emit(awaitPrintingResult())
        return true
    }

    /**
     * Returns true after emitting RequiresPermission, which ends the flow before any non-fiscal
     * printer is called.
     */
    private suspend fun FlowCollector<PrintState>.shouldRequestBluetoothPermission(): Boolean {
        if (permissionUtils.hasBluetoothPermissions(applicationContext).not()) {
            emit(PrintState(printerError = PrinterError.RequiresPermission))
            return true
        }

        return false
    }

    /**
     * Prefers transactionCode and falls back to transactionId. For example, a null code with id
     * "42" yields "42" and logs a warning. Null is returned only when both are null.
     */
    private fun determineUsableTransactionIdentifier(transactionMetaData: TransactionMetaData): String? {
        if (transactionMetaData.transactionCode != null) {
            return transactionMetaData.transactionCode
        }

        Log.w("Transaction code is null, attempting to use transaction id instead")

        if (transactionMetaData.transactionId != null) {
            return transactionMetaData.transactionId
        }

        Log.e("Transaction id is null, unable to print receipt!")
        return null
    }

    private suspend fun FlowCollector<PrintState>.printingWithFiscalPrinter(transactionMetaData: TransactionMetaData): Boolean {
        if (printerApi.isFiscalPrinterInstalled.not()) return false

        // Falls back to the transaction id when no transaction code is present
        val transactionIdentifier =
            transactionMetaData.transactionCode ?: transactionMetaData.transactionId
        printerApi.printWithFiscalPrinter(
            context = applicationContext,
            transactionCode = transactionIdentifier,
            receiptType = FiscalPrinterReceiptType.SALE,
        )

        emit(awaitPrintingResult())
        return true
    }

    /**
     * Waits up to RESULT_TIMEOUT_MILLIS for the first of the three listed event types.
     */
    private suspend fun awaitPrintingResult(): PrintState {
        val result = eventBusWrapper.waitForOneOffEventsWithTimeout(
            RESULT_TIMEOUT_MILLIS,
            arrayOf(
                ReceiptPrintingSucceededEvent::class.java,
                ReceiptPrintingFailedEvent::class.java,
                ReceiptImageDownloadFailedEvent::class.java,
            ),
        )

        Objects.toString(result)
        return when (result) {
            is ReceiptPrintingSucceededEvent -> PrintState()
            is ReceiptPrintingFailedEvent -> PrintState(printerError = PrinterError.PrintJobFailed(result.reason))
            is ReceiptImageDownloadFailedEvent -> PrintState(printerError = PrinterError.ReceiptDownloadFailed)
            // A null result is treated as a timeout.
            null -> PrintState(printerError = PrinterError.PrintingTimedOut)
            else -> PrintState(printerError = PrinterError.PrintJobFailed(FailureReason.Unknown))
        }
    }

    /**
     * The default instance, with no printing flag and no error, is the success state.
     */
    data class PrintState(
        val currentlyPrinting: Boolean = false,
        val printerError: PrinterError? = null,
    )

    sealed class PrinterError {
        object RequiresPermission : PrinterError()
        object PrintingTimedOut : PrinterError()
        object ReceiptDownloadFailed : PrinterError()
        object InsufficientTransactionData : PrinterError()
        /**
         * Two failures with the same reason compare equal, and hashCode follows reason so it stays
         * consistent with equals.
         */
        class PrintJobFailed(val reason: FailureReason) : PrinterError() {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (PrintJobFailed::class.java != other?.javaClass) return false
                other as PrintJobFailed
                return reason == other.reason
            }

            override fun hashCode(): Int = reason.hashCode()
        }
    }

    companion object {

        /**
         * Ten seconds is the limit for each wait on a printing result.
         */
        private const val RESULT_TIMEOUT_MILLIS = 10_000L
    }
}
