package com.zalsavel.android.auth.repository

import com.zalsavel.android.auth.BackendEnvironment
import com.zalsavel.android.auth.model.ServiceUrls
import com.zalsavel.android.core.data.result.Result
import com.zalsavel.android.core.data.result.asFailure
import com.zalsavel.android.core.data.result.asSuccess

/**
 * The URLs of the backend's services, by service name, from the backend environment.
 */
internal class ClientServicesRepository(private val environment: BackendEnvironment) {

    fun getServiceUrl(service: String): Result<ServiceUrls, Throwable> =
        environment.fallbackUrls[service.uppercase()]?.asSuccess()
            ?: IllegalArgumentException("No url for service: $service").asFailure()
}
