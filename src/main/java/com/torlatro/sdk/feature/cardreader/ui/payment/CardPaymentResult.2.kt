package com.torlatro.sdk.feature.cardreader.ui.payment

import com.torlatro.sdk.feature.cardreader.payment.FailureReason
import com.torlatro.sdk.feature.cardreader.payment.FailureReason.*
import com.torlatro.sdk.feature.cardreader.ui.payment.CardPaymentResult.Canceled
import com.torlatro.sdk.feature.cardreader.ui.payment.CardPaymentResult.Failed

/**
 * The when has no else, so a new FailureReason subtype will not compile until it is mapped here.
 * Server errors and transaction cancellations carry the transactionId. The other cancellation
 * kinds (user, reader, abort, timeout, interrupt, close) become Canceled without one. Technical
 * errors carry a short code string, which does not always match the failure name: NoResultFailure
 * maps to "EmptyPayload" and ServerErrorFailure maps to "BackendError". Every result carries
 * readerConnectionType unchanged.
 */
internal fun FailureReason.toResult(readerConnectionType: String?): CardPaymentResult {
    return when (this) {
        is IllegalArgumentsFailure -> Failed(CardFailureReason.IllegalArguments(), readerConnectionType)
        is ReaderDisconnectedFailure -> Failed(CardFailureReason.TechnicalError("ReaderDisconnected"), readerConnectionType)
        is CantFetchDescriptorsFailure -> Failed(CardFailureReason.TechnicalError("CantFetchDescriptors"), readerConnectionType)
        is NoInitTransactionCommandFailure -> Failed(CardFailureReason.TechnicalError("NoInitTransactionCommand"), readerConnectionType)
        is NoCaptureGratuityCommandFailure -> Failed(CardFailureReason.TechnicalError("NoCaptureGratuityCommand"), readerConnectionType)
        is NoInitGratuityV3CommandFailure -> Failed(CardFailureReason.TechnicalError("NoInitGratuityV3Command"), readerConnectionType)
        is GratuityErrorFailure -> Failed(CardFailureReason.TechnicalError("GratuityError"), readerConnectionType)
        is InitializationFailedFailure -> Failed(CardFailureReason.TechnicalError("InitializationFailed"), readerConnectionType)
        is EmptyResponseFailure -> Failed(CardFailureReason.TechnicalError("EmptyResponse"), readerConnectionType)
        is ServerErrorFailure -> Failed(CardFailureReason.TechnicalError("BackendError", transactionId), readerConnectionType)
        is TransactionCancelledFailure -> Canceled(transactionId, readerConnectionType)
        is EmptyContextFailure -> Failed(CardFailureReason.TechnicalError("EmptyContext"), readerConnectionType)
        is NoResultFailure -> Failed(CardFailureReason.TechnicalError("EmptyPayload"), readerConnectionType)
        is UnsupportedConversationFailure -> Failed(CardFailureReason.TechnicalError("UnsupportedConversation"), readerConnectionType)
        is NetworkFailure -> Failed(CardFailureReason.NetworkError(), readerConnectionType)
        is AboveMaximumFailure -> Failed(CardFailureReason.AboveMaximum(), readerConnectionType)
        is BelowMinimumFailure -> Failed(CardFailureReason.BelowMinimum(), readerConnectionType)
        is RequireBankVerificationFailure -> Failed(CardFailureReason.TechnicalError("RequireBankVerification"), readerConnectionType)
        is EmptyConfigurationFailure -> Failed(CardFailureReason.TechnicalError("EmptyConfiguration"), readerConnectionType)
        is EmptyMinimumAmountFailure -> Failed(CardFailureReason.TechnicalError("EmptyMinimumAmount"), readerConnectionType)
        is PaymentMethodNotSupportedFailure -> Failed(CardFailureReason.TechnicalError("PaymentMethodNotSupported"), readerConnectionType)
        is CurrencyNotSupportedFailure -> Failed(CardFailureReason.TechnicalError("CurrencyNotSupported"), readerConnectionType)
        is NotAuthorizedFailure -> Failed(CardFailureReason.NotAuthorized(), readerConnectionType)
        is UserCancelledFailure -> Canceled(readerConnectionType = readerConnectionType)
        is ReaderCancelledFailure -> Canceled(readerConnectionType = readerConnectionType)
        is CancelledFailure -> Canceled(readerConnectionType = readerConnectionType)
        is AbortedFailure -> Canceled(readerConnectionType = readerConnectionType)
        is TimedOutFailure -> Canceled(readerConnectionType = readerConnectionType)
        is InterruptedFailure -> Canceled(readerConnectionType = readerConnectionType)
        is ClosedFailure -> Canceled(readerConnectionType = readerConnectionType)
    }
}
