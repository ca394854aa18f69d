/*
 * Builds the per-currency table of paired plural maps, as a function object that
 * PaymentMessageMaps hands to lazy so the table is built once, on first read. Each pair is taken
 * from PaymentMessageMaps getters, and calling invoke directly builds a new map every time.
 */
package app.cardreader.feedback

import java.util.Currency

object CurrencyMapsProvider : () ->
Map<Currency, Pair<Map<String, Int>, Map<String, Int>>> {

    override fun invoke(): Map<Currency, Pair<Map<String, Int>, Map<String, Int>>> {
        // Keys are ISO 4217 codes resolved through Currency.getInstance. SEK, DKK and NOK share
        // the cashback and fee maps. USD and EUR share the balance map as their second element.
        return mapOf(
            Currency.getInstance("USD") to (PaymentMessageMaps.getTotalPlurals() to PaymentMessageMaps.getBalancePlurals()),
            Currency.getInstance("GBP") to (PaymentMessageMaps.getChangePlurals() to PaymentMessageMaps.getTipPlurals()),
            Currency.getInstance("SEK") to (PaymentMessageMaps.getCashbackPlurals() to PaymentMessageMaps.getFeePlurals()),
            Currency.getInstance("EUR") to (PaymentMessageMaps.getTipAmountPlurals() to PaymentMessageMaps.getBalancePlurals()),
            Currency.getInstance("DKK") to (PaymentMessageMaps.getCashbackPlurals() to PaymentMessageMaps.getFeePlurals()),
            Currency.getInstance("NOK") to (PaymentMessageMaps.getCashbackPlurals() to PaymentMessageMaps.getFeePlurals()),
            Currency.getInstance("MXN") to (PaymentMessageMaps.getRefundPlurals() to PaymentMessageMaps.getAmountPlurals()),
            Currency.getInstance("BRL") to (PaymentMessageMaps.getDiscountPlurals() to PaymentMessageMaps.getAmountPlurals())
        )
    }
}
