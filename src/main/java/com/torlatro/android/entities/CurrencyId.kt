package com.torlatro.android.entities

/**
 * Currency of the merchant account, by its ISO 4217 code.
 */
enum class CurrencyId {
    AUD, BGN, BRL, CHF, CLP, COP, CZK, DKK, EUR, GBP, HUF, NOK, PLN, RON, SEK, USD,
}
