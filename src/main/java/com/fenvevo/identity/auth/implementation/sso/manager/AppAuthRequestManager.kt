/*
 * Drives an AppAuth authorization-code login or signup from an activity and publishes the outcome
 * on a StateFlow. login or signup sets scopes, extra parameters and prompt, fetches and persists
 * the service configuration, then launches the browser intent through the activity result
 * registry. The returned result is parsed and stored in the repository's latest auth state; a code
 * response is then exchanged for tokens, which are stored before Succeeded carrying the access
 * token is emitted. Each failure path maps the error through the helper, logs it and emits Failed.
 * initAuthRequestResultStateFlow must run before any request, because the flow is only created
 * there.
 */
package com.fenvevo.identity.auth.implementation.sso.manager

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.fenvevo.android.logging.Log
import com.fenvevo.identity.auth.api.contracts.AuthEnvironmentContract
import com.fenvevo.identity.auth.api.contracts.AuthLoggingContract
import com.fenvevo.identity.auth.api.sso.model.request.AuthRequestConfig
import com.fenvevo.identity.auth.api.sso.model.response.AuthRequestState
import com.fenvevo.identity.auth.api.sso.model.response.error.AuthRequestException
import com.fenvevo.identity.auth.implementation.helper.AuthErrorHelper
import com.fenvevo.identity.auth.implementation.helper.CoroutinesDispatcherProvider
import com.fenvevo.identity.auth.implementation.sso.data.AuthRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues
import net.openid.appauth.TokenResponse

