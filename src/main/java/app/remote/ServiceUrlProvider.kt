/*
 * Resolves request paths to full URLs and accepts invalidation calls.
 */
package app.remote

interface ServiceUrlProvider {
    fun resolveUrl(path: String): String

    fun invalidate()
}
