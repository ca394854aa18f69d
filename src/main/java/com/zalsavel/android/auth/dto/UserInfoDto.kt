/*
 * Holds one signed-in user's account, organization, cash register, tax and feature settings as a
 * single value. Each property carries the same upper-case key on its backing field and on its
 * constructor parameter, one for writing and one for reading. Only timeZoneId and userUUID are
 * non-nullable, so callers must handle null for nearly every other property. Equality compares
 * every property through a nested ladder of checks. The hash is built from a subset of those
 * properties, so objects that are equal always hash alike.
 */
package com.zalsavel.android.auth.dto

import androidx.annotation.Keep
import com.zalsavel.android.serialization.annotations.JsonDeserialize
import com.zalsavel.android.serialization.annotations.JsonSerialize
import com.torlatro.android.entities.CurrencyId
import com.torlatro.android.entities.TaxationMode
import com.torlatro.android.entities.TaxationType
import com.torlatro.android.entities.TimeZoneId
import java.math.BigDecimal
import java.util.Objects

@Keep
class UserInfoDto(
    @field:JsonSerialize("PUBLIC_NAME")
    @param:JsonDeserialize("PUBLIC_NAME")
    val publicName: String?,

    @field:JsonSerialize("USER_FULL_NAME")
    @param:JsonDeserialize("USER_FULL_NAME")
    val username: String?,

    @field:JsonSerialize("ORGANIZATION_NAME")
    @param:JsonDeserialize("ORGANIZATION_NAME")
    val organizationName: String?,

    @field:JsonSerialize("IS_OWNER_ACCOUNT")
    @param:JsonDeserialize("IS_OWNER_ACCOUNT")
    val isOwnerAccount: Boolean?,

    @field:JsonSerialize("TIME_ZONE_ID")
    @param:JsonDeserialize("TIME_ZONE_ID")
    val timeZoneId: TimeZoneId,

    @field:JsonSerialize("CASH_DENOMINATORS")
    @param:JsonDeserialize("CASH_DENOMINATORS")
    val cashDenominators: List<Long>?,

    @field:JsonSerialize("CURRENCY")
    @param:JsonDeserialize("CURRENCY")
    val currency: CurrencyId?,

    @field:JsonSerialize("IS_CASH_REGISTER_OPEN")
    @param:JsonDeserialize("IS_CASH_REGISTER_OPEN")
    val isCashRegisterOpen: Boolean?,

    @field:JsonSerialize("HAS_CASH_REGISTER")
    @param:JsonDeserialize("HAS_CASH_REGISTER")
    val hasCashRegister: Boolean?,

    @field:JsonSerialize("IS_CASH_REGISTER_ADMIN")
    @param:JsonDeserialize("IS_CASH_REGISTER_ADMIN")
    val isCashRegisterAdmin: Boolean?,

    @field:JsonSerialize("EMAIL_ADDRESS")
    @param:JsonDeserialize("EMAIL_ADDRESS")
    val emailAddress: String?,

    @field:JsonSerialize("IMAGE_URL_TEMPLATE")
    @param:JsonDeserialize("IMAGE_URL_TEMPLATE")
    val imageUrlTemplate: String?,

    @field:JsonSerialize("USES_VAT")
    @param:JsonDeserialize("USES_VAT")
    val isUsesVat: Boolean?,

    @field:JsonSerialize("DEFAULT_VAT_PERCENTAGE")
    @param:JsonDeserialize("DEFAULT_VAT_PERCENTAGE")
    val defaultVatPercentage: BigDecimal?,

    @field:JsonSerialize("ALLOWED_VAT_PERCENTAGES")
    @param:JsonDeserialize("ALLOWED_VAT_PERCENTAGES")
    val allowedVATPercentages: List<BigDecimal>?,

    @field:JsonSerialize("TAX_CODES")
    @param:JsonDeserialize("TAX_CODES")
    val availableTaxCodes: List<TaxCodeDto>?,

    @field:JsonSerialize("DEFAULT_TAX_CODE")
    @param:JsonDeserialize("DEFAULT_TAX_CODE")
    val defaultTaxCode: String?,

    @field:JsonSerialize("VAT_NUMBER")
    @param:JsonDeserialize("VAT_NUMBER")
    val vatNumber: String?,

    @field:JsonSerialize("CASH_DENOMINATOR_ROUNDING_HINT")
    @param:JsonDeserialize("CASH_DENOMINATOR_ROUNDING_HINT")
    val cashDenominatorRoundingHint: Long?,

    @field:JsonSerialize("COUNTRY_CALLING_CODE")
    @param:JsonDeserialize("COUNTRY_CALLING_CODE")
    val countryCallingCode: Int?,

    @field:JsonSerialize("TERMINAL_LOCALE")
    @param:JsonDeserialize("TERMINAL_LOCALE")
    val terminalLocale: String?,

    @field:JsonSerialize("COUNTRY_ID")
    @param:JsonDeserialize("COUNTRY_ID")
    val countryId: String?,

    @field:JsonSerialize("BETA_FEATURES")
    @param:JsonDeserialize("BETA_FEATURES")
    val betaFeatures: Set<String>?,

    @field:JsonSerialize("FEATURES")
    @param:JsonDeserialize("FEATURES")
    val features: Set<String>?,

    @field:JsonSerialize("ACCESS")
    @param:JsonDeserialize("ACCESS")
    val access: AccessDto?,

    @field:JsonSerialize("ORGANIZATION_SETTINGS")
    @param:JsonDeserialize("ORGANIZATION_SETTINGS")
    val organizationSettings: OrganizationSettingsDto?,

    @field:JsonSerialize("USER_UUID")
    @param:JsonDeserialize("USER_UUID")
    val userUUID: String,

    @field:JsonSerialize("ORGANIZATION_UUID")
    @param:JsonDeserialize("ORGANIZATION_UUID")
    val organizationUUID: String?,

    @field:JsonSerialize("NEED_KYC")
    @param:JsonDeserialize("NEED_KYC")
    var isNeedKyc: Boolean?,

    @field:JsonSerialize("NEEDS_DOC_UPLOAD")
    @param:JsonDeserialize("NEEDS_DOC_UPLOAD")
    var isNeedDocUpload: Boolean?,

    @field:JsonSerialize("SHOW_ADVANCE")
    @param:JsonDeserialize("SHOW_ADVANCE")
    val isShowAdvance: Boolean?,

    @field:JsonSerialize("ENABLED_PAYMENT_TYPES")
    @param:JsonDeserialize("ENABLED_PAYMENT_TYPES")
    val enabledPaymentTypes: List<String>?,

    @field:JsonSerialize("HAS_GET_STARTED_LIST")
    @param:JsonDeserialize("HAS_GET_STARTED_LIST")
    val isGetStartedList: Boolean?,

    @field:JsonSerialize("GRATUITY_AMOUNT_MAX_PERCENTAGE")
    @param:JsonDeserialize("GRATUITY_AMOUNT_MAX_PERCENTAGE")
    val gratuityAmountMaxPercentage: String?,

    @field:JsonSerialize("MANUAL_APP_EVENTS")
    @param:JsonDeserialize("MANUAL_APP_EVENTS")
    val manualAppEvents: Map<String, String>?,

    @field:JsonSerialize("TAXATION_MODE")
    @param:JsonDeserialize("TAXATION_MODE")
    val taxationMode: TaxationMode?,

    @field:JsonSerialize("TAXATION_TYPE")
    @param:JsonDeserialize("TAXATION_TYPE")
    val taxationType: TaxationType?,

    @field:JsonSerialize("REFUNDS_ENABLED")
    @param:JsonDeserialize("REFUNDS_ENABLED")
    val refundsEnabled: Boolean?,
) {

    // Gives value equality over every constructor property, written as a ladder of nested ifs
    // where each level tests a small group. Kotlin == on nullable values treats two nulls as equal
    // and otherwise calls equals. Lists, sets and the map therefore compare by contents, and
    // nested DTOs compare through their own equals.
    override fun equals(other: Any?): Boolean {
        // The type check comes first, so null or any other class returns false from the outermost
        // else. The smart cast then lets every later line read other's properties.
        if (other is UserInfoDto) {
            // Within a level the checks are joined with &&, so the first mismatch skips the rest
            // of that level and falls to its else. The grouping into levels has no effect beyond
            // that.
            if (other.publicName == publicName && other.username == username) {
                if (other.organizationName == organizationName && other.isOwnerAccount == isOwnerAccount) {
                    if (other.timeZoneId == timeZoneId) {
                        if (other.cashDenominators == cashDenominators) {
                            if (other.currency == currency && other.isCashRegisterOpen == isCashRegisterOpen && other.hasCashRegister == hasCashRegister) {
                                if (other.isCashRegisterAdmin == isCashRegisterAdmin && other.emailAddress == emailAddress && other.imageUrlTemplate == imageUrlTemplate) {
                                    // BigDecimal.equals counts scale. A defaultVatPercentage of
                                    // 7.0 against 7.00, or the same pair inside
                                    // allowedVATPercentages, makes the objects unequal even though
                                    // the numbers match.
                                    if (other.isUsesVat == isUsesVat && other.defaultVatPercentage == defaultVatPercentage && other.allowedVATPercentages == allowedVATPercentages) {
                                        if (other.availableTaxCodes == availableTaxCodes && other.defaultTaxCode == defaultTaxCode && other.vatNumber == vatNumber) {
                                            if (other.cashDenominatorRoundingHint == cashDenominatorRoundingHint && other.countryCallingCode == countryCallingCode && other.terminalLocale == terminalLocale) {
                                                if (other.countryId == countryId && other.betaFeatures == betaFeatures && other.features == features) {
                                                    if (other.access == access && other.organizationSettings == organizationSettings && other.userUUID == userUUID) {
                                                        if (other.organizationUUID == organizationUUID && other.isNeedKyc == isNeedKyc && other.isNeedDocUpload == isNeedDocUpload) {
                                                            if (other.isShowAdvance == isShowAdvance && other.enabledPaymentTypes == enabledPaymentTypes && other.isGetStartedList == isGetStartedList) {
                                                                if (other.gratuityAmountMaxPercentage == gratuityAmountMaxPercentage && other.manualAppEvents == manualAppEvents && other.taxationMode == taxationMode) {
                                                                    // The innermost test has no else branch. When only
                                                                    // taxationType or refundsEnabled differ, control
                                                                    // leaves the ladder and reaches the final return
                                                                    // false below.
                                                                    if (other.taxationType == taxationType && other.refundsEnabled == refundsEnabled) {
                                                                        return true
                                                                    }
                                                                } else {
                                                                    return false
                                                                }
                                                            } else {
                                                                return false
                                                            }
                                                        } else {
                                                            return false
                                                        }
                                                    } else {
                                                        return false
                                                    }
                                                } else {
                                                    return false
                                                }
                                            } else {
                                                return false
                                            }
                                        } else {
                                            return false
                                        }
                                    } else {
                                        return false
                                    }
                                } else {
                                    return false
                                }
                            } else {
                                return false
                            }
                        } else {
                            return false
                        }
                    } else {
                        return false
                    }
                } else {
                    return false
                }
            } else {
                return false
            }
        } else {
            return false
        }
        // Reached only when the innermost group fails, for example two objects identical except
        // for refundsEnabled true against false. Every earlier mismatch has already returned from
        // its own else.
        return false
    }

    // Hashes a subset of the properties compared in equals. Leaving out username,
    // organizationName, isOwnerAccount and refundsEnabled keeps equal objects hashing equally, but
    // objects differing only there share a hash. isNeedKyc and isNeedDocUpload are var and are
    // included, so changing either after storing the object as a hash key changes its hash code.
    override fun hashCode(): Int {
        // Objects.hash passes these values, in this order, to Arrays.hashCode. That starts at 1,
        // multiplies by 31 per element and adds 0 for a null. For two values a and b the result is
        // 31*(31*1+h(a))+h(b), so reordering the arguments changes every hash.
        return Objects.hash(
            publicName,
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
            terminalLocale,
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
            taxationType
        )
    }
}
