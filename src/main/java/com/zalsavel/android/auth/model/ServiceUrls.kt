package com.zalsavel.android.auth.model

import app.http.HttpUrl

/**
 * Container for all api urls for single [Service].
 * Contains one primary and multiple fallback urls in case the primary fails.
 */
interface ServiceUrls {
    /**
     * Returns current [HttpUrl] used for this [Service].
     */
    val current: HttpUrl

    /**
     * Returns size of available urls as primary plus all fallbacks.
     */
    val size: Int

    /**
     * Excludes url for this [Service] and returns next not excluded [HttpUrl].
     */
    fun invalidateAndGetNextUrl(httpUrl: HttpUrl): HttpUrl

    /**
     * Excludes url for this [Service].
     */
    fun invalidateUrl(httpUrl: HttpUrl)

    /**
     * Each call returns a new instance, so exclusions are never shared between instances built
     * from the same urls.
     */
    companion object {
        /**
         * Creates new instance of [ServiceUrls].
         */
        fun create(urls: List<HttpUrl>): ServiceUrls = ServiceUrlsImpl(urls)
    }
}
