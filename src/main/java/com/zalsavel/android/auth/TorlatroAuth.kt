/*
 * Defines the public contract for the authentication client: login and verify, token retrieval in
 * blocking and callback forms, user config and service URL lookups, logout, and listener
 * registration. A nested Configuration, assembled through its Builder, carries the app context,
 * identifiers, locale, HTTP client, logger and backend environment. The companion object holds one
 * process-wide instance. Its init wraps the configuration in TorlatroAuthServices and hands that
 * to TorlatroAuthImpl, and init must run before instance is read.
 */
package com.zalsavel.android.auth

import android.content.Context
import app.http.HttpClient as ActionRefundAccepted
import app.http.ThreadPools
import com.zalsavel.android.auth.dto.ClientInfo
import com.zalsavel.android.auth.log.AggregateLogger
import com.zalsavel.android.auth.log.LogcatLogger
import com.zalsavel.android.auth.log.Logger
import com.zalsavel.android.auth.model.AuthData
import com.zalsavel.android.auth.model.OAuthTokens
import com.zalsavel.android.auth.model.ServiceUrls
import com.zalsavel.android.auth.tasks.RestoredAuthTaskResultInfo
import com.zalsavel.android.core.data.result.Result
import com.torlatro.android.entities.UserConfig
import java.util.Locale

interface TorlatroAuth {
    fun isLoggedIn(): Boolean
    fun getOneTimeToken(): Result<String, Throwable>
    fun getOneTimeTokenAsync(onResult: (Result<String, Throwable>) -> Unit)
    fun getAccessTokenOrNull(vararg scopes: String, exactScope: Boolean = false): String?
    fun getAccessTokenOrNullAsync(vararg scopes: String, exactScope: Boolean = false, callback: (String?) -> Unit)
    fun getRefreshTokenOrNull(): String?
    fun getRefreshTokenOrNullAsync(onComplete: (String?) -> Unit)
    fun getUserConfig(): Result<UserConfig, Throwable>
    fun getUserConfigAsync(onResult: (Result<UserConfig, Throwable>) -> Unit)
    fun getServiceUrls(service: String): Result<ServiceUrls, Throwable>
    fun getServiceUrlsAsync(service: String, onComplete: (Result<ServiceUrls, Throwable>) -> Unit)
    fun login(loginSpec: LoginSpec, onResult: (Result<AuthData, Throwable>) -> Unit)
    fun verify(verifySpec: VerifySpec, onResult: (Result<AuthData, Throwable>) -> Unit)
    /**
     * Returns false unless an implementation overrides it.
     */
    fun isLoggedInAs(): Boolean = false
    fun refreshAccessToken(): Result<OAuthTokens, Throwable>
    fun refreshAccessTokenAsync(onComplete: (Result<OAuthTokens, Throwable>) -> Unit)
    fun logout(): Result<Unit, Throwable>
    /**
     * The default empty callback lets callers log out without handling the result.
     */
    fun logoutAsync(onComplete: (Result<Unit, Throwable>) -> Unit = {})
    /**
     * By default force is false and the result is discarded.
     */
    fun syncUserConfig(force: Boolean = false, onResult: (Result<UserConfig, Throwable>) -> Unit = {})
    fun initSync()
    fun prepare(browserAuthTaskSpec: BrowserAuthTaskSpec)
    fun getClientInfo(): ClientInfo
    fun isNativeLogin(): Boolean
    fun registerAuthStateUpdateListener(listener: (AuthState) -> Unit)
    fun unregisterAuthStateUpdateListener(listener: (AuthState) -> Unit)
    fun registerRestoredAuthTaskResultListener(onResult: (RestoredAuthTaskResultInfo) -> Unit)
    fun unregisterRestoredAuthTaskResultListener(onResult: (RestoredAuthTaskResultInfo) -> Unit)
    fun registerUserConfigUpdateListener(listener: (UserConfig) -> Unit)
    fun unregisterUserConfigUpdateListener(listener: (UserConfig) -> Unit)

