/*
 * Installs app-wide reader dependencies in Hilt's SingletonComponent. Interface bindings map
 * affiliate, USB permission and print failure-message contracts to reader classes, and the
 * companion object builds system services, the order model and the JSON-RPC reader client. The
 * location manager is chosen at first injection: the platform LocationManager wrapper by default,
 * switched to the Google fused-location manager when both Google availability checks pass. The
 * JSON-RPC client takes its analytics, observability adapter and logger from the graph; the
 * analytics stub module above binds stub versions of all three.
 */
package com.fenvevo.merchant.reader.di.hilt

import android.content.Context
import android.hardware.usb.UsbManager

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationServices
import com.fenvevo.analyticskit.Analytics
import com.fenvevo.base.common.affiliate.AffiliateHelper
import com.fenvevo.base.common.config.ConfigProvider
import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.base.common.environment.EnvironmentHandler
import com.fenvevo.base.common.location.AndroidLocationManager
import com.fenvevo.base.common.location.GoogleLocationServicesManager
import com.fenvevo.base.common.location.LocationHelper
import com.fenvevo.base.common.location.LocationManager
import com.fenvevo.base.common.location.LocationServicesHealthTracker
import com.fenvevo.merchant.reader.api.ReaderAffiliateHelper
import com.fenvevo.merchant.reader.jsonRpcUtilities.JsonRpcHttpReaderClient
import com.fenvevo.merchant.reader.jsonRpcUtilities.JsonRpcReaderClient
import com.fenvevo.merchant.Models.OrderModel
import com.fenvevo.merchant.reader.monitoring.cube.JsonRpcLogger
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi
import com.fenvevo.merchant.reader.plugandplay.CheckUsbPermissions
import com.fenvevo.merchant.reader.plugandplay.CheckUsbPermissionsUseCase
import com.fenvevo.merchant.reader.print.PrintFailureReasonMessageMapper
import com.fenvevo.print.contract.helper.FailureReasonStringMapper

import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

import okhttp3.OkHttpClient

@Module
@InstallIn(SingletonComponent::class)
internal interface HiltReaderDependenciesSingletonModule {

    @Singleton
    @Binds
    fun bindAffiliateHelper(affiliateHelper: ReaderAffiliateHelper): AffiliateHelper

    /**
     * Unscoped, so each injection gets a new CheckUsbPermissionsUseCase unless that class carries
     * its own scope.
     */
    @Binds
    fun bindCheckUsbPermissions(checkUsbPermissions: CheckUsbPermissionsUseCase): CheckUsbPermissions

    @Binds
    @Singleton
    fun bindFailuresReasonStringMapper(
        failureReasonStringMapper: PrintFailureReasonMessageMapper,
    ): FailureReasonStringMapper

    companion object {

        /**
         * Both checks below must pass to use Google location services. For example, when Play
         * services reports any result other than SUCCESS, the AndroidLocationManager fallback is
         * returned and cached for the app's lifetime.
         */
        @Singleton
        @Provides
        fun provideLocationManager(
            @ApplicationContext context: Context,
            locationServicesHealthTracker: LocationServicesHealthTracker,
            configProvider: ConfigProvider,
        ): LocationManager {
            // Fully qualified to avoid a clash with the app's LocationManager type; the non-null
            // cast throws if the system service is unavailable.
            val androidLocationManager = context.getSystemService(
                Context.LOCATION_SERVICE,
            ) as android.location.LocationManager
            // This fallback is the only consumer of configProvider; the Google manager instead
            // receives the health tracker.
            var locationManagerToUse: LocationManager =
                AndroidLocationManager(androidLocationManager, configProvider)

            if (LocationHelper.hasGoogleLocationServicesAPI()) {
                val api = GoogleApiAvailability.getInstance()
                // Results such as missing, outdated or disabled Play services keep the fallback.
                if (api.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                    val locationProviderClient = LocationServices.getFusedLocationProviderClient(context)
                    val settingsClient = LocationServices.getSettingsClient(context)
                    // The platform manager is still passed in alongside the fused-location and
                    // settings clients.
                    locationManagerToUse = GoogleLocationServicesManager(
                        settingsClient,
                        locationProviderClient,
                        androidLocationManager,
                        locationServicesHealthTracker,
                    )
                }
            }
            return locationManagerToUse
        }

        /**
         * The cast throws if the device returns no USB service.
         */
        @Provides
        @Singleton
        fun provideUsbManager(@ApplicationContext context: Context): UsbManager = context.getSystemService(
            Context.USB_SERVICE,
        ) as UsbManager

        @Singleton
        @Provides
        fun provideOrderModel(): OrderModel = OrderModel.Instance()

        /**
         * Parameter names differ from the client's own: deviceInformation maps to information and
         * environmentHandler to environment.
         */
        @Provides
        @Singleton
        fun provideJsonRpcHttpReaderClient(
            analytics: Analytics,
            observabilityAdapter: ReaderObservabilityAdapterApi,
            jsonRpcLogger: JsonRpcLogger,
            httpclient: OkHttpClient,
            deviceInformation: DeviceInformation,
            environmentHandler: EnvironmentHandler,
        ): JsonRpcReaderClient = JsonRpcHttpReaderClient(
            analytics = analytics,
            observabilityAdapter = observabilityAdapter,
            logger = jsonRpcLogger,
            httpclient = httpclient,
            information = deviceInformation,
            environment = environmentHandler,
        )
    }
}
