/*
 * Implements LoginTracer with empty methods. It creates no spans, keeps no map of steps and
 * activates nothing on a network tracing controller, so start and finish calls need not be paired.
 */
package com.fenvevo.merchant.reader.identitylib.stub

import com.fenvevo.merchant.reader.identitylib.observability.AuthResult
import com.fenvevo.merchant.reader.identitylib.observability.AuthStep
import com.fenvevo.merchant.reader.identitylib.observability.AuthType
import com.fenvevo.merchant.reader.identitylib.observability.LoginTracer
import javax.inject.Inject

internal class StubLoginTracer @Inject constructor() : LoginTracer {
    override fun authenticationStarted(authType: AuthType) {}

    override fun authenticationFinished(authResult: AuthResult) {}

    override fun authenticationStepStarted(authStep: AuthStep) {}

    override fun authenticationStepFinished(authStep: AuthStep, authResult: AuthResult) {}

    /**
     * Unlike LoginTracerImpl, the flow methods here do not call the step methods.
     */
    override fun authenticationFlowStarted(isSignup: Boolean, isSSOEnabled: Boolean) {}

    override fun authenticationFlowFinished(
        isSignup: Boolean,
        isSSOEnabled: Boolean,
        error: Throwable?,
        isAutoLogin: Boolean,
    ) {}
}
