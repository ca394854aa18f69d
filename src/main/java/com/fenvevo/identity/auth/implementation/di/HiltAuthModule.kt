/*
 * Wires the auth implementation into Dagger. Interface bindings map the repository, storage,
 * request manager and the two qualified token providers to their App* implementations. The
 * companion supplies the objects that need construction. The auth Retrofit takes the shared
 * OkHttpClient, copies it with a JSON header interceptor and points it at the environment's auth
 * URL. The migration hint API is created from that qualified Retrofit, so both must resolve
 * together.
 */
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
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.Executors
import javax.inject.Singleton
import okhttp3.OkHttpClient
import net.openid.appauth.AuthorizationService

@Module
internal interface HiltAuthModule {
    @Singleton
    @Binds
    fun bindTokenRefreshProvider(tokenRefreshProvider: AppRefreshTokenProvider): RefreshTokenProvider

    @Singleton
    @Binds
    fun bindAuthRepository(authRepository: AppAuthRepository): AuthRepository

    @Singleton
    @Binds
    fun bindAuthRequestManager(authRequestManager: AppAuthRequestManager): AuthRequestManager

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
        @Singleton
        @Provides
        fun provideAuthorizationService(
            context: Context,
        ): AuthorizationService = AuthorizationService(context)

        /**
         * Retrofit.Builder.baseUrl rejects a URL whose path does not end in a slash, so authUrl
         * must follow that form or building this binding fails.
         */
        @Singleton
        @AuthRetrofit
        @Provides
        fun provideIdentityRetrofit(
            client: OkHttpClient,
            authEnvironmentContract: AuthEnvironmentContract,
        ): Retrofit =
            Retrofit
                .Builder()
                .addConverterFactory(
                    GsonConverterFactory.create(),
                ).baseUrl(authEnvironmentContract.authEnvironment.authUrl)
                .client(getHttpClient(client))
                .build()

        @Singleton
        @Provides
        fun provideLoginMigrationHintApi(
            @AuthRetrofit retrofit: Retrofit,
        ): LoginMigrationHintApi = retrofit.create(LoginMigrationHintApi::class.java)

        /**
         * Unscoped, so each injection site receives its own TaskScheduler backed by a fresh
         * single-thread scheduled executor; tasks on one scheduler run one after another.
         */
        @Provides
        fun provideTaskScheduler(): TaskScheduler {
            val executorService = Executors.newSingleThreadScheduledExecutor()
            return TaskScheduler(executorService)
        }

        // Copies the client and adds an interceptor that sets a JSON Content-Type header on every request.
        private fun getHttpClient(client: OkHttpClient): OkHttpClient {
            // newBuilder shares the original client's connection pool and dispatcher, so only the
            // added interceptor differs from the injected client.
            val clientBuilder = client.newBuilder()
            // addHeader appends rather than replaces, so a request that already carries a
            // Content-Type header will carry this value as well.
            clientBuilder.addInterceptor { chain ->
                chain.proceed(
                    chain
                        .request()
                        .newBuilder()
                        .addHeader("Content-Type", "application/json")
                        .build(),
                )
            }
            return clientBuilder.build()
        }
    }
}
