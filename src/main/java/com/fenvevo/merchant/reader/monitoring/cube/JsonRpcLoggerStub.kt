package com.fenvevo.merchant.reader.monitoring.cube

import json.JsonObject
import javax.inject.Inject

/**
 * Records nothing: every call is dropped.
 */
internal class JsonRpcLoggerStub @Inject constructor() : JsonRpcLogger {

    override fun logCubeResult(
        apiUrl: String,
        httpResponseCode: Int?,
        jsonRequest: JsonObject,
        errorDomain: Class<out Exception>?,
        errorReason: Int?
    ) {
        // No-op
    }

    override fun logCubeResultFromJsonResponse(
        apiUrl: String,
        httpResponseCode: Int?,
        jsonRequest: JsonObject,
        errorDomain: Class<out Exception>?,
        jsonResponse: JsonObject?
    ) {
        // No-op
    }
}
