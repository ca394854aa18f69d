/*
 * Builds ApiClient instances from a shared root OkHttpClient and tracks whether the device's
 * network is metered. Each createNetworkClient call copies the root client's settings, puts a
 * scope interceptor first and a headers interceptor last, applies the timeouts and a fresh
 * in-memory cookie jar, and pairs the result with a service URL resolver. Resolvers requested with
 * a singleInstanceKey are cached under that key, so callers that use the same key share one
 * resolver. Network monitoring runs between start and stop: the registered callback records each
 * network's capabilities and publishes the best connection type into a state flow.
 */
package app.network

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import auth2.ServiceUrlsProvider
import app.interceptor.HeadersInterceptor
import app.lifecycle.LifecycleComponent
import app.interceptor.ScopeInterceptor
import logging.LogTagged
import app.logging3.Logger
import app.network.ConnectionType.Metered
import app.network.ConnectionType.Unknown
import app.network.ConnectionType.Unmetered
import app.remote.ApiClient
import app.remote.ApiHttpClient
import app.remote.InMemoryCookieJar
import app.remote.RemoteService
import app.remote.ServiceUrlProvider
import app.remote.TransactionType
import app.service.ServiceUrlResolver
import com.zalsavel.android.auth.okhttp.asHttpClient
import java.util.Collections
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.OkHttpClient

/**
 * connectionType stays Unknown until start registers the callback and some network reports its
 * capabilities.
 */
