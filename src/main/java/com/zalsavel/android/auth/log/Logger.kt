package com.zalsavel.android.auth.log

/**
 * Receives the auth library's log lines.
 */
interface Logger {
    fun log(priority: Int, tag: String, message: String, throwable: Throwable? = null)
}
