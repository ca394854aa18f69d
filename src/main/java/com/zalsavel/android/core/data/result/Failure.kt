package com.zalsavel.android.core.data.result

/**
 * Represents failure. [E] for the error.
 */
data class Failure<out E>(
    val error: E,
) : Result<Nothing, E>() {
    /**
     * Drops the property name that the data class toString would print.
     */
    override fun toString(): String = "Failure($error)"
}
