/*
 * Client built on HttpURLConnection. Every blocking request runs through the configured
 * interceptors, which end with one, appended in init, that opens the connection, sends headers,
 * cookies and body, and reads the reply. On a 401 that the authenticator answers with a new
 * request, it repeats the exchange with the earlier response linked as previous. The async
 * variants run the same path on an executor, and the typed variants deserialize the string body
 * afterwards. ClientBuilderImpl collects settings and copies them at build time, so later builder
 * changes do not reach a built client.
 */
package app.http

import com.zalsavel.android.serialization.JsonDeserializer
import com.zalsavel.android.serialization.JsonDeserializerImpl
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.HttpURLConnection
import java.security.SecureRandom
import java.util.concurrent.Executor
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager
import kotlin.reflect.KClass

class HttpClientImpl(
    override val connectTimeout: Long,
    override val readTimeout: Long,
    override val interceptors: MutableList<Interceptor>,
    override val sslSocketFactory: SSLSocketFactory?,
    override val trustManager: X509TrustManager?,
    override val cookiesStorage: CookieStorage?,
    private val authenticator: Authenticator?,
    private val jsonDeserializer: JsonDeserializer = JsonDeserializerImpl(),
    private val executor: Executor = ThreadPools.executor.value,
    private val connectionFactory: (HttpRequest2) -> HttpURLConnection = DefaultConnectionFactory(
        sslSocketFactory,
        trustManager
    )
) : HttpClient {

    init {
        ensureNetworkInterceptor()
    }

    /**
     * Removing first keeps exactly one executing interceptor, at the end, when interceptors were
     * copied from another client through newBuilder. The list is a copy of the builder's.
     */
    private fun ensureNetworkInterceptor() {
        interceptors.removeAll { it is ExecutingInterceptor }
        interceptors.add(ExecutingInterceptor())
    }

    /**
     * It never proceeds along the chain; it answers with the network response itself.
     */
    private inner class ExecutingInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response2<String?> {
            return executeWithRedirects(chain.request, null)
        }
    }

    /**
     * Performs one exchange and, on a 401, asks the authenticator for a replacement request. A
     * non-null answer is sent recursively with this response as previous, so the final response
     * carries the chain of attempts, while a missing authenticator or a null answer returns the
     * 401 as is.
     */
    private fun executeWithRedirects(request: HttpRequest2, previous: Response2<*>?): Response2<String?> {
        if (request.url.scheme == "https" && sslSocketFactory != null && trustManager != null) {
            SSLContext.getInstance("TLS").init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
        }
        // A fresh cookie jar and CookieManager are made per call, and both are null when no
        // storage is configured, so cookie handling is skipped entirely then.
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the responding host.
        val cookieJar = cookiesStorage?.let { PersistentCookieJar(it) }
        val requestCookieHandler = cookieJar?.let { CookieManager(it, CookiePolicy.ACCEPT_ORIGINAL_SERVER) }
        val connection = connectionFactory(request)
        connection.doInput = true
        connection.doOutput = request.requiresRequestBody
        // Redirects are followed by HttpURLConnection itself; the recursion below serves only
        // authentication retries.
        connection.instanceFollowRedirects = true
        connection.requestMethod = request.method.value
        connection.connectTimeout = connectTimeout.toInt()
        connection.readTimeout = readTimeout.toInt()
        connection.useCaches = true
        // Several values for one name are joined into a single header, for example ["a", "b"]
        // becomes "a,b"; setRequestProperty replaces, so a later property with the same name wins.
        request.headers.forEach { entry -> connection.setRequestProperty(entry.key, entry.value.joinToString(",")) }
        // The cookie manager returns the stored cookies for this URI as a header map under the
        // Cookie key, and these overwrite any same-named header set above.
        requestCookieHandler?.get(connection.url.toURI(), mapOf())?.forEach { header ->
            connection.setRequestProperty(
                header.key,
                header.value.joinToString(",")
            )
        }
        // Content-Length is set before the output stream is opened, because opening it connects
        // and request properties can no longer change; the body stream is closed after copying.
        request.body?.run {
            connection.setRequestProperty("Content-Length", contentLength.toString())
            this.stream.use { input -> input.copyTo(connection.outputStream) }
        }
        // Reading the code sends the request if it has not been sent yet and waits for the status
        // line.
        val responseCode = connection.responseCode
        // Only one of body and message is filled: the input stream for 2xx, the error stream
        // otherwise, so a 404 gives a null body and the error text as message, and a null error
        // stream yields a null message.
        val responseBody = if (responseCode in 200..299) {
            connection.inputStream.readStream()
        } else {
            null
        }
        val message = if (responseCode !in 200..299) {
            connection.errorStream.readStream()
        } else {
            null
        }
        // Cookies from this reply's headers are recorded in the jar before it is flushed.
        requestCookieHandler?.put(connection.url.toURI(), connection.headerFields)
        cookieJar?.flush()
        val headers = Headers().apply { putAll(connection.headerFields) }
        val response = Response2(responseCode, responseBody, message, headers, request, previous)
        // Only status 401 consults the authenticator, which returns the next request or null.
        val authenticationRequest = if (response.code == 401) authenticator?.authenticate(response) else null
        return if (authenticationRequest != null) {
            executeWithRedirects(authenticationRequest, response)
        } else {
            response
        }
    }

    /**
     * Every blocking call enters the interceptor chain with the full list, whose last element
     * performs the network call.
     */
    override fun executeRequest(request: HttpRequest2): Response2<String?> {
        return RealInterceptorChain(interceptors = interceptors, request = request).proceed(request)
    }

    override fun executeRequestAsync(
        request: HttpRequest2,
        onResponse: (Response2<String?>) -> Unit,
        onFailure: (Throwable) -> Unit
    ) {
        // Both the request and onResponse run inside the try, so an exception thrown by onResponse
        // also reaches onFailure; both callbacks run on the executor's thread.
        executor.execute {
            try {
                onResponse(executeRequest(request))
            } catch (e: Throwable) {
                onFailure(e)
            }
        }
    }

    override fun executeRequestAsync(
        requestFactory: () -> HttpRequest2,
        onResponse: (Response2<String?>) -> Unit,
        onFailure: (Throwable) -> Unit
    ) {
        executor.execute {
            try {
                // The factory is invoked on the executor thread, so the request is built off the
                // caller's thread and any exception while building it goes to onFailure.
                onResponse(executeRequest(requestFactory()))
            } catch (e: Throwable) {
                onFailure(e)
            }
        }
    }

    /**
     * Reads line by line and appends without separators, so "a\nb" becomes "ab"; bytes are decoded
     * with the platform default charset, and the reader and stream are closed afterwards.
     */
    private fun InputStream?.readStream(): String? {
        if (this == null) return null
        val builder = StringBuffer()
        BufferedReader(InputStreamReader(this)).use { reader ->
            var line = reader.readLine()
            while (line != null) {
                builder.append(line)
                line = reader.readLine()
            }
        }
        return builder.toString()
    }

    private val HttpRequest2.requiresRequestBody: Boolean
        get() = when (method) {
            HttpMethod.POST, HttpMethod.PUT -> true
            else -> false
        }

    /**
     * Only a non-null body is deserialized, so non-2xx responses keep a null body and their
     * message. The rebuilt response carries the caller's request, not that of a retried attempt,
     * and keeps previous.
     */
    override fun <T : Any> executeRequest(request: HttpRequest2, responseBodyType: KClass<T>): Response2<T?> {
        return executeRequest(request).let { response ->
            val body = response.body?.let { body ->
                jsonDeserializer.deserialize(body, responseBodyType)
            }
            Response2(response.code, body, response.message, response.headers, request, response.previous)
        }
    }

    /**
     * Same as the KClass variant, for generic types carried by a TypeWrapper.
     */
    override fun <T : Any> executeRequest(
        request: HttpRequest2,
        responseBodyTypeWrapper: JsonDeserializer.TypeWrapper<T>
    ): Response2<T?> {
        return executeRequest(request).let { response ->
            val body = response.body?.let { body ->
                jsonDeserializer.deserialize(body, responseBodyTypeWrapper)
            }
            Response2(response.code, body, response.message, response.headers, request, response.previous)
        }
    }

    /**
     * Each call returns a new builder, so changes made to it never alter this client.
     */
    override fun newBuilder(): HttpClient.ClientBuilder = ClientBuilderImpl(this)

    class ClientBuilderImpl() : HttpClient.ClientBuilder {

        override var authenticator: Authenticator? = null

        override var connectTimeout: Long? = null

        override var readTimeout: Long? = null

        override val interceptors: MutableList<Interceptor> = mutableListOf()
        override var cookiesStorage: CookieStorage? = null

        override var sslSocketFactory: SSLSocketFactory? = null

        override var trustManager: X509TrustManager? = null

        // Copies every setting HttpClient exposes; the authenticator is not exposed, so a builder
        // from newBuilder starts without one.
        constructor(httpClient: HttpClient) : this() {
            this.connectTimeout = httpClient.connectTimeout
            this.readTimeout = httpClient.readTimeout
            this.interceptors.addAll(httpClient.interceptors)
            this.sslSocketFactory = httpClient.sslSocketFactory
            this.trustManager = httpClient.trustManager
            this.cookiesStorage = httpClient.cookiesStorage
        }

        // Delegates to the applyAuthenticator extension, which sets the property and returns this
        // builder.
        override fun authenticator(authenticator: Authenticator): HttpClient.ClientBuilder =
            applyAuthenticator(authenticator)

        // Unset timeouts default to 15000 ms, which is 15 seconds, and the interceptor list is
        // copied so later builder changes do not reach the built client.
        override fun build(): HttpClient {
            return HttpClientImpl(
                connectTimeout = connectTimeout ?: 15000L,
                readTimeout = readTimeout ?: 15000L,
                interceptors = interceptors.toMutableList(),
                sslSocketFactory = sslSocketFactory,
                trustManager = trustManager,
                cookiesStorage = cookiesStorage,
                authenticator = authenticator
            )
        }
    }
}
