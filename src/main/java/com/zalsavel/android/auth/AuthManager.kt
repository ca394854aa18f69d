/*
 * Creates sign-in tasks and derives the sign-in state from whether tokens are stored. Browser
 * tasks stay in browserTasks under a random id until their result arrives, so onRedirect and
 * cancel can find them; token-login tasks are not kept. Every task result and every logout ends by
 * recomputing the state from the token repository. setState tells the state listeners only when
 * the value actually changes.
 */
package com.zalsavel.android.auth

import android.net.Uri
import com.zalsavel.android.auth.executor.Executor
import com.zalsavel.android.auth.log.LogFileManager
import com.zalsavel.android.auth.model.AuthData
import com.zalsavel.android.auth.repository.UserConfigRepository
import com.zalsavel.android.auth.storage.AuthStorage
import com.zalsavel.android.auth.tasks.AbstractAuthTask
import com.zalsavel.android.auth.tasks.BrowserAuthTask
import com.zalsavel.android.auth.tasks.RestoredAuthTaskResultInfo
import com.zalsavel.android.auth.tasks.TokenLoginTask
import com.zalsavel.android.auth.token.TokenManager
import com.zalsavel.android.auth.token.TokenRepository
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Result
import com.zalsavel.android.core.data.result.Success
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runs the sign-in tasks and keeps the sign-in state: LOGGED_IN while tokens are stored,
 * LOGGED_OUT otherwise, LOGGING_OUT while a logout clears them.
 */
