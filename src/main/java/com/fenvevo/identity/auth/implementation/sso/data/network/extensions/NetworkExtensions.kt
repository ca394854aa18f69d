/*
 * Maps an exception thrown during a request to an ApiResponse.Error with a fixed message.
 */
package com.fenvevo.identity.auth.implementation.sso.data.network.extensions

import com.fenvevo.identity.auth.implementation.sso.data.network.model.ApiResponse
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

internal fun <T> handleUnexpectedError(ex: Exception): ApiResponse.Error<T> {
    return when (ex) {
        is SocketTimeoutException, is UnknownHostException, is ConnectException -> {
            ApiResponse.Error("Error connecting with the server")
        }

        else -> ApiResponse.Error("Unknown error")
    }
}
