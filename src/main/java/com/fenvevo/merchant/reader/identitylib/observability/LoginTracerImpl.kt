/*
 * Records each authentication attempt as a tree of tracing spans: one parent span named after the
 * auth type, plus child spans for steps, held in a map keyed by AuthStep. Every span is started
 * and activated on the network tracing controller when opened. When closed, it gets a status_code
 * parameter, is ended and is deactivated. The two flow methods turn the signup and SSO flags into
 * these calls: a signup opens only the parent span, while a login also opens an SSO or CUBE step.
 * A step takes the current authSpan as its parent only when it is started after
 * authenticationStarted.
 */
package com.fenvevo.merchant.reader.identitylib.observability

import com.fenvevo.base.analytics.observability.exporters.otel.span.NetworkTracingSpanController
import com.fenvevo.identity.auth.implementation.di.IdentityObservability
import com.fenvevo.observabilitylib.ObservabilityProvider
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.tracking.trace.Span
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class LoginTracerImpl @Inject constructor(
    @IdentityObservability private val observabilityProvider: ObservabilityProvider,
    private val networkTracingSpanController: NetworkTracingSpanController,
) : LoginTracer {

    private var authSpan: Span? = null
    /**
     * One span is tracked per step. Starting the same step again replaces the map entry, and the
     * earlier span is left unended.
     */
    private var authStepSpans = mutableMapOf<AuthStep, Span>()

    override fun authenticationStarted(authType: AuthType) {
        authSpan = observabilityProvider.tracer.createSpan("auth.${authType.typeName}").apply {
            start()
            networkTracingSpanController.activate(this)
        }
    }

    override fun authenticationFinished(authResult: AuthResult) {
        // Only a CANCELLED result sweeps the remaining step spans. After SUCCESS or ERROR, any
        // step not finished explicitly stays in the map. Removing through the iterator lets
        // entries be dropped while looping without a ConcurrentModificationException.
        if (authResult == AuthResult.CANCELLED) {
            val iterator = authStepSpans.iterator()
            while (iterator.hasNext()) {
                iterator.next().value.endWithResult(authResult)
                iterator.remove()
            }
        }
        // The safe call makes a finish without a start a no-op, and clearing the field makes a
        // repeated finish do nothing.
        authSpan?.endWithResult(authResult)
        authSpan = null
    }

    override fun authenticationStepStarted(authStep: AuthStep) {
        // If authenticationStarted was not called first, or the parent was already finished,
        // authSpan is null and the step span is created with a null parent.
        authStepSpans[authStep] = observabilityProvider.tracer.createSpan(
            name = authStep.stepName,
            parent = authSpan,
        ).apply {
            start()
            networkTracingSpanController.activate(this)
        }
    }

    override fun authenticationStepFinished(authStep: AuthStep, authResult: AuthResult) {
        // A missing span ends nothing, but remove still clears the key either way.
        val span = authStepSpans[authStep]
        span?.endWithResult(authResult)
        authStepSpans.remove(authStep)
    }

    override fun authenticationFlowStarted(isSignup: Boolean, isSSOEnabled: Boolean) {
        // For example, isSignup=false and isSSOEnabled=true opens a LOGIN parent and then an SSO
        // step under it.
        authenticationStarted(if (isSignup) AuthType.SIGN_UP else AuthType.LOGIN)
        if (isSignup.not()) {
            val authStep = if (isSSOEnabled) AuthStep.SSO else AuthStep.CUBE
            authenticationStepStarted(authStep = authStep)
        }
    }

    override fun authenticationFlowFinished(
        isSignup: Boolean,
        isSSOEnabled: Boolean,
        error: Throwable?,
        isAutoLogin: Boolean,
    ) {
        // Any non-null error maps to ERROR. CANCELLED is never produced here, so
        // authenticationFinished does not sweep leftover steps on this path.
        val authResult = if (error == null) AuthResult.SUCCESS else AuthResult.ERROR
        if (isSignup.not()) {
            // The step ended is the one opened at start, SSO or CUBE; an auto-login also ends CUBE.
            // If no span is open for a step, the finish call ends nothing and only clears the key.
            val authStep = if (isSSOEnabled) {
                AuthStep.SSO
            } else {
                AuthStep.CUBE
            }
            authenticationStepFinished(
                authStep = authStep,
                authResult = authResult,
            )
            if (isSSOEnabled && isAutoLogin) {
                authenticationStepFinished(authStep = AuthStep.CUBE, authResult = authResult)
            }
        }
        // The parent is ended last, after the step spans above have been closed.
        authenticationFinished(authResult = authResult)
    }

    private fun Span.endWithResult(authResult: AuthResult) {
        // Map addition keeps the span's existing parameters and replaces any earlier status_code
        // entry.
        parameters = parameters + mapOf(
            "status_code" to LogParameterValue.IntLiteral(authResult.statusCode)
        )
        end()
        networkTracingSpanController.deactivate(this)
    }
}
