package com.fenvevo.base.common.util

/**
 * A value passed through LiveData that is meant to be acted on once, such as a navigation: a
 * redelivery to a recreated screen finds it handled.
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    /**
     * The content the first time it is asked for; null afterwards.
     */
    val contentIfNotHandled: T?
        @JvmName("takeContentIfNotHandled")
        get() = getContentIfNotHandled()

    fun getContentIfNotHandled(): T? =
        if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }

    /**
     * The content whether or not it was handled.
     */
    fun peekContent(): T = content
}
