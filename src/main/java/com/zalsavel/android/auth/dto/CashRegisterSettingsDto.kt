/*
 * Holds the cash-register settings as a single nullable tss value, read from and written to the
 * "tss" JSON key, and compares and hashes instances by that value alone.
 */
package com.zalsavel.android.auth.dto

import androidx.annotation.Keep
import com.zalsavel.android.serialization.annotations.JsonDeserialize
import com.zalsavel.android.serialization.annotations.JsonSerialize
import com.torlatro.android.entities.TssOptInOut
import java.util.Objects

@Keep
class CashRegisterSettingsDto(
  @JsonDeserialize("tss") @JsonSerialize("tss") val tss: TssOptInOut?
) {
  /**
   * Two instances with a null tss are equal, and their hashes match because Objects.hash treats
   * null consistently.
   */
  override fun equals(other: Any?): Boolean = other is CashRegisterSettingsDto && other.tss == tss

  override fun hashCode(): Int {
    return Objects.hash(tss)
  }
}
