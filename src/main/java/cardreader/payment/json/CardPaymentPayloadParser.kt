/*
 * Maps a JSON object with camelCase keys into a CardPaymentPayload, taking currency and reference
 * id from the constructor rather than from the JSON. Only amount and cardPaymentUUID are required,
 * and each missing one raises IOException. Every other field becomes null when absent, and a
 * malformed date is logged and becomes null through parseDate instead of failing the parse.
 */
package cardreader.payment.json

import app.remote.ApiResponse2.JsonParser
import com.torlatro.sdk.feature.cardreader.payment.refunds.CardPaymentPayload
import json.JsonException
import json.JsonObject2
import java.io.IOException
import java.util.Currency

internal class CardPaymentPayloadParser(private val currency: Currency, private val referenceId: String) : JsonParser<CardPaymentPayload> {

    override fun parse(json: JsonObject2): CardPaymentPayload {
        // IOExceptions thrown inside this block are not JsonExceptions, so they pass through the
        // catch unwrapped.
        try {
            // With -1 as the default, -1 means missing; a response whose amount really is -1 is
            // rejected the same way.
            val amount = json.optLong("amount", -1L)
            if (amount == -1L) {
                throw IOException("amount field is missed or null")
            }
            val cardPaymentUUID = getString(json, "cardPaymentUUID")
                ?: throw IOException("cardPaymentUUID field is missed or null")

            // parseDate runs only when the string exists, so both a missing date and an unparsable
            // one end up as null.
            val date = getString(json, "date")?.let { parseDate(it) }
            val referenceNumber = getString(json, "referenceNumber")
            val cardType = getString(json, "cardType")
            val cardEntryMode = getString(json, "cardPaymentEntryMode")
            val panLastDigits = getString(json, "panLastDigits")
            val applicationName = getString(json, "applicationName")

            // Arguments are positional, so their order must follow CardPaymentPayload's
            // constructor.
            return CardPaymentPayload(
                referenceId,
                amount,
                cardPaymentUUID,
                false,
                currency,
                date,
                cardType,
                referenceNumber,
                panLastDigits,
                cardEntryMode,
                applicationName
            )

        } catch (e: JsonException) { // Wrap mapping exception to IO exception
            throw IOException(e)
        }
    }
}
