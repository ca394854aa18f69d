package com.zalsavel.android.auth.executor

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs the auth library's blocking work off the calling thread and reports back on the main
 * thread.
 */
internal interface Executor {
    fun <T> execute(task: () -> T, onResult: (T) -> Unit = {}, onError: (Throwable) -> Unit = {})
}

internal class BackgroundExecutor(
    private val pool: ExecutorService = Executors.newSingleThreadExecutor { Thread(it, "zalsavel-auth") },
    private val callbackHandler: Handler = Handler(Looper.getMainLooper()),
) : Executor {

    override fun <T> execute(task: () -> T, onResult: (T) -> Unit, onError: (Throwable) -> Unit) {
        pool.execute {
            // The task runs on the pool, its outcome is handed to exactly one callback.
            val outcome = try {
                Result.success(task())
            } catch (t: Throwable) {
                Result.failure(t)
            }
            callbackHandler.post {
                outcome.fold(onResult, onError)
            }
        }
    }
}
