package com.torlatro.android.entities

/**
 * The kind of tax the merchant charges.
 */
enum class TaxationType {
    VAT,
    SALES_TAX,
}
