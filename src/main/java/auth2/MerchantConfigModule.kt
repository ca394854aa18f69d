/*
 * Keeps the user config in an observable state and fetches it by sending the device's client info
 * as JSON to the API service's config endpoint. There are three ways to trigger a fetch: the
 * blocking getUserConfig, the callback-based getUserConfigAsync, and the auth-state stream started
 * by start(). The stream refetches on each LoggedIn state and clears the config on any other
 * state. Each path writes its result, null included, into userConfigState, and the stream also
 * posts a LoginState to publicApi. refreshUserConfig turns every failure into null, and
 * executeRequest turns OkHttp's callback into a suspension.
 */
package auth2

import androidx.lifecycle.MutableLiveData
import app.lifecycle.DefaultScopes
import app.lifecycle.LifecycleComponent
import logging.LogTagged
import app.logging3.Logger as Logger2
import app.network.HttpClientFactory
import app.network.HttpPayload
import app.network.jsonParser
import app.remote.ServiceType
import app.user2.UserConfigJsonShadow
import app.user2.UserConfigMapper
import com.zalsavel.android.core.data.result.asFailure
import com.zalsavel.android.serialization.JsonSerializer
import com.torlatro.android.entities.UserConfig
import device.DeviceInfo
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.serializer
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import state.observable.MutableState
import state.observable.Observable
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class MerchantConfigModule(
    private val auth: AuthModule,
    private val networkModule: HttpClientFactory,
    private val service: ServiceUrlsProvider,
    private val appInfo: DeviceInfo,
    private val publicApi: MutableLiveData<LoginState>,
) : UserConfigProvider, LifecycleComponent, LogTagged {

    /**
     * Shared by getUserConfigAsync and the collector launched in start, so stop() cuts off both.
     */
    private val scope = DefaultScopes.createScope("MerchantConfig")
    /**
     * Starts as null and stays null until a fetch or login supplies a config.
     */
    private val userConfigState: MutableState<UserConfig?> =
        MutableState.Factory.create<UserConfig?>(null)

    override val userConfigFlow: Observable<UserConfig?>
        get() = userConfigState

    override fun getUserConfig(): Result<UserConfig?> =
        runBlocking {
            val config = refreshUserConfig()
            Logger2.debug(this@MerchantConfigModule, "## Updating with config -> $config")
            userConfigState.update {
                config
            }
            if (config == null) Result.failure(Error("Could not retrieve user config"))
            else Result.success(config)
        }

    override fun getUserConfigAsync(callback: (result: Result<UserConfig?>) -> Unit) {
        // The callback runs on this scope's coroutine, not on the thread that called this method.
        scope.launch {
            val config = refreshUserConfig()
            Logger2.debug(this@MerchantConfigModule, "## Updating with config -> $config")
            userConfigState.update {
                config
            }
            if (config == null) callback(Result.failure(Error("Could not retrieve user config")))
            else callback(Result.success(config))
        }
    }

    // Refreshes the config on every login and clears it on any other auth state.
    override fun start() {
        // onEach handles states one at a time, so while a LoggedIn fetch is running, later auth
        // states wait until it returns.
        auth.authStates()
            .onEach { newState ->
                when (newState) {
                    is AuthState2.LoggedIn -> {
                        val config = refreshUserConfig()
                        Logger2.debug(this@MerchantConfigModule, "## Updating with config -> $config")
                        userConfigState.update {
                            config
                        }
                        // If the fetch fails, nothing is posted, and publicApi keeps whatever
                        // state it held before.
                        config?.let {
                            val loginState =
                                LoginState.LoggedIn(it.userInfo.toUserInfo())
                            // Posting only on change means equal LoginState values never notify
                            // observers twice.
                            if(publicApi.value != loginState) {
                                publicApi.postValue(loginState)
                            }
                        }
                    }
                    else -> {
                        Logger2.debug(this@MerchantConfigModule, "## Clearing user config.")
                        userConfigState.update {
                            null
                        }
                        val loginState =
                            if (newState is AuthState2.LoggedOut) LoginState.LoggedOut else LoginState.Pending
                        if(publicApi.value != loginState) {
                            publicApi.postValue(loginState)
                        }
                    }
                }
            }.launchIn(scope)
    }

    override fun stop() {
        Logger2.info(this, "## Stop")
        // cancelChildren ends running jobs but leaves the scope itself alive, so start() can
        // launch a collector again later.
        scope.coroutineContext.cancelChildren()
    }

    private suspend fun refreshUserConfig(): UserConfig? {
        Logger2.debug(this, "Refreshing user config")
        // A failed URL lookup becomes null, and the method then returns null without sending any
        // request.
        val userConfigUrl =
            service.fetchServiceUrls(ServiceType.Api.key())
                .map {
                    val path =
                        listOf("resources", "mobile", "configdata").joinToString(
                            "/"
                        )
                    // addPathSegments splits the joined path back on "/", so three segments are
                    // added after the base URL's own path.
                    it.current.toUrlString().toHttpUrl().newBuilder().addPathSegments(path)
                        .build()
                }
                .getOrNull()
        return userConfigUrl?.let { url ->
            val mediaType = "application/json; charset=utf8".toMediaType()
            val clientInfo = SessionStore.createClientInfo(appInfo)
            val body = JsonSerializer.serializeToString(clientInfo).toByteArray().toRequestBody(
                mediaType
            )
            Logger2.debug(this@MerchantConfigModule, "Calling url: $url")
            val request = Request.Builder()
                .url(url)
                .post(body)
                .build()
            coroutineScope<UserConfig?> {
                // runCatching catches everything executeRequest throws, whether a network error, a
                // non-2xx code or a parse or mapping failure, and each case is logged and becomes
                // null.
                val result = kotlin.runCatching {
                    executeRequest(request, networkModule.rootClient)
                }
                if (result.isFailure) {
                    Logger2.error(this@MerchantConfigModule, "refreshConfig is failure: ${result.asFailure()}")
                    return@coroutineScope null
                }
                result.getOrNull()?.let {
                    Logger2.info(this@MerchantConfigModule, "user config result -> ${it.body}")
                    // This repeats the 2xx guard inside executeRequest, which only resumes
                    // normally for 2xx codes.
                    if(it.code in 200..299) {
                       it.body!!
                    } else {
                        Logger2.error(this@MerchantConfigModule, "Error refreshing tokens: ${it.rawBody}")
                        null
                    }
                }
            }
        }
    }

    private suspend fun executeRequest(
        request: Request,
        client: OkHttpClient,
    ): HttpPayload<UserConfig?> {
        // The continuation is resumed once, from whichever OkHttp callback fires, and that
        // callback runs on OkHttp's thread.
        return suspendCancellableCoroutine {
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Logger2.debug(this@MerchantConfigModule, "onFailure")
                    it.resumeWithException(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    Logger2.debug(this@MerchantConfigModule, "onResponse")
                    try {
                    // A missing body is read as an empty string, so a 2xx reply with no body fails
                    // in the parser and reaches the catch below.
                    val stringBody = response.body?.string() ?: ""
                    val payload = HttpPayload<UserConfigJsonShadow?>(
                        response.code,
                        response.message,
                        response.headers.toList().map { header -> "${header.first}: ${header.second}" },
                        stringBody,
                        if (response.code in 200..299) {
                            // Only 2xx replies are parsed. For any other code the payload carries
                            // just the raw body.
                            jsonParser.decodeFromString(serializer<UserConfigJsonShadow>(), stringBody)
                        } else {
                            null
                        }
                    )
                    if (payload.code in 200..299) {
                        // The parsed shadow's inner payload is mapped to the domain UserConfig,
                        // and if that payload is absent the !! throws into the catch.
                        val config = UserConfigMapper().toUserConfig(payload.body?.payload!!)
                        it.resume(payload.withBody(config))
                    } else {
                        // A non-2xx reply surfaces as an IOException whose message is the raw
                        // body.
                        it.resumeWithException(IOException(payload.rawBody))
                    }
                    } catch (e: Exception) {
                        it.resumeWithException(e)
                    }
                }
            })
        }
    }
}
