package com.zalsavel.android.auth.dto

import androidx.annotation.Keep
import com.zalsavel.android.serialization.annotations.JsonDeserialize
import com.zalsavel.android.serialization.annotations.JsonSerialize

/**
 * The backend's user config: the merchant's user info and the transaction limits by currency and
 * payment type, each with the hash it was sent with.
 */
@Keep
data class UserConfigDto(
  @JsonDeserialize("userInfo") @JsonSerialize("userInfo") val userInfo: UserInfoDto,
  @JsonDeserialize("userInfoHash") @JsonSerialize("userInfoHash") val userInfoHash: String?,
  @JsonDeserialize("transactionConfigHash") @JsonSerialize("transactionConfigHash") val transactionConfigHash: String?,
  @JsonDeserialize("transactionConfig") @JsonSerialize("transactionConfig") val transactionConfig: Map<String, Map<String, TransactionConfigEntryDto>>?
)

@Keep
data class TransactionConfigEntryDto(
  @JsonDeserialize("MIN_TRANSACTION_AMOUNT") @JsonSerialize("MIN_TRANSACTION_AMOUNT") val minTransactionAmount: Long?,
  @JsonDeserialize("MAX_TRANSACTION_AMOUNT") @JsonSerialize("MAX_TRANSACTION_AMOUNT") val maxTransactionAmount: Long?,
  @JsonDeserialize("CARD_HOLDER_ENTRY_PAN_REGEX") @JsonSerialize("CARD_HOLDER_ENTRY_PAN_REGEX") val cardHolderEntryPanRegex: String?
)
