package com.zalsavel.android.core.data.result

/**
 * Represents success. [T] for the value.
 */
data class Success<out T>(
    val value: T,
) : Result<T, Nothing>() {
    /**
     * Drops the property name that the data class toString would print.
     */
    override fun toString(): String = "Success($value)"
}
