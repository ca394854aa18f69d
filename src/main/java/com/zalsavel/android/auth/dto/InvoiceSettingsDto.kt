/*
 * Carries the invoice settings as two nullable flags bound to the "enabled" and "checkoutEnabled"
 * JSON keys. It compares and hashes instances on those two flags together.
 */
package com.zalsavel.android.auth.dto

import androidx.annotation.Keep
import com.zalsavel.android.serialization.annotations.JsonDeserialize
import com.zalsavel.android.serialization.annotations.JsonSerialize
import java.util.Objects

@Keep
class InvoiceSettingsDto(
  @JsonDeserialize("enabled") @JsonSerialize("enabled") val isEnabled: Boolean?,
  @JsonDeserialize("checkoutEnabled") @JsonSerialize("checkoutEnabled") val isCheckoutEnabled: Boolean?
) {
  /**
   * Keeps equals in line with hashCode so that equal instances always hash alike, and a null flag
   * never equals false.
   */
  override fun equals(other: Any?): Boolean =
    other is InvoiceSettingsDto && other.isEnabled == isEnabled && other.isCheckoutEnabled == isCheckoutEnabled

  override fun hashCode(): Int {
    return Objects.hash(isEnabled, isCheckoutEnabled)
  }
}
