/*
 * Adapts the callback-based TokenProvider.getToken into a suspending call that resumes with the
 * access token on success, or with null on error, and logs whenever the result is null.
 */
package com.fenvevo.identity.auth.api.token.extensions

import com.fenvevo.android.logging.Log
import com.fenvevo.identity.auth.api.sso.model.response.error.TokenError
import com.fenvevo.identity.auth.api.token.provider.TokenProvider
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun TokenProvider.getAccessToken(): String? =
    suspendCoroutine { continuation ->
        Log.dAndCrashTracker("getAccessToken() called")
        this.getToken(
            object : TokenProvider.TokenCallback {
                override fun onSuccess(accessToken: String?) {
                    // Resumes before logging; suspendCoroutine throws if the callback resumes a
                    // second time.
                    continuation.resume(accessToken)
                    if (accessToken == null) Log.e("Fetched token is null")
                }

                override fun onError(tokenError: TokenError) {
                    Log.e("Unable to fetch token")
                    continuation.resume(null)
                }
            }
        )
    }
