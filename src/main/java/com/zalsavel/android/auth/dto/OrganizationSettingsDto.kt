package com.zalsavel.android.auth.dto

import androidx.annotation.Keep
import com.zalsavel.android.serialization.annotations.JsonDeserialize
import com.zalsavel.android.serialization.annotations.JsonSerialize

/**
 * Each section is null when the backend leaves it out.
 */
@Keep
data class OrganizationSettingsDto(
  @JsonDeserialize("customers") @JsonSerialize("customers") val customersSettings: CustomersSettingsDto?,
  @JsonDeserialize("invoice") @JsonSerialize("invoice") val invoiceSettings: InvoiceSettingsDto?,
  @JsonDeserialize("cashRegister") @JsonSerialize("cashRegister") val cashRegisterSettings: CashRegisterSettingsDto?,
  @JsonDeserialize("cashRegisterTss") @JsonSerialize("cashRegisterTss") val cashRegisterTss: CashRegisterTssDto?,
  @JsonDeserialize("klarnaInStore") @JsonSerialize("klarnaInStore") val klarnaInStoreSettings: KlarnaInStoreSettingsDto?,
  @JsonDeserialize("keyIn") @JsonSerialize("keyIn") val keyInSettings: KeyInSettingsDto?,
  @JsonDeserialize("giftCard") @JsonSerialize("giftCard") val giftCardSettings: GiftCardSettingsDto?,
  @JsonDeserialize("venmoQrc") @JsonSerialize("venmoQrc") val venmoQrcSettings: VenmoQrcSettingsDto?
)
