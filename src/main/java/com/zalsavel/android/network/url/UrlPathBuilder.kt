package com.zalsavel.android.network.url

/**
 * Builds a URL by appending path segments to a base URL. With [trailingSlash] the base counts as
 * a directory, so the segments go under its last segment instead of replacing it.
 */
class UrlPathBuilder private constructor(private val base: String) {
    private var trailingSlash = false
    private val segments = mutableListOf<String>()

    fun trailingSlash(): UrlPathBuilder = apply { trailingSlash = true }

    fun appendPath(vararg segments: String): UrlPathBuilder = apply { this.segments.addAll(segments) }

    fun build(): UrlPath {
        val root = when {
            trailingSlash && !base.endsWith("/") -> "$base/"
            trailingSlash -> base
            else -> base.substring(0, base.lastIndexOf('/') + 1).ifEmpty { "$base/" }
        }
        return UrlPath(root + segments.joinToString("/") { it.trim('/') })
    }

    companion object {
        @JvmStatic
        fun from(base: String): UrlPathBuilder = UrlPathBuilder(base)
    }
}

class UrlPath internal constructor(private val value: String) {
    fun asString(): String = value

    override fun toString(): String = value
}
