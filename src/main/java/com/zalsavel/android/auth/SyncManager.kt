package com.zalsavel.android.auth

import android.os.Handler
import android.os.Looper
import com.zalsavel.android.auth.executor.Executor
import com.zalsavel.android.auth.repository.SyncAndCacheResult
import com.zalsavel.android.auth.repository.UserConfigRepository
import java.util.concurrent.TimeUnit

/**
 * Keeps the stored user config fresh: while signed in it is read again from the backend every
 * [intervalMillis], the first time right away.
 */
internal class SyncManager(
    private val authManager: () -> AuthManager,
    private val userConfigRepository: UserConfigRepository,
    private val executor: Executor,
    private val intervalMillis: Long = TimeUnit.HOURS.toMillis(1),
    private val handler: Handler = Handler(Looper.getMainLooper()),
) {
    private val sync = object : Runnable {
        override fun run() {
            if (authManager().isLoggedIn()) {
                executor.execute({ userConfigRepository.getUserConfig(SyncAndCacheResult(force = true)) })
            }
            handler.postDelayed(this, intervalMillis)
        }
    }

    fun scheduleSync() {
        handler.removeCallbacks(sync)
        handler.post(sync)
    }
}
