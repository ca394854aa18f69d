/*
 * Chainable setters for HttpClient.ClientBuilder: each one writes a builder property and returns
 * the same builder, so calls can be strung together before build. addInterceptor appends, so
 * repeated calls keep every interceptor in call order.
 */
package app.http

import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

fun HttpClient.ClientBuilder.addInterceptor(interceptor: Interceptor): HttpClient.ClientBuilder {
    interceptors.add(interceptor)
    return this
}

fun HttpClient.ClientBuilder.applyAuthenticator(authenticator: Authenticator): HttpClient.ClientBuilder {
    this.authenticator = authenticator
    return this
}

fun HttpClient.ClientBuilder.applyConnectTimeout(timeout: Long): HttpClient.ClientBuilder {
    this.connectTimeout = timeout
    return this
}

fun HttpClient.ClientBuilder.applyCookiesStorage(storage: CookieStorage): HttpClient.ClientBuilder {
    this.cookiesStorage = storage
    return this
}

fun HttpClient.ClientBuilder.applyReadTimeout(timeout: Long): HttpClient.ClientBuilder {
    this.readTimeout = timeout
    return this
}

/**
 * Both values are set together because the connection factory applies SSL settings only when both
 * are non-null.
 */
fun HttpClient.ClientBuilder.applySslConfig(
    sslSocketFactory: SSLSocketFactory,
    trustManager: X509TrustManager
): HttpClient.ClientBuilder {
    this.sslSocketFactory = sslSocketFactory
    this.trustManager = trustManager
    return this
}
