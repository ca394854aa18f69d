/*
 * Wraps a non-null TssVersion that maps to the "version" JSON key both ways.
 */
package com.zalsavel.android.auth.dto

import androidx.annotation.Keep
import com.zalsavel.android.serialization.annotations.JsonDeserialize
import com.zalsavel.android.serialization.annotations.JsonSerialize
import com.torlatro.android.entities.TssVersion
import java.util.Objects

@Keep
class CashRegisterTssDto(
  @JsonDeserialize("version") @JsonSerialize("version") val version: TssVersion
) {
  /**
   * Equality uses only version, which matches the single-field hash below, so instances behave
   * correctly as set members or map keys.
   */
  override fun equals(other: Any?): Boolean = other is CashRegisterTssDto && other.version == version

  override fun hashCode(): Int {
    return Objects.hash(version)
  }
}
