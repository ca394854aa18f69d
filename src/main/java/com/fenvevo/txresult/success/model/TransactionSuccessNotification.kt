/*
 * A notice given as string resource ids; the title may be absent.
 */
package com.fenvevo.txresult.success.model

import androidx.annotation.StringRes

internal data class TransactionSuccessNotification(
    @StringRes val title: Int?,
    @StringRes val message: Int,
)
