package com.fenvevo.merchant.reader.identitylib.observability

/**
 * Traces the login as one span per authentication, with a child span per step.
 */
interface LoginTracer {

    fun authenticationStarted(authType: AuthType)

    fun authenticationFinished(authResult: AuthResult)

    fun authenticationStepStarted(authStep: AuthStep)

    fun authenticationStepFinished(authStep: AuthStep, authResult: AuthResult)

    fun authenticationFlowStarted(isSignup: Boolean, isSSOEnabled: Boolean)

    fun authenticationFlowFinished(isSignup: Boolean, isSSOEnabled: Boolean, error: Throwable?, isAutoLogin: Boolean)
}
