/*
 * Drives the state of a transaction success screen. Screen data passed to updateScreenData is
 * turned into formatted amounts and optional cash or tip details and published through a
 * StateFlow; one-shot UI events go out through a channel. Printing setup and printing each collect
 * a flow from a use case and copy its progress into the state. A printer error instead clears the
 * printing flag and either emits a permission event or sets a notification. updateScreenData must
 * be called with non-null data before either printing method, because both read the lateinit
 * screen data.
 */
package com.fenvevo.txresult.success

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.fenvevo.android.logging.Log
import com.fenvevo.base.common.util.LocalMoneyFormatUtils
import com.fenvevo.print.contract.helper.FailureReasonStringMapper
import com.fenvevo.txresult.api.TxResultApi
import com.fenvevo.txresult.api.TxResultScreenEvent
import com.fenvevo.txresult.api.model.AdditionalTransactionDetails
import com.fenvevo.txresult.api.model.CashAdditionalTransactionDetails
import com.fenvevo.txresult.api.model.TipAdditionalTransactionDetails
import com.fenvevo.txresult.api.model.TransactionSuccessScreenData
import com.fenvevo.txresult.success.model.CashInfo
import com.fenvevo.txresult.success.model.TipInfo
import com.fenvevo.txresult.success.model.TransactionSuccessNotification
import com.fenvevo.txresult.success.model.TransactionSuccessUiEvent
import com.fenvevo.txresult.success.model.TransactionSuccessUiState
import com.fenvevo.txresult.usecase.PrintReceiptUseCase
import com.fenvevo.txresult.usecase.PrintReceiptUseCase.PrinterError
import com.fenvevo.txresult.usecase.SetupPrintingUseCase
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

