package com.torlatro.android.entities

/**
 * Whether prices are entered with tax included or with tax added on top.
 */
enum class TaxationMode {
    INCLUSIVE,
    EXCLUSIVE,
}
