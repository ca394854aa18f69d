/*
 * Wraps AppAuth's callback-based discovery fetch as a suspend function. The issuer URL is parsed
 * into a Uri. The callback then resumes the coroutine either with the configuration or with an
 * error built by AuthErrorHelper, and that failure is also logged.
 */
package com.fenvevo.identity.auth.implementation.sso.data.network

import android.net.Uri
import com.fenvevo.identity.auth.api.contracts.AuthLoggingContract
import com.fenvevo.identity.auth.implementation.helper.AuthErrorHelper
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import net.openid.appauth.AuthorizationServiceConfiguration

internal class ConfigurationClient @Inject constructor(
    private val authErrorHelper: AuthErrorHelper,
    private val identityObservabilityLogger: AuthLoggingContract
) {

    /**
     * Suspends until the callback fires. suspendCoroutine accepts only one resume, and it does not
     * react to cancellation while waiting.
     */
    suspend fun fetchConfiguration(authServiceUrl: String): AuthorizationServiceConfiguration =
        suspendCoroutine { continuation ->
            AuthorizationServiceConfiguration.fetchFromIssuer(
                Uri.parse(authServiceUrl)
            ) { serviceConfiguration, exception ->
                if (serviceConfiguration != null) {
                    continuation.resume(serviceConfiguration)
                } else {
                    // The exception may be null here, so the helper receives null in that case.
                    // The logger below gets a substitute message and exception, and it runs after
                    // the coroutine has already been resumed.
                    continuation.resumeWithException(
                        authErrorHelper.getLoginFlowErrorFromException(
                            exception
                        )
                    )
                    identityObservabilityLogger.logUnexpectedError(
                        exception?.message ?: "Get Discovery Config failed",
                        exception
                            ?: Exception("Get Discovery Config failed for unknown reason")
                    )
                }
            }
        }
}
