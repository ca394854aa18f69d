package com.fenvevo.txresult.api.callback

/**
 * Implemented by a host activity that changes its own layout (toolbar, insets) while a transaction
 * result screen shows.
 */
interface TxResultActivityCallback {
    fun onAdjustActivityLayoutForTxResult()
}
