/*
 * Turns an HttpRequest2 into a not-yet-connected HttpURLConnection for its URL, and HttpClientImpl
 * uses it as its default connection factory. For HTTPS URLs, and only when both an SSL socket
 * factory and a trust manager were supplied, the connection is given that socket factory;
 * otherwise platform defaults stay in place.
 */
package app.http

import java.net.HttpURLConnection
import java.net.URL
import java.security.SecureRandom
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

internal class DefaultConnectionFactory(
    private val sslSocketFactory: SSLSocketFactory?,
    private val trustManager: X509TrustManager?
) : (HttpRequest2) -> HttpURLConnection {
    override fun invoke(request: HttpRequest2): HttpURLConnection {
        val connection = URL(request.url.toUrlString()).openConnection() as HttpURLConnection
        if (connection is HttpsURLConnection && sslSocketFactory != null && trustManager != null) {
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())
            connection.sslSocketFactory = sslSocketFactory
        }
        return connection
    }
}
