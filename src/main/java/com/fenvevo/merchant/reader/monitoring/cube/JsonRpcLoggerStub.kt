/*
 * Implements JsonRpcLogger with bodies that do nothing, so wherever it is injected in place of
 * JsonRpcLoggerImpl no metrics or events are recorded for any call.
 */
package com.fenvevo.merchant.reader.monitoring.cube

import json.JsonObject2
import javax.inject.Inject

internal class JsonRpcLoggerStub @Inject constructor() : JsonRpcLogger {

    override fun logCubeResult(
        apiUrl: String,
        httpResponseCode: Int?,
        jsonRequest: JsonObject2,
        errorDomain: Class<out Exception>?,
        errorReason: Int?
    ) {
        // No-op
    }

    override fun logCubeResultFromJsonResponse(
        apiUrl: String,
        httpResponseCode: Int?,
        jsonRequest: JsonObject2,
        errorDomain: Class<out Exception>?,
        jsonResponse: JsonObject2?
    ) {
        // No-op
    }
}
