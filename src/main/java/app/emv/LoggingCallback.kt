/*
 * Request callback that only logs: the body on success, the HTTP code otherwise, and the exception
 * when the request fails.
 */
package app.emv

import app.logging3.Logger as Logger2
import app.remote.ApiClient
import java.io.IOException

internal class LoggingCallback(private val logger: Logger2) : ApiClient.Callback2 {

    override fun onResponse(response: ApiClient.Response2) = if (response.isSuccessful()) {
        logger.log("App <- Backend ${response.body}")
    } else {
        logger.log("App <- Backend http code: ${response.code}")
    }

    override fun onFailure(e: IOException) {
        logger.error("Request failed", e)
    }

}
