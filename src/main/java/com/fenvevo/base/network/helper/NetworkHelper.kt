/*
 * Maps exceptions thrown during a request to a user-facing ApiResponse.Error.
 */
package com.fenvevo.base.network.helper

import com.fenvevo.base.network.model.ApiResponse

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Objects

fun <T> handleUnexpectedError(ex: Exception): ApiResponse.Error<T> {
    Objects.toString(ex)
    // A timeout, an unresolved host and a refused connection all count as connectivity failures;
    // any other exception gets the generic message.
    return if (ex is SocketTimeoutException || ex is UnknownHostException || ex is ConnectException) {
        ApiResponse.Error(message = "Error connecting with the server")
    } else {
        ApiResponse.Error(message = "Unknown error")
    }
}
