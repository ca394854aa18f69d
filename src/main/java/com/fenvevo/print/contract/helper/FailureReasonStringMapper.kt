package com.fenvevo.print.contract.helper

import androidx.annotation.StringRes
import com.cyridor.dispatch.R
import com.fenvevo.print.contract.model.FailureReason
import javax.inject.Inject

/**
 * The title and message shown for a printing failure.
 */
class FailureReasonStringMapper @Inject constructor() {

    @StringRes
    fun getTitleForFailureReason(errorType: FailureReason): Int = when (errorType) {
        FailureReason.Offline,
        FailureReason.SoloPrinterOffline,
        FailureReason.SoloPrinterNotConnectedToSolo,
        FailureReason.BluetoothDisabled -> R.string.sumup_print_failure_not_connected_title
        FailureReason.PaperEmpty -> R.string.sumup_print_failure_paper_empty_title
        FailureReason.CoverOpen -> R.string.sumup_print_failure_cover_open_title
        else -> R.string.sumup_print_failure_title
    }

    @StringRes
    fun getMessageForFailureReason(errorType: FailureReason): Int = when (errorType) {
        FailureReason.Offline,
        FailureReason.SoloPrinterOffline,
        FailureReason.SoloPrinterNotConnectedToSolo -> R.string.sumup_print_failure_not_connected_message
        FailureReason.BluetoothDisabled -> R.string.sumup_print_failure_bluetooth_disabled_message
        FailureReason.PaperEmpty -> R.string.sumup_print_failure_paper_empty_message
        FailureReason.CoverOpen -> R.string.sumup_print_failure_cover_open_message
        FailureReason.CashDrawerNotSupported -> R.string.sumup_print_failure_cash_drawer_message
        FailureReason.SoloPrinterFirmwareOutdated -> R.string.sumup_print_failure_firmware_message
        FailureReason.SoloPrinterReceiptDownloadFailed -> R.string.sumup_txresult_print_receipt_download_failed_message
        else -> R.string.sumup_print_failure_message
    }
}
