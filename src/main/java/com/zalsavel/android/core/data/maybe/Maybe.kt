package com.zalsavel.android.core.data.maybe

/**
 * A value that may be absent: [Just] holds one, [None] holds none.
 */
sealed class Maybe<out T>

data class Just<out T>(val value: T) : Maybe<T>()

object None : Maybe<Nothing>() {
    override fun toString(): String = "None"
}
