package com.fenvevo.print.contract.helper

import android.content.Context
import androidx.annotation.StringRes
import com.fenvevo.print.contract.model.FailureReason

/**
 * The title and message shown for a printing failure; the host SDK gives the implementation
 * (the reader SDK's PrintFailureReasonMessageMapper).
 */
interface FailureReasonStringMapper {

    fun getFullMessage(context: Context, errorType: FailureReason): String

    @StringRes
    fun getMessageForFailureReason(errorType: FailureReason): Int

    /**
     * Null when the failure has no title of its own.
     */
    @StringRes
    fun getTitleForFailureReason(errorType: FailureReason): Int?
}
