package com.zalsavel.android.auth.model

import app.http.HttpUrl

/**
 * A service's URLs in order of preference; an invalidated URL is skipped until every one has
 * been invalidated, after which the list starts over.
 */
internal class ServiceUrlsImpl(private val urls: List<HttpUrl>) : ServiceUrls {
    private val invalid = mutableSetOf<HttpUrl>()

    init {
        require(urls.isNotEmpty()) { "A service needs at least one URL" }
    }

    override val current: HttpUrl
        @Synchronized get() = urls.firstOrNull { it !in invalid } ?: urls.first().also { invalid.clear() }

    override val size: Int
        get() = urls.size

    @Synchronized
    override fun invalidateAndGetNextUrl(httpUrl: HttpUrl): HttpUrl {
        invalidateUrl(httpUrl)
        return current
    }

    @Synchronized
    override fun invalidateUrl(httpUrl: HttpUrl) {
        invalid.add(httpUrl)
    }
}
