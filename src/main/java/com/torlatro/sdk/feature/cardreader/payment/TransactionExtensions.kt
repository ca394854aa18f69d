package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.ReaderInfo
import app.logging3.Logger as Logger2
import cardreader.CommandHandler

/**
 * Created on the first read of Logger2.Transaction. Kotlin's default lazy mode is synchronized, so
 * concurrent first reads still create one logger.
 */
private val transactionLogger = lazy(TransactionLoggerInitializer)

/**
 * Null until the transaction reaches a state that carries reader info.
 */
internal fun Transaction.State.getPaymentInfo() = findPaymentInfo(this)

/**
 * Null until a reader has been reserved.
 */
internal fun Transaction.State.getReader() = findReader(this)

internal val Logger2.Companion.Transaction: Logger2
    get() = transactionLogger.value

/**
 * States before a reader is chosen (initial, loading, reader selection, no reader available) have
 * no info; every later state returns its readerInfo. There is no else branch, so a new State
 * subtype must be listed here before this compiles.
 */
private fun findPaymentInfo(transaction: Transaction.State): ReaderInfo? =
    when (transaction) {
        is Transaction.State.InitialState -> null
        is Transaction.State.LoadingPaymentInfoState -> null
        is Transaction.State.LoadingReadersState -> null
        is Transaction.State.SelectReaderState -> null
        is Transaction.State.NoReaderAvailableState -> null
        is Transaction.State.BluetoothDisabledState -> transaction.readerInfo
        is Transaction.State.ReservingReaderState -> transaction.readerInfo
        is Transaction.State.WaitingReaderConnectedState -> transaction.readerInfo
        is Transaction.State.WaitingReaderTurnedOnState -> transaction.readerInfo
        is Transaction.State.ReaderUpdatingState -> transaction.readerInfo
        is Transaction.State.UpdateFailedState -> transaction.readerInfo
        is Transaction.State.ReaderRebootingState -> transaction.readerInfo
        is Transaction.State.WakingUpReaderState -> transaction.readerInfo
        is Transaction.State.SelectInstallmentState -> transaction.readerInfo
        is Transaction.State.SelectingInstallmentState -> transaction.readerInfo
        is Transaction.State.PreparingState -> transaction.readerInfo
        is Transaction.State.WaitingForGratuityState -> transaction.readerInfo
        is Transaction.State.GratuityNotSupportedState -> transaction.readerInfo
        is Transaction.State.CancelingGratuityState -> transaction.readerInfo
        is Transaction.State.SelectingGratuityState -> transaction.readerInfo
        is Transaction.State.WrongGratuityValueState -> transaction.readerInfo
        is Transaction.State.InitializingState -> transaction.readerInfo
        is Transaction.State.PresentCardState -> transaction.readerInfo
        is Transaction.State.CardPresentedState -> transaction.readerInfo
        is Transaction.State.PreparingAccessibilityConfigurationState -> transaction.readerInfo
        is Transaction.State.AccessibilityConfiguredState -> transaction.readerInfo
        is Transaction.State.AccessibilityConfigurationState -> transaction.readerInfo
        is Transaction.State.CancelAccessibilityModeState -> transaction.readerInfo
        is Transaction.State.PaymentAppListState -> transaction.readerInfo
        is Transaction.State.SelectingPaymentAppState -> transaction.readerInfo
        is Transaction.State.PinEntranceState -> transaction.readerInfo
        is Transaction.State.WrongPinState -> transaction.readerInfo
        is Transaction.State.AuthorizingState -> transaction.readerInfo
        is Transaction.State.RequireSignatureState -> transaction.readerInfo
        is Transaction.State.UploadingSignatureState -> transaction.readerInfo
        is Transaction.State.RemoveCardState -> transaction.readerInfo
        is Transaction.State.CancelingState -> transaction.readerInfo
        is Transaction.State.ApprovedState -> transaction.readerInfo
        is Transaction.State.CompletedState -> transaction.readerInfo
        is Transaction.State.FailedState -> transaction.readerInfo
        is Transaction.State.CompletingFailedTransactionState -> transaction.readerInfo
    }

/**
 * Unlike findPaymentInfo, BluetoothDisabledState returns null here even though it has readerInfo.
 * A reader is available only from ReservingReaderState onward. There is no else branch, so new
 * states must be added here as well.
 */
private fun findReader(transaction: Transaction.State): CommandHandler? =
    when (transaction) {
        is Transaction.State.InitialState -> null
        is Transaction.State.LoadingPaymentInfoState -> null
        is Transaction.State.LoadingReadersState -> null
        is Transaction.State.SelectReaderState -> null
        is Transaction.State.NoReaderAvailableState -> null
        is Transaction.State.BluetoothDisabledState -> null
        is Transaction.State.ReservingReaderState -> transaction.reader
        is Transaction.State.WaitingReaderConnectedState -> transaction.reader
        is Transaction.State.WaitingReaderTurnedOnState -> transaction.reader
        is Transaction.State.ReaderUpdatingState -> transaction.reader
        is Transaction.State.UpdateFailedState -> transaction.reader
        is Transaction.State.ReaderRebootingState -> transaction.reader
        is Transaction.State.WakingUpReaderState -> transaction.reader
        is Transaction.State.SelectInstallmentState -> transaction.reader
        is Transaction.State.SelectingInstallmentState -> transaction.reader
        is Transaction.State.PreparingState -> transaction.reader
        is Transaction.State.WaitingForGratuityState -> transaction.reader
        is Transaction.State.GratuityNotSupportedState -> transaction.reader
        is Transaction.State.CancelingGratuityState -> transaction.reader
        is Transaction.State.SelectingGratuityState -> transaction.reader
        is Transaction.State.WrongGratuityValueState -> transaction.reader
        is Transaction.State.InitializingState -> transaction.reader
        is Transaction.State.PresentCardState -> transaction.reader
        is Transaction.State.CardPresentedState -> transaction.reader
        is Transaction.State.PreparingAccessibilityConfigurationState -> transaction.reader
        is Transaction.State.AccessibilityConfiguredState -> transaction.reader
        is Transaction.State.AccessibilityConfigurationState -> transaction.reader
        is Transaction.State.CancelAccessibilityModeState -> transaction.reader
        is Transaction.State.PaymentAppListState -> transaction.reader
        is Transaction.State.SelectingPaymentAppState -> transaction.reader
        is Transaction.State.PinEntranceState -> transaction.reader
        is Transaction.State.WrongPinState -> transaction.reader
        is Transaction.State.AuthorizingState -> transaction.reader
        is Transaction.State.RequireSignatureState -> transaction.reader
        is Transaction.State.UploadingSignatureState -> transaction.reader
        is Transaction.State.RemoveCardState -> transaction.reader
        is Transaction.State.CancelingState -> transaction.reader
        is Transaction.State.ApprovedState -> transaction.reader
        is Transaction.State.CompletedState -> transaction.reader
        is Transaction.State.FailedState -> transaction.reader
        is Transaction.State.CompletingFailedTransactionState -> transaction.reader
    }
