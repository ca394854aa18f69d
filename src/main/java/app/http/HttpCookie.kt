/*
 * Holds a cookie whose expiresAt is epoch milliseconds, with -1 meaning no expiry, and converts it
 * to java.net.HttpCookie with the remaining lifetime in seconds.
 */
package app.http

/**
 * Cookie
 */
data class HttpCookie(
    val name: String,
    val value: String,
    val expiresAt: Long,
    val domain: String?,
    val path: String?,
    val secure: Boolean,
) {

    /**
     * 是否过期
     */
    val isExpired: Boolean get() = expiresAt != -1L && expiresAt - System.currentTimeMillis() < 0

    /**
     * 转为[java.net.HttpCookie]
     */
    fun toHttpCookie() = java.net.HttpCookie(name, value).also {
        // For example, an expiresAt 30,000 ms after now gives a max age of 30, and 0 stays 0.
        it.maxAge = if (expiresAt == -1L) {
            -1L
        } else {
            if (expiresAt == 0L) {
                0L
            } else {
                (expiresAt - System.currentTimeMillis()) / 1000L
            }
        }
        it.domain = domain
        it.path = path
        it.secure = secure
    }

    companion object
}
