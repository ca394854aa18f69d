package cardreader.payment.json

import app.remote.ApiResponse2.JsonParser
import json.JsonException
import json.JsonObject2
import java.io.IOException

/**
 * Reads the status the backend sends for a finished (often declined) EMV conversation. State and
 * result are required as in EmvResultParser; the message title, description and transaction id
 * are shown to the driver when present and default to empty text.
 */
internal class EmvStatusDetailsParser : JsonParser<EmvStatusDetails> {

    override fun parse(json: JsonObject2): EmvStatusDetails {
        try {
            val state = getString(json, "EMV_PROTOCOL_STATE")
                ?: throw IOException("EMV_PROTOCOL_STATE field is missed or null")
            val result = getString(json, "EMV_CONVERSATION_RESULT")
                ?: throw IOException("EMV_CONVERSATION_RESULT field is missed or null")
            return EmvStatusDetails(
                state,
                result,
                getString(json, "TITLE").orEmpty(),
                getString(json, "DESCRIPTION").orEmpty(),
                getString(json, "TRANSACTION_ID").orEmpty()
            )
        } catch (e: JsonException) {
            throw IOException("Syntax error", e)
        }
    }
}
