/*
 * Contract for building per-service API clients on top of a shared root OkHttp client, and for
 * reporting the current connection type both as a snapshot and as a flow of changes. Because it is
 * a lifecycle component, implementations can tie network monitoring to start and stop.
 */
package app.network

import app.lifecycle.LifecycleComponent
import app.remote.ApiClient
import app.remote.RemoteService
import app.remote.TransactionType
import kotlinx.coroutines.flow.Flow
import okhttp3.OkHttpClient

interface HttpClientFactory : LifecycleComponent {
    val connectionType: ConnectionType

    /**
     * All timeout parameters are in seconds, and a null call timeout means no explicit call
     * timeout is set.
     */
    fun createNetworkClient(
        url: RemoteService,
        scope: TransactionType,
        headers: List<Pair<String, String>> = defaultHeaders,
        singleInstanceKey: String? = null,
        connectTimeoutSeconds: Long = 60,
        readTimeoutSeconds: Long = 15,
        writeTimeoutSeconds: Long = 15,
        callTimeoutSeconds: Long? = null,
    ): ApiClient

    val rootClient: OkHttpClient

    fun getClientBuilder(): OkHttpClient.Builder

    fun getConnectionTypeFlow(): Flow<ConnectionType>

    companion object {

        val type: Class<HttpClientFactory> = HttpClientFactory::class.java

    }

}
