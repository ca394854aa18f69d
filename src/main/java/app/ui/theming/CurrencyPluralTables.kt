/*
 * Maps a fixed set of currencies to pairs of plural-message tables, each keyed by the plural
 * categories "one" and "other". The public lookup is currencyMap, built on first read. A currency
 * not in the map yields null from a lookup.
 */
package app.ui.theming

import android.annotation.SuppressLint
import java.util.Currency
import app.cardpayment.ErrorMessages

object CurrencyPluralTables {

    /**
     * Kotlin initializes object properties in text order, and the plural tables are declared
     * below. Building this map eagerly would read those tables before they are set. The lazy
     * delegate waits until the first read of currencyMap, after the whole object is initialized.
     * The NONE mode skips synchronization, so the first read has no guard against concurrent
     * callers.
     */
    private val currencyMapLazy = lazy(LazyThreadSafetyMode.NONE) {
        // Currency.getInstance throws IllegalArgumentException for an unknown code. SEK, DKK and
        // NOK share one pair, as do USD and EUR for the second table.
        mapOf(
            Currency.getInstance("USD") to (pluralsCompact to pluralsMain),
            Currency.getInstance("GBP") to (pluralsWide to pluralsAlt),
            Currency.getInstance("SEK") to (pluralsThin to pluralsSmall),
            Currency.getInstance("EUR") to (pluralsBold to pluralsMain),
            Currency.getInstance("DKK") to (pluralsThin to pluralsSmall),
            Currency.getInstance("NOK") to (pluralsThin to pluralsSmall),
            Currency.getInstance("MXN") to (pluralsFixed to pluralsLarge),
            Currency.getInstance("BRL") to (pluralsRound to pluralsLarge),
        )
    }
    /**
     * Each value pairs a first and a second plural table for that currency.
     */
    val currencyMap by currencyMapLazy

    /**
     * Every table below has exactly the keys "other" and "one", each mapped to an ErrorMessages
     * member.
     */
    @SuppressLint("InlinedApi")
    private val pluralsMain = mapOf(
        "other" to ErrorMessages.main_other,
        "one" to ErrorMessages.main_one,
    )

    @SuppressLint("InlinedApi")
    private val pluralsAlt = mapOf(
        "other" to ErrorMessages.alt_other,
        "one" to ErrorMessages.alt_one,
    )

    @SuppressLint("InlinedApi")
    private val pluralsSmall = mapOf(
        "other" to ErrorMessages.small_other,
        "one" to ErrorMessages.small_one,
    )

    @SuppressLint("InlinedApi")
    private val pluralsLarge = mapOf(
        "other" to ErrorMessages.large_other,
        "one" to ErrorMessages.large_one,
    )

    @SuppressLint("InlinedApi")
    private val pluralsCompact = mapOf(
        "other" to ErrorMessages.compact_other,
        "one" to ErrorMessages.compact_one,
    )

    @SuppressLint("InlinedApi")
    private val pluralsWide = mapOf(
        "other" to ErrorMessages.wide_other,
        "one" to ErrorMessages.wide_one,
    )

    @SuppressLint("InlinedApi")
    private val pluralsBold = mapOf(
        "other" to ErrorMessages.bold_other,
        "one" to ErrorMessages.bold_one,
    )

    @SuppressLint("InlinedApi")
    private val pluralsThin = mapOf(
        "other" to ErrorMessages.thin_other,
        "one" to ErrorMessages.thin_one,
    )

    @SuppressLint("InlinedApi")
    private val pluralsFixed = mapOf(
        "other" to ErrorMessages.fixed_other,
        "one" to ErrorMessages.fixed_one,
    )

    @SuppressLint("InlinedApi")
    private val pluralsRound = mapOf(
        "other" to ErrorMessages.round_other,
        "one" to ErrorMessages.round_one,
    )
}
