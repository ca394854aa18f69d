/*
 * Builds the auth library's parts once from one configuration, each from parts declared above it.
 * Storage feeds the token repository, which joins the service URLs and HTTP client in the token
 * manager; the user config repository, auth manager and sync manager are built on top of these.
 * Field order matters, because each initializer reads fields that must already be set.
 */
package com.zalsavel.android.auth

import com.zalsavel.android.auth.executor.BackgroundExecutor
import com.zalsavel.android.auth.executor.Executor
import com.zalsavel.android.auth.log.LogFileManager
import com.zalsavel.android.auth.repository.ClientServicesRepository
import com.zalsavel.android.auth.repository.UserConfigRepository
import com.zalsavel.android.auth.storage.AuthStorage
import com.zalsavel.android.auth.token.TokenManager
import com.zalsavel.android.auth.token.TokenRepository
import com.zalsavel.android.core.data.result.Success
import java.io.File

/**
 * The parts of the auth library, made once from its [configuration].
 */
internal class TorlatroAuthServices(val configuration: TorlatroAuth.Configuration) {
    /**
     * The application context is used, so the parts built here hold no reference to the activity
     * or other context the configuration was given.
     */
    private val context = configuration.context.applicationContext

    val executor: Executor = BackgroundExecutor()
    val authStorage = AuthStorage(context)
    val tokenRepository = TokenRepository(authStorage)
    val clientServicesRepository = ClientServicesRepository(configuration.backendEnvironment)
    val tokenManager = TokenManager(
        configuration.httpClient, clientServicesRepository, tokenRepository, authStorage, configuration.clientId
    )
    val userConfigRepository = UserConfigRepository(configuration.httpClient, clientServicesRepository, tokenManager, authStorage)
    val logFileManager = LogFileManager(File(context.filesDir, "zalsavel-auth-logs"))
    val authWebLauncher: AuthWebLauncher = AuthWebLauncherImpl(configuration.logger, context)
    val clientDataProvider = ClientDataProvider(context, configuration.appLocale)
    /**
     * The trailing lambda turns the OAuth service's current URL into text and throws when the
     * repository gives anything but a success; it runs only when AuthManager calls it.
     */
    val authManager = AuthManager(
        configuration, tokenManager, tokenRepository, userConfigRepository, authStorage, logFileManager, executor, authWebLauncher
    ) {
        (clientServicesRepository.getServiceUrl(TokenManager.OAUTH_SERVICE) as? Success)?.value?.current?.toString()
            ?: throw IllegalStateException("No URL for ${TokenManager.OAUTH_SERVICE}")
    }
    /**
     * SyncManager reaches the auth manager through this lambda each time a sync runs.
     */
    val syncManager = SyncManager({ authManager }, userConfigRepository, executor)
}
