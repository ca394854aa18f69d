/*
 * Maps each print failure reason to Android string resources and builds the text shown to the
 * user. The two lookup functions return only resource IDs and need no Context. getFullMessage
 * resolves both IDs through a Context and joins them with the snackbar template when a title
 * exists. The file annotation fixes the JVM class name that holds these top-level functions for
 * Java callers.
 */
@file:JvmName("PrintFailureReasonMessageMapperKt")

package com.fenvevo.merchant.reader.print

import android.content.Context
import com.fenvevo.merchant.reader.R
import com.fenvevo.print.contract.model.FailureReason

/**
 * Formats the title and message of a failure reason with the snackbar template, or returns just the message
 * when there is no title.
 */
fun FailureReason.getFullMessage(context: Context): String {
    val title = getTitleForFailureReason()
    val message = getMessageForFailureReason()
    // Worked case: SoloPrinterOffline has both IDs, so the template gets the resolved not-found
    // title and the offline description as its two format arguments. PaperEmpty has a null title,
    // so the else branch returns only the paper-empty text.
    return if (title != null) {
        context.getString(
            R.string.sumup_l10n_printer_error_snackbar_template,
            context.getString(title),
            context.getString(message)
        )
    } else {
        context.getString(message)
    }
}

/**
 * Returns the string resource ID of the message shown for a print failure reason.
 */
fun FailureReason.getMessageForFailureReason(): Int {
    // The when has no else branch, so adding a FailureReason value stops compilation here until
    // that value is given a message.
    return when (this) {
        FailureReason.PaperEmpty -> R.string.sumup_l10n_print_failed_paper_empty
        FailureReason.CoverOpen -> R.string.sumup_l10n_print_failed_cover_open
        FailureReason.Offline -> R.string.sumup_l10n_print_failed_printer_offline
        FailureReason.Unknown -> R.string.sumup_l10n_print_failed_generic
        FailureReason.SoloPrinterNotConnectedToSolo -> R.string.sumup_l10n_solo_printer_not_attached_description
        FailureReason.SoloPrinterCommunicationIssues -> R.string.sumup_l10n_solo_printer_communication_error_description
        FailureReason.SoloPrinterOffline -> R.string.sumup_l10n_solo_printer_offline_description
        FailureReason.SoloPrinterFirmwareOutdated -> R.string.sumup_l10n_solo_printer_outdated_firmware_description
        FailureReason.SoloPrinterReceiptDownloadFailed -> R.string.sumup_l10n_solo_printer_escpos_receipt_download_failed_description
        FailureReason.SoloPrinterFailedToPrint -> R.string.sumup_l10n_solo_printer_print_failed_generic_description
        FailureReason.CashDrawerNotSupported -> R.string.sumup_print_failed_no_cash_drawer
        FailureReason.BluetoothDisabled -> R.string.sumup_print_failed_bluetooth_disabled
    }
}

/**
 * Returns the string resource ID of the title for a print failure reason, or null if it has none.
 */
fun FailureReason.getTitleForFailureReason(): Int? {
    // Also exhaustive with no else. Every SoloPrinter reason has a title, and all other reasons
    // map to null.
    return when (this) {
        FailureReason.PaperEmpty -> null
        FailureReason.CoverOpen -> null
        FailureReason.Offline -> null
        FailureReason.Unknown -> null
        // The first three Solo reasons share this title and differ only in their message, just as
        // the two print-failed reasons below share theirs.
        FailureReason.SoloPrinterNotConnectedToSolo -> R.string.sumup_l10n_solo_printer_not_found_title
        FailureReason.SoloPrinterCommunicationIssues -> R.string.sumup_l10n_solo_printer_not_found_title
        FailureReason.SoloPrinterOffline -> R.string.sumup_l10n_solo_printer_not_found_title
        FailureReason.SoloPrinterFirmwareOutdated -> R.string.sumup_l10n_solo_printer_outdated_firmware_title
        FailureReason.SoloPrinterReceiptDownloadFailed -> R.string.sumup_l10n_solo_printer_print_failed_title
        FailureReason.SoloPrinterFailedToPrint -> R.string.sumup_l10n_solo_printer_print_failed_title
        FailureReason.CashDrawerNotSupported -> null
        FailureReason.BluetoothDisabled -> null
    }
}
