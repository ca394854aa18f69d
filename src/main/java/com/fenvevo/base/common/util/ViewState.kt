package com.fenvevo.base.common.util

/**
 * The state of work a screen waits on: under way, done with its data, or failed with a message.
 */
sealed class ViewState<out T> {

    data class Loading<out T>(val data: T?) : ViewState<T>()

    data class Success<out T>(val data: T) : ViewState<T>()

    data class Error<out T>(val message: String, val data: T?) : ViewState<T>()
}
