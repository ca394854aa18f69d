package com.torlatro.android.entities

import java.math.BigDecimal

/**
 * A tax code the merchant may pick for an item: its [code], a [name] and its [percentage].
 */
data class TaxCode(
    val code: String,
    val name: String?,
    val percentage: BigDecimal?,
)
