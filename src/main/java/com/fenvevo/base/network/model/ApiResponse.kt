/*
 * Holds either a result value or an error message; dataOrNull gives the value, or null on Error.
 */
package com.fenvevo.base.network.model

sealed class ApiResponse<T> {
    class Success<T>(val data: T) : ApiResponse<T>()
    class Error<T>(val message: String) : ApiResponse<T>()

    fun dataOrNull() = run {
        when (this) {
            is Success -> this.data
            is Error -> null
        }
    }
}
