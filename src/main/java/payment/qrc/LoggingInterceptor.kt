/*
 * Logs each request and response that passes through the client, including a readable body when
 * that is possible. Bodies that cannot be read without side effects are given a placeholder
 * instead. Logging errors are caught, so the call itself is unaffected.
 */
package payment.qrc

import app.logging3.Logger
import java.nio.charset.StandardCharsets
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.promisesBody
import okio.Buffer

internal class LoggingInterceptor(private val logger: Logger) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // A missing header counts as known. Only identity and gzip, in any letter case, are
        // accepted.
        fun hasUnknownEncoding(headers: Headers): Boolean {
            val contentEncoding = headers["Content-Encoding"] ?: return false
            return !"identity".equals(contentEncoding, ignoreCase = true)
                    && !"gzip".equals(contentEncoding, ignoreCase = true)
        }

        // Failing to render the request body only logs the error; the request is still sent
        // afterwards.
        try {
            val requestBody = request.body
            val body = when {
                requestBody == null -> "Empty"
                hasUnknownEncoding(request.headers) -> "Omitted (Unknown Encoding)"
                // Duplex and one-shot bodies are skipped because writing them here would use them
                // up before the real send.
                requestBody.isDuplex() -> "Omitted (Duplex)"
                requestBody.isOneShot() -> "Omitted (One-Shot)"
                else -> {
                    val okio = Buffer()
                    requestBody.writeTo(okio)
                    // Always decoded as UTF-8, whatever charset the Content-Type names.
                    okio.readString(StandardCharsets.UTF_8)
                }
            }
            logger.log("App -> Backend ${request.method} ${request.url} Body: $body")
        } catch (err: Exception) {
            logger.log("App -> Backend ${request.method} ${request.url}", err)
        }

        // Transport exceptions are logged and then rethrown, so callers still receive them.
        val response = try {
            chain.proceed(request)
        } catch (err: Exception) {
            logger.log("App <- Backend ${request.method} ${request.url}", err)
            throw err
        }

        try {
            val responseBody = response.body
            val headers = response.headers

            val body = when {
                responseBody == null -> "Empty"
                // promisesBody is false for responses that have no body, such as replies to HEAD
                // or 204 and 304 statuses.
                !response.promisesBody() -> "Omitted (Promise)"
                hasUnknownEncoding(response.headers) -> "Omitted (Unknown Encoding)"
                else -> {
                    // contentLength is -1 when unknown, e.g. for chunked responses.
                    val length = responseBody.contentLength()

                    // Buffer the whole body and read a copy so the response stays consumable.
                    val okio = responseBody.source().apply {
                        request(Long.MAX_VALUE)
                    }.buffer

                    when {
                        "gzip".equals(headers["Content-Encoding"], ignoreCase = true) -> "Gzip (Length ${okio.size} bytes)"
                        // -1 also passes this test, so bodies of unknown length are logged; only
                        // an explicit 0 falls through to "Omitted (Unknown)".
                        length != 0L -> okio.clone().readString(StandardCharsets.UTF_8)
                        else -> "Omitted (Unknown)"
                    }
                }
            }

            logger.log("App <- Backend ${request.method} ${request.url} ${response.code} Body: $body")
        } catch (err: Exception) {
            logger.log("App <- Backend ${request.method} ${request.url} ${response.code}", err)
        }

        // The response goes back unchanged, and its body is still readable because only a clone of
        // the buffer was consumed.
        return response
    }
}
