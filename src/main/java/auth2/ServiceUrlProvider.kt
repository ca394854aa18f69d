/*
 * Keeps a table of URL lists per service, fetched from a lookup endpoint, and turns them into
 * ServiceUrls on demand. start subscribes to the auth flow, and each LoggedIn state runs
 * disconnect, which GETs the "serviceurls" path and replaces the whole table on a 2xx response.
 * connect GETs "baseurls" and merges its entries into the same table. fetchServiceUrls reads that
 * table under a lock, caches each parsed result until its raw list changes, and falls back to
 * environment URLs when nothing was fetched. Both requests go through sendRequest, which turns
 * OkHttp's callback into a suspending call.
 */
package auth2

import app.http.HttpUrl
import app.lifecycle.DefaultScopes
import app.network.ClientHolder
import app.network.HttpPayload
import com.zalsavel.android.auth.BackendEnvironment
import com.zalsavel.android.auth.model.ServiceUrls
import java.io.IOException
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.plus
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.serializer
import logging.LogTagged
import logging.logDebug
import logging.logError
import logging.logInfo
import logging.logWarning
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class ServiceUrlProvider(
    private val environment: BackendEnvironment,
    private val authFlow: Flow<AuthState2>,
    private val httpClient: OkHttpClient
) : AuthClientSession, ServiceUrlsProvider, LogTagged {

    /**
     * Subscription created by start; start cancels any earlier one first, so at most one collector
     * runs at a time.
     */
    private var job: Job? = null

    /**
     * Parsed results keyed by uppercased service name, each stored with the raw list it came from
     * so a changed list can be detected; only touched while holding the lock on rawUrlsByService.
     */
    private val urlsByService = mutableMapOf<String, ServiceUrlsCache>()
    /**
     * Latest lists from the lookup endpoint, keyed as the server sends them; lookups always use
     * the uppercased name, so only uppercase keys are ever found.
     */
    private val rawUrlsByService = mutableMapOf<String, List<String>>()
    override fun fetchServiceUrls(service: String): Result<ServiceUrls> {
        synchronized(rawUrlsByService) {
        logDebug("Searching urls for key: '$service' and found: ${rawUrlsByService[service.uppercase()]}")

        val rawUrls = rawUrlsByService[service.uppercase()]
        if (rawUrls != null) {
            val cached = urlsByService[service.uppercase()]
            // A hit needs the same elements and the same length in any order, e.g. cached [a, b]
            // against fetched [b, a] reuses the cache; otherwise the URLs are parsed again and the
            // entry replaced.
            if (cached != null && cached.list.containsAll(rawUrls) && cached.list.size == rawUrls.size) {
                return Result.success(cached.urls)
            }
            val httpUrls = rawUrls.map { HttpUrl.parse(it) }
            val cache = ServiceUrls.create(httpUrls)
            urlsByService[service.uppercase()] = ServiceUrlsCache(rawUrls, cache)
            return Result.success(cache)
        }
        return lookupServiceUrls(service.uppercase())
        }
    }

    private fun lookupServiceUrls(serviceName: String): Result<ServiceUrls> {
        // Fallback order: an earlier parsed entry, which can outlive a refresh that dropped the
        // service, then the environment's built-in URLs, then failure.
        urlsByService[serviceName]?.urls?.let {
            return Result.success(it)
        }
        environment.fallbackUrls[serviceName]?.let {
            return Result.success(it)
        }
        return Result.failure(IllegalArgumentException("No url for service: $serviceName"))
    }

    // Enqueues the call and parses a 2xx body as a map of service name to URLs.
    private suspend fun sendRequest(request: Request, client: OkHttpClient): HttpPayload<Map<String, List<String>>?> {
        // The continuation resumes once from whichever callback fires; a non-2xx response still
        // resumes normally, with a null body, so callers can read code and rawBody.
        return suspendCancellableCoroutine { continuation ->
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    logError("onFailure", e)
                    continuation.resumeWithException(e)
                }

                override fun onResponse(call: Call, response: Response) {
                    // runCatching turns a body read or JSON decoding error into a failed resume
                    // instead of an exception on OkHttp's callback thread.
                    continuation.resumeWith(runCatching {
                        val rawBody = response.body?.string() ?: ""
                        HttpPayload(
                            body = if (response.code in 200..299) {
                                ClientHolder.client.decodeFromString(serializer<Map<String, List<String>>>(), rawBody)
                            } else {
                                null
                            },
                            code = response.code,
                            message = response.message,
                            headers = response.headers.toList().map { "${it.first}: ${it.second}" },
                            rawBody = rawBody
                        )
                    })
                }
            })
        }
    }

    override suspend fun connect(client: OkHttpClient) {
        logInfo("Refreshing base Urls")
        val httpUrl = environment.serviceLookupUrl.toHttpUrl().newBuilder()
            .addPathSegment("baseurls")
            .build()
        val request = Request.Builder().url(httpUrl).get().build()
        supervisorScope {
            val request = sendRequest(request, client)
            logDebug("Result from service -> $request")
            if (request.code in 200..299) {
                // Entries are written over existing ones without clearing, so services missing
                // from this response keep their earlier lists; a non-2xx response leaves the table
                // unchanged.
                request.body?.forEach {
                    rawUrlsByService[it.key] = it.value
                }
            } else {
                logWarning("Error fetching service urls: ${request.code}")
                logDebug("Error fetching service urls: ${request.rawBody}")
            }
            logDebug("Refreshed base Urls - $request")
        }
    }

    override fun start() {
        job?.cancel()
        job = authFlow.filterIsInstance<AuthState2.LoggedIn>()
            .onEach {
                // An IOException is logged so the collection keeps running for later logins; other
                // exceptions are not caught here.
                try {
                    disconnect(httpClient)
                } catch (e: IOException) {
                    logError("Refreshing service Urls failed", e)
                }
            }
            .launchIn(DefaultScopes.getScope() + Dispatchers.Default)
    }

    override fun stop() {
        job?.cancel()
        job = null
    }

    override suspend fun disconnect(client: OkHttpClient) {
        logInfo("Refreshing service Urls")
        val httpUrl = environment.serviceLookupUrl.toHttpUrl().newBuilder()
            .addPathSegment("serviceurls")
            .build()
        val request = Request.Builder().url(httpUrl).get().build()
        supervisorScope {
            val result = sendRequest(request, client)
            logDebug("Result from service -> $result")
            if (result.code in 200..299) {
                synchronized(rawUrlsByService) {
                    // Clearing and refilling under one lock means readers see either the old table
                    // or the complete new one, never a mix.
                    rawUrlsByService.clear()
                    rawUrlsByService += result.body!!
                }
            } else {
                logWarning("Error fetching service urls: ${result.code}")
                logDebug("Error fetching service urls: ${result.rawBody}")
            }
            logDebug("Refreshed service Urls - $result")
        }
    }
}
