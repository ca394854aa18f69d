/*
 * Maps a refund response into a RefundPayload, combining the caller's original amount with AMOUNT,
 * CARD_PAYMENT_UUID, CARD_TYPE and MASKED_PAN from the JSON. CARD_TYPE and MASKED_PAN may be null,
 * and JSON errors are wrapped in IOException with their cause.
 */
package cardreader.payment.json

import app.remote.ApiResponse2.JsonParser
import com.torlatro.sdk.feature.cardreader.payment.refunds.RefundPayload
import json.JsonException
import json.JsonObject2
import java.io.IOException
import kotlin.math.abs

internal class RefundPayloadParser(private val originalAmount: Long) : JsonParser<RefundPayload> {

    override fun parse(json: JsonObject2): RefundPayload {
        try {
            // There is no -1 sentinel here; abs() turns a response amount of -500 into 500 before
            // it is stored.
            val amount = abs(json.getLong("AMOUNT"))
            val cardPaymentUUID = getString(json, "CARD_PAYMENT_UUID")
                ?: throw IOException("AMOUNT field is missed or null")
            val cardType = getString(json, "CARD_TYPE")
            val maskedPan = getString(json, "MASKED_PAN")

            return RefundPayload(originalAmount, amount, cardPaymentUUID, cardType, maskedPan)

        } catch (e: JsonException) { // Wrap mapping exception to IO exception
            throw IOException(e)
        }
    }
}
