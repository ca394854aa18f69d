package com.fenvevo.identity.auth.implementation.sso.provider

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.fenvevo.identity.auth.api.sso.model.request.AuthRequestConfig
import com.fenvevo.identity.auth.api.sso.model.request.migration.hint.LegacyLoginData
import com.fenvevo.identity.auth.api.sso.model.response.AuthRequestState
import com.fenvevo.identity.auth.api.sso.model.response.error.AuthRequestException
import com.fenvevo.identity.auth.api.sso.provider.AuthRequestProvider
import com.fenvevo.identity.auth.implementation.helper.migration.AppAuthMigrationHelper
import com.fenvevo.identity.auth.implementation.sso.data.AuthRepository
import com.fenvevo.identity.auth.implementation.sso.manager.AuthRequestManager
import kotlinx.coroutines.flow.StateFlow
import javax.inject.Inject

/**
 * A provider implementation for handling authentication requests using AppAuth.
 *
 */
class AppAuthRequestProvider @Inject internal constructor(
    private val authRequestManager: AuthRequestManager,
    private val repository: AuthRepository,
    private val appAuthMigrationHelper: AppAuthMigrationHelper
) : AuthRequestProvider {

    private var callerActivity: AppCompatActivity? = null

    override fun clear() {
        repository.clearAuthState()
    }

    override fun getCachedToken(): String? = repository.latestAuthState.accessToken

    override fun initCallerActivity(activity: AppCompatActivity) {
        // Registering ties the stored reference to the activity's lifetime: onDestroy drops it, so
        // it is not held past destruction.
        callerActivity = activity
        registerForCallerActivityLifecycle()
    }

    override fun isAuthorized(): Boolean = repository.latestAuthState.isAuthorized()

    override suspend fun login(authRequestConfig: AuthRequestConfig): StateFlow<AuthRequestState> =
        invokeAuthenticationAction {
            // If the reference was cleared after the check, nothing runs and the flow stays
            // InProgress.
            callerActivity?.let { authRequestManager.login(it, authRequestConfig) }
        }

    override suspend fun migrate(authRequestConfig: AuthRequestConfig, legacyLoginData: LegacyLoginData): StateFlow<AuthRequestState> =
        invokeAuthenticationAction {
            callerActivity?.let {
                appAuthMigrationHelper.migrate(it, authRequestConfig, legacyLoginData)
            }
        }

    override suspend fun signup(authRequestConfig: AuthRequestConfig): StateFlow<AuthRequestState> =
        invokeAuthenticationAction {
            callerActivity?.let { authRequestManager.signup(it, authRequestConfig) }
        }

    /**
     * Observes the lifecycle of the caller activity to clean up resources when the activity is destroyed.
     */
    private val callerActivityLifecycleObserver = object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            // The observer is removed from the destroyed owner itself; the reference is cleared only
            // when that owner is still the current caller activity.
            owner.lifecycle.removeObserver(this)
            if (owner === callerActivity) {
                clearCallerActivityReference()
            }
        }
    }

    /**
     * Clears the reference to the caller activity.
     */
    private fun clearCallerActivityReference() {
        callerActivity = null
    }

    /**
     * Initializes the `authRequestResultStateFlow` to track the state of the authentication result.
     * Sets up the flow based on the caller activity's availability and active status.
     */
    private fun initAuthRequestResultStateFlow() {
        // A local copy lets the mutable property be smart-cast, and all checks see the same value.
        val callerActivity = callerActivity

        if (callerActivity == null) {
            authRequestManager.initAuthRequestResultStateFlow(AuthRequestState.Failed(AuthRequestException.CallerActivityIsNotInitialized))
        } else if (callerActivity.isDestroyed || callerActivity.isFinishing) {
            authRequestManager.initAuthRequestResultStateFlow(AuthRequestState.Failed(AuthRequestException.CallerActivityIsNotActive))
        } else {
            authRequestManager.initAuthRequestResultStateFlow(AuthRequestState.InProgress)
        }
    }

    /**
     * Invokes an authentication action and returns the result state flow.
     * @param action The action to invoke, which may include login, signup, or migration.
     * @return A [StateFlow] emitting the authentication result state.
     */
    private suspend fun invokeAuthenticationAction(
        action: suspend () -> Unit
    ): StateFlow<AuthRequestState> {
        // The flow is reset before the check below, because isCallerActivityActive reads its
        // current value. Without this, a Failed state from an earlier call would block the action,
        // or a stale state would let it run.
        initAuthRequestResultStateFlow()

        // The action runs only when the flow was set to InProgress: the activity is set and
        // neither destroyed nor finishing.
        if (isCallerActivityActive()) {
            action.invoke()
        }

        // The flow is returned even when the action was skipped, so callers get a Failed state
        // instead of an exception.
        return authRequestManager.getAuthRequestResultStateFlow()
    }

    /**
     * Checks if the authentication result state flow is not in a failed state.
     * @return `true` if the caller activity is active, otherwise `false`.
     */
    private fun isCallerActivityActive(): Boolean = authRequestManager.getAuthRequestResultStateFlow().value !is AuthRequestState.Failed

    /**
     * Registers the lifecycle observer for the caller activity to track its lifecycle events.
     */
    private fun registerForCallerActivityLifecycle() {
        callerActivity?.lifecycle?.addObserver(callerActivityLifecycleObserver)
    }
}
