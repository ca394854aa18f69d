/*
 * Turns a JSON response text into an ApiResponse2. parse checks the envelope for a status field,
 * keeps the payload object, and wraps both in EnvelopeResponse. Callers then ask isSuccessful and
 * pass a JsonParser to parseWith for the body. Both JSON syntax errors and a missing status reach
 * the caller as IOException.
 */
package app.remote

import json.JsonException
import json.JsonObject2
import java.io.IOException

/**
 * Reads the backend's envelope: RESPONSE_CODE is the status and PAYLOAD the body. A response
 * without a payload parses but is not successful.
 */
internal class DefaultResponseParserFactory : ResponseParserFactory {

    @Throws(IOException::class)
    override fun parse(json: String): ApiResponse2 {
        try {
            val root = JsonObject2(json)
            if (!root.has(RESPONSE_CODE)) {
                throw IOException("$RESPONSE_CODE field is missed")
            }
            // A PAYLOAD that is JSON null gives a null payload here, so the response reports
            // itself unsuccessful.
            val payload = if (root.isNull(PAYLOAD)) null else root.optJsonObject(PAYLOAD)
            return EnvelopeResponse(root.getInt(RESPONSE_CODE), payload)
        } catch (e: JsonException) {
            throw IOException("Syntax error", e)
        }
    }

    private class EnvelopeResponse(override val status: Int, private val payload: JsonObject2?) : ApiResponse2 {

        override fun isSuccessful(): Boolean = payload != null

        override fun <T> parseWith(parser: ApiResponse2.JsonParser<T>): T =
            parser.parse(payload ?: throw IOException("$PAYLOAD field is missed"))
    }

    private companion object {
        const val RESPONSE_CODE = "RESPONSE_CODE"
        const val PAYLOAD = "PAYLOAD"
    }
}
