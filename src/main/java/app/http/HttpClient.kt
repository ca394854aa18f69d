/*
 * Contract for an HTTP client that runs requests either blocking or with callbacks, and can map
 * JSON response bodies to a KClass or a JsonDeserializer.TypeWrapper. ClientBuilder holds the
 * mutable settings and build turns them into a client, while newBuilder starts a builder from an
 * existing client's settings. The empty companion object gives extension functions a place to
 * attach.
 */
package app.http

import com.zalsavel.android.serialization.JsonDeserializer
import kotlin.reflect.KClass
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

interface HttpClient {

    fun executeRequest(request: HttpRequest2): Response2<String?>

    fun executeRequestAsync(
        request: HttpRequest2,
        onResponse: (Response2<String?>) -> Unit,
        onFailure: (Throwable) -> Unit
    )

    fun executeRequestAsync(
        requestFactory: () -> HttpRequest2,
        onResponse: (Response2<String?>) -> Unit,
        onFailure: (Throwable) -> Unit
    )

    fun <T : Any> executeRequest(request: HttpRequest2, responseBodyType: KClass<T>): Response2<T?>

    fun <T : Any> executeRequest(
        request: HttpRequest2,
        responseBodyTypeWrapper: JsonDeserializer.TypeWrapper<T>
    ): Response2<T?>

    fun newBuilder(): ClientBuilder

    val connectTimeout: Long

    val readTimeout: Long

    val interceptors: List<Interceptor>

    val sslSocketFactory: SSLSocketFactory?

    val trustManager: X509TrustManager?

    val cookiesStorage: CookieStorage?

    interface ClientBuilder {
        fun authenticator(authenticator: Authenticator): ClientBuilder

        // Nullable settings mean unset; build in HttpClientImpl substitutes defaults for unset
        // timeouts.
        var authenticator: Authenticator?

        var connectTimeout: Long?

        var readTimeout: Long?

        var sslSocketFactory: SSLSocketFactory?

        var trustManager: X509TrustManager?

        val interceptors: MutableList<Interceptor>

        var cookiesStorage: CookieStorage?

        fun build(): HttpClient
    }

    companion object
}
