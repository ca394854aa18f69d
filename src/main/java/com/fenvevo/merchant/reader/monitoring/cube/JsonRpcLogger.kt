/*
 * Contract for recording the outcome of a JSON-RPC cube call, either with an already known numeric
 * error reason or with the raw JSON response for the implementation to read one from.
 */
package com.fenvevo.merchant.reader.monitoring.cube

import json.JsonObject2

internal interface JsonRpcLogger {

    fun logCubeResult(
        apiUrl: String,
        httpResponseCode: Int?,
        jsonRequest: JsonObject2,
        errorDomain: Class<out Exception>?,
        errorReason: Int?
    )

    fun logCubeResultFromJsonResponse(
        apiUrl: String,
        httpResponseCode: Int?,
        jsonRequest: JsonObject2,
        errorDomain: Class<out Exception>?,
        jsonResponse: JsonObject2?
    )
}
