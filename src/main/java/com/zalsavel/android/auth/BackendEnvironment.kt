package com.zalsavel.android.auth

import com.zalsavel.android.auth.model.ServiceUrls
import com.zalsavel.android.auth.model.prodFallbackUrls

/**
 * The backend the auth library talks to: [serviceLookupUrl] lists each service's URLs, and
 * [fallbackUrls] stand in for a service the lookup has not answered for.
 */
class BackendEnvironment internal constructor(
    val name: String,
    val serviceLookupUrl: String,
    internal val fallbackUrls: Map<String, ServiceUrls>,
) {
    companion object {
        /**
         * The live backend, with the production URLs as fallbacks.
         */
        @JvmStatic
        fun production(): BackendEnvironment =
            BackendEnvironment("production", "https://client-services.service.example", prodFallbackUrls())
    }
}
