/*
 * Read-only view of eight nullable access strings; the companion can be called like a constructor,
 * so Access(...) builds an AccessImpl with the arguments in the same order.
 */
package com.torlatro.android.entities

import kotlin.jvm.functions.Function8

/**
 * The merchant's access level to each product area; null when the account has none.
 */
interface Access {
    val eMoney: String?
    val apiMerchantDbaData: String?
    val apiOrganization: String?
    val invoice: String?
    val cashRegister: String?
    val library: String?
    val accountSettings: String?
    val extendedReportInsights: String?

    companion object : Function8<String?, String?, String?, String?, String?, String?, String?, String?, Access> {
        // Each argument goes to the property of the same name; implementing Function8 lets the
        // companion be passed wherever an eight-argument factory is expected.
        override fun invoke(
            eMoney: String?,
            apiMerchantDbaData: String?,
            apiOrganization: String?,
            invoice: String?,
            cashRegister: String?,
            library: String?,
            accountSettings: String?,
            extendedReportInsights: String?,
        ): Access = AccessImpl(eMoney, apiMerchantDbaData, apiOrganization, invoice, cashRegister, library, accountSettings, extendedReportInsights)
    }
}
