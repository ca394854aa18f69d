/*
 * Function object that maps a reader snapshot to its nullable tag.
 */
package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.ReaderSnapshot

internal object ReceiptTimeGetter : (ReaderSnapshot) -> String? {
    override fun invoke(p1: ReaderSnapshot): String? {
        return p1.tag
    }
}
