/*
 * Activity-based login, elevation and logout whose optional callbacks receive kotlin.Result, not
 * AuthService's two-parameter Result. TokenProviderAuthenticatorTrigger runs each of them in a
 * coroutine.
 */
package auth2

import android.app.Activity
import app.remote.TransactionType

interface Authenticator {

    fun elevate(
        activity: Activity,
        scope: TransactionType,
        onResult: ((Result<Boolean>) -> Unit)?
    )


    fun login(
        activity: Activity,
        toolbarColor: Int? = null,
        onResult: ((Result<Boolean>) -> Unit)? = null
    )

    fun logout(
        invalidate: Boolean = false,
        onResult: ((Result<Boolean>) -> Unit)? = null
    )
}
