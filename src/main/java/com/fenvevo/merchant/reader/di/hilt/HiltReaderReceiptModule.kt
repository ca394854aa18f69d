/*
 * Builds a ReceiptsService from the current identity credentials, the receipts URL of the active
 * environment, device information and the shared OkHttpClient. The token provider is passed on
 * only while the identity auth-login toggle is enabled.
 */
package com.fenvevo.merchant.reader.di.hilt

import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.base.common.environment.EnvironmentHandler
import com.fenvevo.base.common.network.Configuration
import com.fenvevo.identity.auth.api.token.provider.TokenProvider
import com.fenvevo.merchant.reader.identitylib.authlogin.IdentityAuthLoginToggle
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel
import com.fenvevo.receipts.core.ReceiptsAPI
import com.fenvevo.receipts.core.ReceiptsService

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import okhttp3.OkHttpClient

@Module
@InstallIn(SingletonComponent::class)
internal interface HiltReaderReceiptModule {

    companion object {
        /**
         * Unscoped, so every injection builds a new service and reads accessToken and merchantCode
         * as they are at that moment.
         */
        @Provides
        fun provideReceiptService(
            identityModel: IdentityModel,
            tokenProvider: TokenProvider,
            identityAuthLoginToggle: IdentityAuthLoginToggle,
            deviceInformation: DeviceInformation,
            okHttpClient: OkHttpClient,
            environmentHandler: EnvironmentHandler,
        ): ReceiptsService {
            // The receipts URL from the environment handler fills the configuration's environment
            // field.
            val configuration = Configuration(
                accessToken = identityModel.accessToken,
                environment = environmentHandler.receiptsUrl,
                merchantCode = identityModel.merchantCode,
            )

            // takeIf yields null when the toggle is off, so in that case the builder receives no
            // token provider and only the access token captured in the configuration.
            val builder = ReceiptsAPI.Builder(
                configuration = configuration,
                deviceInformation = deviceInformation,
                httpClient = okHttpClient,
                tokenProvider = tokenProvider.takeIf { identityAuthLoginToggle.isEnabled },
            )

            return builder.build()
        }
    }
}
