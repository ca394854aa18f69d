package com.fenvevo.identity.auth.implementation.di

import android.content.Context
import com.fenvevo.identity.auth.api.contracts.AuthEnvironmentContract
import com.fenvevo.identity.auth.api.token.provider.RefreshTokenProvider
import com.fenvevo.identity.auth.api.token.provider.TokenProvider
import com.fenvevo.identity.auth.implementation.helper.TaskScheduler
import com.fenvevo.identity.auth.implementation.sso.data.AppAuthRepository
import com.fenvevo.identity.auth.implementation.sso.data.AuthRepository
import com.fenvevo.identity.auth.implementation.sso.data.migration.LoginMigrationHintApi
import com.fenvevo.identity.auth.implementation.sso.data.storage.AuthPreferencesManager
import com.fenvevo.identity.auth.implementation.sso.data.storage.AuthStorage
import com.fenvevo.identity.auth.implementation.sso.manager.AppAuthRequestManager
import com.fenvevo.identity.auth.implementation.sso.manager.AuthRequestManager
import com.fenvevo.identity.auth.implementation.token.AppAuthForceRefreshTokenProvider
import com.fenvevo.identity.auth.implementation.token.AppAuthTokenProvider
import com.fenvevo.identity.auth.implementation.token.AppRefreshTokenProvider
import dagger.Binds
import dagger.Module
import dagger.Provides
import gt.g0_2
import ht.a_2
import java.util.concurrent.Executors
import javax.inject.Singleton
import ls.y_2
import net.openid.appauth.AuthorizationService

@Module
internal interface HiltAuthModule {
    /**
     * Singleton bindings, so every consumer shares one instance of each implementation.
     */
    @Singleton
    @Binds
    fun bindTokenRefreshProvider(tokenRefreshProvider: AppRefreshTokenProvider): RefreshTokenProvider

    @Singleton
    @Binds
    fun bindAuthRepository(authRepository: AppAuthRepository): AuthRepository

    @Singleton
    @Binds
    fun bindAuthRequestManager(authRequestManager: AppAuthRequestManager): AuthRequestManager

    /**
     * Qualified because a second TokenProvider is bound below. Both bindings need a qualifier to
     * be told apart.
     */
    @Singleton
    @AuthTokenProvider
    @Binds
    fun provideAuthTokenProvider(appAuthTokenProvider: AppAuthTokenProvider): TokenProvider

    @Singleton
    @Binds
    fun bindIdentityStorage(identityStorage: AuthPreferencesManager): AuthStorage

    @ForceRefreshAuthTokenProvider
    @Binds
    fun provideForceRefreshAuthTokenProvider(appAuthForceRefreshTokenProvider: AppAuthForceRefreshTokenProvider): TokenProvider

    companion object {
        /**
         * A single AuthorizationService built from the injected Context is shared by all callers.
         */
        @Singleton
        @Provides
        fun provideAuthorizationService(
            context: Context,
        ): AuthorizationService = AuthorizationService(context)

        /**
         * The base URL is read from the auth environment once, when this singleton is created. A
         * later environment change is not picked up.
         */
        @Singleton
        @AuthRetrofit
        @Provides
        fun provideIdentityRetrofit(
            client: y_2,
            authEnvironmentContract: AuthEnvironmentContract,
        ): g0_2 =
            g0_2
                .b_2()
                .a(
                    a_2.f(),
                ).b(authEnvironmentContract.authEnvironment.authUrl)
                .f(getHttpClient(client))
                .d()

        /**
         * Created once from the AuthRetrofit-qualified instance, so its requests use the auth URL
         * and the JSON Content-Type header.
         */
        @Singleton
        @Provides
        fun provideLoginMigrationHintApi(
            @AuthRetrofit retrofit: g0_2,
        ): LoginMigrationHintApi = retrofit.b(LoginMigrationHintApi::class.java)

        /**
         * Unscoped, so each injection creates its own single-thread executor. Its tasks run one at
         * a time.
         */
        @Provides
        fun provideTaskScheduler(): TaskScheduler {
            val executorService = Executors.newSingleThreadScheduledExecutor()
            return TaskScheduler(executorService)
        }

        // Copies the client and adds an interceptor that sets a JSON Content-Type header on every request.
        private fun getHttpClient(client: y_2): y_2 {
            val clientBuilder = client.C()
            clientBuilder.a { chain ->
                chain.b(
                    chain
                        .a()
                        .h()
                        .a("Content-Type", "application/json")
                        .b(),
                )
            }
            return clientBuilder.c()
        }
    }
}
