/*
 * Adapts the FailureReason extension functions in this package to the injectable
 * FailureReasonStringMapper interface. Each override only delegates to the matching extension, so
 * the results match calling the extensions directly, and no state is kept between calls.
 */
package com.fenvevo.merchant.reader.print

import android.content.Context
import com.fenvevo.print.contract.helper.FailureReasonStringMapper
import com.fenvevo.print.contract.model.FailureReason
import javax.inject.Inject

class PrintFailureReasonMessageMapper @Inject constructor() : FailureReasonStringMapper {

    override fun getFullMessage(context: Context, failureReason: FailureReason): String {
        return failureReason.getFullMessage(context)
    }

    override fun getMessageForFailureReason(failureReason: FailureReason): Int {
        return failureReason.getMessageForFailureReason()
    }

    /**
     * Returns null for reasons that show only a message, such as PaperEmpty or BluetoothDisabled.
     */
    override fun getTitleForFailureReason(failureReason: FailureReason): Int? {
        return failureReason.getTitleForFailureReason()
    }
}