internal class AuthManager(
    private val configuration: TorlatroAuth.Configuration,
    private val tokenManager: TokenManager,
    private val tokenRepository: TokenRepository,
    private val userConfigRepository: UserConfigRepository,
    private val authStorage: AuthStorage,
    private val logFileManager: LogFileManager,
    private val executor: Executor,
    private val authWebLauncher: AuthWebLauncher,
    private val authorizeBaseUrl: () -> String,
) {
    /**
     * Copy-on-write lists let listeners be added or removed while setState or a result callback is
     * iterating over them.
     */
    private val stateListeners = CopyOnWriteArrayList<(AuthState) -> Unit>()
    private val restoredResultListeners = CopyOnWriteArrayList<(RestoredAuthTaskResultInfo) -> Unit>()
    /**
     * Keyed by task id, which onRedirect matches against the redirect's state query parameter.
     */
    private val browserTasks = ConcurrentHashMap<String, BrowserAuthTask>()

    /**
     * Volatile, so a state set on one thread is seen by readers on other threads.
     */
    @Volatile
    var state: AuthState = if (isLoggedIn()) AuthState.LOGGED_IN else AuthState.LOGGED_OUT
        private set

    /**
     * Either token is enough to count as signed in, so tokens holding only a refresh token give
     * true. No stored tokens give false.
     */
    fun isLoggedIn(): Boolean = tokenRepository.tokens?.let { it.accessToken != null || it.refreshToken != null } ?: false

    fun registerAuthStateUpdateListener(listener: (AuthState) -> Unit) {
        stateListeners.add(listener)
        // The new listener is called at once with the current state, before any change.
        listener(state)
    }

    fun unregisterAuthStateUpdateListener(listener: (AuthState) -> Unit) {
        stateListeners.remove(listener)
    }

    fun registerRestoredAuthTaskResultListener(listener: (RestoredAuthTaskResultInfo) -> Unit) {
        restoredResultListeners.add(listener)
    }

    fun unregisterRestoredAuthTaskResultListener(listener: (RestoredAuthTaskResultInfo) -> Unit) {
        restoredResultListeners.remove(listener)
    }

    /**
     * Starts the task [spec] asks for; its result also moves the sign-in state.
     */
    fun startAuthTask(spec: AuthTaskSpec): AbstractAuthTask<*> {
        // The random id names the task and, for browser tasks, is also the key in browserTasks.
        val id = UUID.randomUUID().toString()
        val task: AbstractAuthTask<*> = when (spec) {
            is TokenLoginSpec -> TokenLoginTask(id, tokenManager, userConfigRepository, authStorage, logFileManager, executor)
                .also { it.registerResultListener(::onTaskResult) }
                .also { it.start(spec) }
            is BrowserAuthTaskSpec -> newBrowserTask(id).also { task ->
                browserTasks[id] = task
                // The task is removed before anything else, so a later redirect carrying the same
                // state finds nothing and onRedirect returns false.
                task.registerResultListener { result ->
                    browserTasks.remove(id)
                    onTaskResult(result)
                    // When the task has no calling activity class, Activity's class is reported
                    // instead.
                    val info = RestoredAuthTaskResultInfo(result, task.type, task.callingActivityClass ?: android.app.Activity::class.java)
                    restoredResultListeners.forEach { it(info) }
                }
                // Only login specs move the state to LOGGING_IN. Other browser specs leave the
                // state unchanged until their result arrives.
                if (spec is LoginSpec) setState(AuthState.LOGGING_IN)
                task.start(spec)
            }
            else -> throw IllegalArgumentException("No auth task for ${spec.javaClass.name}")
        }
        return task
    }

    /**
     * The authorize URI a browser task for [spec] would open, for warming the browser up.
     */
    fun getBrowserUriFromSpec(spec: BrowserAuthTaskSpec): Result<Uri, Throwable> =
        newBrowserTask(UUID.randomUUID().toString()).browserUri(spec)

    /**
     * The sign-in server's redirect, for the browser task named in its state; false when no task
     * waits for it.
     */
    fun onRedirect(redirect: Uri): Boolean {
        // A redirect with no state parameter, or with one that names no waiting task, is not
        // handled.
        val task = redirect.getQueryParameter("state")?.let { browserTasks[it] } ?: return false
        task.complete(redirect)
        return true
    }

    fun cancel(taskId: String) {
        browserTasks[taskId]?.cancel()
    }

    fun logout(): Result<Unit, Throwable> {
        setState(AuthState.LOGGING_OUT)
        // Tokens, user config and user UUID are removed in one storage transaction. Anything
        // thrown becomes a Failure; otherwise the commit's own result is returned.
        val result: Result<Unit, Throwable> = try {
            val transaction = authStorage.beginTransaction()
            tokenRepository.applyClear(transaction)
            transaction.remove(AuthStorage.KEY_USER_CONFIG).remove(AuthStorage.KEY_USER_UUID)
            transaction.commit()
        } catch (t: Throwable) {
            Failure(t)
        }
        // The state is recomputed from the tokens rather than set to LOGGED_OUT, so a clear that
        // failed leaves LOGGED_IN.
        setState(if (isLoggedIn()) AuthState.LOGGED_IN else AuthState.LOGGED_OUT)
        return result
    }

    fun logoutAsync(onComplete: (Result<Unit, Throwable>) -> Unit) {
        // logout runs through the executor. The third callback wraps an error in a Failure for
        // onComplete.
        executor.execute({ logout() }, onComplete, { onComplete(Failure(it)) })
    }

    private fun onTaskResult(result: Result<AuthData, Throwable>) {
        if (result is Success) {
            // A successful result hands its user config on before the state changes.
            userConfigRepository.notifyUpdated(result.value.userConfig)
        }
        setState(if (isLoggedIn()) AuthState.LOGGED_IN else AuthState.LOGGED_OUT)
    }

    private fun setState(newState: AuthState) {
        if (state == newState) return
        state = newState
        stateListeners.forEach { it(newState) }
    }

    private fun newBrowserTask(id: String) = BrowserAuthTask(
        id, tokenManager, userConfigRepository, authStorage, logFileManager, executor,
        authWebLauncher, authorizeBaseUrl(), configuration.clientId, configuration.redirectUrl,
    )
}
