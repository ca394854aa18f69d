/*
 * Implements TorlatroAuth as a thin facade that hands each call to a collaborator held in the
 * services container, such as the token manager, auth manager, repositories, sync manager and web
 * launcher. Constructing it has side effects. It registers the instance in ServiceLocator, ends
 * the session whenever the token manager reports an invalid refresh token, and may schedule a
 * sync. Each async variant runs its blocking counterpart on services.executor and hands the
 * outcome to a callback. Login and verify instead start an auth task and attach the caller's
 * listener to it.
 */
package com.zalsavel.android.auth

import com.zalsavel.android.auth.dto.ClientInfo
import com.zalsavel.android.auth.exceptions.UnauthorizedException
import com.zalsavel.android.auth.model.AuthData
import com.zalsavel.android.auth.model.OAuthTokens
import com.zalsavel.android.auth.model.ServiceUrls
import com.zalsavel.android.auth.repository.SyncAndCacheResult
import com.zalsavel.android.auth.tasks.RestoredAuthTaskResultInfo
import com.zalsavel.android.core.data.result.Result
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.android.core.data.result.asFailure
import com.torlatro.android.entities.UserConfig

internal class TorlatroAuthImpl(internal val services: TorlatroAuthServices) : TorlatroAuth {

    /**
     * These steps run on every construction, so each new instance takes over the ServiceLocator
     * entry and adds one more invalidation listener to the token manager it is given.
     */
    init {
        registerInServiceLocator()

        // logoutAsync is called without arguments here, so the interface's default callback
        // applies.
        services.tokenManager.addOnRefreshTokenInvalidatedListener {
            logoutAsync()
        }

        // When autoInitSync is false, no sync is scheduled until a caller invokes initSync.
        if (services.configuration.autoInitSync) {
            initSync()
        }
    }

    // Replaces any previously registered TorlatroAuth instance with this one
    private fun registerInServiceLocator() {
        ServiceLocator.services.remove(TorlatroAuth::class.java)
        val info = ServiceInfo(0, this)
        // The key was removed just above, so this branch runs on every call and the list ends up
        // holding only this instance's ServiceInfo.
        if (!ServiceLocator.services.containsKey(TorlatroAuth::class.java)) {
            ServiceLocator.services[TorlatroAuth::class.java] = ArrayList()
        }
        ServiceLocator.services[TorlatroAuth::class.java]?.add(info)
    }

    /**
     * exactScope chooses between the token manager's two lookups. Both return null when no token
     * is available.
     */
    override fun getAccessTokenOrNull(vararg scopes: String, exactScope: Boolean): String? {
        return if (exactScope) {
            services.tokenManager.getExactAccessToken(*scopes)
        } else {
            services.tokenManager.getAccessToken(*scopes)
        }
    }

    override fun getAccessTokenOrNullAsync(
        vararg scopes: String,
        exactScope: Boolean,
        callback: (String?) -> Unit
    ) {
        // execute takes the task, the success callback and an error handler. A thrown error also
        // reaches the callback as null, the same value as "no token".
        services.executor.execute({
            getAccessTokenOrNull(*scopes, exactScope = exactScope)
        }, callback, { callback(null) })
    }

    override fun getClientInfo(): ClientInfo {
        return services.clientDataProvider.getClientInfo()
    }

    override fun getOneTimeToken(): Result<String, Throwable> {
        return services.tokenManager.getOneTimeToken()
    }

    /**
     * A throwable from the worker is wrapped with asFailure, so onResult always receives a Result.
     */
    override fun getOneTimeTokenAsync(onResult: (Result<String, Throwable>) -> Unit) {
        services.tokenManager.let { tokenManager ->
            services.executor.execute({
                tokenManager.getOneTimeToken()
            }, onResult, { onResult(it.asFailure()) })
        }
    }

    override fun getRefreshTokenOrNull(): String? {
        return services.tokenManager.refreshToken
    }

    override fun getRefreshTokenOrNullAsync(onComplete: (String?) -> Unit) {
        // Errors are reported as null, the same value returned when no refresh token is stored.
        services.executor.execute({
            getRefreshTokenOrNull()
        }, onComplete, { onComplete(null) })
    }

    override fun getServiceUrls(service: String): Result<ServiceUrls, Throwable> {
        return services.clientServicesRepository.getServiceUrl(service)
    }

