package com.zalsavel.android.auth

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.annotation.ColorInt
import com.zalsavel.android.auth.model.AuthData
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Success

/**
 * Asks the signed-in user to confirm who they are before an operation that needs [scopes].
 */
interface Auth {
    /**
     * Opens the verification on [activity]; [onResult] is called on the main thread.
     */
    fun authenticate(activity: Activity, @ColorInt toolbarColor: Int, scopes: Array<String>, onResult: (Result<AuthData>) -> Unit)

    companion object {
        /** The verification of [auth]: its browser page, granting the scopes asked for. */
        fun create(auth: TorlatroAuth): Auth = object : Auth {
            override fun authenticate(
                activity: Activity,
                toolbarColor: Int,
                scopes: Array<String>,
                onResult: (Result<AuthData>) -> Unit,
            ) {
                val spec = VerifySpec.builder().setActivity(activity).setToolbarColor(toolbarColor).addScopes(*scopes).build()
                val main = Handler(Looper.getMainLooper())
                auth.verify(spec) { result ->
                    val answer = when (result) {
                        is Success -> Result.Success(result.value)
                        is Failure -> Result.Failure(result.error)
                    }
                    main.post { onResult(answer) }
                }
            }
        }
    }
}