class AppAuthRequestManager @Inject internal constructor(
    private val authorizationService: AuthorizationService,
    private val repository: AuthRepository,
    private val authEnvironmentContract: AuthEnvironmentContract,
    private val identityObservabilityLogger: AuthLoggingContract,
    private val authErrorHelper: AuthErrorHelper,
    private val dispatcherProvider: CoroutinesDispatcherProvider
) : AuthRequestManager {

    /**
     * Created only by initAuthRequestResultStateFlow; reading or writing it before that call
     * throws, including from the result callbacks.
     */
    private lateinit var authRequestStateStateFlow: MutableStateFlow<AuthRequestState>

    /**
     * Set by initPrompt on each request before the AuthorizationRequest is built: "login" for
     * login, "create" for signup.
     */
    lateinit var prompt: String
        private set

    /**
     * Starts as openid, offline and classic. initScopes appends the config's scopes and nothing
     * removes them, so scopes from earlier requests on this instance remain. Example: config
     * scopes ["profile"] gives openid, offline, classic, profile.
     */
    private val mutableScopes = mutableListOf("openid", SCOPE_OFFLINE, SCOPE_CLASSIC)
    /**
     * Starts with in_app=true. Config params are merged with putAll, so a config value for in_app
     * overrides it; login later takes login_hint out of this map.
     */
    private val mutableParams = mutableMapOf(KEY_IN_APP to VALUE_TRUE)

    /**
     * Read-only views over the backing collections, so they reflect any later additions.
     */
    val params: Map<String, String>
        get() = mutableParams

    val scopes: List<String>
        get() = mutableScopes

    // region exchange token

    private fun exchangeToken(authResponse: AuthorizationResponse) {
        Log.d("Exchanging authorization code, response=$authResponse)")

        // AppAuth calls back once with either a token response or an exception, and both are
        // forwarded unchanged.
        authorizationService.performTokenRequest(
            authResponse.createTokenExchangeRequest()
        ) { tokenResponse, exception ->
            onTokenExchanged(tokenResponse, exception)
        }
    }

    /**
     * A response carrying an access token is persisted and emitted as Succeeded with that token. A
     * response without one is not persisted and is reported as a token validation error. A null
     * response fails with the given exception.
     */
    fun onTokenExchanged(tokenResponse: TokenResponse?, exception: AuthorizationException?) {
        // persist token exchange response and fire events
        if (tokenResponse != null) {
            tokenResponse.accessToken?.let {
                Log.d("The authentication has completed successfully.")
                // The auth state is updated before Succeeded is emitted.
                persistTokenResponse(tokenResponse, exception)
                updateAuthRequestResultStateFlow(AuthRequestState.Succeeded(it))
            } ?: run {
                Log.e("Authorization token is null")
                handleAuthRequestException(AuthorizationException.GeneralErrors.ID_TOKEN_VALIDATION_ERROR)
            }
        } else {
            Log.e("Authorization token exchange failed, ex=$exception")
            handleAuthRequestException(exception)
        }
    }

    // endregion

    private fun getAuthRequest(
        authServiceConfig: AuthorizationServiceConfiguration,
        emailHint: String? = null,
        authRequestConfig: AuthRequestConfig
    ): AuthorizationRequest {
        // Requests the code response type. Scopes, prompt and params are read from the fields, so
        // initScopes, initParams and initPrompt must run first; a null emailHint sends no login
        // hint.
        return AuthorizationRequest.Builder(
            authServiceConfig,
            authRequestConfig.clientId,
            ResponseTypeValues.CODE,
            authRequestConfig.redirectUri
        )
            .setScopes(scopes)
            .setLoginHint(emailHint)
            .setPrompt(prompt)
            .setAdditionalParameters(params)
            .build()
    }

    private suspend fun getAuthRequestIntent(
        authRequestConfig: AuthRequestConfig,
        emailHint: String? = null
    ): Intent {
        val authServiceConfig = getPersistedConfig()
        val authRequest = getAuthRequest(authServiceConfig, emailHint, authRequestConfig)
        val customTabsIntent = authorizationService.createCustomTabsIntentBuilder().build()

        // Flags the custom tab intent to open as a Trusted Web Activity when the config asks for
        // it.
        if (authRequestConfig.showAsTrustedWebActivity) {
            customTabsIntent.intent.putExtra("android.support.customtabs.extra.LAUNCH_AS_TRUSTED_WEB_ACTIVITY", true)
        }

        return authorizationService.getAuthorizationRequestIntent(authRequest, customTabsIntent)
    }

    private suspend fun getPersistedConfig(): AuthorizationServiceConfiguration {
        // Suspends while the repository fetches the configuration for the current environment's
        // auth URL.
        val authServiceConfig = repository.fetchConfiguration(authEnvironmentContract.authEnvironment.authUrl)

        // Persists a new AuthState built from only this configuration before the browser is
        // opened.
        repository.persistAuthState(
            AuthState(authServiceConfig)
        )

        return authServiceConfig
    }

    /**
     * A null exception still ends in Failed. The log gets the fallback message "Auth failed" and a
     * generic exception, and the helper maps whatever it receives to the login flow error.
     */
    private fun handleAuthRequestException(authException: AuthorizationException? = null) {
        Log.d("Authorization response parsing failed, ex=$authException")
        val loginFlowError = authErrorHelper.getLoginFlowErrorFromException(authException)
        identityObservabilityLogger.logUnexpectedError(
            authException?.message ?: "Auth failed",
            authException ?: Exception("Auth failed for unknown reason")
        )

        updateAuthRequestResultStateFlow(AuthRequestState.Failed(AuthRequestException.AuthRequestError(loginFlowError)))
    }

    private fun handleAuthRequestResult(authRequestResult: ActivityResult) {
        Log.d("Auth request activity result data=$authRequestResult")
        val authRequestResultData = authRequestResult.data

        // Example: RESULT_OK with data is parsed. RESULT_CANCELED emits the cancelled failure.
        // RESULT_OK without data, or any other result code, emits the null-data failure.
        when {
            authRequestResult.resultCode == Activity.RESULT_OK && authRequestResultData != null -> {
                parseAuthRequestResultData(authRequestResultData)
            }
            authRequestResult.resultCode == Activity.RESULT_CANCELED -> {
                updateAuthRequestResultStateFlow(AuthRequestState.Failed(AuthRequestException.AuthRequestActivityResultIsCancelled))
            }
            else -> {
                updateAuthRequestResultStateFlow(AuthRequestState.Failed(AuthRequestException.AuthRequestActivityResultDataIsNull))
            }
        }
    }

    private suspend fun initAuthRequest(isRegister: Boolean, activity: AppCompatActivity, authRequestConfig: AuthRequestConfig) {
        Log.d("Initializing auth request, config=$authRequestConfig")
        initScopes(authRequestConfig)
        initParams(authRequestConfig)
        initPrompt(isRegister)

        // For login, a login_hint supplied in the config params is moved out of the extra
        // parameters and sent as the request's login hint; remove returns null when it is absent.
        // For signup it stays in the params and no hint is set.
        val emailHint = if (!isRegister) {
            mutableParams.remove("login_hint")
        } else {
            null
        }

        val authRequestIntent = getAuthRequestIntent(authRequestConfig, emailHint)
        startAuthRequest(activity, authRequestIntent)
    }

    private fun initParams(authRequestConfig: AuthRequestConfig): Unit? = authRequestConfig.params?.let {
        mutableParams.putAll(it)
    }

    private fun initPrompt(isRegister: Boolean) {
        prompt = if (isRegister) PROMPT_CREATE else PROMPT_LOGIN
    }

    private fun initScopes(authRequestConfig: AuthRequestConfig) {
        authRequestConfig.scopes?.let {
            mutableScopes.addAll(it)
        }
    }

    private fun parseAuthRequestResultData(authRequestResultData: Intent) {
        Log.d("Auth request result data=$authRequestResultData")

        val authResponse = AuthorizationResponse.fromIntent(authRequestResultData)
        val authException = AuthorizationException.fromIntent(authRequestResultData)

        Log.d("Auth response=$authResponse, auth exception=$authException)")

        // Stored before branching, so the auth state records the failure as well as a successful
        // code response.
        persistAuthorizationResponse(authResponse, authException)

        // An exception takes priority over a response. A response starts the asynchronous code
        // exchange, whose outcome arrives in onTokenExchanged.
        if (authException != null) {
            // authorization failed, check ex for more details
            Log.e("Authorization failed, ex=$authException")
            handleAuthRequestException(authException)
        } else if (authResponse != null) {
            exchangeToken(authResponse)
        } else {
            Log.e("Authorization response is null")
            handleAuthRequestException(AuthorizationException.fromIntent(authRequestResultData))
        }
    }

    private fun persistAuthorizationResponse(
        authResponse: AuthorizationResponse?,
        authException: AuthorizationException?
    ) {
        Log.d("Persisting authorization, taskResult=$authResponse, authException=$authException")

        repository.latestAuthState.apply {
            update(authResponse, authException)

            // update the state in persistent storage
            repository.persistAuthState(this)
        }
    }

    private fun persistTokenResponse(tokenResponse: TokenResponse?, exception: AuthorizationException?) {
        Log.d("Persisting token, token=$tokenResponse, exception=$exception")

        repository.latestAuthState.apply {
            update(tokenResponse, exception)
            // update the state in persistent storage
            repository.persistAuthState(this)
        }
    }

    private suspend fun startAuthRequest(activity: AppCompatActivity, authIntent: Intent) {
        Log.d("Starting auth request, with authIntent=$authIntent")
        // Declared before assignment so the callback below can reach the launcher to unregister
        // it.
        lateinit var authRequestLauncher: ActivityResultLauncher<Intent>
        // Registered without a lifecycle owner under a fixed key. The callback therefore
        // unregisters on the first result, before handling it. A second request started while one
        // is pending registers under the same key.
        authRequestLauncher = activity.activityResultRegistry.register(AUTH_ACTIVITY_REGISTRY_KEY, ActivityResultContracts.StartActivityForResult()) {
            authRequestLauncher.unregister()
            handleAuthRequestResult(it)
        }

        // Launched on the provider's main dispatcher. This suspend returns once the intent is
        // started, not when a result arrives; the outcome comes through the state flow.
        withContext(dispatcherProvider.main) {
            authRequestLauncher.launch(authIntent)
        }
    }

    override fun getAuthRequestResultStateFlow(): StateFlow<AuthRequestState> = authRequestStateStateFlow

    /**
     * Replaces the flow with a new one. Collectors holding a previously returned flow receive no
     * further updates.
     */
    override fun initAuthRequestResultStateFlow(result: AuthRequestState) {
        authRequestStateStateFlow = MutableStateFlow(result)
    }

    override suspend fun login(activity: AppCompatActivity, authRequestConfig: AuthRequestConfig) {
        // Login: prompt "login", and any login_hint from the config params becomes the request
        // hint.
        initAuthRequest(false, activity, authRequestConfig)
    }

    override suspend fun signup(activity: AppCompatActivity, authRequestConfig: AuthRequestConfig) {
        // Signup: prompt "create" and no login hint.
        initAuthRequest(true, activity, authRequestConfig)
    }

    override fun updateAuthRequestResultStateFlow(result: AuthRequestState) {
        authRequestStateStateFlow.value = result
    }

    private companion object {
        const val KEY_IN_APP = "in_app"

        const val VALUE_TRUE = "true"

        const val SCOPE_OFFLINE = "offline"

        const val SCOPE_CLASSIC = "classic"

        const val PROMPT_LOGIN = "login"

        const val PROMPT_CREATE = "create"

        const val AUTH_ACTIVITY_REGISTRY_KEY = "sumup_auth"
    }
}
