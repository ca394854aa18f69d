/*
 * Holds the user's access entries as the backend sends them: one nullable string per area. Each is
 * read and written under the upper-case JSON name in its annotations.
 */
package com.zalsavel.android.auth.dto

import androidx.annotation.Keep
import com.zalsavel.android.serialization.annotations.JsonDeserialize
import com.zalsavel.android.serialization.annotations.JsonSerialize

/**
 * Keep stops shrinking from removing or renaming this class.
 */
@Keep
data class AccessDto(
  @JsonDeserialize("E_MONEY") @JsonSerialize("E_MONEY") val eMoney: String?,
  @JsonDeserialize("API_MERCHANT_DBA_DATA") @JsonSerialize("API_MERCHANT_DBA_DATA") val apiMerchantDbaData: String?,
  @JsonDeserialize("API_ORGANIZATION") @JsonSerialize("API_ORGANIZATION") val apiOrganization: String?,
  @JsonDeserialize("INVOICE") @JsonSerialize("INVOICE") val invoice: String?,
  @JsonDeserialize("CASH_REGISTER") @JsonSerialize("CASH_REGISTER") val cashRegister: String?,
  @JsonDeserialize("LIBRARY") @JsonSerialize("LIBRARY") val library: String?,
  @JsonDeserialize("ACCOUNT_SETTINGS") @JsonSerialize("ACCOUNT_SETTINGS") val accountSettings: String?,
  @JsonDeserialize("EXTENDED_REPORT_INSIGHTS") @JsonSerialize("EXTENDED_REPORT_INSIGHTS") val extendedReportInsights: String?
)
