package app.network

import kotlinx.serialization.json.Json

/**
 * Shared top-level Json instance, built once and reused by every caller.
 */
val json = Json {
    ignoreUnknownKeys = true
}
