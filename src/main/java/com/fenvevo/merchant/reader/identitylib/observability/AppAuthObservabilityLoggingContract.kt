/*
 * Reports token-refresh outcomes and unexpected auth errors to the injected observability
 * provider. Both logTokenRefreshResult overloads build one label map of success and error_type,
 * send it as a metric, then send an event under the same name with those labels plus error
 * details. The event level is INFO when no error object is passed and ERROR otherwise, while
 * error_type is filled only when isSuccess is false, so the two are set independently.
 * logUnexpectedError skips metrics and hands the throwable to the exception logger.
 */
package com.fenvevo.merchant.reader.identitylib.observability

import com.fenvevo.base.analytics.observability.observabilityStringValueOrEmpty
import com.fenvevo.identity.auth.api.contracts.AuthLoggingContract
import com.fenvevo.identity.auth.api.sso.model.response.error.TokenError
import com.fenvevo.identity.auth.implementation.di.IdentityObservability
import com.fenvevo.observabilitylib.ObservabilityProvider
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.tracking.event.LogEvent
import com.fenvevo.observabilitylib.tracking.event.LogLevel
import com.fenvevo.observabilitylib.tracking.exception.LogException
import com.fenvevo.observabilitylib.tracking.metric.LogMetric
import javax.inject.Inject

class AppAuthObservabilityLoggingContract @Inject constructor(
    @IdentityObservability
    private val observabilityProvider: ObservabilityProvider,
) : AuthLoggingContract {

    /**
     * The when is used as an expression, so it must cover every TokenError case, and a new case
     * fails to compile until it is mapped here. Example: isSuccess false with NetworkError gives
     * error_type network and an ERROR event, while isSuccess false with a null error gives n/a and
     * an INFO event.
     */
    override fun logTokenRefreshResult(isSuccess: Boolean, tokenError: TokenError?) {
        val errorType = when (tokenError) {
            null -> "n/a"
            TokenError.NetworkError -> "network"
            TokenError.UnrecoverableError -> "invalid_token"
            TokenError.GenericError -> "other"
        }
        val metricLabels = mapOf(
            "success" to LogParameterValue.BooleanLiteral(isSuccess),
            "error_type" to if (isSuccess) LogParameterValue.Empty else LogParameterValue.StringLiteral(errorType),
        )
        observabilityProvider.metricLogger.logMetricSupport(
            LogMetric(
                name = TOKEN_REFRESH_METRIC_NAME,
                properties = metricLabels,
            )
        )

        observabilityProvider.eventLogger.logEventSupport(
            LogEvent(
                name = TOKEN_REFRESH_METRIC_NAME,
                properties = metricLabels + mapOf(
                    "reason" to tokenError?.message.observabilityStringValueOrEmpty(),
                ),
                level = if (tokenError == null) LogLevel.INFO else LogLevel.ERROR,
            )
        )
    }

    /**
     * Unlike the TokenError overload, this one labels every failure invalid_token whatever the
     * throwable is. The throwable shows up only in the event, as error_domain and error_reason,
     * and orEmpty adds nothing when it is null.
     */
    override fun logTokenRefreshResult(isSuccess: Boolean, errorDomain: Throwable?) {
        val metricLabels = mapOf(
            "success" to LogParameterValue.BooleanLiteral(isSuccess),
            "error_type" to if (isSuccess) LogParameterValue.Empty else LogParameterValue.StringLiteral("invalid_token"),
        )
        observabilityProvider.metricLogger.logMetricSupport(
            LogMetric(
                name = TOKEN_REFRESH_METRIC_NAME,
                properties = metricLabels,
            )
        )

        val errorParams = errorDomain?.createErrorParameters()
        observabilityProvider.eventLogger.logEventSupport(
            LogEvent(
                name = TOKEN_REFRESH_METRIC_NAME,
                properties = metricLabels + errorParams.orEmpty(),
                level = if (errorDomain == null) LogLevel.INFO else LogLevel.ERROR,
            )
        )
    }

    override fun logUnexpectedError(name: String, throwable: Throwable) {
        observabilityProvider.exceptionLogger.logExceptionSupport(
            LogException(
                errorCategory = name,
                throwable = throwable,
            )
        )
    }

    /**
     * error_domain is the runtime class's toString, such as class java.io.IOException, and
     * error_reason comes from the cause rather than from the throwable's own message.
     */
    private fun Throwable.createErrorParameters() = mapOf(
        "error_domain" to this::class.java.toString().observabilityStringValueOrEmpty(),
        "error_reason" to cause?.toString().observabilityStringValueOrEmpty(),
    )
}

private const val TOKEN_REFRESH_METRIC_NAME = "mobile_identity_token_refresh"
