package app.network

import kotlinx.serialization.json.Json

/**
 * Shared Json instance, built once and reused by every caller.
 */
object ClientHolder {
    val client = Json {
        ignoreUnknownKeys = true
    }
}

/** The shared Json instance under the name the config code uses. */
val jsonParser: Json get() = ClientHolder.client
