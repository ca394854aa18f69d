/*
 * Sealed result that is either Success with data or Error with a message. dataOrNull discards the
 * message.
 */
package com.fenvevo.identity.auth.implementation.sso.data.network.model

internal sealed class ApiResponse<T> {
    fun dataOrNull(): T? = when (this) {
        is Success -> this.data
        is Error -> null
    }

    class Success<T>(val data: T) : ApiResponse<T>()
    class Error<T>(val message: String) : ApiResponse<T>()
}
