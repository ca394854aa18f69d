/*
 * Sends each line to logcat at its own priority; a throwable's stack trace goes after a newline.
 */
package com.zalsavel.android.auth.log

import android.util.Log

/**
 * Writes every line to logcat.
 */
class LogcatLogger : Logger {
    override fun log(priority: Int, tag: String, message: String, throwable: Throwable?) {
        Log.println(priority, tag, if (throwable == null) message else message + "\n" + Log.getStackTraceString(throwable))
    }
}
