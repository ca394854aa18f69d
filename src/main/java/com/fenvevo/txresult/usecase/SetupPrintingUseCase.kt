/*
 * Builds a cold flow of print UI states for a finished transaction: first a default state with the
 * button hidden, then whether printing is available, then each receipt print state when
 * auto-printing is on, and last a visible button if a solo printer is connected. Every step emits
 * through the flow builder's single collector, so the steps run strictly in order on the default
 * dispatcher.
 */
package com.fenvevo.txresult.usecase

import com.fenvevo.base.CoroutinesDispatcherProvider
import com.fenvevo.print.contract.ReceiptPrintingHelperApi
import com.fenvevo.txresult.api.model.TransactionMetaData
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

internal class SetupPrintingUseCase @Inject constructor(
    private val printerApi: ReceiptPrintingHelperApi,
    private val printReceiptUseCase: PrintReceiptUseCase,
    private val coroutinesDispatcherProvider: CoroutinesDispatcherProvider,
) {
    data class SetupPrintState(
        val printButtonVisible: Boolean = false,
        val printState: PrintReceiptUseCase.PrintState = PrintReceiptUseCase.PrintState(),
    )

    /**
     * Each collection reruns every printer check, because the flow is cold.
     */
    operator fun invoke(transactionMetaData: TransactionMetaData): Flow<SetupPrintState> {
        return flow {
            emit(SetupPrintState())

            checkPrintingStateAndAutoPrintIfAvailable(this, transactionMetaData)

            checkForNewSoloPrinter(this)
        }.flowOn(coroutinesDispatcherProvider.default)
    }

    private suspend fun checkForNewSoloPrinter(collector: FlowCollector<SetupPrintState>) {
        if (printerApi.isSoloPrinterConnected()) {
            // This state has a default print state, so it replaces the last auto-print state the
            // collector saw.
            collector.emit(SetupPrintState(printButtonVisible = true))
        }
    }

    private suspend fun checkPrintingStateAndAutoPrintIfAvailable(
        collector: FlowCollector<SetupPrintState>,
        transactionMetaData: TransactionMetaData,
    ) {
        val isPrintButtonShown =
            isPrintingEnabledAndConfigured() || isFiscalPrinterAvailable()

        // This is emitted even when false, so the collector learns the result before any
        // auto-print state arrives.
        collector.emit(SetupPrintState(printButtonVisible = isPrintButtonShown))

        if (isPrintButtonShown && printerApi.isAutoPrintingEnabled) {
            println("Printing receipt automatically")
            // collect suspends until the print flow completes, so the solo printer check runs only
            // afterwards.
            printReceiptUseCase(transactionMetaData).collect { printState ->
                println("Transforming print state $printState")
                collector.emit(
                    SetupPrintState(printButtonVisible = true, printState = printState),
                )
            }
        }
    }

    private fun isFiscalPrinterAvailable(): Boolean {
        return isPrintingEnabledAndConfigured() && printerApi.isFiscalPrinterInstalled
    }

    private fun isPrintingEnabledAndConfigured(): Boolean {
        return printerApi.isPrintingFeatureEnabled && printerApi.isReceiptPrintingConfigured
    }
}
