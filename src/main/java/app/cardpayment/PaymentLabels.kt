/*
 * Turns reader error codes, account types, entry modes, amount errors and failure reasons into
 * fixed string labels. Four public describe functions delegate to private mappers, while
 * describeFailureReason maps inline. Each mapping is a when expression, which must be exhaustive,
 * so a new enum constant or sealed subtype without a branch stops compilation. Label styles differ
 * per mapping: account types are lower-case, entry modes upper-case, the rest CamelCase.
 */
package app.cardpayment

import app.status.ReaderErrorCode
import com.torlatro.sdk.feature.cardreader.payment.AmountError
import com.torlatro.sdk.feature.cardreader.payment.FailureReason

/**
 * Public entry points only; the mapping tables sit in the private functions below.
 */
fun describeDescriptorError(errorCode: ReaderErrorCode): String = descriptorErrorToLabel(errorCode)
fun describeAccountType(accountType: AccountType): String = accountTypeToLabel(accountType)
fun describeEntryMode(entryMode: EntryMode): String = entryModeToLabel(entryMode)
fun describeAmountLimit(amountError: AmountError): String = amountLimitToLabel(amountError)

/**
 * Every code maps to a label spelled exactly like its constant name.
 */
private fun descriptorErrorToLabel(errorCode: ReaderErrorCode) = when (errorCode) {
    ReaderErrorCode.EmptyDescriptor -> "EmptyDescriptor"
    ReaderErrorCode.EmptyResponse -> "EmptyResponse"
    ReaderErrorCode.BackendError -> "BackendError"
    ReaderErrorCode.EmptyContext -> "EmptyContext"
    ReaderErrorCode.EmptyPayload -> "EmptyPayload"
    ReaderErrorCode.EmptyCommands -> "EmptyCommands"
    ReaderErrorCode.UnsupportedConversation -> "UnsupportedConversation"
    ReaderErrorCode.NetworkError -> "NetworkError"
    ReaderErrorCode.AuthRequired -> "AuthRequired"
}

/**
 * Lower-case labels, unlike AccountType.toString, which keeps capitalised names.
 */
private fun accountTypeToLabel(accountType: AccountType): String {
    return when (accountType) {
        AccountType.Debit -> "debit"
        AccountType.Credit -> "credit"
        AccountType.Any -> "any"
    }
}

/**
 * Six preset name strings; index i holds preset_(i+1), so index 0 is preset_1.
 */
val presetNames = arrayOf("preset_1", "preset_2", "preset_3", "preset_4", "preset_5", "preset_6")
/**
 * Labels do not echo the enum names: Chip gives EMV and Contactless gives CONTACTLESS_EMV.
 */
private fun entryModeToLabel(entryMode: EntryMode): String {
    return when (entryMode) {
        EntryMode.Chip -> "EMV"
        EntryMode.Magstripe -> "MAGSTRIPE"
        EntryMode.Contactless -> "CONTACTLESS_EMV"
    }
}
/**
 * Branches on the subtype alone, so any data carried by the error is left out of the label.
 */
private fun amountLimitToLabel(amountError: AmountError): String {
    return when (amountError) {
        is AmountError.AmountTooLowError -> "TooLow"
        is AmountError.AmountTooHighError -> "TooHigh"
    }
}

/**
 * Most labels are the type name without "Failure", but several are not: ServerErrorFailure gives
 * BackendError, TransactionCancelledFailure CanceledByBackend, NoResultFailure EmptyPayload,
 * NotAuthorizedFailure AuthRequired, IllegalArgumentsFailure InvalidArguments. Those match the
 * labels describeDescriptorError uses for the same situations.
 */
fun describeFailureReason(reason: FailureReason) : String {
    // Expression when over the reason's subtypes; adding a subtype without a branch stops
    // compilation.
    return when(reason) {
        is FailureReason.IllegalArgumentsFailure -> "InvalidArguments"
        is FailureReason.ReaderDisconnectedFailure -> "ReaderDisconnected"
        is FailureReason.CantFetchDescriptorsFailure -> "CantFetchDescriptors"
        is FailureReason.NoCaptureGratuityCommandFailure -> "NoCaptureGratuityCommand"
        is FailureReason.NoInitGratuityV3CommandFailure -> "NoInitGratuityV3Command"
        is FailureReason.TimedOutFailure -> "TimedOut"
        is FailureReason.CancelledFailure -> "Cancelled"
        is FailureReason.NoInitTransactionCommandFailure -> "NoInitTransactionCommand"
        is FailureReason.InitializationFailedFailure -> "InitializationFailed"
        is FailureReason.EmptyResponseFailure -> "EmptyResponse"
        is FailureReason.ServerErrorFailure -> "BackendError"
        is FailureReason.TransactionCancelledFailure -> "CanceledByBackend"
        is FailureReason.EmptyContextFailure -> "EmptyContext"
        is FailureReason.NoResultFailure -> "EmptyPayload"
        is FailureReason.UnsupportedConversationFailure -> "UnsupportedConversation"
        is FailureReason.NetworkFailure -> "NetworkError"
        is FailureReason.UserCancelledFailure -> "CanceledByUser"
        is FailureReason.ReaderCancelledFailure -> "CanceledByReader"
        is FailureReason.InterruptedFailure -> "Interrupted"
        is FailureReason.AbortedFailure -> "Aborted"
        is FailureReason.AboveMaximumFailure -> "AboveMaximum"
        is FailureReason.BelowMinimumFailure -> "BelowMinimum"
        is FailureReason.RequireBankVerificationFailure -> "RequireBankVerification"
        is FailureReason.EmptyConfigurationFailure -> "EmptyConfiguration"
        is FailureReason.EmptyMinimumAmountFailure -> "EmptyMinimumAmount"
        is FailureReason.PaymentMethodNotSupportedFailure -> "PaymentMethodNotSupported"
        is FailureReason.CurrencyNotSupportedFailure -> "CurrencyNotSupported"
        is FailureReason.NotAuthorizedFailure -> "AuthRequired"
        is FailureReason.GratuityErrorFailure -> "GratuityError"
        is FailureReason.ClosedFailure -> "Closed"
    }
}
