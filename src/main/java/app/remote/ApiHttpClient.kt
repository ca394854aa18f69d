/*
 * Sends the app's API calls (GET, JSON POST and multipart file upload) asynchronously through
 * HttpClient, resolving each path against ServiceUrlProvider, and reads the cookies for a path
 * from the CookieJar. Each request method builds a request lambda that HttpClient runs through
 * requestFactory. It also builds a local ResponseHandler whose two methods become the onResponse
 * and onFailure callbacks. All three handlers share one rule: a 5xx response invalidates the
 * service URL before the response, wrapped as ServerResponse, reaches the caller. Only IOException
 * failures are handed to the caller's callback.
 */
package app.remote

import app.http.HttpClient
import app.http.HttpMethod
import app.http.HttpUrl
import app.http.MediaType
import app.http.HttpRequest2
import app.http.Response2
import app.http.RequestBody
import app.http.StreamBody.Builder.MultipartBuilder
import app.http.request
import okhttp3.Cookie
import okhttp3.CookieJar
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset

class ApiHttpClient(
    private val serviceUrl: ServiceUrlProvider,
    private val httpClient: HttpClient,
    private val cookieJar: CookieJar,
    private val singleInstanceKey: String?
) : ApiClient {

    /**
     * Resolving the empty path yields the bare service URL, whatever the provider currently maps
     * it to.
     */
    override fun baseUrl(): String {
        return serviceUrl.resolveUrl("")
    }

    override fun get(path: String, headers: Map<String, String>?, callback: ApiClient.Callback2) {
        class ResponseHandler(private val callback: ApiClient.Callback2) {
            fun onFailure(e: Throwable) {
                // Only IOException reaches the caller's callback; any other Throwable is rethrown
                // from inside HttpClient's failure path.
                when (e) {
                    is IOException -> callback.onFailure(e)
                    else -> throw e
                }
            }

            fun onResponse(response: Response2<String?>) {
                // Codes 500 through 599 invalidate the provider first; the response is still
                // delivered, and other codes such as 404 leave the provider untouched.
                if (response.code in 500..599) {
                    serviceUrl.invalidate()
                }
                callback.onResponse(ServerResponse(serviceUrl, response))
            }
        }

        // The lambda runs only when HttpClient calls requestFactory, so resolveUrl is evaluated
        // then, not when get is called.
        val requestInit: (HttpRequest2.RequestBuilder.() -> Unit) = {
            val urlBuilder = HttpUrl.Builder(HttpUrl.parse(serviceUrl.resolveUrl(path)))
            headers?.forEach {

                urlBuilder.addQueryParameter(it.key, it.value)
            }

            url = urlBuilder.build()
            method = HttpMethod.GET
        }

        val handler = ResponseHandler(callback)
        httpClient.executeRequestAsync(
            requestFactory = { request(requestInit) },
            onResponse = (handler::onResponse),
            onFailure = (handler::onFailure)
        )
    }


    override fun postJson(path: String, json: String, callback: ApiClient.Callback2) {

        class ResponseHandler(private val callback: ApiClient.Callback2) {
            fun onFailure(e: Throwable) {
                when (e) {
                    is IOException -> callback.onFailure(e)
                    else -> throw e
                }
            }

            fun onResponse(response: Response2<String?>) {
                if (response.code in 500..599) {
                    serviceUrl.invalidate()
                }
                callback.onResponse(ServerResponse(serviceUrl, response))
            }
        }

        val requestInit: HttpRequest2.RequestBuilder.() -> Unit = {
            url = HttpUrl.parse(serviceUrl.resolveUrl(path))
            method = HttpMethod.POST
            body(object : RequestBody {
                override val contentType = MediaType.json()
                // Kotlin's toByteArray encodes as UTF-8, so the length counts bytes, not
                // characters: "é" gives 2.
                override val contentLength = json.toByteArray().size.toLong()
                // A fresh stream is built on every read, so the body can be consumed more than
                // once.
                override val stream: InputStream get() {

                    return ByteArrayInputStream(json.toByteArray())
                }
            })
        }

        val handler = ResponseHandler(callback)
        httpClient.executeRequestAsync(
            requestFactory = { request(requestInit) },
            onResponse = (handler::onResponse),

            onFailure = (handler::onFailure)
        )
    }


    override fun uploadFile(
        path: String,
        name: String,
        file: File,
        contentType: String,
        fileName: String?,
        callback: ApiClient.Callback2
    ) {

        class ResponseHandler(private val callback: ApiClient.Callback2) {
            fun onFailure(e: Throwable) {
                when (e) {
                    is IOException -> callback.onFailure(e)
                    else -> throw e
                }
            }

            fun onResponse(response: Response2<String?>) {
                if (response.code in 500..599) {
                    serviceUrl.invalidate()
                }
                callback.onResponse(ServerResponse(serviceUrl, response))
            }
        }

        val requestFactory: HttpRequest2.RequestBuilder.() -> Unit = {
            url = HttpUrl.parse(serviceUrl.resolveUrl(path))

            method = HttpMethod.POST

            val multipartRequestInit: (MultipartBuilder.() -> Unit) = multipartRequestInit@{
                // The labelled this@configure targets the part being configured rather than the
                // enclosing request builder or ApiHttpClient.
                configure {
                    this@configure.name = name
                    this@configure.file = file

                    // A null fileName is passed through unchanged.
                    this@configure.fileName = fileName
                    // The caller's content type string is always paired with the UTF-8 charset.
                    this@configure.contentType = MediaType(contentType, Charset.forName("UTF-8"))
                }
            }
            multipart(multipartRequestInit)

        }

        val handler = ResponseHandler(callback)
        httpClient.executeRequestAsync(
            requestFactory = { request(requestFactory) },
            onResponse = (handler::onResponse),
            onFailure = (handler::onFailure)
        )

    }


    override fun getCookies(path: String?): List<Cookie> {
        // A null path is treated as the empty path, which gives the service root.
        val url = HttpUrl.parse(serviceUrl.resolveUrl(path.orEmpty()))
        // Only the scheme, the host and each path segment are copied into an okhttp3 URL, the type
        // loadForRequest accepts.
        val cookieUrl = okhttp3.HttpUrl.Builder()
            .scheme(url.scheme)
            .host(url.host).apply {
                url.pathSegments.forEach {
                    addPathSegment(it)
                }
            }.build()
        return cookieJar.loadForRequest(cookieUrl)

    }

}
