/*
 * Contract for the login screens' analytics: flow start, presentation and result, button clicks,
 * SSO cancellations and the migration screens. Most calls carry isSignup and isSSOEnabled so
 * events can be split by flow kind.
 */
package com.fenvevo.merchant.reader.identitylib.observability

/**
 * Records how the merchant goes through the login, sign-up and migration screens.
 */
interface LoginFlowTracker {

    fun logStartedFlow(isSignup: Boolean, isSSOEnabled: Boolean)

    fun logFlowResult(isSignup: Boolean, isSSOEnabled: Boolean, error: Throwable?, isAutoLogin: Boolean)

    fun logPresentedFlow(isSignup: Boolean, isSSOEnabled: Boolean)

    fun logMainScreenPresentation(isSignup: Boolean, isSSOEnabled: Boolean, isAutoLogin: Boolean)

    fun logCompleteProfilePresentation(isSignup: Boolean, isSSOEnabled: Boolean)

    fun logSignUpProcess(action: String)

    fun autoLoginStarted()

    fun logLoginClicked()

    fun logButtonClicked(isSignup: Boolean, isSSOEnabled: Boolean)

    fun logSSOLoginFlowCancel()

    /**
     * errorDescription may be null, so a cancellation can be logged with its code only.
     */
    fun logSSOSignupFlowCancel(errorCode: Int, errorDescription: String?)

    fun logRefactoredLogin(isSSOLoginActivity: Boolean)

    fun logMigrationMainScreenPresented()

    fun logMigrationPreAuthPagePresented()

    fun logMigrationStarted()

    fun logMigrationResult(isSucceeded: Boolean, failedStep: String?, errorReason: String?)

    fun appAuthLoginStarted()

    /**
     * isError tells whether the AppAuth sign-in ended in an error.
     */
    fun appAuthLoginFinished(isError: Boolean)
}