class NetworkHttpClientFactory(
    private val rootHttpClient: OkHttpClient,
    private val connectivityManager: ConnectivityManager,
    private val serviceProvider: ServiceUrlsProvider
) : HttpClientFactory, LogTagged {

    /**
     * Resolver cache keyed by singleInstanceKey, built on BoundedMap with a bound of 50. The
     * synchronized wrapper does not make getOrPut atomic, which is why clientFor also locks the
     * map.
     */
    private val clientsByKey = Collections.synchronizedMap(BoundedMap<String, ServiceUrlProvider>(50))

    /**
     * Starts as Unknown, and only the network callback writes to it.
     */
    private val connectionState = MutableStateFlow<ConnectionType>(Unknown)

    override val connectionType: ConnectionType get() = connectionState.value

    /**
     * The callback is told only about networks that have internet capability.
     */
    private val networkRequest = NetworkRequest.Builder()
        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        .build()

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {

        // Latest capabilities for each live network; an entry is removed when its network is lost.
        private val capabilitiesByNetwork = mutableMapOf<Network, NetworkCapabilities>()

        // Picks the best type across all tracked networks: any unmetered network wins, otherwise
        // any metered one, otherwise Unknown. For example, unmetered Wi-Fi plus cellular gives
        // Unmetered. When no networks are tracked, the list is empty and the result is Unknown.
        private fun currentConnectionType() =
            capabilitiesByNetwork.values.map { connectionTypeFor(it) }.run {
                when {
                    contains(Unmetered) -> Unmetered
                    contains(Metered) -> Metered
                    else -> Unknown
                }
            }

        // From API 26 onward this does nothing and waits for onCapabilitiesChanged to arrive
        // separately. On older versions it fetches the capabilities here and sends them down the
        // same path.
        override fun onAvailable(network: Network) {
            // Below API 26, read the capabilities explicitly when a network becomes available
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Logger.log(
                    this@NetworkHttpClientFactory,
                    "Manually going against the Android documentation on android less than 8"
                )
                // A null result leaves both the map and the published state unchanged.
                connectivityManager.getNetworkCapabilities(network)?.let {
                    onCapabilitiesChanged(network, it)
                }
            }
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            // Overwrites any earlier entry for this network, then recomputes the aggregate, so a
            // network that switches between metered and unmetered updates the flow.
            capabilitiesByNetwork[network] = networkCapabilities
            connectionState.value = currentConnectionType()
        }

        override fun onLost(network: Network) {
            // The lost network is removed before recomputing, so the state falls back to the
            // remaining networks, or to Unknown when none are left.
            capabilitiesByNetwork.remove(network)
            connectionState.value = currentConnectionType()
        }
    }

    /**
     * newBuilder shares the root client's connection pool and dispatcher and copies its
     * interceptors and settings, so changes made to the builder leave the root client untouched.
     */
    override fun getClientBuilder(): OkHttpClient.Builder = rootHttpClient.newBuilder()

    /**
     * Without a key, each call gets a new resolver. With a key, the first caller's url decides the
     * resolver, and later calls with the same key reuse it regardless of the url they pass.
     */
    private fun clientFor(url: RemoteService, singleInstanceKey: String?): ServiceUrlProvider {
        if (singleInstanceKey == null) {
            return ServiceUrlResolver(url, serviceProvider)
        }
        // Locking the map makes getOrPut's lookup and insert atomic, so two concurrent callers
        // with the same key cannot create two resolvers.
        return synchronized(clientsByKey) {
            clientsByKey.getOrPut(singleInstanceKey) { ServiceUrlResolver(url, serviceProvider, singleInstanceKey = true) }
        }
    }

    /**
     * Only the NOT_METERED capability is checked; a network without it counts as Metered, never
     * Unknown.
     */
    private fun connectionTypeFor(capabilities: NetworkCapabilities) =
        if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)) Unmetered else Metered

    override fun createNetworkClient(
        url: RemoteService,
        scope: TransactionType,
        headers: List<Pair<String, String>>,
        singleInstanceKey: String?,
        connectTimeoutSeconds: Long,
        readTimeoutSeconds: Long,
        writeTimeoutSeconds: Long,
        callTimeoutSeconds: Long?
    ): ApiClient {

        // Each client gets its own cookie jar, given both to OkHttp and to ApiHttpClient, so
        // cookies are not shared between clients even when they share a keyed resolver.
        val cookieJar = InMemoryCookieJar()
        val serviceUrl = clientFor(url, singleInstanceKey)
        val builder = getClientBuilder()

        // Index 0 puts the scope interceptor ahead of every interceptor copied from the root
        // client.
        builder.interceptors().add(0, ScopeInterceptor(scope))

        // With no value given, the call timeout copied from the root client is kept.
        if (callTimeoutSeconds != null) {
            builder.callTimeout(callTimeoutSeconds, TimeUnit.SECONDS)
        }

        // The headers interceptor is added after the root's interceptors. The built OkHttpClient
        // goes through asHttpClient before ApiHttpClient wraps it.
        return builder
            .connectTimeout(connectTimeoutSeconds, TimeUnit.SECONDS)
            .readTimeout(readTimeoutSeconds, TimeUnit.SECONDS)
            .writeTimeout(writeTimeoutSeconds, TimeUnit.SECONDS)
            .addInterceptor(HeadersInterceptor(headers))
            .cookieJar(cookieJar)
            .build()
            .asHttpClient().let { httpClient -> ApiHttpClient(serviceUrl, httpClient, cookieJar, singleInstanceKey) }
    }

    /**
     * Returns the root client as is, without any per-client interceptors, timeouts or cookie jar.
     */
    override val rootClient: OkHttpClient get() = rootHttpClient

    /**
     * Read-only view: a new collector gets the current type first and then each change, and equal
     * consecutive values are not emitted again.
     */
    override fun getConnectionTypeFlow(): Flow<ConnectionType> = connectionState.asStateFlow()

    /**
     * Until this registers the callback, connectionType stays Unknown.
     */
    override fun start() {
        LifecycleComponent.LifecycleDefaults.start(this)
        connectivityManager.registerNetworkCallback(networkRequest, networkCallback)
    }

    /**
     * After unregistering, the last published type stays in the flow and the recorded capabilities
     * are kept.
     */
    override fun stop() {
        LifecycleComponent.LifecycleDefaults.stop(this)
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

}
