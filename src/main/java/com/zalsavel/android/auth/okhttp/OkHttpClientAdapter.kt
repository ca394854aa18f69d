package com.zalsavel.android.auth.okhttp

import app.http.CookieStorage
import app.http.Headers
import app.http.HttpClient
import app.http.HttpClientImpl
import app.http.HttpMethod
import app.http.HttpRequest2
import app.http.Interceptor
import app.http.Response2
import com.zalsavel.android.serialization.JsonDeserializer
import com.zalsavel.android.serialization.JsonDeserializerImpl
import java.io.IOException
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import kotlin.reflect.KClass
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.source

/**
 * The OkHttp client as the SDK's HttpClient: requests go through OkHttp, with its interceptors,
 * cookie jar and timeouts.
 */
fun OkHttpClient.asHttpClient(): HttpClient = OkHttpClientAdapter(this)

/**
 * Like HttpClientImpl, a 2xx reply carries its text as the body and any other reply carries it as
 * the message.
 */
internal class OkHttpClientAdapter(
    private val client: OkHttpClient,
    private val jsonDeserializer: JsonDeserializer = JsonDeserializerImpl(),
) : HttpClient {

    override fun executeRequest(request: HttpRequest2): Response2<String?> =
        client.newCall(request.toOkHttpRequest()).execute().use { it.toResponse2(request) }

    override fun executeRequestAsync(
        request: HttpRequest2,
        onResponse: (Response2<String?>) -> Unit,
        onFailure: (Throwable) -> Unit
    ) = executeRequestAsync({ request }, onResponse, onFailure)

    /**
     * A request that cannot be built or sent, and an exception thrown by onResponse, go to
     * onFailure.
     */
    override fun executeRequestAsync(
        requestFactory: () -> HttpRequest2,
        onResponse: (Response2<String?>) -> Unit,
        onFailure: (Throwable) -> Unit
    ) {
        val request = try {
            requestFactory()
        } catch (e: Throwable) {
            onFailure(e)
            return
        }
        val call = try {
            client.newCall(request.toOkHttpRequest())
        } catch (e: Throwable) {
            onFailure(e)
            return
        }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = onFailure(e)

            override fun onResponse(call: Call, response: Response) {
                try {
                    onResponse(response.use { it.toResponse2(request) })
                } catch (e: Throwable) {
                    onFailure(e)
                }
            }
        })
    }

    override fun <T : Any> executeRequest(request: HttpRequest2, responseBodyType: KClass<T>): Response2<T?> =
        executeRequest(request).let { response ->
            val body = response.body?.let { jsonDeserializer.deserialize(it, responseBodyType) }
            Response2(response.code, body, response.message, response.headers, request, response.previous)
        }

    override fun <T : Any> executeRequest(
        request: HttpRequest2,
        responseBodyTypeWrapper: JsonDeserializer.TypeWrapper<T>
    ): Response2<T?> =
        executeRequest(request).let { response ->
            val body = response.body?.let { jsonDeserializer.deserialize(it, responseBodyTypeWrapper) }
            Response2(response.code, body, response.message, response.headers, request, response.previous)
        }

    /**
     * A builder for the SDK's own client, starting from this client's timeouts and TLS settings.
     */
    override fun newBuilder(): HttpClient.ClientBuilder = HttpClientImpl.ClientBuilderImpl(this)

    override val connectTimeout: Long
        get() = client.connectTimeoutMillis.toLong()

    override val readTimeout: Long
        get() = client.readTimeoutMillis.toLong()

    /** OkHttp's own interceptors run inside the OkHttp call; there are none of the SDK's kind. */
    override val interceptors: List<Interceptor> = emptyList()

    /** Null for a client without TLS settings of its own. */
    override val sslSocketFactory: SSLSocketFactory?
        get() = if (client.x509TrustManager != null) client.sslSocketFactory else null

    override val trustManager: X509TrustManager?
        get() = client.x509TrustManager

    /** Cookies are kept by the OkHttp client's cookie jar. */
    override val cookiesStorage: CookieStorage? = null
}

private fun HttpRequest2.toOkHttpRequest(): Request {
    val builder = Request.Builder().url(url.toUrlString())
    headers.forEach { (name, values) -> values.forEach { builder.addHeader(name, it) } }
    val requestBody = body?.let { body ->
        object : RequestBody() {
            override fun contentType() = body.contentType.headerValue.toMediaTypeOrNull()

            override fun contentLength() = body.contentLength

            override fun writeTo(sink: BufferedSink) {
                body.stream.source().use { sink.writeAll(it) }
            }
        }
    }
    // OkHttp wants a body on POST, PUT and PATCH; the SDK's requests may leave it out.
    val needsBody = method == HttpMethod.POST || method == HttpMethod.PUT || method == HttpMethod.PATCH
    return builder.method(method.value, requestBody ?: if (needsBody) ByteArray(0).toRequestBody() else null).build()
}

private fun Response.toResponse2(request: HttpRequest2): Response2<String?> {
    val text = body?.string()
    val headers = Headers().apply { this@toResponse2.headers.toMultimap().forEach { (name, values) -> put(name, values.toMutableList()) } }
    return if (isSuccessful) {
        Response2(code, text, null, headers, request)
    } else {
        Response2(code, null, text, headers, request)
    }
}
