package app.cardpayment

import app.status.ReaderErrorCode
import com.torlatro.sdk.feature.cardreader.payment.AmountError
import com.torlatro.sdk.feature.cardreader.payment.FailureReason2

/**
 * Each mapping below is an exhaustive when, so a new enum value or failure reason won't compile
 * until it is given a label.
 */
fun describeDescriptorError(errorCode: ReaderErrorCode): String = descriptorErrorToLabel(errorCode)
fun describeAccountType(accountType: AccountType): String = accountTypeToLabel(accountType)
fun describeEntryMode(entryMode: EntryMode): String = entryModeToLabel(entryMode)
fun describeAmountLimit(amountError: AmountError): String = amountLimitToLabel(amountError)

/**
 * Labels match the enum constant names exactly.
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

private fun accountTypeToLabel(accountType: AccountType): String {
    return when (accountType) {
        AccountType.Debit -> "debit"
        AccountType.Credit -> "credit"
        AccountType.Any -> "any"
    }
}

/**
 * Six fixed preset keys; index 0 holds preset_1.
 */
val presetNames = arrayOf("preset_1", "preset_2", "preset_3", "preset_4", "preset_5", "preset_6")
/**
 * Labels differ from the enum names; chip entry is reported as EMV.
 */
private fun entryModeToLabel(entryMode: EntryMode): String {
    return when (entryMode) {
        EntryMode.Chip -> "EMV"
        EntryMode.Magstripe -> "MAGSTRIPE"
        EntryMode.Contactless -> "CONTACTLESS_EMV"
    }
}
private fun amountLimitToLabel(amountError: AmountError): String {
    return when (amountError) {
        is AmountError.AmountTooLowError -> "TooLow"
        is AmountError.AmountTooHighError -> "TooHigh"
    }
}

/**
 * Several reasons reuse the ReaderErrorCode labels, e.g. ServerErrorFailure reports BackendError
 * and NoResultFailure reports EmptyPayload.
 */
fun describeFailureReason(reason: FailureReason2) : String {
    return when(reason) {
        is FailureReason2.InvalidArguments -> "InvalidArguments"
        is FailureReason2.ReaderDisconnected -> "ReaderDisconnected"
        is FailureReason2.CantFetchDescriptors -> "CantFetchDescriptors"
        is FailureReason2.NoCaptureGratuityCommand -> "NoCaptureGratuityCommand"
        is FailureReason2.NoInitGratuityV3Command -> "NoInitGratuityV3Command"
        is FailureReason2.GratuityTimeout -> "GratuityTimeout"
        is FailureReason2.GratuityCanceledByReader -> "GratuityCanceledByReader"
        is FailureReason2.NoInitTransactionCommand -> "NoInitTransactionCommand"
        is FailureReason2.InitializationFailed -> "InitializationFailed"
        is FailureReason2.EmptyResponseFailure -> "EmptyResponse"
        is FailureReason2.ServerErrorFailure -> "BackendError"
        is FailureReason2.CanceledByBackend -> "CanceledByBackend"
        is FailureReason2.EmptyContext -> "EmptyContext"
        is FailureReason2.NoResultFailure -> "EmptyPayload"
        is FailureReason2.UnsupportedConversation -> "UnsupportedConversation"
        is FailureReason2.NetworkFailure -> "NetworkError"
        is FailureReason2.CanceledByUser -> "CanceledByUser"
        is FailureReason2.CanceledByReader -> "CanceledByReader"
        is FailureReason2.SignatureTimeout -> "SignatureTimeout"
        is FailureReason2.SignatureCanceled -> "SignatureCanceled"
        is FailureReason2.AboveMaximum -> "AboveMaximum"
        is FailureReason2.BelowMinimum -> "BelowMinimum"
        is FailureReason2.RequireBankVerification -> "RequireBankVerification"
        is FailureReason2.EmptyConfiguration -> "EmptyConfiguration"
        is FailureReason2.EmptyMinimumAmount -> "EmptyMinimumAmount"
        is FailureReason2.PaymentMethodNotSupported -> "PaymentMethodNotSupported"
        is FailureReason2.CurrencyNotSupported -> "CurrencyNotSupported"
        is FailureReason2.AuthRequired -> "AuthRequired"
        is FailureReason2.GratuityError -> "GratuityError"
        is FailureReason2.InstalmentsTimeout -> "InstalmentsTimeout"
    }
}
