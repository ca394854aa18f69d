package sm

import auth2.ServiceUrlsProvider
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends a request addressed to a service by its name (https://qrc_service/paypal/...) to that
 * service's current URL, as [serviceProvider] gives it; the path and query are kept. A host the
 * provider knows no URLs for is left as it is.
 */
class ServiceUrlInterceptor(private val serviceProvider: ServiceUrlsProvider) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val base = serviceProvider.fetchServiceUrls(request.url.host).getOrNull()?.current?.toUrlString()?.toHttpUrl()
            ?: return chain.proceed(request)
        val url = request.url.newBuilder().scheme(base.scheme).host(base.host).port(base.port)
            .encodedPath(base.encodedPath.trimEnd('/') + request.url.encodedPath).build()
        return chain.proceed(request.newBuilder().url(url).build())
    }
}
