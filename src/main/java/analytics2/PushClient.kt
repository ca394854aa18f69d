package analytics2

import app.remote.ApiClient
import json.JsonObject2

/**
 * Sends one batch of the events stored under tag; the outcome arrives through the callback.
 */
internal interface PushClient {
    val tag: String

    fun post(events: List<JsonObject2>, callback: ApiClient.Callback2)
}
