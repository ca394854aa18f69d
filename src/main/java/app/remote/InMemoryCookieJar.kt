/*
 * Stores cookies in memory for an OkHttp client, keeping one cookie list per host.
 */
package app.remote

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

/**
 * Simple in-memory cookie jar implementation, keyed by host.
 */
class InMemoryCookieJar : CookieJar {
    private val cookiesByHost = mutableMapOf<String, List<Cookie>>()

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        return cookiesByHost[url.toUrl().host] ?: ArrayList()
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // Each response replaces the host's whole list, so cookies saved from earlier responses
        // are dropped.
        cookiesByHost[url.toUrl().host] = cookies
    }
}