internal class TransactionSuccessViewModel(
    private val txResultApi: TxResultApi,
    private val setupPrintingUseCase: SetupPrintingUseCase,
    private val printReceiptUseCase: PrintReceiptUseCase,
    private val failureReasonStringMapper: FailureReasonStringMapper,
) : ViewModel() {

    /**
     * Set only by updateScreenData with non-null data; reading it earlier throws
     * UninitializedPropertyAccessException, so printing and the cash and tip formatting depend on
     * that call coming first.
     */
    private lateinit var transactionSuccessScreenData: TransactionSuccessScreenData

    /**
     * All writes go through updateUiState, so concurrent changes from the printing collectors and
     * the UI calls don't overwrite each other.
     */
    private val _uiState: MutableStateFlow<TransactionSuccessUiState> =
        MutableStateFlow(TransactionSuccessUiState())
    val uiState = _uiState.asStateFlow()

    /**
     * A default Channel is rendezvous, so send suspends until a collector takes the event;
     * receiveAsFlow hands each event to a single collector rather than replaying it.
     */
    private val _eventChannel: Channel<TransactionSuccessUiEvent> =
        Channel<TransactionSuccessUiEvent>()
    val events = _eventChannel.receiveAsFlow()

    /**
     * Only forwards a dismissal event to the API and changes no local state; the returned Job is
     * that of the launched coroutine.
     */
    fun dismiss() = viewModelScope.launch {
        txResultApi.sendEvent(event = TxResultScreenEvent.TxSuccessScreenDismissedEvent)
    }

    /**
     * Each emitted print state either reports an error or updates only the printing flag, so
     * print-button visibility is left as setup last set it.
     */
    fun printReceipt() = viewModelScope.launch {
        printReceiptUseCase(transactionMetaData = transactionSuccessScreenData.transactionMetaData)
            .collect { printState ->
                val printerError = printState.printerError
                // An error takes precedence: the printing flag is then cleared inside
                // updateUiStateForPrinterError instead of being copied from the state.
                if (printerError != null) {
                    updateUiStateForPrinterError(printerError)
                } else {
                    updateUiState {
                        it.copy(
                            isCurrentlyPrinting = printState.currentlyPrinting,
                        )
                    }
                }
            }
    }

    /**
     * Like printReceipt, but each setup state also carries whether the print button should show.
     */
    fun handlePrintingSetup() = viewModelScope.launch {
        setupPrintingUseCase(
            transactionMetaData = transactionSuccessScreenData.transactionMetaData,
        ).collect { setupState ->
            val printerError = setupState.printState.printerError
            // On error, button visibility keeps its previous value and only the printing flag and
            // notification change.
            if (printerError != null) {
                updateUiStateForPrinterError(printerError)
            } else {
                updateUiState {
                    it.copy(
                        isPrintButtonVisible = setupState.printButtonVisible,
                        isCurrentlyPrinting = setupState.printState.currentlyPrinting,
                    )
                }
            }
        }
    }

    /**
     * Clears the notification so the same error isn't shown again after the UI has displayed it.
     */
    fun notificationDismissed() {
        updateUiState {
            it.copy(notification = null)
        }
    }

    fun updateScreenData(transactionSuccessScreenData: TransactionSuccessScreenData?) {
        // With null data the state and the lateinit field stay untouched, so a later print call
        // would still fail on the unset field.
        if (transactionSuccessScreenData == null) {
            Log.w("No transaction success screen data provided!")
            return
        }
        // Must be assigned before asCashInfo and asTipInfo run, since both read the currency from
        // this field rather than from the parameter.
        this.transactionSuccessScreenData = transactionSuccessScreenData
        val currency = transactionSuccessScreenData.currency
        val totalAmount = LocalMoneyFormatUtils.formatAmount(
            amount = transactionSuccessScreenData.totalAmount,
            currency = currency,
        )
        // Only the matching subtype yields a value: cash details give cashInfo with tipInfo null,
        // tip details the reverse, and null or any other details leave both null.
        val cashInfo = transactionSuccessScreenData.additionalTransactionDetails.asCashInfo()
        val tipInfo = transactionSuccessScreenData.additionalTransactionDetails.asTipInfo()
        updateUiState {
            it.copy(
                amount = totalAmount,
                cashInfo = cashInfo,
                tipInfo = tipInfo,
            )
        }
    }

    /**
     * The receiver is nullable so the caller can pass the details field directly; null falls to
     * the else branch.
     */
    private fun AdditionalTransactionDetails?.asTipInfo():
            TipInfo? = when (this) {
        is TipAdditionalTransactionDetails -> {
            val tipAmount = LocalMoneyFormatUtils.formatAmount(
                amount = tipAmount,
                currency = transactionSuccessScreenData.currency,
            )
            TipInfo(tipAmount = tipAmount)
        }

        else -> null
    }

    /**
     * Both cash paid and cash back are formatted in the screen's currency.
     */
    private fun AdditionalTransactionDetails?.asCashInfo(
    ): CashInfo? = when (this) {
        is CashAdditionalTransactionDetails -> {
            val cashPaid = LocalMoneyFormatUtils.formatAmount(
                amount = cashPaid,
                currency = transactionSuccessScreenData.currency,
            )
            val cashBack = LocalMoneyFormatUtils.formatAmount(
                amount = cashBack,
                currency = transactionSuccessScreenData.currency,
            )
            CashInfo(cashPaid = cashPaid, cashBack = cashBack)
        }

        else -> null
    }

    /**
     * Compare-and-set loop: if another update changes the value between the read and the set,
     * compareAndSet fails and the reducer reruns on the newer state, so the reducer may run more
     * than once and should have no side effects.
     */
    private fun updateUiState(reducerFunction: (TransactionSuccessUiState) -> TransactionSuccessUiState) {
        do {
            val oldState = _uiState.value
            val newState = reducerFunction(oldState)
        } while (!_uiState.compareAndSet(oldState, newState))
    }

    /**
     * Suspends because the permission case sends on the rendezvous channel.
     */
    private suspend fun updateUiStateForPrinterError(printerError: PrinterError) {
        // Runs for every error type, so a failure never leaves the screen showing a print in
        // progress.
        updateUiState {
            it.copy(isCurrentlyPrinting = false)
        }

        when (printerError) {
            is PrinterError.RequiresPermission -> {
                // No notification is set here; the request goes out as an event and waits until a
                // collector receives it.
                _eventChannel.send(TransactionSuccessUiEvent.RequestBluetoothPermissionEvent)
            }

            is PrinterError.InsufficientTransactionData -> {
                updateUiState {
                    it.copy(
                        notification = TransactionSuccessNotification(
                            title = com.fenvevo.txresult.R.string.sumup_txresult_print_missing_transaction_data_title,
                            message = com.fenvevo.txresult.R.string.sumup_txresult_print_missing_transaction_data_message,
                        ),
                    )
                }
            }

            is PrinterError.PrintingTimedOut -> {
                updateUiState {
                    it.copy(
                        notification = TransactionSuccessNotification(
                            title = com.fenvevo.txresult.R.string.sumup_txresult_print_timed_out_title,
                            message = com.fenvevo.txresult.R.string.sumup_txresult_print_timed_out_message,
                        ),
                    )
                }
            }

            is PrinterError.PrintJobFailed -> {
                // The mapper is called once, outside the reducer, so a retried compare-and-set
                // doesn't repeat these lookups.
                val title = failureReasonStringMapper.getTitleForFailureReason(errorType = printerError.reason)
                val message = failureReasonStringMapper.getMessageForFailureReason(errorType = printerError.reason)
                updateUiState {
                    it.copy(
                        notification = TransactionSuccessNotification(
                            title = title,
                            message = message,
                        ),
                    )
                }
            }

            is PrinterError.ReceiptDownloadFailed -> {
                updateUiState {
                    it.copy(
                        notification = TransactionSuccessNotification(
                            title = com.fenvevo.txresult.R.string.sumup_txresult_print_receipt_download_failed_title,
                            message = com.fenvevo.txresult.R.string.sumup_txresult_print_receipt_download_failed_message,
                        ),
                    )
                }
            }
        }
    }

    /**
     * Gives the dependency injector a way to build the view model with its constructor arguments
     * through ViewModelProvider.
     */
    internal class TransactionSuccessViewModelFactory @Inject constructor(
        private val txResultApi: TxResultApi,
        private val setupPrintingUseCase: SetupPrintingUseCase,
        private val printReceiptUseCase: PrintReceiptUseCase,
        private val failureReasonStringMapper: FailureReasonStringMapper,
    ) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return TransactionSuccessViewModel(
                txResultApi = txResultApi,
                setupPrintingUseCase = setupPrintingUseCase,
                printReceiptUseCase = printReceiptUseCase,
                failureReasonStringMapper = failureReasonStringMapper,
            ) as T
        }
    }
}
