package app.http

import java.net.CookieStore
import java.net.HttpCookie
import java.net.URI

/**
 * An implementation of [CookieStore] which persists cookies using [CookieStorage].
 */
internal class PersistentCookieJar(private val storage: CookieStorage) : CookieStore {

    /**
     * Lists of deleted and added cookies of each host domain by the last time
     * [flush] was invoked.
     */
    private val cookiesByHost = mutableMapOf<String, Pair<MutableList<String>, MutableList<Cookie>>>()

    /**
     * Updates persisted cookies using cookies provided to this cookie store since the time this
     * method was last invoked.
     */
    fun flush() {
        // Per host, stored unexpired cookies are keyed by name alone, so same-named cookies with
        // different paths collapse into one.
        cookiesByHost.forEach { (host, cookies) ->
            val cookiesMap = storage[host].filter { !it.isExpired }.associateBy { it.name }.toMutableMap()
            // Deletions apply before additions, so a name both deleted and added since the last
            // flush ends up stored.
            cookies.first.forEach(cookiesMap::remove)
            cookies.second
                    .filter { !it.isExpired }
                    .associateByTo(cookiesMap, Cookie::name)
            storage.save(host, cookiesMap.values.toList())
        }
        cookiesByHost.clear()
    }

    /**
     * Adds one HTTP cookie to the store. This is called for every incoming HTTP
     * response.
     */
    override fun add(uri: URI, cookie: HttpCookie) {
        val cookies = cookiesByHost.getOrPut(uri.host) {
            mutableListOf<String>() to mutableListOf()
        }

        // An already expired cookie, such as max-age 0, records a deletion of that name.
        if (cookie.hasExpired()) {
            cookies.first += cookie.name
        } else {
            cookies.second += cookie.toCookie()
        }
    }

    /**
     * A positive maxAge in seconds becomes an absolute expiry in millis: 60 at time T stores T +
     * 60000. Zero or negative values are kept as they are.
     */
    fun HttpCookie.toCookie() = Cookie(
            name, value,
            if (maxAge <= 0) maxAge else System.currentTimeMillis() + maxAge * 1000,
            domain, path, secure
    )

    /**
     * Get Cookies associated with the given URI. If none,
     * returns an empty list
     *
     */
    override fun get(uri: URI): MutableList<HttpCookie> = storage[uri.host].filter { !it.isExpired }.map { it.toHttpCookie() }.toMutableList()

    override fun getCookies(): List<HttpCookie> {
        throw AssertionError("Current implementation should never call this method")
    }

    override fun getURIs(): List<URI> {
        throw AssertionError("Current implementation should never call this method")
    }

    /**
     * Removes one HTTP cookie associated the given URI.
     * This operation is currently not supported and throws [AssertionError] when called.
     *
     */
    override fun remove(uri: URI?, cookie: HttpCookie) =
            throw AssertionError("Current implementation should never call this method")

    /**
     * Removes all persisted cookies.
     * This operation is currently not supported and throws [AssertionError] when called.
     *
     */
    override fun removeAll(): Boolean =
            throw AssertionError("Current implementation should never call this method")
}
