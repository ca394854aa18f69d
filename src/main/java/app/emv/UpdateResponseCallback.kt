/*
 * Handles the backend reply to a storage update request. It checks the HTTP result, the body, the
 * parsed status, the payload and the conversation fields in turn. It either calls onFetched with a
 * StorageUpdate tagged with the given hash, or reports an error code through onFailed. Transport
 * failures and IOExceptions during processing both map to NetworkError.
 */
package app.emv

import app.logging3.Logger as Logger2
import app.remote.ApiClient
import app.remote.ResponseParserFactory
import app.status.ReaderErrorCode
import app.status.ReaderErrorCode.*
import app.storage.StorageUpdate
import java.io.IOException

class UpdateResponseCallback(
    private val logger: Logger2,
    private val onFetched: (StorageUpdate) -> Unit,
    private val onFailed: (ReaderErrorCode) -> Unit,
    private val hash: String,
    private val responseParser: ResponseParserFactory = ResponseParserFactory.create(),
) : ApiClient.Callback2 {

    override fun onResponse(response: ApiClient.Response2) {
        try {
            if (response.isSuccessful()) {
                val body = response.body
                // Null and empty bodies are treated alike as EmptyResponse.
                if (body.isNullOrEmpty()) {
                    logger.log("Response has no body")
                    onFailed(EmptyResponse)
                } else {
                    responseParser.parse(body).apply {
                        // The status inside the parsed body is checked separately from the HTTP
                        // code; for example, HTTP 200 carrying status 503 reports BackendError.
                        if (status != 200) {
                            logger.log("Response status: $status")
                            onFailed(BackendError)
                            // The response is closed explicitly only for 5xx statuses, after
                            // onFailed has run.
                            if (status in 500..599) response.close()
                        } else if (!isSuccessful()) {
                            logger.log("Response has no payload")
                            onFailed(EmptyPayload)
                        } else parseWith(ConversationParser()).let {
                            // Only the ISSUE_READER_COMMAND state is accepted; a usable update
                            // also needs at least one command and a non-empty context.
                            if (it.state != "ISSUE_READER_COMMAND") {
                                logger.log("Protocol state not supported: ${it.state}")
                                onFailed(UnsupportedConversation)
                            } else if (it.commands.isEmpty()) {
                                logger.log("Update commands empty ")
                                onFailed(EmptyCommands)
                            } else if (it.context.isNullOrEmpty()) {
                                logger.log("Update context empty ")
                                onFailed(EmptyContext)
                            } else onFetched(StorageUpdate(it.context, it.commands, hash))
                        }
                    }
                }
            } else {
                logger.log("App <- Backend http code: ${response.code}")
                // 401 maps to AuthRequired; every other non-success code maps to BackendError.
                when (response.code) {
                    401 -> onFailed(AuthRequired)
                    else -> onFailed(BackendError)
                }
            }
        } catch (error: IOException) {
            // Parsing IOExceptions, including ConversationParser's missing-state and syntax
            // errors, are reported as NetworkError.
            logger.error("Response processing failed", error)
            onFailed(NetworkError)
        }
    }

    override fun onFailure(e: IOException) {
        logger.error("Request failed", e)
        onFailed(NetworkError)
    }
}
