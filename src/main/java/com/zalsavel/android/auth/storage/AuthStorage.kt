/*
 * Wraps one private SharedPreferences file for the auth library. Reads go straight to the file.
 * Writes are queued on a Transaction's editor and land together when commit runs. Each
 * beginTransaction makes its own editor, and the Transaction methods return the transaction so
 * calls chain.
 */
package com.zalsavel.android.auth.storage

import android.content.Context
import android.content.SharedPreferences
import com.zalsavel.android.core.data.result.Result
import com.zalsavel.android.core.data.result.asFailure
import com.zalsavel.android.core.data.result.asSuccess

/**
 * The signed-in session (tokens, user config, user) kept on the device. Changes go through a
 * [Transaction], so a login stores all of its parts or none.
 */
internal class AuthStorage(context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun getString(key: String): String? = preferences.getString(key, null)

    fun beginTransaction(): Transaction = Transaction(preferences.edit())

    class Transaction internal constructor(private val editor: SharedPreferences.Editor) {
        fun putString(key: String, value: String?): Transaction = apply {
            // A null value removes the key, so a later read gives null rather than an old value.
            if (value == null) editor.remove(key) else editor.putString(key, value)
        }

        fun remove(key: String): Transaction = apply { editor.remove(key) }

        // On commit, SharedPreferences applies a clear before the puts of the same editor,
        // whatever the call order, so values put in this transaction survive it.
        fun clear(): Transaction = apply { editor.clear() }

        // commit writes synchronously and blocks the caller; a false return becomes a Failure
        // rather than an exception.
        fun commit(): Result<Unit, Throwable> =
            if (editor.commit()) Unit.asSuccess() else IllegalStateException("Auth storage not written").asFailure()
    }

    companion object {
        private const val PREFERENCES_NAME = "zalsavel_auth"
        const val KEY_USER_UUID = "user_uuid"
        const val KEY_ACCESS_TOKEN = "access_token"
        const val KEY_REFRESH_TOKEN = "refresh_token"
        const val KEY_EXPIRATION = "expiration"
        const val KEY_SCOPES = "scopes"
        const val KEY_NATIVE_LOGIN = "native_login"
        const val KEY_USER_CONFIG = "user_config"
    }
}

/**
 * Queues the user UUID under the shared key; nothing is written until the transaction commits.
 */
internal fun AuthStorage.Transaction.applyCanonicalUserUuid(userUuid: String) =
    putString(AuthStorage.KEY_USER_UUID, userUuid)
