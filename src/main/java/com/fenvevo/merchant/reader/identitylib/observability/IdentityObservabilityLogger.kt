/*
 * Contract for reporting login steps, outcomes, token checks and exceptions to observability.
 */
package com.fenvevo.merchant.reader.identitylib.observability

/**
 * Logs the login's steps, results and failures to observability.
 */
interface IdentityObservabilityLogger {

    /**
     * country and error are nullable, so a step can be logged without either.
     */
    fun logLoginMobileSteps(
        isAutoLogin: Boolean,
        step: String,
        country: String?,
        isSuccess: Boolean,
        isNewAuthLogin: Boolean,
        error: Throwable?,
    )

    fun logLoginResult(isSuccessful: Boolean)

    fun logAccessTokenCheck(isSuccessful: Boolean)

    fun logException(name: String, throwable: Throwable)

    fun logFailedAuth(errorDomain: Throwable?)
}
