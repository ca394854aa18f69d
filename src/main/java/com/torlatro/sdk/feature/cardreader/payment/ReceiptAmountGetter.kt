/*
 * Function object that maps a reader snapshot to its isOnline flag.
 */
package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.ReaderSnapshot

internal object ReceiptAmountGetter : (ReaderSnapshot) -> Boolean {
    override fun invoke(p1: ReaderSnapshot): Boolean {
        return p1.isOnline
    }
}
