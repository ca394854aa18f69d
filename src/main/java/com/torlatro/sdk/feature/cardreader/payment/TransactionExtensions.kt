/*
 * Provides two lookups on a transaction state and a shared transaction logger. getPaymentInfo and
 * getReader delegate to private when expressions that return the state's readerInfo or reader, or
 * null for states that hold neither. The logger is created once, on the first read of
 * Logger2.Transaction, through a lazy holder built from TransactionLoggerInitializer. The two
 * lookup functions list the same states in the same order and differ in a single state, so any new
 * state has to be added to both.
 */
package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.ReaderInfo
import app.logging3.Logger as Logger2
import cardreader.CommandHandler

/**
 * Kotlin's lazy with only an initializer uses synchronized mode, so concurrent first reads still
 * create a single logger. TransactionLoggerInitializer is a () -> Logger2 and serves directly as
 * that initializer.
 */
private val transactionLogger = lazy(TransactionLoggerInitializer)

/**
 * Returns null for InitialState, LoadingPaymentInfoState, LoadingReadersState, SelectReaderState
 * and NoReaderAvailableState. Every other state gives its readerInfo.
 */
internal fun Transaction.TransactionState.getPaymentInfo() = findPaymentInfo(this)

/**
 * Returns null for the same five states as getPaymentInfo plus BluetoothDisabledState. Every other
 * state gives its reader.
 */
internal fun Transaction.TransactionState.getReader() = findReader(this)

/**
 * An extension property on Logger2's companion, so callers write Logger2.Transaction. Every read
 * returns the single instance held by transactionLogger.
 */
internal val Logger2.Companion.Transaction: Logger2
    get() = transactionLogger.value

/**
 * There is no else branch, so the when must cover every state subtype to compile. Adding a state
 * therefore forces a choice here between null and its readerInfo. From BluetoothDisabledState
 * onward, every listed state returns readerInfo. For example, PinEntranceState yields its
 * readerInfo, while SelectReaderState yields null.
 */
private fun findPaymentInfo(transaction: Transaction.TransactionState): ReaderInfo? =
    when (transaction) {
        is Transaction.TransactionState.InitialState -> null
        is Transaction.TransactionState.LoadingPaymentInfoState -> null
        is Transaction.TransactionState.LoadingReadersState -> null
        is Transaction.TransactionState.SelectReaderState -> null
        is Transaction.TransactionState.NoReaderAvailableState -> null
        is Transaction.TransactionState.BluetoothDisabledState -> transaction.readerInfo
        is Transaction.TransactionState.ReservingReaderState -> transaction.readerInfo
        is Transaction.TransactionState.WaitingReaderConnectedState -> transaction.readerInfo
        is Transaction.TransactionState.WaitingReaderTurnedOnState -> transaction.readerInfo
        is Transaction.TransactionState.ReaderUpdatingState -> transaction.readerInfo
        is Transaction.TransactionState.UpdateFailedState -> transaction.readerInfo
        is Transaction.TransactionState.ReaderRebootingState -> transaction.readerInfo
        is Transaction.TransactionState.WakingUpReaderState -> transaction.readerInfo
        is Transaction.TransactionState.SelectInstallmentState -> transaction.readerInfo
        is Transaction.TransactionState.SelectingInstallmentState -> transaction.readerInfo
        is Transaction.TransactionState.PreparingState -> transaction.readerInfo
        is Transaction.TransactionState.WaitingForGratuityState -> transaction.readerInfo
        is Transaction.TransactionState.GratuityNotSupportedState -> transaction.readerInfo
        is Transaction.TransactionState.CancelingGratuityState -> transaction.readerInfo
        is Transaction.TransactionState.SelectingGratuityState -> transaction.readerInfo
        is Transaction.TransactionState.WrongGratuityValueState -> transaction.readerInfo
        is Transaction.TransactionState.InitializingState -> transaction.readerInfo
        is Transaction.TransactionState.PresentCardState -> transaction.readerInfo
        is Transaction.TransactionState.CardPresentedState -> transaction.readerInfo
        is Transaction.TransactionState.PreparingAccessibilityConfigurationState -> transaction.readerInfo
        is Transaction.TransactionState.AccessibilityConfiguredState -> transaction.readerInfo
        is Transaction.TransactionState.AccessibilityConfigurationState -> transaction.readerInfo
        is Transaction.TransactionState.CancelAccessibilityModeState -> transaction.readerInfo
        is Transaction.TransactionState.PaymentAppListState -> transaction.readerInfo
        is Transaction.TransactionState.SelectingPaymentAppState -> transaction.readerInfo
        is Transaction.TransactionState.PinEntranceState -> transaction.readerInfo
        is Transaction.TransactionState.WrongPinState -> transaction.readerInfo
        is Transaction.TransactionState.AuthorizingState -> transaction.readerInfo
        is Transaction.TransactionState.RequireSignatureState -> transaction.readerInfo
        is Transaction.TransactionState.UploadingSignatureState -> transaction.readerInfo
        is Transaction.TransactionState.RemoveCardState -> transaction.readerInfo
        is Transaction.TransactionState.CancelingState -> transaction.readerInfo
        is Transaction.TransactionState.ApprovedState -> transaction.readerInfo
        is Transaction.TransactionState.CompletedState -> transaction.readerInfo
        is Transaction.TransactionState.FailedState -> transaction.readerInfo
        is Transaction.TransactionState.CompletingFailedTransactionState -> transaction.readerInfo
    }

