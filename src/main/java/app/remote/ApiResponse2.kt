/*
 * Contract for an API response: success flag, status code and JSON parsing.
 */
package app.remote

import json.JsonObject2
import java.io.IOException

interface ApiResponse2 {

    interface JsonParser<T> {
        @Throws(IOException::class)
        fun parse(json: JsonObject2): T
    }

    fun isSuccessful(): Boolean

    val status: Int

    fun <T> parseWith(parser: JsonParser<T>): T
}
