package analytics

import android.net.ConnectivityManager
import android.provider.Settings
import androidx.startup.AppInitializer
import androidx.work.WorkManagerInitializer
import app.lifecycle.ComponentRegistry
import app.network.HttpClientFactory
import app.user.UserModule
import app.network.NetworkHttpClientFactory
import auth2.AuthServiceFactory
import auth2.ServiceUrlsProvider
import auth2.UserConfigProvider
import com.torlatro.sdk.core.os.LocationInfoImpl
import com.torlatro.sdk.feature.cardreader.ui.CardReaderFeature
import com.torlatro.sdk.feature.qrc.paypal.PayPalQrc
import com.torlatro.sdk.core.permission.PermissionModule
import com.zalsavel.android.auth.TorlatroAuth
import device.DeviceInfo
import device.Services
import device.createDeviceInfo
import okhttp3.OkHttpClient
import permission.PermissionRequester
import ui.EventsLoop
import yi.ServiceScope

/**
 * The card-reader SDK as set up from one [SdkConfig]: made once by [Holder.initialize], which
 * signs the SDK's auth in.
 */
internal class Auth2 private constructor(
    internal val config: SdkConfig,
    val auth: SdkAuth,
) {

    init {
        // The SDK's components, which its screens look up and its features are set up from.
        val registry = ComponentRegistry()
        val urls = ServiceUrlsProvider.create(TorlatroAuth.instance)
        val network = NetworkHttpClientFactory(OkHttpClient(), config.context.getSystemService(ConnectivityManager::class.java), urls)
        registry.register(HttpClientFactory::class.java, network)
        registry.register(PermissionRequester::class.java, PermissionModule(config.context, null, SdkAuthImpl.authService, null, network))
        // The signed-in merchant's details, which the QR-code payment feature is set up from.
        val merchant = UserConfigProvider.create(TorlatroAuth.instance, SdkAuthImpl.state)
        registry.register(UserModule::class.java, UserModule { merchant.getUserConfig().getOrNull() })
        config.features.values.forEach { it.setup(registry) }
        registry.startAll()
        // The card-reader feature builds its readers, payments and refunds once set up; its update
        // notices need WorkManager, which androidx.startup has made by now unless its provider ran without the app.
        AppInitializer.getInstance(config.context).initializeComponent(WorkManagerInitializer::class.java)
        config.features.values.filterIsInstance<CardReaderFeature.CardReaderPaymentsFeature>().forEach {
            it.internalInit(config.context, urls, UserConfigProvider.create(TorlatroAuth.instance, SdkAuthImpl.state),
                AuthServiceFactory.createFactory(TorlatroAuth.instance),
                LocationInfoImpl(config.context, Services, EventsLoop.create("location")), SdkAuthImpl.NoAnalytics,
                DeviceInfo.createDeviceInfo(config.context,
                    Settings.Secure.getString(config.context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()),
                config.isDebug, false, config.metrics, registry)
        }
        // The QR-code payment features publish their services once set up.
        config.features.values.filterIsInstance<PayPalQrc.PayPalQrcFeatureImpl>().forEach {
            it.internalInit(config.context, urls, merchant, AuthServiceFactory.createFactory(TorlatroAuth.instance),
                LocationInfoImpl(config.context, Services, EventsLoop.create("qrc-location")), SdkAuthImpl.NoAnalytics,
                DeviceInfo.createDeviceInfo(config.context,
                    Settings.Secure.getString(config.context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()),
                config.isDebug, false, config.metrics, ServiceScope.GlobalContext())
        }
        DependencyGraph.registry = registry
    }

    class Holder internal constructor() {
        @Volatile
        private var instance: Auth2? = null

        /**
         * The first call sets the SDK up; later calls return that same SDK and ignore [config].
         */
        @Synchronized
        fun initialize(config: SdkConfig): Auth2 =
            instance ?: Auth2(config, SdkAuth.initialize(config)).also { instance = it }

        fun get(): Auth2? = instance
    }

    companion object {
        @JvmField
        val HOLDER = Holder()
    }
}