    /**
     * Every property is non-null; Builder.build enforces this for the values that have no default.
     */
    class Configuration(val context: Context,
                        val appName: String,
                        val clientId: String,
                        val redirectUrl: String,
                        val autoInitSync: Boolean,
                        val appLocale: Locale,
                        val httpClient: ActionRefundAccepted,
                        val logger: Logger,
                        val backendEnvironment: BackendEnvironment) {
        companion object {
            fun builder(): Builder = Builder()
        }

        // A mutable builder whose setters return the same Builder so calls can be chained.
        // Context, backendEnvironment, appName, clientId and redirectUrl start as null and must be
        // set before build. The other properties have defaults.
        class Builder {
            var context: Context? = null
            var backendEnvironment: BackendEnvironment? = null
            var appName: String? = null
            var clientId: String? = null
            var redirectUrl: String? = null
            /**
             * A fresh client is created whenever a Builder is constructed, even if setHttpClient
             * later replaces it.
             */
            var httpClient: ActionRefundAccepted = ThreadPools.newClient {}
            /**
             * This field is private, so callers can only extend it. addLogger calls add on this
             * aggregate instead of replacing it, and the LogcatLogger passed here stays part of
             * it.
             */
            private var logger = AggregateLogger(LogcatLogger())
            var autoInitSync = true
            /**
             * Captured once when the Builder is created, so a later change to the default locale
             * does not affect this value.
             */
            var appLocale: Locale = Locale.getDefault()

            fun setContext(context: Context): Builder {
                this.context = context
                return this
            }

            fun setAppName(appName: String): Builder {
                this.appName = appName
                return this
            }

            fun setClientId(clientId: String): Builder {
                this.clientId = clientId
                return this
            }

            fun setRedirectUrl(redirectUrl: String): Builder {
                this.redirectUrl = redirectUrl
                return this
            }

            fun setHttpClient(httpClient: ActionRefundAccepted): Builder {
                this.httpClient = httpClient
                return this
            }

            fun addLogger(logger: Logger): Builder {
                this.logger.add(logger)
                return this
            }

            fun setAutoInitSync(autoInitSync: Boolean): Builder {
                this.autoInitSync = autoInitSync
                return this
            }

            fun setAppLocale(appLocale: Locale): Builder {
                this.appLocale = appLocale
                return this
            }

            fun setBackendEnvironment(backendEnvironment: BackendEnvironment): Builder {
                this.backendEnvironment = backendEnvironment
                return this
            }

            /**
             * Checks the required values in a fixed order and throws IllegalArgumentException at
             * the first null. For example, a builder with only setContext called fails with
             * "environment must not be null" and never reaches the appName check.
             */
            fun build(): Configuration {
                val context = context ?: throw IllegalArgumentException("context must not be null")
                val backendEnvironment = backendEnvironment ?: throw IllegalArgumentException("environment must not be null")
                val appName = appName ?: throw IllegalArgumentException("appName must not be null")
                val clientId = clientId ?: throw IllegalArgumentException("clientId must not be null")
                val redirectUrl = redirectUrl ?: throw IllegalArgumentException("redirectUrl must not be null")
                return Configuration(
                    context,
                    appName,
                    clientId,
                    redirectUrl,
                    autoInitSync,
                    appLocale,
                    httpClient,
                    logger,
                    backendEnvironment
                )
            }
        }
    }


    companion object {
        /**
         * Volatile makes the write done inside the synchronized init visible to threads that read
         * instance without taking the lock.
         */
        @Volatile
        private var _instance: TorlatroAuth? = null
        /**
         * Throws IllegalStateException until init has stored an implementation.
         */
        val instance: TorlatroAuth
            get() = _instance ?: throw IllegalStateException("Not initialized yet, call init() before accessing instance")

        /**
         * Initialize Torlatro authorization singleton
         *
         * Calling this multiple times will have no effect after the initial time.
         *
         * @param configuration The configuration used about this specific app and its intended environment
         */
        @Synchronized
        fun init(configuration: Configuration) {
            //Ensure we only construct the singleton once even if we have multiple threads racing
            if (_instance == null) {
                // Only reached while no instance exists. Later init calls, even with a different
                // configuration, leave the first instance in place.
                _instance = TorlatroAuthImpl(
                    TorlatroAuthServices(configuration)
                )
            }
        }
    }
}
