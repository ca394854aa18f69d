/*
 * Reads just the protocol state and conversation result from JSON into an EmvResult. The state is
 * required and raises IOException when missing, and JSON errors are wrapped with a syntax-error
 * message.
 */
package cardreader.payment.json

import app.remote.ApiResponse2.JsonParser
import json.JsonException
import json.JsonObject2
import java.io.IOException

internal class EmvResultParser : JsonParser<EmvResult> {

    override fun parse(json: JsonObject2): EmvResult {
        try {
            val state = getString(json, "EMV_PROTOCOL_STATE")
                ?: throw IOException("EMV_PROTOCOL_STATE field is missed or null")
            // Unlike EmvPaymentParser, a missing result is allowed here and stays null.
            val result = getString(json, "EMV_CONVERSATION_RESULT")
            return EmvResult(state, result)
        } catch (e: JsonException) { // Wrap mapping exception to IO exception
            throw IOException("Syntax error", e)
        }
    }
}
