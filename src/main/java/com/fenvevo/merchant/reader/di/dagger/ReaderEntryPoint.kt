/*
 * Lists the types that the reader's app-mode graph takes from the Hilt application graph.
 * DaggerHandler obtains an implementation through EntryPointAccessors.fromApplication and passes
 * it to ReaderAppSingletonComponent, which names this interface as a component dependency. Each
 * method is a plain provision method that Dagger keys only by its return type. Renaming a method
 * changes nothing, but two methods returning the same unqualified type would bind that type twice.
 */
package com.fenvevo.merchant.reader.di.dagger

import android.content.Context
import android.content.SharedPreferences
import android.hardware.usb.UsbManager

import com.google.gson.Gson
import com.fenvevo.analyticskit.Analytics
import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.base.analytics.observability.FirebaseWrapper
import com.fenvevo.base.common.affiliate.AffiliateHelper
import com.fenvevo.base.common.config.ConfigProvider
import com.fenvevo.base.common.config.LoginStateProvider
import com.fenvevo.base.common.config.UserDetailsProvider
import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.base.common.environment.EnvironmentHandler
import com.fenvevo.base.common.eventbus.EventBusWrapper
import com.fenvevo.base.common.location.LocationManager
import com.fenvevo.base.common.permission.PermissionUtils
import com.fenvevo.base.common.token.AccessTokenChecker
import com.fenvevo.base.common.token.ExpiredTokenHandler
import com.fenvevo.identity.auth.api.contracts.AuthEnvironmentContract
import com.fenvevo.identity.auth.api.contracts.InvalidTokenContract
import com.fenvevo.identity.auth.api.sso.provider.AuthRequestProvider
import com.fenvevo.identity.auth.api.token.provider.TokenProvider
import com.fenvevo.merchant.reader.TipOnCardReaderHelper
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager
import com.fenvevo.merchant.reader.controllers.CardReaderBTSmartDiscoveryController
import com.fenvevo.merchant.reader.controllers.CardReaderPaymentFlowController
import com.fenvevo.merchant.reader.controllers.CardReaderSetupController
import com.fenvevo.merchant.reader.controllers.EmvCardReaderController
import com.fenvevo.merchant.reader.controllers.PaymentController
import com.fenvevo.merchant.reader.helpers.BluetoothStateChangeHelper
import com.fenvevo.merchant.reader.helpers.CardReaderHelper
import com.fenvevo.merchant.reader.helpers.CardReaderMetricsHelper
import com.fenvevo.merchant.reader.helpers.ReaderQualityIndicatorEventHandler
import com.fenvevo.merchant.reader.identitylib.helpers.LoginIntentProvider
import com.fenvevo.merchant.reader.identitylib.managers.IdentityPreferencesManager
import com.fenvevo.merchant.reader.identitylib.models.IdentityModel
import com.fenvevo.merchant.reader.identitylib.observability.IdentityObservabilityLogger
import com.fenvevo.merchant.reader.identitylib.observability.LoginFlowTracker
import com.fenvevo.merchant.reader.identitylib.observability.RegisterSerialNumberTracking
import com.fenvevo.merchant.reader.jsonRpcUtilities.JsonRpcReaderClient
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager
import com.fenvevo.merchant.reader.models.AffiliateModel
import com.fenvevo.merchant.Models.OrderModel
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi
import com.fenvevo.merchant.reader.network.rpcReaderManager
import com.fenvevo.merchant.reader.paymentinitiation.CancelConsentUnauthenticatedUseCase
import com.fenvevo.merchant.reader.plugandplay.CheckUsbPermissions
import com.fenvevo.merchant.reader.troubleshooting.BtTroubleshootingContract
import com.fenvevo.merchant.reader.troubleshooting.model.BtTroubleshootingModel
import com.fenvevo.migration.MigrationTrialHelper
import com.fenvevo.optimizely.Optimizely
import com.fenvevo.optimizely.OptimizelyAnalytics
import com.fenvevo.optimizely.OptimizelyRemoteConfig
import com.fenvevo.print.contract.ReceiptPrintingHelperApi
import com.fenvevo.print.contract.helper.FailureReasonStringMapper
import com.fenvevo.receipts.core.ReceiptsService
import com.fenvevo.txresult.api.TxResultApi
import com.fenvevo.txresult.api.autoreceipt.AutoReceiptFeatureFlag

import com.nostra13.universalimageloader.core.ImageLoader

import okhttp3.OkHttpClient

import dagger.hilt.EntryPoint

/*
 * Entry point from which ReaderAppSingletonComponent gets the app's dependencies.
 */
