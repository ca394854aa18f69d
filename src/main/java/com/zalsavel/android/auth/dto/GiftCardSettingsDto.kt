/*
 * Holds two nullable gift-card flags, "enabled" and "checkoutEnabled", which map to the same JSON
 * keys for reading and writing. Equality and hashCode both use exactly these two fields.
 */
package com.zalsavel.android.auth.dto

import androidx.annotation.Keep
import com.zalsavel.android.serialization.annotations.JsonDeserialize
import com.zalsavel.android.serialization.annotations.JsonSerialize
import java.util.Objects

@Keep
class GiftCardSettingsDto(
  @JsonDeserialize("enabled") @JsonSerialize("enabled") val isEnabled: Boolean?,
  @JsonDeserialize("checkoutEnabled") @JsonSerialize("checkoutEnabled") val isCheckoutEnabled: Boolean?
) {
  /**
   * Both flags must match, with null matching only null, so enabled=true with checkoutEnabled=null
   * differs from true with false.
   */
  override fun equals(other: Any?): Boolean =
    other is GiftCardSettingsDto && other.isEnabled == isEnabled && other.isCheckoutEnabled == isCheckoutEnabled

  override fun hashCode(): Int {
    return Objects.hash(isEnabled, isCheckoutEnabled)
  }
}
