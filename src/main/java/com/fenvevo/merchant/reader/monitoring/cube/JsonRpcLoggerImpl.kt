/*
 * Reports each cube JSON-RPC call result twice, as a metric and as an event, through the cube
 * observability provider. Calls whose URL does not contain the environment's triangle API URL are
 * dropped before anything is logged. logCubeResultFromJsonResponse only extracts a numeric code
 * from the response's "error" object and then hands off to logCubeResult, which builds one
 * parameter map shared by both log entries.
 */
package com.fenvevo.merchant.reader.monitoring.cube

import android.annotation.SuppressLint
import com.google.gson.Gson
import com.fenvevo.base.analytics.observability.observabilityStringValueOrEmpty
import com.fenvevo.base.common.environment.EnvironmentHandler
import com.fenvevo.merchant.reader.di.dagger.qualifiers.LegacyJavaCompatGson
import com.fenvevo.merchant.reader.identitylib.authlogin.IdentityAuthLoginToggle
import com.fenvevo.merchant.reader.serverdriven.model.Error
import com.fenvevo.observabilitylib.ObservabilityProvider
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.tracking.event.LogEvent
import com.fenvevo.observabilitylib.tracking.event.LogLevel
import com.fenvevo.observabilitylib.tracking.metric.LogMetric
import json.JsonObject2
import javax.inject.Inject

@SuppressWarnings("LongParameterList")
internal class JsonRpcLoggerImpl @Inject constructor(
    @CubeObservability private val observabilityProvider: ObservabilityProvider,
    private val identityAuthLoginToggle: IdentityAuthLoginToggle,
    @LegacyJavaCompatGson private val gson: Gson,
    private val environmentHandler: EnvironmentHandler
) : JsonRpcLogger {

    /**
     * A plain substring check, so any URL that embeds the configured base URL matches, including
     * ones with extra paths or query strings.
     */
    private fun shouldLogCubeCallResult(url: String) =
        url.contains(environmentHandler.apiTriangleUrl)

    @SuppressLint("ObservabilityError")
    override fun logCubeResult(
        apiUrl: String,
        httpResponseCode: Int?,
        jsonRequest: JsonObject2,
        errorDomain: Class<out Exception>?,
        errorReason: Int?
    ) {
        if (!shouldLogCubeCallResult(apiUrl)) return
        // Success needs all three conditions: e.g. a 200 response whose body carried an error code
        // counts as a failure and is logged at ERROR level.
        val success =
            httpResponseCode == HTTP_STATUS_CODE_SUCCESS && errorDomain == null && errorReason == null
        // The map always holds the same six keys; nullable inputs go through
        // observabilityStringValueOrEmpty instead of being left out.
        val parameters = mapOf(
            PARAMETER_METHOD_NAME to jsonRequest.optString(RPC_METHOD_NAME)
                .observabilityStringValueOrEmpty(),
            PARAMETER_SUCCESS to LogParameterValue.BooleanLiteral(success),
            PARAMETER_HTTP_STATUS_CODE to httpResponseCode?.toString().observabilityStringValueOrEmpty(),
            PARAMETER_ERROR_DOMAIN to errorDomain?.simpleName.observabilityStringValueOrEmpty(),
            PARAMETER_ERROR_REASON to errorReason?.toString().observabilityStringValueOrEmpty(),
            PARAMETER_LOGIN_MODULE to LogParameterValue.StringLiteral(
                if (identityAuthLoginToggle.isEnabled) "app_auth" else "cube"
            )
        )
        observabilityProvider.metricLogger.logMetricSupport(
            LogMetric(
                metricId = METRIC_ID,
                parameters = parameters
            )
        )
        observabilityProvider.eventLogger.logEventSupport(
            LogEvent(
                eventId = EVENT_RESULT,
                eventData = parameters,
                logLevel = if (success) LogLevel.INFO else LogLevel.ERROR
            )
        )
    }

    override fun logCubeResultFromJsonResponse(
        apiUrl: String,
        httpResponseCode: Int?,
        jsonRequest: JsonObject2,
        errorDomain: Class<out Exception>?,
        jsonResponse: JsonObject2?
    ) {
        if (!shouldLogCubeCallResult(apiUrl)) return
        // A null response or one without "error" gives a null reason; a present but unparsable
        // error object also gives null, since runCatching swallows the exception instead of
        // aborting the log.
        val errorReason = if (jsonResponse?.has(ERROR) == true) {
            kotlin.runCatching {
                gson.fromJson(jsonResponse.getJSONObject(ERROR).toString(), Error::class.java).code
            }.getOrNull()
        } else null
        logCubeResult(apiUrl, httpResponseCode, jsonRequest, errorDomain, errorReason)
    }

    companion object {
        private const val METRIC_ID = "cube_call_result"
        private const val EVENT_RESULT = "cube_call_result"
        private const val PARAMETER_METHOD_NAME = "method"
        private const val PARAMETER_SUCCESS = "success"
        private const val PARAMETER_HTTP_STATUS_CODE = "http_status_code"
        private const val PARAMETER_ERROR_DOMAIN = "error_domain"
        private const val PARAMETER_ERROR_REASON = "error_reason"
        private const val PARAMETER_LOGIN_MODULE = "login_version"
        private const val RPC_METHOD_NAME = "method"
        private const val HTTP_STATUS_CODE_SUCCESS = 200
        private const val ERROR = "error"
    }
}
