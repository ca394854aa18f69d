/*
 * Every reason is a singleton object, so a when over the subclasses can match them directly.
 */
package com.fenvevo.print.contract.model

/**
 * Why a receipt could not be printed.
 */
sealed class FailureReason {
    object Offline : FailureReason()
    object PaperEmpty : FailureReason()
    object CoverOpen : FailureReason()
    object BluetoothDisabled : FailureReason()
    object CashDrawerNotSupported : FailureReason()
    object SoloPrinterOffline : FailureReason()
    object SoloPrinterNotConnectedToSolo : FailureReason()
    object SoloPrinterCommunicationIssues : FailureReason()
    object SoloPrinterFailedToPrint : FailureReason()
    object SoloPrinterFirmwareOutdated : FailureReason()
    object SoloPrinterReceiptDownloadFailed : FailureReason()
    object Unknown : FailureReason()
}
