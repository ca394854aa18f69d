package analytics

import android.net.ConnectivityManager
import app.lifecycle.ComponentRegistry
import app.network.HttpClientFactory
import app.network.NetworkHttpClientFactory
import auth2.ServiceUrlsProvider
import com.torlatro.sdk.core.permission.PermissionModule
import com.zalsavel.android.auth.TorlatroAuth
import okhttp3.OkHttpClient
import permission.PermissionRequester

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
        val network = NetworkHttpClientFactory(OkHttpClient(), config.context.getSystemService(ConnectivityManager::class.java),
            ServiceUrlsProvider.create(TorlatroAuth.instance))
        registry.register(HttpClientFactory::class.java, network)
        registry.register(PermissionRequester::class.java, PermissionModule(config.context, null, SdkAuthImpl.authService, null, network))
        config.features.values.forEach { it.setup(registry) }
        registry.startAll()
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
