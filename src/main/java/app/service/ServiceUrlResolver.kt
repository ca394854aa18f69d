package app.service

import app.remote.RemoteService
import app.remote.ServiceUrlProvider
import auth2.ServiceUrlsProvider
import com.zalsavel.android.auth.model.ServiceUrls

/**
 * Resolves request paths against the current URL of [service]. The service's URL list is
 * fetched on first use and kept, so invalidate moves this resolver, and every client sharing it
 * ([singleInstanceKey]), on to the next fallback URL.
 */
class ServiceUrlResolver(
    private val service: RemoteService,
    private val serviceProvider: ServiceUrlsProvider,
    val singleInstanceKey: Boolean = false,
) : ServiceUrlProvider {
    private var urls: ServiceUrls? = null

    @Synchronized
    private fun urls(): ServiceUrls =
        urls ?: serviceProvider.fetchServiceUrls(service.serviceName).getOrThrow().also { urls = it }

    /** The path is joined to the current base URL with exactly one slash between them. */
    override fun resolveUrl(path: String): String =
        urls().current.toUrlString().trimEnd('/') + "/" + path.trimStart('/')

    @Synchronized
    override fun invalidate() {
        urls?.let { it.invalidateUrl(it.current) }
    }
}