/**
 * Mirrors findPaymentInfo in order and exhaustiveness, with one difference: BluetoothDisabledState
 * returns null here. In that state, getPaymentInfo yields readerInfo while getReader yields null.
 * A caller that needs a reader to send commands gets nothing until the state is one that carries a
 * reader, such as ReservingReaderState.
 */
private fun findReader(transaction: Transaction.TransactionState): CommandHandler? =
    when (transaction) {
        is Transaction.TransactionState.InitialState -> null
        is Transaction.TransactionState.LoadingPaymentInfoState -> null
        is Transaction.TransactionState.LoadingReadersState -> null
        is Transaction.TransactionState.SelectReaderState -> null
        is Transaction.TransactionState.NoReaderAvailableState -> null
        is Transaction.TransactionState.BluetoothDisabledState -> null
        is Transaction.TransactionState.ReservingReaderState -> transaction.reader
        is Transaction.TransactionState.WaitingReaderConnectedState -> transaction.reader
        is Transaction.TransactionState.WaitingReaderTurnedOnState -> transaction.reader
        is Transaction.TransactionState.ReaderUpdatingState -> transaction.reader
        is Transaction.TransactionState.UpdateFailedState -> transaction.reader
        is Transaction.TransactionState.ReaderRebootingState -> transaction.reader
        is Transaction.TransactionState.WakingUpReaderState -> transaction.reader
        is Transaction.TransactionState.SelectInstallmentState -> transaction.reader
        is Transaction.TransactionState.SelectingInstallmentState -> transaction.reader
        is Transaction.TransactionState.PreparingState -> transaction.reader
        is Transaction.TransactionState.WaitingForGratuityState -> transaction.reader
        is Transaction.TransactionState.GratuityNotSupportedState -> transaction.reader
        is Transaction.TransactionState.CancelingGratuityState -> transaction.reader
        is Transaction.TransactionState.SelectingGratuityState -> transaction.reader
        is Transaction.TransactionState.WrongGratuityValueState -> transaction.reader
        is Transaction.TransactionState.InitializingState -> transaction.reader
        is Transaction.TransactionState.PresentCardState -> transaction.reader
        is Transaction.TransactionState.CardPresentedState -> transaction.reader
        is Transaction.TransactionState.PreparingAccessibilityConfigurationState -> transaction.reader
        is Transaction.TransactionState.AccessibilityConfiguredState -> transaction.reader
        is Transaction.TransactionState.AccessibilityConfigurationState -> transaction.reader
        is Transaction.TransactionState.CancelAccessibilityModeState -> transaction.reader
        is Transaction.TransactionState.PaymentAppListState -> transaction.reader
        is Transaction.TransactionState.SelectingPaymentAppState -> transaction.reader
        is Transaction.TransactionState.PinEntranceState -> transaction.reader
        is Transaction.TransactionState.WrongPinState -> transaction.reader
        is Transaction.TransactionState.AuthorizingState -> transaction.reader
        is Transaction.TransactionState.RequireSignatureState -> transaction.reader
        is Transaction.TransactionState.UploadingSignatureState -> transaction.reader
        is Transaction.TransactionState.RemoveCardState -> transaction.reader
        is Transaction.TransactionState.CancelingState -> transaction.reader
        is Transaction.TransactionState.ApprovedState -> transaction.reader
        is Transaction.TransactionState.CompletedState -> transaction.reader
        is Transaction.TransactionState.FailedState -> transaction.reader
        is Transaction.TransactionState.CompletingFailedTransactionState -> transaction.reader
    }
