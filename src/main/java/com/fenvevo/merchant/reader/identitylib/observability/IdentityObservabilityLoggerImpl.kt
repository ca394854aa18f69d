/*
 * Reports login progress for the identity module to the injected observability provider.
 * logLoginMobileSteps is the main path: it builds a fixed label set and sends it as a metric. It
 * then sends an event with the same labels plus error details, at ERROR when an error is passed
 * and INFO otherwise, and logFailedAuth routes through it with fixed values. logLoginResult sends
 * only a metric, logAccessTokenCheck sends an event and a metric with the same name and labels,
 * and logException goes straight to the exception logger.
 */
package com.fenvevo.merchant.reader.identitylib.observability

import com.fenvevo.base.analytics.observability.observabilityStringValueOrEmpty
import com.fenvevo.base.common.util.LocaleUtils
import com.fenvevo.identity.auth.implementation.di.IdentityObservability
import com.fenvevo.observabilitylib.ObservabilityProvider
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.tracking.event.LogEvent
import com.fenvevo.observabilitylib.tracking.event.LogLevel
import com.fenvevo.observabilitylib.tracking.exception.LogException
import com.fenvevo.observabilitylib.tracking.metric.LogMetric
import java.util.Locale
import javax.inject.Inject

class IdentityObservabilityLoggerImpl @Inject constructor(
    @IdentityObservability
    private val observabilityProvider: ObservabilityProvider,
    private val localeUtils: LocaleUtils,
) : IdentityObservabilityLogger {

    /**
     * A null country falls back to the current locale from LocaleUtils, and the Locale.getDefault
     * fallback in the label builder applies only if this value is still null.
     */
    override fun logLoginMobileSteps(isAutoLogin: Boolean, step: String, country: String?, isSuccess: Boolean, isNewAuthLogin: Boolean, error: Throwable?) {
        val metricLabels = createMobileLoginStepMetricLabels(
            isAutoLogin = isAutoLogin,
            step = step,
            country = country ?: localeUtils.currentLocale().country,
            isSuccess = isSuccess,
            isNewAuthLogin = isNewAuthLogin,
        )
        observabilityProvider.metricLogger.logMetricSupport(
            LogMetric(
                name = MOBILE_LOGIN_STEPS_METRIC_NAME,
                properties = metricLabels,
            )
        )

        val errorParams = error?.createErrorParameters()
        observabilityProvider.eventLogger.logEventSupport(
            LogEvent(
                name = MOBILE_LOGIN_STEPS_METRIC_NAME,
                properties = metricLabels + errorParams.orEmpty(),
                level = if (error == null) LogLevel.INFO else LogLevel.ERROR
            )
        )
    }

    /**
     * failed_step carries the step name whatever isSuccess is, and login_version is app_auth when
     * isNewAuthLogin is true and cube otherwise.
     */
    private fun createMobileLoginStepMetricLabels(
        isAutoLogin: Boolean,
        step: String,
        country: String?,
        isSuccess: Boolean,
        isNewAuthLogin: Boolean,
    ) = mapOf(
        "login_version" to LogParameterValue.StringLiteral(if (isNewAuthLogin) "app_auth" else "cube"),
        "failed_step" to LogParameterValue.StringLiteral(step),
        "auto_login" to LogParameterValue.BooleanLiteral(isAutoLogin),
        "country_code" to LogParameterValue.StringLiteral(country ?: Locale.getDefault().country),
        "success" to LogParameterValue.BooleanLiteral(isSuccess),
        "logger" to LogParameterValue.StringLiteral("observabilitykit"),
    )

    /**
     * error_domain is the runtime class's toString and error_reason is the cause's toString, not
     * the throwable's own message.
     */
    private fun Throwable.createErrorParameters() = mapOf(
        "error_domain" to this::class.java.toString().observabilityStringValueOrEmpty(),
        "error_reason" to cause?.toString().observabilityStringValueOrEmpty(),
    )

    /**
     * Only a metric is sent here; no event accompanies the login result.
     */
    override fun logLoginResult(isSuccessful: Boolean) {
        val metricLabels = mapOf("success" to LogParameterValue.BooleanLiteral(isSuccessful))
        observabilityProvider.metricLogger.logMetricSupport(LogMetric(name = "mobile_login", properties = metricLabels))
    }

    /**
     * Both lambdas wrap the same success map under the same name, and the event is INFO even when
     * isSuccessful is false.
     */
    override fun logAccessTokenCheck(isSuccessful: Boolean) {
        val event : (Map<String, LogParameterValue>) -> LogEvent =
            {properties -> LogEvent(name = "ACCESSTOKEN: Check is valid when coming to foreground", properties = properties, LogLevel.INFO)}

        val metric : (Map<String, LogParameterValue>) -> LogMetric =
            {properties -> LogMetric(name = "ACCESSTOKEN: Check is valid when coming to foreground", properties = properties)}

        val result = mapOf("success" to LogParameterValue.BooleanLiteral(isSuccessful))
        observabilityProvider.eventLogger.logEventSupport(event(result))
        observabilityProvider.metricLogger.logMetricSupport(metric(result))
    }

    override fun logException(name: String, throwable: Throwable) {
        observabilityProvider.exceptionLogger.logExceptionSupport(
            LogException(
                errorCategory = name,
                throwable = throwable,
            )
        )
    }

    override fun logFailedAuth(errorDomain: Throwable?) {
        // No country code is available for a failed auth.
        errorDomain.toString()
        // These fixed values yield a mobile_login_steps record with failed_step auth,
        // login_version app_auth, auto_login false, success false and the current locale's
        // country. The event is ERROR only when errorDomain is non-null.
        logLoginMobileSteps(
            isAutoLogin = false,
            step = "auth",
            country = null,
            isSuccess = false,
            isNewAuthLogin = true,
            error = errorDomain,
        )
    }
}

private const val MOBILE_LOGIN_STEPS_METRIC_NAME = "mobile_login_steps"
