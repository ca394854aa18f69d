package com.zalsavel.android.auth

/**
 * The outcome of an [Auth] request: the value asked for, or the error that ended it.
 */
sealed class Result<out T> {
    class Success<out T>(val value: T) : Result<T>()

    class Failure(val error: Throwable) : Result<Nothing>()
}
