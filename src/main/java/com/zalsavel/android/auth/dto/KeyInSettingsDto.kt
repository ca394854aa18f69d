/*
 * Holds three nullable key-in settings flags, enabled, checkoutEnabled and activated, each read
 * from and written to the JSON key of that name. Instances are compared and hashed over all three.
 */
package com.zalsavel.android.auth.dto

import androidx.annotation.Keep
import com.zalsavel.android.serialization.annotations.JsonDeserialize
import com.zalsavel.android.serialization.annotations.JsonSerialize
import java.util.Objects

@Keep
class KeyInSettingsDto(
  @JsonDeserialize("enabled") @JsonSerialize("enabled") val isEnabled: Boolean?,
  @JsonDeserialize("checkoutEnabled") @JsonSerialize("checkoutEnabled") val isCheckoutEnabled: Boolean?,
  @JsonDeserialize("activated") @JsonSerialize("activated") val isActivated: Boolean?
) {
  /**
   * All three flags must be equal, and null matches only null, so an instance with activated=null
   * is not equal to one with activated=false.
   */
  override fun equals(other: Any?): Boolean =
    other is KeyInSettingsDto && other.isEnabled == isEnabled && other.isCheckoutEnabled == isCheckoutEnabled && other.isActivated == isActivated

  override fun hashCode(): Int {
    return Objects.hash(isEnabled, isCheckoutEnabled, isActivated)
  }
}
