package app.remote

import app.http.Cookie
import app.http.CookieStorage

/**
 * Minimal CookieStorage implementation.
 *
 * Cookies are kept in memory only.
 */
class MemoryCookieStore : CookieStorage {
    private val cookiesByKey = mutableMapOf<String, List<Cookie>>()

    override fun save(key: String, cookies: List<Cookie>) {
        // Overwrites any earlier list for the key without merging.
        cookiesByKey[key] = cookies
    }

    override fun get(key: String): List<Cookie> {
        // Unknown keys give an empty list, never null.
        return cookiesByKey[key] ?: emptyList()
    }
}
