/*
 * Carries a nullable enabled flag under the "enabled" JSON key, with equality and hashing based on
 * that flag.
 */
package com.zalsavel.android.auth.dto

import androidx.annotation.Keep
import com.zalsavel.android.serialization.annotations.JsonDeserialize
import com.zalsavel.android.serialization.annotations.JsonSerialize
import java.util.Objects

@Keep
class CustomersSettingsDto(
  @JsonDeserialize("enabled") @JsonSerialize("enabled") val isEnabled: Boolean?
) {
  /**
   * Null is a value of its own here: it equals another null but never equals false.
   */
  override fun equals(other: Any?): Boolean = other is CustomersSettingsDto && other.isEnabled == isEnabled

  override fun hashCode(): Int {
    return Objects.hash(isEnabled)
  }
}
