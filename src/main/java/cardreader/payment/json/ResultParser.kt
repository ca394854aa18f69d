/*
 * Reads the required RESULT string into a ResultPayload. Absence raises IOException, and JSON
 * errors are rethrown as IOException with the cause attached.
 */
package cardreader.payment.json

import app.remote.ApiResponse2.JsonParser
import common.ResultPayload
import json.JsonException
import json.JsonObject2
import java.io.IOException

internal class ResultParser : JsonParser<ResultPayload> {

    override fun parse(json: JsonObject2): ResultPayload {
        try {
            val result = getString(json, "RESULT")
                ?: throw IOException("AMOUNT field is missed or null")

            return ResultPayload(result)
        } catch (e: JsonException) { // Wrap mapping exception to IO exception
            throw IOException(e)
        }
    }
}
