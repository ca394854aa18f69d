/*
 * Holds one user's account, organization, cash register, tax, payment and feature settings as a
 * single value that callers outside this module see only through the UserInfo interface.
 */
package com.torlatro.android.entities

import java.math.BigDecimal

/**
 * As a data class, its equals, hashCode, copy and toString use every constructor property.
 * BigDecimal fields compare by scale too, so a defaultVatPercentage of 20.0 and one of 20.00 make
 * two instances unequal. isNeedKyc and isNeedDocUpload are var, so they can be reassigned after
 * construction. Because they take part in hashCode, reassigning them changes the hash of an
 * instance held in a hash-based set or map. refundsEnabled is a nullable Boolean, so it has a
 * third, null state besides true and false.
 */
internal data class UserInfoImpl(
    override val publicName: String?,
    override val username: String?,
    override val organizationName: String?,
    override val isOwnerAccount: Boolean,
    override val timeZoneId: TimeZoneId,
    override val cashDenominators: List<Long>,
    override val currency: CurrencyId,
    override val isCashRegisterOpen: Boolean,
    override val hasCashRegister: Boolean,
    override val isCashRegisterAdmin: Boolean,
    override val emailAddress: String?,
    override val imageUrlTemplate: String?,
    override val isUsesVat: Boolean,
    override val defaultVatPercentage: BigDecimal?,
    override val allowedVATPercentages: List<BigDecimal>,
    override val availableTaxCodes: List<TaxCode>,
    override val defaultTaxCode: String?,
    override val vatNumber: String?,
    override val cashDenominatorRoundingHint: Long,
    override val countryCallingCode: Int,
    override val terminalLocaleString: String,
    override val countryId: CountryId,
    override val betaFeatures: Set<String>,
    override val features: Set<String>,
    override val access: Access?,
    override val organizationSettings: OrganizationSettings?,
    override val userUUID: String,
    override val organizationUUID: String,
    override var isNeedKyc: Boolean,
    override var isNeedDocUpload: Boolean,
    override val isShowAdvance: Boolean,
    override val enabledPaymentTypes: List<PaymentType>,
    override val isGetStartedList: Boolean,
    override val gratuityAmountMaxPercentage: String?,
    override val manualAppEvents: Map<String, String>?,
    override val taxationMode: TaxationMode?,
    override val taxationType: TaxationType?,
    override val refundsEnabled: Boolean?
) : UserInfo
