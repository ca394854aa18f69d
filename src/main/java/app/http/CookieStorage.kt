package app.http

/**
 * Where a client's cookies are kept between requests, one list per host.
 */
interface CookieStorage {
    operator fun get(key: String): List<Cookie>

    /** Replaces the whole list of [key]. */
    fun save(key: String, cookies: List<Cookie>)
}

/** The cookie a CookieStorage keeps: the same type as HttpCookie. */
typealias Cookie = HttpCookie
