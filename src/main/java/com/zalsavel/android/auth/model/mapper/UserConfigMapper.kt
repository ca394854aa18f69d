/*
 * Turns the backend's user config DTOs into the app's entities. The top map converts the
 * transaction limits itself and hands the user info to the UserInfoDto map. That map fills
 * defaults for optional fields and passes any organization settings to the private map, which
 * calls one mapper per section. Only a missing terminal locale, country or organization UUID, or a
 * country name with no CountryId, throws; the exception ends the whole mapping.
 */
package com.zalsavel.android.auth.model.mapper

import com.torlatro.android.entities.Access
import com.torlatro.android.entities.CountryId
import com.torlatro.android.entities.CurrencyId
import com.torlatro.android.entities.OrganizationSettings
import com.torlatro.android.entities.PaymentType
import com.torlatro.android.entities.TaxCode
import com.torlatro.android.entities.TransactionConfig
import com.torlatro.android.entities.TransactionConfigEntry
import com.torlatro.android.entities.UserConfig
import com.torlatro.android.entities.UserInfo
import com.torlatro.android.entities.VenmoQrcSettings
import com.zalsavel.android.auth.dto.OrganizationSettingsDto
import com.zalsavel.android.auth.dto.UserConfigDto
import com.zalsavel.android.auth.dto.UserInfoDto

/**
 * Builds the user config from the backend's answer. Missing flags are false and missing lists
 * empty; a currency or payment type this app doesn't know is left out.
 */
internal class UserConfigMapper {

    /**
     * Missing hashes become empty strings. For limits under a currency name that matches no
     * CurrencyId, that currency's entries are dropped from the map. Their payment type keys still
     * enter the key set built below, because that set reads every currency. For example, {"EUR":
     * {"CARD": e}, "ZZZ": {"CASH": f}} keeps only EUR in the map, yet the set holds CARD and CASH.
     */
    fun map(from: UserConfigDto): UserConfig = UserConfig(
        userInfo = map(from.userInfo),
        uuid = from.userInfoHash.orEmpty(),
        key = from.transactionConfigHash.orEmpty(),
        transactionConfig = TransactionConfig(
            from.transactionConfig.orEmpty().mapNotNull { (currency, entries) ->
                val currencyId = CurrencyId.values().firstOrNull { it.name == currency } ?: return@mapNotNull null
                // Payment type keys stay as the backend's strings; limits and the PAN regex are
                // copied as they are, nulls included.
                currencyId to entries.mapValues { (_, entry) ->
                    TransactionConfigEntry(entry.minTransactionAmount, entry.maxTransactionAmount, entry.cardHolderEntryPanRegex)
                }
            }.toMap(),
            0L,
            from.transactionConfig.orEmpty().values.flatMap { it.keys }.toSet(),
        ),
    )

    /**
     * Arguments are positional, so their order must follow the UserInfo constructor. A missing
     * currency becomes EUR, and a missing rounding hint or calling code becomes 0. Tax codes
     * without a code are dropped. An unknown enabled payment type becomes PaymentType.UNKNOWN and
     * stays in the list. CountryId.valueOf throws IllegalArgumentException for a name that is not
     * a constant.
     */
    fun map(from: UserInfoDto): UserInfo = UserInfo(
        from.publicName,
        from.username,
        from.organizationName,
        from.isOwnerAccount ?: false,
        from.timeZoneId,
        from.cashDenominators.orEmpty(),
        from.currency ?: CurrencyId.EUR,
        from.isCashRegisterOpen ?: false,
        from.hasCashRegister ?: false,
        from.isCashRegisterAdmin ?: false,
        from.emailAddress,
        from.imageUrlTemplate,
        from.isUsesVat ?: false,
        from.defaultVatPercentage,
        from.allowedVATPercentages.orEmpty(),
        from.availableTaxCodes.orEmpty().mapNotNull { dto -> dto.code?.let { TaxCode(it, dto.name, dto.percentage) } },
        from.defaultTaxCode,
        from.vatNumber,
        from.cashDenominatorRoundingHint ?: 0L,
        from.countryCallingCode ?: 0,
        requireNotNull(from.terminalLocale) { "User info without a terminal locale" },
        CountryId.valueOf(requireNotNull(from.countryId) { "User info without a country" }),
        from.betaFeatures.orEmpty(),
        from.features.orEmpty(),
        from.access?.let {
            // Built only when the backend sent an access section; its eight strings pass through
            // in the DTO's order.
            Access(it.eMoney, it.apiMerchantDbaData, it.apiOrganization, it.invoice, it.cashRegister, it.library, it.accountSettings, it.extendedReportInsights)
        },
        from.organizationSettings?.let { map(it) },
        from.userUUID,
        requireNotNull(from.organizationUUID) { "User info without an organization" },
        from.isNeedKyc ?: false,
        from.isNeedDocUpload ?: false,
        from.isShowAdvance ?: false,
        from.enabledPaymentTypes.orEmpty().map { value -> PaymentType.values().firstOrNull { it.value == value } ?: PaymentType.UNKNOWN },
        from.isGetStartedList ?: false,
        from.gratuityAmountMaxPercentage,
        from.manualAppEvents,
        from.taxationMode,
        from.taxationType,
        from.refundsEnabled,
    )

    /**
     * Arguments are positional; each section present is mapped by its own mapper, created per
     * call, and an absent section stays null. Venmo's two flags default to false.
     */
    private fun map(from: OrganizationSettingsDto): OrganizationSettings = OrganizationSettings(
        from.customersSettings?.let { CustomerSettingsMapper().map(it) },
        from.invoiceSettings?.let { InvoiceSettingsMapper().map(it) },
        null,
        from.cashRegisterSettings?.let { CashRegisterSettingsMapper().map(it) },
        from.cashRegisterTss?.let { CashRegisterTssMapper().map(it) },
        from.klarnaInStoreSettings?.let { KlarnaInStoreSettingsMapper().map(it) },
        from.keyInSettings?.let { KeyInSettingsMapper().map(it) },
        from.giftCardSettings?.let { GiftCardSettingsMapper().map(it) },
        null,
        from.venmoQrcSettings?.let { VenmoQrcSettings(it.isEnabled ?: false, it.isCheckoutEnabled ?: false) },
        null,
    )
}
