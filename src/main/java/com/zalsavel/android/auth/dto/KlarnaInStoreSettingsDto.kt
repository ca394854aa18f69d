/*
 * Carries the in-store settings as three nullable flags, mapped to the "enabled",
 * "checkoutEnabled" and "activated" JSON keys in both directions. equals and hashCode both cover
 * all three fields.
 */
package com.zalsavel.android.auth.dto

import androidx.annotation.Keep
import com.zalsavel.android.serialization.annotations.JsonDeserialize
import com.zalsavel.android.serialization.annotations.JsonSerialize
import java.util.Objects

@Keep
class KlarnaInStoreSettingsDto(
  @JsonDeserialize("enabled") @JsonSerialize("enabled") val isEnabled: Boolean?,
  @JsonDeserialize("checkoutEnabled") @JsonSerialize("checkoutEnabled") val isCheckoutEnabled: Boolean?,
  @JsonDeserialize("activated") @JsonSerialize("activated") val isActivated: Boolean?
) {
  /**
   * A single differing flag breaks equality: true/true/null differs from true/true/false, because
   * null is compared as a distinct value.
   */
  override fun equals(other: Any?): Boolean =
    other is KlarnaInStoreSettingsDto && other.isEnabled == isEnabled && other.isCheckoutEnabled == isCheckoutEnabled && other.isActivated == isActivated

  override fun hashCode(): Int {
    return Objects.hash(isEnabled, isCheckoutEnabled, isActivated)
  }
}
