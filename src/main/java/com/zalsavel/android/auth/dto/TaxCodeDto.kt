/*
 * A tax code as the backend sends it, with every field nullable; the user config mapper drops an
 * entry whose code is null.
 */
package com.zalsavel.android.auth.dto

import androidx.annotation.Keep
import com.zalsavel.android.serialization.annotations.JsonDeserialize
import com.zalsavel.android.serialization.annotations.JsonSerialize
import java.math.BigDecimal

@Keep
data class TaxCodeDto(
  @JsonDeserialize("code") @JsonSerialize("code") val code: String?,
  @JsonDeserialize("name") @JsonSerialize("name") val name: String?,
  @JsonDeserialize("percentage") @JsonSerialize("percentage") val percentage: BigDecimal?
)
