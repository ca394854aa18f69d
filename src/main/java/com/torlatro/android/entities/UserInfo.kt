/*
 * Describes a user's profile and organization settings (cash register state, payment types, VAT
 * and tax codes, locale, features and account flags) as one contract. The companion object is
 * itself a function type, so calling UserInfo(...) with all 38 values hands them unchanged to
 * UserInfoImpl. terminalLocale is the only derived value and is recomputed from
 * terminalLocaleString on each read.
 */
package com.torlatro.android.entities

import java.math.BigDecimal
import java.util.Locale

interface UserInfo {
    val publicName: String?
    val username: String?
    val organizationName: String?
    val organizationSettings: OrganizationSettings?
    val isOwnerAccount: Boolean
    val access: Access?
    val betaFeatures: Set<String>
    /**
     * Null and an empty map are distinct values, and the factory passes on whichever it receives.
     */
    val manualAppEvents: Map<String, String>?
    val timeZoneId: TimeZoneId
    val isCashRegisterAdmin: Boolean
    val cashDenominators: List<Long>
    val currency: CurrencyId
    /**
     * isCashRegisterOpen, hasCashRegister and isCashRegisterAdmin are independent flags, so
     * nothing here makes an open register imply that one exists.
     */
    val isCashRegisterOpen: Boolean
    val hasCashRegister: Boolean
    val enabledPaymentTypes: List<PaymentType>
    val emailAddress: String?
    val imageUrlTemplate: String?
    val countryId: CountryId
    /**
     * Nothing here requires a default percentage when VAT is used, or requires the default to
     * appear in allowedVATPercentages.
     */
    val isUsesVat: Boolean
    val vatNumber: String?
    val defaultVatPercentage: BigDecimal?
    val allowedVATPercentages: List<BigDecimal>
    val cashDenominatorRoundingHint: Long
    val countryCallingCode: Int
    /**
     * Both IDs are plain non-null strings with no format check here, and the factory takes
     * userUUID before organizationUUID, the reverse of this order.
     */
    val organizationUUID: String
    val userUUID: String
    /**
     * These two are the only var properties, so every implementation must allow them to be
     * reassigned after construction.
     */
    var isNeedKyc: Boolean
    var isNeedDocUpload: Boolean
    /**
     * Stored as a nullable string, and nothing here parses it into a number.
     */
    val gratuityAmountMaxPercentage: String?
    val isShowAdvance: Boolean
    val isGetStartedList: Boolean
    /**
     * Source for terminalLocale: "en_US" splits into "en" and "US" and gives Locale("en", "US"),
     * and any parts after the second are ignored.
     */
    val terminalLocaleString: String

    // Expects a "language_COUNTRY" string; trailing empty parts are dropped before building the locale
    val terminalLocale: Locale
        get() = terminalLocaleString.split(Regex("_")).dropLastWhile { it.isEmpty() }.toTypedArray()
            .let { Locale(it[0], it[1]) }
    /**
     * Separate from betaFeatures, yet both are Set<String> and sit side by side in the factory
     * with betaFeatures first, so swapping them at a call site still compiles.
     */
    val features: Set<String>
    val taxationMode: TaxationMode?
    val taxationType: TaxationType?
    val refundsEnabled: Boolean?
    val availableTaxCodes: List<TaxCode>
    val defaultTaxCode: String?

    companion object : (
        String?,
        String?,
        String?,
        Boolean,
        TimeZoneId,
        List<Long>,
        CurrencyId,
        Boolean,
        Boolean,
        Boolean,
        String?,
        String?,
        Boolean,
        BigDecimal?,
        List<BigDecimal>,
        List<TaxCode>,
        String?,
        String?,
        Long,
        Int,
        String,
        CountryId,
        Set<String>,
        Set<String>,
        Access?,
        OrganizationSettings?,
        String,
        String,
        Boolean,
        Boolean,
        Boolean,
        List<PaymentType>,
        Boolean,
        String?,
        Map<String, String>?,
        TaxationMode?,
        TaxationType?,
        Boolean?
    ) -> UserInfo {
        // Arguments are forwarded positionally, so this parameter order must match UserInfoImpl's
        // constructor, since neighbouring values of the same type, like the Boolean flags, would
        // swap without any compile error.
        @Suppress("LongParameterList")
        override operator fun invoke(
            publicName: String?,
            username: String?,
            organizationName: String?,
            isOwnerAccount: Boolean,
            timeZoneId: TimeZoneId,
            cashDenominators: List<Long>,
            currency: CurrencyId,
            isCashRegisterOpen: Boolean,
            hasCashRegister: Boolean,
            isCashRegisterAdmin: Boolean,
            emailAddress: String?,
            imageUrlTemplate: String?,
            isUsesVat: Boolean,
            defaultVatPercentage: BigDecimal?,
            allowedVATPercentages: List<BigDecimal>,
            availableTaxCodes: List<TaxCode>,
            defaultTaxCode: String?,
            vatNumber: String?,
            cashDenominatorRoundingHint: Long,
            countryCallingCode: Int,
            terminalLocaleString: String,
            countryId: CountryId,
            betaFeatures: Set<String>,
            features: Set<String>,
            access: Access?,
            organizationSettings: OrganizationSettings?,
            userUUID: String,
            organizationUUID: String,
            isNeedKyc: Boolean,
            isNeedDocUpload: Boolean,
            isShowAdvance: Boolean,
            enabledPaymentTypes: List<PaymentType>,
            isGetStartedList: Boolean,
            gratuityAmountMaxPercentage: String?,
            manualAppEvents: Map<String, String>?,
            taxationMode: TaxationMode?,
            taxationType: TaxationType?,
            refundsEnabled: Boolean?
        ): UserInfo = UserInfoImpl(
            publicName,
            username,
            organizationName,
            isOwnerAccount,
            timeZoneId,
            cashDenominators,
            currency,
            isCashRegisterOpen,
            hasCashRegister,
            isCashRegisterAdmin,
            emailAddress,
            imageUrlTemplate,
            isUsesVat,
            defaultVatPercentage,
            allowedVATPercentages,
            availableTaxCodes,
            defaultTaxCode,
            vatNumber,
            cashDenominatorRoundingHint,
            countryCallingCode,
            terminalLocaleString,
            countryId,
            betaFeatures,
            features,
            access,
            organizationSettings,
            userUUID,
            organizationUUID,
            isNeedKyc,
            isNeedDocUpload,
            isShowAdvance,
            enabledPaymentTypes,
            isGetStartedList,
            gratuityAmountMaxPercentage,
            manualAppEvents,
            taxationMode,
            taxationType,
            refundsEnabled,
        )
    }
}
