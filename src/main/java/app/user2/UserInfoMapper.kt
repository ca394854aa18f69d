/*
 * Converts a user-info shadow into the UserInfo entity in one call, handing tax codes, access and
 * organization settings to the injected sub-mappers. Missing optional values get fixed defaults:
 * false for flags, empty collections, zero for numbers and USD for currency, while pass-through
 * fields keep their nulls. The terminal locale, country id and organization UUID are required, and
 * if any is null the call throws instead of returning.
 */
package app.user2

import com.torlatro.android.entities.CountryId
import com.torlatro.android.entities.CurrencyId
import com.torlatro.android.entities.PaymentType
import com.torlatro.android.entities.UserInfo
import java.math.BigDecimal

/**
 * Each sub-mapper defaults to a new instance and can be replaced through the constructor.
 */
class UserInfoMapper(
    private val taxCodeMapper: TaxCodeMapper = TaxCodeMapper(),
    private val accessMapper: AccessMapper = AccessMapper(),
    private val organizationSettingsMapper: OrganizationSettingsMapper = OrganizationSettingsMapper()
) {
    /**
     * BigDecimal.valueOf goes through the double's decimal string, so a defaultVatPercentage of
     * 0.1 becomes 0.1 rather than the exact binary value. countryId must match a CountryId
     * constant name exactly, or valueOf throws IllegalArgumentException. An enabledPaymentTypes
     * entry that matches no PaymentType value becomes UNKNOWN, so the list keeps its length and
     * order.
     */
    fun toUserInfo(from: UserInfoShadow) =
        UserInfo(
            publicName = from.publicName,
            username = from.username,
            organizationName = from.organizationName,
            isOwnerAccount = from.isOwnerAccount ?: false,
            timeZoneId = from.timeZoneId,
            cashDenominators = from.cashDenominators ?: emptyList(),
            currency = from.currency ?: CurrencyId.USD,
            isCashRegisterOpen = from.isCashRegisterOpen ?: false,
            hasCashRegister = from.hasCashRegister ?: false,
            isCashRegisterAdmin = from.isCashRegisterAdmin ?: false,
            emailAddress = from.emailAddress,
            imageUrlTemplate = from.imageUrlTemplate,
            isUsesVat = from.isUsesVat ?: false,
            defaultVatPercentage = BigDecimal.valueOf(from.defaultVatPercentage ?: 0.0),
            allowedVATPercentages = from.allowedVATPercentages?.map { BigDecimal.valueOf(it.toDouble()) } ?: emptyList(),
            availableTaxCodes = from.availableTaxCodes?.map { taxCodeMapper.toTaxCode(it) } ?: emptyList(),
            defaultTaxCode = from.defaultTaxCode,
            vatNumber = from.vatNumber,
            cashDenominatorRoundingHint = from.cashDenominatorRoundingHint ?: 0L,
            countryCallingCode = from.countryCallingCode ?: 0,
            terminalLocaleString = from.terminalLocale!!,
            countryId = from.countryId?.let { CountryId.valueOf(it) }!!,
            betaFeatures = from.betaFeatures ?: emptySet(),
            features = from.features ?: emptySet(),
            access = from.access?.let(accessMapper::map),
            organizationSettings = from.organizationSettings?.let(organizationSettingsMapper::toOrganizationSettings),
            userUUID = from.userUUID,
            organizationUUID = from.organizationUUID!!,
            isNeedKyc = from.isNeedKyc ?: false,
            isNeedDocUpload = from.isNeedDocUpload ?: false,
            isShowAdvance = from.isShowAdvance ?: false,
            enabledPaymentTypes = from.enabledPaymentTypes?.map { value -> PaymentType.values().firstOrNull { it.value == value } ?: PaymentType.UNKNOWN } ?: emptyList(),
            isGetStartedList = from.isGetStartedList ?: false,
            gratuityAmountMaxPercentage = from.gratuityAmountMaxPercentage,
            manualAppEvents = from.manualAppEvents,
            taxationMode = from.taxationMode,
            taxationType = from.taxationType,
            refundsEnabled = from.refundsEnabled,
        )
}
