/*
 * Base of one sign-in run. Subclasses begin work in start and report through notifyResult, which
 * keeps the first result under the object's lock and passes it to the listeners queued so far.
 * registerResultListener passes a kept result straight to a listener that arrives late. Listeners
 * are always called outside the lock.
 */
package com.zalsavel.android.auth.tasks

import com.zalsavel.android.auth.AuthTaskSpec
import com.zalsavel.android.auth.executor.Executor
import com.zalsavel.android.auth.log.LogFileManager
import com.zalsavel.android.auth.model.AuthData
import com.zalsavel.android.auth.repository.UserConfigRepository
import com.zalsavel.android.auth.storage.AuthStorage
import com.zalsavel.android.auth.token.TokenManager
import com.zalsavel.android.core.data.result.Result

/**
 * One sign-in run, identified by [id]. Its result goes once to every listener, also to one
 * registered after it finished.
 */
internal abstract class AbstractAuthTask<T : AuthTaskSpec>(
    val id: String,
    protected val tokenManager: TokenManager,
    protected val userConfigRepository: UserConfigRepository,
    protected val authStorage: AuthStorage,
    protected val logFileManager: LogFileManager,
    protected val executor: Executor,
) {
    private val listeners = mutableListOf<(Result<AuthData, Throwable>) -> Unit>()
    private var result: Result<AuthData, Throwable>? = null

    open val type: AuthTaskType = AuthTaskType.LOGIN

    abstract fun start(authSpec: T)

    fun registerResultListener(listener: (Result<AuthData, Throwable>) -> Unit): AbstractAuthTask<T> {
        val finished = synchronized(this) {
            // A listener is queued only while no result exists, and this is decided under the
            // lock, so it is called exactly once, either here or from notifyResult.
            result ?: null.also { listeners.add(listener) }
        }
        finished?.let(listener)
        return this
    }

    protected fun notifyResult(result: Result<AuthData, Throwable>) {
        val toNotify = synchronized(this) {
            // Any later result is dropped. For example, a cancel after a finished sign-in reaches
            // no one.
            if (this.result != null) return
            this.result = result
            listeners.toList().also { listeners.clear() }
        }
        toNotify.forEach { it(result) }
    }

    protected fun syncLogFile() = logFileManager.sync()
}
