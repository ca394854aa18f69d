/*
 * An Analytics.Event carrying four string labels and a JSON payload.
 */
package analytics2

import json.JsonObject2

internal class AnalyticsEvent2(
    val domain: String,
    val subdomain: String,
    val page: String,
    val action: String,
    val payload: JsonObject2
) : Analytics.Event
