/*
 * Holds an optional tag; none is a shared instance whose tag is null.
 */
package com.torlatro.sdk.feature.cardreader.payment

interface PaymentTag {
    val tag: String?

    companion object {
        val none = object : PaymentTag {
            override val tag: String? = null
        }
    }
}