@EntryPoint
interface ReaderEntryPoint {
    fun paymentController(): PaymentController
    fun receiptPrinterInterface(): ReceiptPrintingHelperApi
    fun imageLoader(): ImageLoader
    fun context(): Context
    fun receiptsService(): ReceiptsService
    fun remoteConfig(): RemoteConfig
    fun readerQualityIndicatorEventHandler(): ReaderQualityIndicatorEventHandler
    fun txResultApi(): TxResultApi
    fun cardReaderSetupController(): CardReaderSetupController
    fun cardReaderPaymentFlowController(): CardReaderPaymentFlowController
    fun cardReaderBtSmartDiscoveryController(): CardReaderBTSmartDiscoveryController
    fun emvCardReaderController(): EmvCardReaderController
    fun analytics(): Analytics

    /**
     * Here OkHttpClient comes from the app. In DaggerSDKSingletonModule, OkHttpClient is instead a parameter of
     * provideImageLoader.
     */
    fun okHttpClient(): OkHttpClient
    fun deviceInformation(): DeviceInformation

    fun configProvider(): ConfigProvider
    fun accessTokenCheck(): AccessTokenChecker
    fun userDetailProvider(): UserDetailsProvider
    fun eventBusWrapperProvider(): EventBusWrapper
    fun firebaseWrapper(): FirebaseWrapper
    /**
     * Interface types such as InvalidTokenContract, AuthEnvironmentContract and
     * BtTroubleshootingContract.Presenter are bound only under the interface type. Reader code
     * must inject the interface, and the implementation is whatever the application graph binds to
     * it.
     */
    fun invalidTokenHandler(): InvalidTokenContract
    fun expiredTokenHandler(): ExpiredTokenHandler
    fun gson(): Gson
    /**
     * Unqualified, so the reader graph sees a single SharedPreferences binding and cannot tell
     * apart different preference files through this method.
     */
    fun sharedPreferences(): SharedPreferences
    fun locationManager(): LocationManager
    fun permissionUtils(): PermissionUtils
    fun checkUsbPermissions(): CheckUsbPermissions

    fun loginFlowTracker(): LoginFlowTracker
    fun identityObservabilityLogger(): IdentityObservabilityLogger
    fun registerSerialNumberTracking(): RegisterSerialNumberTracking

    /**
     * The reader graph gets UsbManager from here rather than creating it itself, so the instance
     * used is whichever one the application graph supplies.
     */
    fun usbManager(): UsbManager
    fun rpcReaderManager(): rpcReaderManager
    fun affiliateModel(): AffiliateModel

    fun authEnvironment(): AuthEnvironmentContract
    fun environmentHandler(): EnvironmentHandler
    fun readerConfigurationModel(): ReaderConfigurationModel
    /**
     * OrderModel comes from a different package than the other reader models, and the binding key
     * is that fully qualified type, so a same-named class elsewhere would not satisfy it.
     */
    fun orderModel(): OrderModel

    fun loginIntentProvider(): LoginIntentProvider
    fun loginStateProvider(): LoginStateProvider

    fun jsonRpcReaderClient(): JsonRpcReaderClient
    /**
     * The three Optimizely types are separate keys, so the application graph must bind each one on
     * its own, even if one implementation backs several of them.
     */
    fun optimizelyRemoteConfig(): OptimizelyRemoteConfig
    fun readerCoreManager(): ReaderCoreManager
    fun loginMigrationTrialHelper(): MigrationTrialHelper
    fun readerPreferencesManager(): ReaderPreferencesManager
    fun optimizelyAnalytics(): OptimizelyAnalytics
    fun cardReaderHelper(): CardReaderHelper
    fun cancelConsentUnauthenticatedUseCase(): CancelConsentUnauthenticatedUseCase
    fun optimizely(): Optimizely
    fun tipOnCardReaderHelper(): TipOnCardReaderHelper
    fun failureReasonStringMapper(): FailureReasonStringMapper
    fun btTroubleshootingPresenter(): BtTroubleshootingContract.Presenter
    fun bluetoothStateChangeHelper(): BluetoothStateChangeHelper
    fun cardReaderMetricsHelper(): CardReaderMetricsHelper
    fun tokenProvider(): TokenProvider
    fun autoReceiptFeatureFlag(): AutoReceiptFeatureFlag
    fun btTroubleshootingModel(): BtTroubleshootingModel
    fun affiliateHelper(): AffiliateHelper
    fun identityPreferencesManager(): IdentityPreferencesManager
    fun identityModel(): IdentityModel
    fun readerObservabilityAdapter(): ReaderObservabilityAdapterApi
    /**
     * A type added here becomes injectable only in the app-mode component.
     * ReaderSDKSingletonComponent has no such dependency, so code shared by both modes needs the
     * type supplied another way in SDK mode.
     */
    fun authRequestProvider(): AuthRequestProvider
}
