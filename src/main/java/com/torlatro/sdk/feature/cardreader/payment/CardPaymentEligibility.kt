/*
 * Declares a yes-or-no check of card payment availability for a user configuration; its factory
 * always returns a TippingAmountErrorFeature.
 */
package com.torlatro.sdk.feature.cardreader.payment

import app.cardpayment.TippingAmountErrorFeature
import com.torlatro.android.entities.UserConfig

interface CardPaymentEligibility {

    fun isAvailable(userConfig: UserConfig): Boolean

    companion object CardPaymentEligibilityFactory {
        fun create(): CardPaymentEligibility = TippingAmountErrorFeature()
    }
}
