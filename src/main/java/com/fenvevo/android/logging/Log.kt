package com.fenvevo.android.logging

/**
 * The SDK's logger: writes to the Android log under one tag. No crash tracker is linked into this
 * build, so dAndCrashTracker lines go to the debug log only.
 */
object Log {

    private const val TAG = "Fenvevo"

    @JvmStatic
    fun d(message: String?) {
        android.util.Log.d(TAG, message.toString())
    }

    @JvmStatic
    fun i(message: String?) {
        android.util.Log.i(TAG, message.toString())
    }

    @JvmStatic
    fun w(message: String?) {
        android.util.Log.w(TAG, message.toString())
    }

    @JvmStatic
    fun e(message: String?) {
        android.util.Log.e(TAG, message.toString())
    }

    @JvmStatic
    fun e(message: String?, throwable: Throwable?) {
        android.util.Log.e(TAG, message.toString(), throwable)
    }

    @JvmStatic
    fun e(message: String?, detail: String?) {
        android.util.Log.e(TAG, "$message $detail")
    }

    @JvmStatic
    fun dAndCrashTracker(message: String?) {
        d(message)
    }
}