    override fun getServiceUrlsAsync(
        service: String,
        onComplete: (Result<ServiceUrls, Throwable>) -> Unit
    ) {
        services.executor.execute({ getServiceUrls(service) }, onComplete, { onComplete(it.asFailure()) })
    }

    override fun getUserConfig(): Result<UserConfig, Throwable> {
        // When logged out, the method returns an UnauthorizedException failure without calling the
        // repository.
        return if (isLoggedIn()) {
            services.userConfigRepository.getUserConfig()
        } else {
            UnauthorizedException().asFailure()
        }
    }

    override fun getUserConfigAsync(onResult: (Result<UserConfig, Throwable>) -> Unit) {
        // Like getUserConfig, this applies the isLoggedIn check before asking the repository.
        services.userConfigRepository.let { userConfigRepository ->
            services.executor.execute({
                getUserConfig()
            }, onResult, { onResult(it.asFailure()) })
        }
    }

    override fun initSync() {
        services.syncManager.scheduleSync()
    }

    override fun isLoggedIn(): Boolean = services.authManager.isLoggedIn()

    override fun isNativeLogin(): Boolean = services.tokenRepository.isNativeLogin

    /**
     * The call returns at once. The AuthData or error arrives later through the listener
     * registered on the task that startAuthTask returns.
     */
    override fun login(loginSpec: LoginSpec, onResult: (Result<AuthData, Throwable>) -> Unit) {
        services.authManager.startAuthTask(loginSpec).registerResultListener(onResult)
    }

    override fun logout(): Result<Unit, Throwable> {
        return services.authManager.logout()
    }

    override fun logoutAsync(onComplete: (Result<Unit, Throwable>) -> Unit) {
        services.authManager.logoutAsync(onComplete)
    }

    override fun prepare(browserAuthTaskSpec: BrowserAuthTaskSpec) {
        // This runs in the background without notifying the caller. A non-Success result is
        // dropped, and the web launcher is then not prepared.
        services.executor.execute({
            val result = services.authManager.getBrowserUriFromSpec(browserAuthTaskSpec)
            if (result is Success) {
                val authorizeUri = result.value
                services.authWebLauncher.prepare(authorizeUri)
            }
        })
    }

    override fun refreshAccessToken(): Result<OAuthTokens, Throwable> {
        return services.tokenManager.refreshAccessToken()
    }

    override fun refreshAccessTokenAsync(onComplete: (Result<OAuthTokens, Throwable>) -> Unit) {
        services.executor.execute(
            { refreshAccessToken() },
            onComplete
        )
    }

    override fun registerAuthStateUpdateListener(listener: (AuthState) -> Unit) {
        return services.authManager.registerAuthStateUpdateListener(listener)
    }

    override fun registerRestoredAuthTaskResultListener(onResult: (RestoredAuthTaskResultInfo) -> Unit) {
        services.authManager.registerRestoredAuthTaskResultListener(onResult)
    }

    override fun registerUserConfigUpdateListener(listener: (UserConfig) -> Unit) {
        services.userConfigRepository.registerUserConfigUpdateListener(listener)
    }

    override fun syncUserConfig(
        force: Boolean,
        onResult: (Result<UserConfig, Throwable>) -> Unit
    ) {
        // SyncAndCacheResult(force) is passed to the repository as the fetch mode. Unlike
        // getUserConfig, this path makes no isLoggedIn check first.
        services.executor.execute(
            { services.userConfigRepository.getUserConfig(SyncAndCacheResult(force)) },
            onResult,
            { onResult(it.asFailure()) }
        )
    }

    override fun unregisterAuthStateUpdateListener(listener: (AuthState) -> Unit) {
        services.authManager.unregisterAuthStateUpdateListener(listener)
    }

    override fun unregisterRestoredAuthTaskResultListener(onResult: (RestoredAuthTaskResultInfo) -> Unit) {
        services.authManager.unregisterRestoredAuthTaskResultListener(onResult)
    }

    override fun unregisterUserConfigUpdateListener(listener: (UserConfig) -> Unit) {
        services.userConfigRepository.unregisterUserConfigUpdateListener(listener)
    }

    /**
     * Verification works like login, starting an auth task from a VerifySpec and reporting the
     * outcome through the registered listener.
     */
    override fun verify(verifySpec: VerifySpec, onResult: (Result<AuthData, Throwable>) -> Unit) {
        services.authManager.startAuthTask(verifySpec).registerResultListener(onResult)
    }
}
