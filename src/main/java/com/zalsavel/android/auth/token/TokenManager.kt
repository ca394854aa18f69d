package com.zalsavel.android.auth.token

import app.http.HttpClient
import app.http.HttpMethod
import app.http.HttpUrl.Companion.toHttpUrl
import app.http.request
import com.zalsavel.android.auth.dto.TokenResponse
import com.zalsavel.android.auth.exceptions.HttpException
import com.zalsavel.android.auth.model.OAuthTokens
import com.zalsavel.android.auth.model.mapper.OAuthTokensMapper
import com.zalsavel.android.auth.repository.ClientServicesRepository
import com.zalsavel.android.auth.storage.AuthStorage
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Result
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.android.core.data.result.asFailure
import com.zalsavel.android.core.data.result.runCatchingToResult
import com.zalsavel.android.serialization.JsonDeserializerImpl
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Gets tokens from the OAuth server's token endpoint and hands out the stored access token,
 * refreshing it when it lacks a scope or is about to expire. A refresh the server refuses (400 or
 * 401) tells the listeners that the refresh token is no longer valid.
 */
internal class TokenManager(
    private val httpClient: HttpClient,
    private val clientServicesRepository: ClientServicesRepository,
    private val tokenRepository: TokenRepository,
    private val storage: AuthStorage,
    private val clientId: String,
) {
    private val refreshTokenInvalidatedListeners = CopyOnWriteArrayList<() -> Unit>()
    private val mapper = OAuthTokensMapper()

    val refreshToken: String?
        get() = tokenRepository.tokens?.refreshToken

    fun addOnRefreshTokenInvalidatedListener(listener: () -> Unit) {
        refreshTokenInvalidatedListeners.add(listener)
    }

    /**
     * A stored token granting at least [scopes] and valid for at least another minute, else a
     * refreshed one; null when there is none.
     */
    @Synchronized
    fun getAccessToken(vararg scopes: String): String? = accessToken { it.containsAll(scopes.asList()) }

    /**
     * As [getAccessToken], for a token granting exactly [scopes].
     */
    @Synchronized
    fun getExactAccessToken(vararg scopes: String): String? = accessToken { it.toSet() == scopes.toSet() }

    private fun accessToken(grants: (List<String>) -> Boolean): String? {
        tokenRepository.tokens?.takeIf { it.isUsable() && grants(it.scopes) }?.let { return it.accessToken }
        val refreshed = refreshAccessToken()
        return (refreshed as? Success)?.value?.takeIf { it.isUsable() && grants(it.scopes) }?.accessToken
    }

    private fun OAuthTokens.isUsable() =
        accessToken != null && expirationDate.time - System.currentTimeMillis() > MIN_LIFETIME_MILLIS

    /**
     * Refreshes with the stored refresh token and stores the new tokens.
     */
    @Synchronized
    fun refreshAccessToken(): Result<OAuthTokens, Throwable> {
        val refreshToken = refreshToken ?: return IllegalStateException("No refresh token").asFailure()
        val result = getTokens(RefreshGetTokensSpec.NewBuilder().setRefreshToken(refreshToken).build())
        return when (result) {
            is Success -> {
                val transaction = storage.beginTransaction()
                applyStoreCanonicalTokensToTransaction(transaction, result.value, cleanWhenRefreshTokenIsEmpty = false)
                when (val commit = transaction.commit()) {
                    is Success -> result
                    is Failure -> commit
                }
            }
            is Failure -> {
                val error = result.error
                if (error is HttpException && (error.statusCode == 400 || error.statusCode == 401)) {
                    refreshTokenInvalidatedListeners.forEach { it() }
                }
                result
            }
        }
    }

    /**
     * Asks the token endpoint for tokens with the grant of [spec].
     */
    fun getTokens(spec: GetTokensSpec): Result<OAuthTokens, Throwable> = runCatchingToResult {
        val response = httpClient.executeRequest(request {
            url(tokenEndpoint("token"))
            method(HttpMethod.POST)
            formBody {
                param { name = "client_id"; value = clientId }
                spec.grant.forEach { (key, grantValue) -> param { name = key; value = grantValue } }
            }
        })
        if (!response.isSuccessful) throw HttpException(response.code, response.message)
        mapper.map(JsonDeserializerImpl().deserialize(
            response.body ?: throw IllegalStateException("Empty token answer"), TokenResponse::class))
    }

    /**
     * A token for one use, such as opening a web page already signed in.
     */
    fun getOneTimeToken(): Result<String, Throwable> = runCatchingToResult {
        val accessToken = getAccessToken() ?: throw IllegalStateException("Not logged in")
        val response = httpClient.executeRequest(request {
            url(tokenEndpoint("one-time-token"))
            method(HttpMethod.POST)
            header("Authorization", "Bearer $accessToken")
        })
        if (!response.isSuccessful) throw HttpException(response.code, response.message)
        JsonDeserializerImpl().deserialize(
            response.body ?: throw IllegalStateException("Empty one-time token answer"), OneTimeToken::class).token
            ?: throw IllegalStateException("No one-time token in the answer")
    }

    /**
     * Stores [oAuthTokens] with the rest of [transaction]; an answer without a refresh token keeps
     * the stored one unless [cleanWhenRefreshTokenIsEmpty].
     */
    fun applyStoreCanonicalTokensToTransaction(
        transaction: AuthStorage.Transaction,
        oAuthTokens: OAuthTokens,
        cleanWhenRefreshTokenIsEmpty: Boolean,
        nativeLogin: Boolean? = null,
    ) {
        val tokens = if (oAuthTokens.refreshToken.isNullOrEmpty() && !cleanWhenRefreshTokenIsEmpty) {
            oAuthTokens.copy(refreshToken = refreshToken)
        } else {
            oAuthTokens
        }
        tokenRepository.applyTokens(transaction, tokens, nativeLogin)
    }

    private fun tokenEndpoint(path: String) =
        (clientServicesRepository.getServiceUrl(OAUTH_SERVICE) as? Success)?.value?.current?.toString()
            ?.trimEnd('/')?.plus("/$path")?.toHttpUrl()
            ?: throw IllegalStateException("No URL for $OAUTH_SERVICE")

    @androidx.annotation.Keep
    internal class OneTimeToken(
        @com.zalsavel.android.serialization.annotations.JsonDeserialize("token") val token: String?
    )

    companion object {
        const val OAUTH_SERVICE = "OAUTH2_SERVICE"
        private const val MIN_LIFETIME_MILLIS = 60_000L
    }
}
