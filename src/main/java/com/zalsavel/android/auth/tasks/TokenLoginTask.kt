/*
 * Logs a user in from the refresh token in a TokenLoginSpec. On the executor, it exchanges that
 * refresh token for OAuth tokens and then fetches the user config with the new access token. Next
 * it writes the user UUID, the tokens and the config into one auth storage transaction and commits
 * it. The first step that fails returns its Failure unchanged, and both the executor's result and
 * its error reach notifyResult.
 */
package com.zalsavel.android.auth.tasks

import com.zalsavel.android.auth.TokenLoginSpec
import com.zalsavel.android.auth.executor.Executor
import com.zalsavel.android.auth.log.LogFileManager
import com.zalsavel.android.auth.model.AuthData
import com.zalsavel.android.auth.repository.FetchNew
import com.zalsavel.android.auth.repository.UserConfigRepository
import com.zalsavel.android.auth.storage.AuthStorage
import com.zalsavel.android.auth.storage.applyCanonicalUserUuid
import com.zalsavel.android.auth.token.RefreshGetTokensSpec
import com.zalsavel.android.auth.token.TokenManager
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.android.core.data.result.asFailure

internal class TokenLoginTask(
    taskId: String,
    tokenManager: TokenManager,
    userConfigRepository: UserConfigRepository,
    authStorage: AuthStorage,
    logFileManager: LogFileManager,
    executor: Executor
) : AbstractAuthTask<TokenLoginSpec>(
    id = taskId,
    tokenManager = tokenManager,
    userConfigRepository = userConfigRepository,
    authStorage = authStorage,
    logFileManager = logFileManager,
    executor = executor
) {

    /**
     * Returns at once, because the work runs through the executor. The outcome arrives later via
     * notifyResult, either as the task lambda's Result or as a thrown error wrapped with
     * asFailure.
     */
    override fun start(authSpec: TokenLoginSpec) {
        executor.execute(
            task = {
                val refreshOAuthTokensSpec = RefreshGetTokensSpec.NewBuilder().setRefreshToken(
                    authSpec.refreshToken
                ).build()

                when (val getTokensResult = tokenManager.getTokens(refreshOAuthTokensSpec)) {
                    is Success -> {
                        val oAuthTokens = getTokensResult.value
                        // The user config is requested with the access token just obtained. A
                        // Failure here returns before any transaction is begun, so auth storage is
                        // not touched.
                        return@execute when (val userConfigResult =
                            userConfigRepository.getUserConfigWithRawData(
                                FetchNew(oAuthTokens.accessToken)
                            )) {
                            is Success -> {
                                val userConfigWithRawData = userConfigResult.value
                                // Runs only after both remote calls succeed and before the storage
                                // transaction begins.
                                syncLogFile()

                                // The three apply calls below all target this transaction, and the
                                // task's result depends on its single commit.
                                val transaction = authStorage.beginTransaction()

                                transaction.applyCanonicalUserUuid(
                                    userConfigWithRawData.userConfig.userInfo.userUUID
                                )

                                // Stores the tokens returned by getTokens, not the refresh token
                                // from authSpec.
                                tokenManager.applyStoreCanonicalTokensToTransaction(
                                    transaction = transaction,
                                    oAuthTokens = oAuthTokens,
                                    cleanWhenRefreshTokenIsEmpty = false
                                )

                                userConfigRepository.applyStoreCanonicalUserConfigToTransaction(
                                    transaction = transaction,
                                    userConfigWithRawData = userConfigWithRawData
                                )

                                val commitResult = transaction.commit()
                                // AuthData is built only after a successful commit. A commit
                                // Failure is returned as is, so this path never reports tokens
                                // that did not persist.
                                when (commitResult) {
                                    is Success -> Success(
                                        AuthData(oAuthTokens, userConfigWithRawData.userConfig)
                                    )
                                    is Failure -> commitResult
                                }
                            }
                            is Failure -> userConfigResult
                        }
                    }
                    is Failure -> getTokensResult
                }
            },
            onResult = { result ->
                notifyResult(result)
            },
            onError = { error ->
                notifyResult(error.asFailure())
            }
        )
    }
}
