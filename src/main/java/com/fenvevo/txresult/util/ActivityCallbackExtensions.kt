/*
 * Calls the layout hook only on activities implementing TxResultActivityCallback; others are
 * ignored.
 */
package com.fenvevo.txresult.util

import android.app.Activity
import com.fenvevo.txresult.api.callback.TxResultActivityCallback

internal fun Activity.adjustLayout() {
    (this as? TxResultActivityCallback)?.onAdjustActivityLayoutForTxResult()
}
