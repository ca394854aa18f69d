/*
 * Loads the user config by a fetch policy. getUserConfigWithRawData returns the stored JSON when
 * the policy allows; otherwise it asks the API service's /me/config with a bearer token and parses
 * the answer through UserConfigMapper. Unless the policy is FetchNew, it then stores the raw JSON
 * and tells each listener. getUserConfig is the same call with the raw text removed.
 */
package com.zalsavel.android.auth.repository

import app.http.HttpClient
import app.http.HttpMethod
import app.http.HttpUrl.Companion.toHttpUrl
import app.http.request
import com.torlatro.android.entities.UserConfig
import com.zalsavel.android.auth.dto.UserConfigDto
import com.zalsavel.android.auth.exceptions.HttpException
import com.zalsavel.android.auth.exceptions.UnauthorizedException
import com.zalsavel.android.auth.model.UserConfigWithRawData
import com.zalsavel.android.auth.model.mapper.UserConfigMapper
import com.zalsavel.android.auth.storage.AuthStorage
import com.zalsavel.android.auth.token.TokenManager
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Result
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.android.core.data.result.asFailure
import com.zalsavel.android.core.data.result.map
import com.zalsavel.android.core.data.result.runCatchingToResult
import com.zalsavel.android.serialization.JsonDeserializerImpl
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The signed-in merchant's user config, read from the backend's API service and kept on the
 * device as the JSON it came in.
 */
internal class UserConfigRepository(
    private val httpClient: HttpClient,
    private val clientServicesRepository: ClientServicesRepository,
    private val tokenManager: TokenManager,
    private val storage: AuthStorage,
) {
    /**
     * Copy-on-write, so listeners can be added or removed from other threads while a notification
     * loop runs.
     */
    private val listeners = CopyOnWriteArrayList<(UserConfig) -> Unit>()
    private val mapper = UserConfigMapper()

    fun registerUserConfigUpdateListener(listener: (UserConfig) -> Unit) {
        listeners.add(listener)
    }

    fun unregisterUserConfigUpdateListener(listener: (UserConfig) -> Unit) {
        listeners.remove(listener)
    }

    fun getUserConfig(policy: FetchPolicy = CacheFirst): Result<UserConfig, Throwable> =
        getUserConfigWithRawData(policy).map { it.userConfig }

    /**
     * With a stored copy, CacheFirst and SyncAndCacheResult(force = false) return it parsed, with
     * no network call. SyncAndCacheResult(force = true) and FetchNew always go to the backend, and
     * so does any policy when nothing is stored.
     */
    fun getUserConfigWithRawData(policy: FetchPolicy = CacheFirst): Result<UserConfigWithRawData, Throwable> {
        val cached = storage.getString(AuthStorage.KEY_USER_CONFIG)
        if (cached != null && (policy is CacheFirst || (policy is SyncAndCacheResult && !policy.force))) {
            return parse(cached)
        }
        // FetchNew brings its own token; every other policy asks the token manager. A null token
        // ends in UnauthorizedException before any request.
        val accessToken = when (policy) {
            is FetchNew -> policy.accessToken
            else -> tokenManager.getAccessToken()
        } ?: return UnauthorizedException().asFailure()
        val fetched = runCatchingToResult { fetch(accessToken) }
        // A failed fetch is returned as it is, and the stored copy is left untouched.
        if (fetched is Failure) return fetched
        val parsed = parse((fetched as Success).value)
        // Only a config that parsed is stored, so unreadable JSON never replaces the stored copy.
        // Listeners run on the calling thread, after the commit.
        if (parsed is Success && policy !is FetchNew) {
            val transaction = storage.beginTransaction()
            applyStoreCanonicalUserConfigToTransaction(transaction, parsed.value)
            transaction.commit()
            listeners.forEach { it(parsed.value.userConfig) }
        }
        return parsed
    }

    /**
     * Stores the config with the rest of [transaction].
     */
    fun applyStoreCanonicalUserConfigToTransaction(
        transaction: AuthStorage.Transaction,
        userConfigWithRawData: UserConfigWithRawData,
    ) {
        // Only the raw JSON is stored; each cached read rebuilds the entity from it through parse.
        transaction.putString(AuthStorage.KEY_USER_CONFIG, userConfigWithRawData.raw)
    }

    /**
     * Tells the listeners of a config just stored by a login.
     */
    fun notifyUpdated(userConfig: UserConfig) {
        listeners.forEach { it(userConfig) }
    }

    /**
     * Deserializing and mapping errors, such as a missing country, come back as a Failure instead
     * of being thrown.
     */
    private fun parse(raw: String): Result<UserConfigWithRawData, Throwable> = runCatchingToResult {
        UserConfigWithRawData(mapper.map(JsonDeserializerImpl().deserialize(raw, UserConfigDto::class)), raw)
    }

    private fun fetch(accessToken: String): String {
        val base = (clientServicesRepository.getServiceUrl(API_SERVICE) as? Success)?.value?.current?.toString()
            ?: throw IllegalStateException("No URL for $API_SERVICE")
        val response = httpClient.executeRequest(request {
            // A trailing slash on the base is dropped, so a base ending in "/" still gives a
            // single slash before "me/config".
            url((base.trimEnd('/') + "/me/config").toHttpUrl())
            method(HttpMethod.GET)
            header("Authorization", "Bearer $accessToken")
        })
        // For a non-2xx reply the HTTP client puts the reply text in message, so that text goes
        // into the HttpException. A 2xx reply without a body throws IllegalStateException.
        if (!response.isSuccessful) throw HttpException(response.code, response.message)
        return response.body ?: throw IllegalStateException("Empty user config answer")
    }

    companion object {
        const val API_SERVICE = "API"
    }
}
