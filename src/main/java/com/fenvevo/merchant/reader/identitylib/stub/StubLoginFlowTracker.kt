/*
 * Implements LoginFlowTracker with an empty body in every method. That covers flow start and
 * result, screen presentations, clicks, cancellations, migration and app-auth events. Because
 * nothing is stored, the calls can come in any order or number with no effect.
 */
package com.fenvevo.merchant.reader.identitylib.stub

import com.fenvevo.merchant.reader.identitylib.observability.LoginFlowTracker
import javax.inject.Inject

internal class StubLoginFlowTracker @Inject constructor() : LoginFlowTracker {
    override fun logStartedFlow(isSignup: Boolean, isSSOEnabled: Boolean) {}

    /**
     * The error and isAutoLogin arguments are dropped, whereas
     * LoginTracerImpl.authenticationFlowFinished turns them into a span result.
     */
    override fun logFlowResult(
        isSignup: Boolean,
        isSSOEnabled: Boolean,
        error: Throwable?,
        isAutoLogin: Boolean,
    ) {}

    override fun logPresentedFlow(isSignup: Boolean, isSSOEnabled: Boolean) {}

    override fun logMainScreenPresentation(
        isSignup: Boolean,
        isSSOEnabled: Boolean,
        isAutoLogin: Boolean,
    ) {}
    override fun logCompleteProfilePresentation(isSignup: Boolean, isSSOEnabled: Boolean) {}

    override fun logSignUpProcess(action: String) {}

    override fun autoLoginStarted() {}

    override fun logLoginClicked() {}

    override fun logButtonClicked(isSignup: Boolean, isSSOEnabled: Boolean) {}

    override fun logSSOLoginFlowCancel() {}

    override fun logSSOSignupFlowCancel(errorCode: Int, errorDescription: String?) {}

    override fun logRefactoredLogin(isSSOLoginActivity: Boolean) {}

    override fun logMigrationMainScreenPresented() {}

    override fun logMigrationPreAuthPagePresented() {}

    override fun logMigrationStarted() {}

    /**
     * The nullable failure details are accepted and ignored, whether they are null or not.
     */
    override fun logMigrationResult(
        isSucceeded: Boolean,
        failedStep: String?,
        errorReason: String?,
    ) {}

    override fun appAuthLoginStarted() {}

    override fun appAuthLoginFinished(isError: Boolean) {}
}
