/*
 * Runs one browser sign-in or verify with PKCE. start builds the authorize URI from a random
 * verifier made once per task and opens the sign-in page. complete takes the redirect and, on the
 * executor, trades its code plus that same verifier for tokens. The tokens are used to fetch the
 * user config, and then the user UUID, tokens and config are written in one storage transaction.
 * Every outcome, a bad URI or a cancel included, goes through notifyResult, so only the first one
 * reaches listeners.
 */
package com.zalsavel.android.auth.tasks

import android.net.Uri
import com.zalsavel.android.auth.AuthUri
import com.zalsavel.android.auth.AuthWebLauncher
import com.zalsavel.android.auth.BrowserAuthTaskSpec
import com.zalsavel.android.auth.AuthTaskSpec
import com.zalsavel.android.auth.OAuthBrowserLoginSpec
import com.zalsavel.android.auth.VerifySpec
import com.zalsavel.android.auth.executor.Executor
import com.zalsavel.android.auth.log.LogFileManager
import com.zalsavel.android.auth.model.AuthData
import com.zalsavel.android.auth.repository.FetchNew
import com.zalsavel.android.auth.repository.UserConfigRepository
import com.zalsavel.android.auth.storage.AuthStorage
import com.zalsavel.android.auth.storage.applyCanonicalUserUuid
import com.zalsavel.android.auth.token.CodeGetTokensSpec
import com.zalsavel.android.auth.token.TokenManager
import com.zalsavel.android.auth.toBase64
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Result
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.android.core.data.result.asFailure
import com.zalsavel.android.core.data.result.asSuccess
import com.zalsavel.android.core.data.result.runCatchingToResult
import java.security.MessageDigest
import java.security.SecureRandom

/**
 * A sign-in or verify on the sign-in server's page: the authorize request carries a PKCE
 * challenge and the task's id as its state; the code the server redirects back with is traded
 * for tokens, the user config is read with them, and both are stored together.
 */
internal class BrowserAuthTask(
    taskId: String,
    tokenManager: TokenManager,
    userConfigRepository: UserConfigRepository,
    authStorage: AuthStorage,
    logFileManager: LogFileManager,
    executor: Executor,
    private val authWebLauncher: AuthWebLauncher,
    private val authorizeBaseUrl: String,
    private val clientId: String,
    private val redirectUrl: String,
) : AbstractAuthTask<AuthTaskSpec>(taskId, tokenManager, userConfigRepository, authStorage, logFileManager, executor) {

    /**
     * 32 random bytes, fixed for the life of the task. The challenge is hashed from this value and
     * exchange sends it back, so the authorize request and the code exchange must come from the
     * same instance.
     */
    private val codeVerifier = ByteArray(32).also { SecureRandom().nextBytes(it) }.toBase64()

    /**
     * Stays LOGIN until start sees a VerifySpec.
     */
    override var type: AuthTaskType = AuthTaskType.LOGIN
        private set

    var callingActivityClass: Class<out android.app.Activity>? = null
        private set

    /**
     * Any spec that is not a BrowserAuthTaskSpec fails the cast here.
     */
    override fun start(authSpec: AuthTaskSpec) {
        val spec = authSpec as BrowserAuthTaskSpec
        type = if (authSpec is VerifySpec) AuthTaskType.VERIFY else AuthTaskType.LOGIN
        callingActivityClass = spec.activity.javaClass
        // A URI that cannot be built becomes the task's result, and no page is opened.
        when (val uri = browserUri(spec)) {
            is Success -> authWebLauncher.launchContainerActivity(spec.activity, uri.value, id, spec.toolbarColor)
            is Failure -> notifyResult(uri)
        }
    }

    /**
     * Anything thrown while building the URI becomes a Failure rather than an exception.
     */
    fun browserUri(spec: BrowserAuthTaskSpec): Result<Uri, Throwable> = runCatchingToResult {
        val challenge = MessageDigest.getInstance("SHA-256").digest(codeVerifier.toByteArray()).toBase64()
        // A verify sends the stored user UUID, or an empty string when none is stored. A sign-up
        // login adds screen_hint=signup to its parameters.
        val authUri = when (spec) {
            is VerifySpec -> AuthUri.Verify(
                authorizeBaseUrl, clientId, spec.scopes, id, redirectUrl, codeVerifier, challenge, emptyMap(),
                authStorage.getString(AuthStorage.KEY_USER_UUID).orEmpty()
            )
            else -> AuthUri.Login(
                authorizeBaseUrl, clientId, spec.scopes, id, redirectUrl, codeVerifier, challenge, emptyMap(),
                if ((spec as? OAuthBrowserLoginSpec)?.isSignUp == true) mapOf("screen_hint" to "signup") else emptyMap(),
                null
            )
        }
        authUri.browserUri
    }

    /**
     * The sign-in server's redirect: a code finishes the sign-in, an error fails it.
     */
    fun complete(redirect: Uri) {
        // A redirect such as "?error=access_denied" has no code and fails with "Sign-in refused:
        // access_denied". A redirect with neither parameter reports "no code".
        val code = redirect.getQueryParameter("code")
        if (code == null) {
            val error = redirect.getQueryParameter("error") ?: "no code"
            notifyResult(IllegalStateException("Sign-in refused: $error").asFailure())
            return
        }
        // The network work runs on the executor, and both a returned result and a thrown error end
        // as the task's result.
        executor.execute(
            task = { exchange(code) },
            onResult = { notifyResult(it) },
            onError = { notifyResult(it.asFailure()) },
        )
    }

    /**
     * The failure reaches listeners only if no result was delivered before it.
     */
    fun cancel() = notifyResult(IllegalStateException("Sign-in cancelled").asFailure())

    /**
     * Each step returns its Failure at once, so a later step never runs after an earlier one
     * fails.
     */
    private fun exchange(code: String): Result<AuthData, Throwable> {
        val tokens = when (val result = tokenManager.getTokens(CodeGetTokensSpec(code, codeVerifier, redirectUrl))) {
            is Success -> result.value
            is Failure -> return result
        }
        val userConfig = when (val result = userConfigRepository.getUserConfigWithRawData(FetchNew(tokens.accessToken))) {
            is Success -> result.value
            is Failure -> return result
        }
        syncLogFile()
        // The user UUID, tokens and user config are committed together. If the commit fails, that
        // Failure is the result instead of AuthData.
        val transaction = authStorage.beginTransaction()
        transaction.applyCanonicalUserUuid(userConfig.userConfig.userInfo.userUUID)
        // With cleanWhenRefreshTokenIsEmpty true, an answer without a refresh token is stored as
        // it came and does not keep the old one. The tokens are also marked as not native.
        tokenManager.applyStoreCanonicalTokensToTransaction(transaction, tokens, cleanWhenRefreshTokenIsEmpty = true, nativeLogin = false)
        userConfigRepository.applyStoreCanonicalUserConfigToTransaction(transaction, userConfig)
        return when (val commit = transaction.commit()) {
            is Success -> AuthData(tokens, userConfig.userConfig).asSuccess()
            is Failure -> commit
        }
    }
}
