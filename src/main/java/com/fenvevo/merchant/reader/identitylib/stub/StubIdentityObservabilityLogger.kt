/*
 * Implements IdentityObservabilityLogger with an empty body in every method. Login results, token
 * checks, failed auths, exceptions and mobile-step reports passed in are all discarded, without
 * being stored, logged or rethrown.
 */
package com.fenvevo.merchant.reader.identitylib.stub

import com.fenvevo.merchant.reader.identitylib.observability.IdentityObservabilityLogger
import javax.inject.Inject

internal class StubIdentityObservabilityLogger @Inject constructor() :
    IdentityObservabilityLogger {

    override fun logLoginResult(isSuccessful: Boolean) {}

    override fun logAccessTokenCheck(isSuccessful: Boolean) {}

    override fun logFailedAuth(errorDomain: Throwable?) {}

    override fun logException(name: String, throwable: Throwable) {}

    override fun logLoginMobileSteps(
        isAutoLogin: Boolean,
        step: String,
        country: String?,
        isSuccess: Boolean,
        isNewAuthLogin: Boolean,
        error: Throwable?,
    ) {}
}
