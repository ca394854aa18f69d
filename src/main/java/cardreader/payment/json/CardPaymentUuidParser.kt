/*
 * Reads the CARD_PAYMENT_UUID string into a CardPaymentUuid. A missing value raises IOException,
 * and JSON errors become an IOException with a syntax-error message and the original cause.
 */
package cardreader.payment.json

import app.remote.ApiResponse2.JsonParser
import json.JsonException
import json.JsonObject2
import java.io.IOException

internal class CardPaymentUuidParser : JsonParser<CardPaymentUuid> {

    override fun parse(json: JsonObject2): CardPaymentUuid {
        try {
            val cardPaymentUuid = json.optString("CARD_PAYMENT_UUID", null)
                ?: throw IOException("CARD_PAYMENT_UUID field is missed or null")
            return CardPaymentUuid(cardPaymentUuid)
        } catch (e: JsonException) {
            throw IOException("Syntax error", e)
        }
    }
}
