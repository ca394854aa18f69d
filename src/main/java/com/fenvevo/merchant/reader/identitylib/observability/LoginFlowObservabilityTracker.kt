/*
 * Turns login, signup and migration milestones into observability records and forwards lifecycle
 * points to LoginTracer. Each logging method fills a fresh HashMap inside with, so put writes into
 * that map, which then goes as properties to an INFO event and to a metric that share one name.
 * The name picks the section (signup_flow, login_flow, preauth_flow or login_refactor), while the
 * action, view and auth_type keys tell steps apart. Every event here is INFO, including failures
 * and cancellations. In methods that do both, the tracer call comes before the records.
 */
package com.fenvevo.merchant.reader.identitylib.observability

import com.fenvevo.identity.auth.implementation.di.IdentityObservability
import com.fenvevo.observabilitylib.ObservabilityProvider
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.tracking.event.LogEvent
import com.fenvevo.observabilitylib.tracking.event.LogLevel
import com.fenvevo.observabilitylib.tracking.metric.LogMetric
import java.util.HashMap
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The tracker keeps no state of its own between calls beyond its two injected collaborators, since
 * each method builds its own map.
 */
@Singleton
class LoginFlowObservabilityTracker @Inject constructor(
    @IdentityObservability
    private val observabilityProvider: ObservabilityProvider,
    private val loginTracer: LoginTracer,
) : LoginFlowTracker {

    /**
     * Calls the tracer first, then logs a click record only for signup or SSO, then logs the
     * presented record. Example: isSignup false and isSSOEnabled true logs login_flow with action
     * login_clicked and auth_type sso, then login_flow with action present, view login and
     * auth_type sso. Plain in-app login logs only the second record, and logLoginClicked covers
     * its click.
     */
    override fun logStartedFlow(isSignup: Boolean, isSSOEnabled: Boolean) {
        loginTracer.authenticationFlowStarted(isSignup, isSSOEnabled)

        if (isSignup || isSSOEnabled) {
            logButtonClicked(isSignup, isSSOEnabled)
        }

        logPresentedFlow(isSignup, isSSOEnabled)
    }

    /**
     * Section and action both follow isSignup and auth_type follows isSSOEnabled, so signup with
     * SSO gives signup_flow, signup_clicked and sso.
     */
    override fun logButtonClicked(isSignup: Boolean, isSSOEnabled: Boolean) {
        with(HashMap<String, LogParameterValue>()) {
            val section = if (isSignup) {
                SIGNUP_FLOW
            } else {
                LOGIN_FLOW
            }
            val action = if (isSignup) {
                SIGNUP_CLICKED
            } else {
                LOGIN_CLICKED
            }
            val authType = if (isSSOEnabled) {
                SSO
            } else {
                IN_APP
            }

            put(ACTION, LogParameterValue.StringLiteral(action))
            put(AUTH_TYPE, LogParameterValue.StringLiteral(authType))

            val event = LogEvent(
                name = section,
                properties = this,
                level = LogLevel.INFO,
            )
            // The event goes out before the metric, and every method in this tracker keeps that
            // order.
            observabilityProvider.eventLogger.logEventSupport(event)
            val metric = LogMetric(name = section, properties = this)
            observabilityProvider.metricLogger.logMetricSupport(metric)
        }
    }

    /**
     * Action is always present, and view is signup or login to match the section.
     */
    override fun logPresentedFlow(isSignup: Boolean, isSSOEnabled: Boolean) {
        val section = if (isSignup) {
            SIGNUP_FLOW
        } else {
            LOGIN_FLOW
        }
        with(HashMap<String, LogParameterValue>()) {
            val view = if (isSignup) {
                SIGNUP
            } else {
                LOGIN
            }
            val authType = if (isSSOEnabled) {
                SSO
            } else {
                IN_APP
            }
            put(ACTION, LogParameterValue.StringLiteral(PRESENT))
            put(VIEW, LogParameterValue.StringLiteral(view))
            put(AUTH_TYPE, LogParameterValue.StringLiteral(authType))

            val event = LogEvent(
                name = section,
                properties = this,
                level = LogLevel.INFO,
            )
            observabilityProvider.eventLogger.logEventSupport(event)
            val metric = LogMetric(name = section, properties = this)
            observabilityProvider.metricLogger.logMetricSupport(metric)
        }
    }

    /**
     * The auto_login put sits inside the else branch, so it runs only for the login flow. Signup
     * records never carry auto_login, and isAutoLogin is ignored for them.
     */
    override fun logMainScreenPresentation(
        isSignup: Boolean,
        isSSOEnabled: Boolean,
        isAutoLogin: Boolean,
    ) {
        with(HashMap<String, LogParameterValue>()) {
            val authType = if (isSSOEnabled) {
                SSO
            } else {
                IN_APP
            }
            put(ACTION, LogParameterValue.StringLiteral(PRESENT))
            put(VIEW, LogParameterValue.StringLiteral(MAIN))
            put(AUTH_TYPE, LogParameterValue.StringLiteral(authType))
            val flow = if (isSignup) {
                SIGNUP_FLOW
            } else {
                put(AUTO_LOGIN, LogParameterValue.BooleanLiteral(isAutoLogin))
                LOGIN_FLOW
            }

            val event = LogEvent(
                name = flow,
                properties = this,
                level = LogLevel.INFO,
            )
            observabilityProvider.eventLogger.logEventSupport(event)
            val metric = LogMetric(name = flow, properties = this)
            observabilityProvider.metricLogger.logMetricSupport(metric)
        }
    }

    /**
     * Same shape as the main screen record, with view complete_profile and no auto_login key.
     */
    override fun logCompleteProfilePresentation(isSignup: Boolean, isSSOEnabled: Boolean) {
        with(HashMap<String, LogParameterValue>()) {
            put(ACTION, LogParameterValue.StringLiteral(PRESENT))
            put(VIEW, LogParameterValue.StringLiteral(COMPLETE_PROFILE))
            val authType = if (isSSOEnabled) {
                SSO
            } else {
                IN_APP
            }
            put(AUTH_TYPE, LogParameterValue.StringLiteral(authType))
            val flow = if (isSignup) {
                SIGNUP_FLOW
            } else {
                LOGIN_FLOW
            }

            val event = LogEvent(
                name = flow,
                properties = this,
                level = LogLevel.INFO,
            )
            observabilityProvider.eventLogger.logEventSupport(event)
            val metric = LogMetric(name = flow, properties = this)
            observabilityProvider.metricLogger.logMetricSupport(metric)
        }
    }

    /**
     * The tracer receives the raw error. In the record, error.message.toString turns a null
     * message into the text null, and the event stays INFO even when an error is present.
     */
    override fun logFlowResult(
        isSignup: Boolean,
        isSSOEnabled: Boolean,
        error: Throwable?,
        isAutoLogin: Boolean,
    ) {
        loginTracer.authenticationFlowFinished(isSignup, isSSOEnabled, error, isAutoLogin)
        val section = if (isSignup) {
            SIGNUP_FLOW
        } else {
            LOGIN_FLOW
        }
        with(HashMap<String, LogParameterValue>()) {
            val authType = if (isSSOEnabled) {
                SSO
            } else {
                IN_APP
            }
            // The action auth_finished is used for both success and failure, so a failure differs
            // only by the error key, which a null error omits.
            put(ACTION, LogParameterValue.StringLiteral(AUTH_FINISHED))
            put(AUTH_TYPE, LogParameterValue.StringLiteral(authType))
            if (error != null) {
                put(ERROR, LogParameterValue.StringLiteral(error.message.toString()))
            }

            val event = LogEvent(
                name = section,
                properties = this,
                level = LogLevel.INFO,
            )
            observabilityProvider.eventLogger.logEventSupport(event)
            val metric = LogMetric(name = section, properties = this)
            observabilityProvider.metricLogger.logMetricSupport(metric)
        }
    }

    /**
     * Only the tracer is told; no event or metric is sent.
     */
    override fun autoLoginStarted() {
        loginTracer.authenticationStarted(AuthType.AUTO_LOGIN)
    }

    /**
     * Opens the AuthStep.CUBE step on the tracer, paired with appAuthLoginFinished; nothing goes
     * to the observability provider.
     */
    override fun appAuthLoginStarted() {
        loginTracer.authenticationStepStarted(AuthStep.CUBE)
    }

    /**
     * isError true maps to AuthResult.ERROR and false maps to AuthResult.SUCCESS for the same CUBE
     * step.
     */
    override fun appAuthLoginFinished(isError: Boolean) {
        loginTracer.authenticationStepFinished(
            AuthStep.CUBE,
            if (isError) {
                AuthResult.ERROR
            } else {
                AuthResult.SUCCESS
            },
        )
    }

    /**
     * Equivalent to logButtonClicked with both flags false, which gives login_flow, login_clicked
     * and in_app.
     */
    override fun logLoginClicked() {
        logButtonClicked(isSignup = false, isSSOEnabled = false)
    }

    /**
     * The action text comes straight from the caller, and auth_type is always sso.
     */
    override fun logSignUpProcess(action: String) {
        with(HashMap<String, LogParameterValue>()) {
            put(ACTION, LogParameterValue.StringLiteral(action))
            put(AUTH_TYPE, LogParameterValue.StringLiteral(SSO))

            val event = LogEvent(
                name = SIGNUP_FLOW,
                properties = this,
                level = LogLevel.INFO,
            )
            observabilityProvider.eventLogger.logEventSupport(event)
            val metric = LogMetric(name = SIGNUP_FLOW, properties = this)
            observabilityProvider.metricLogger.logMetricSupport(metric)
        }
    }

    /**
     * Ends the tracer with CANCELLED, then logs login_flow with only the action auth_canceled and
     * no auth_type.
     */
    override fun logSSOLoginFlowCancel() {
        loginTracer.authenticationFinished(AuthResult.CANCELLED)
        with(HashMap<String, LogParameterValue>()) {
            put(ACTION, LogParameterValue.StringLiteral(AUTH_CANCELLED))

            val event = LogEvent(
                name = LOGIN_FLOW,
                properties = this,
                level = LogLevel.INFO,
            )
            observabilityProvider.eventLogger.logEventSupport(event)
            val metric = LogMetric(name = LOGIN_FLOW, properties = this)
            observabilityProvider.metricLogger.logMetricSupport(metric)
        }
    }

    /**
     * Same as the login cancel but under signup_flow and with error details: errorCode 5 becomes
     * the string 5, and a null description becomes an empty string.
     */
    override fun logSSOSignupFlowCancel(errorCode: Int, errorDescription: String?) {
        loginTracer.authenticationFinished(AuthResult.CANCELLED)
        with(HashMap<String, LogParameterValue>()) {
            put(ACTION, LogParameterValue.StringLiteral(AUTH_CANCELLED))
            put(ERROR_CODE, LogParameterValue.StringLiteral("$errorCode"))
            put(ERROR_DESCRIPTION, LogParameterValue.StringLiteral(errorDescription ?: ""))

            val event = LogEvent(
                name = SIGNUP_FLOW,
                properties = this,
                level = LogLevel.INFO,
            )
            observabilityProvider.eventLogger.logEventSupport(event)
            val metric = LogMetric(name = SIGNUP_FLOW, properties = this)
            observabilityProvider.metricLogger.logMetricSupport(metric)
        }
    }

    /**
     * isSSOLoginActivity is stored under is_refactored_login, so the two names refer to the same
     * value here.
     */
    override fun logRefactoredLogin(isSSOLoginActivity: Boolean) {
        with(HashMap<String, LogParameterValue>()) {
            put(IS_REFACTORED_LOGIN, LogParameterValue.BooleanLiteral(isSSOLoginActivity))

            val event = LogEvent(
                name = LOGIN_REFACTOR,
                properties = this,
                level = LogLevel.INFO,
            )
            observabilityProvider.eventLogger.logEventSupport(event)
            val metric = LogMetric(name = LOGIN_REFACTOR, properties = this)
            observabilityProvider.metricLogger.logMetricSupport(metric)
        }
    }

    /**
     * The preauth_flow methods share one name and tell steps apart by action and view: start here,
     * then present with view main or preauth.
     */
    override fun logMigrationStarted() {
        with(HashMap<String, LogParameterValue>()) {
            put(ACTION, LogParameterValue.StringLiteral(START))

            val event = LogEvent(
                name = PREAUTH_FLOW,
                properties = this,
                level = LogLevel.INFO,
            )
            observabilityProvider.eventLogger.logEventSupport(event)
            val metric = LogMetric(name = PREAUTH_FLOW, properties = this)
            observabilityProvider.metricLogger.logMetricSupport(metric)
        }
    }

    override fun logMigrationMainScreenPresented() {
        with(HashMap<String, LogParameterValue>()) {
            put(ACTION, LogParameterValue.StringLiteral(PRESENT))
            put(VIEW, LogParameterValue.StringLiteral(MAIN))

            val event = LogEvent(
                name = PREAUTH_FLOW,
                properties = this,
                level = LogLevel.INFO,
            )
            observabilityProvider.eventLogger.logEventSupport(event)
            val metric = LogMetric(name = PREAUTH_FLOW, properties = this)
            observabilityProvider.metricLogger.logMetricSupport(metric)
        }
    }

    override fun logMigrationPreAuthPagePresented() {
        with(HashMap<String, LogParameterValue>()) {
            put(ACTION, LogParameterValue.StringLiteral(PRESENT))
            put(VIEW, LogParameterValue.StringLiteral(PREAUTH))

            val event = LogEvent(
                name = PREAUTH_FLOW,
                properties = this,
                level = LogLevel.INFO,
            )
            observabilityProvider.eventLogger.logEventSupport(event)
            val metric = LogMetric(name = PREAUTH_FLOW, properties = this)
            observabilityProvider.metricLogger.logMetricSupport(metric)
        }
    }

    /**
     * A failure adds failed_step and error_reason, with null turned into an empty string, while a
     * success adds only success true. Every result also carries action present and view main, the
     * same as logMigrationMainScreenPresented, so only the success key separates them. Example: a
     * failure with failedStep x and a null reason gives success false, failed_step x and an empty
     * error_reason.
     */
    override fun logMigrationResult(isSucceeded: Boolean, failedStep: String?, errorReason: String?) {
        with(HashMap<String, LogParameterValue>()) {
            if (isSucceeded) {
                put(SUCCESS, LogParameterValue.BooleanLiteral(true))
            } else {
                put(SUCCESS, LogParameterValue.BooleanLiteral(false))
                put(FAILED_STEP, LogParameterValue.StringLiteral(failedStep ?: ""))
                put(ERROR_REASON, LogParameterValue.StringLiteral(errorReason ?: ""))
            }
            put(ACTION, LogParameterValue.StringLiteral(PRESENT))
            put(VIEW, LogParameterValue.StringLiteral(MAIN))

            val event = LogEvent(
                name = PREAUTH_FLOW,
                properties = this,
                level = LogLevel.INFO,
            )
            observabilityProvider.eventLogger.logEventSupport(event)
            val metric = LogMetric(name = PREAUTH_FLOW, properties = this)
            observabilityProvider.metricLogger.logMetricSupport(metric)
        }
    }
}

/**
 * The values, not the constant names, are the record names and property keys sent on;
 * AUTH_CANCELLED sends auth_canceled.
 */
private const val SIGNUP_FLOW = "signup_flow"
private const val LOGIN_FLOW = "login_flow"
private const val LOGIN_REFACTOR = "login_refactor"
private const val LOGIN_CLICKED = "login_clicked"
private const val SIGNUP_CLICKED = "signup_clicked"
private const val IS_REFACTORED_LOGIN = "is_refactored_login"
private const val ACTION = "action"
private const val AUTH_TYPE = "auth_type"
private const val ERROR = "error"
private const val ERROR_CODE = "error_code"
private const val ERROR_DESCRIPTION = "error_description"
private const val SSO = "sso"
private const val IN_APP = "in_app"
private const val SIGNUP = "signup"
private const val LOGIN = "login"
private const val VIEW = "view"
private const val MAIN = "main"
private const val PRESENT = "present"
private const val START = "start"
private const val AUTH_FINISHED = "auth_finished"
private const val AUTH_CANCELLED = "auth_canceled"
private const val COMPLETE_PROFILE = "complete_profile"
private const val AUTO_LOGIN = "auto_login"
private const val PREAUTH_FLOW = "preauth_flow"
private const val PREAUTH = "preauth"
private const val SUCCESS = "success"
private const val FAILED_STEP = "failed_step"
private const val ERROR_REASON = "error_reason"
