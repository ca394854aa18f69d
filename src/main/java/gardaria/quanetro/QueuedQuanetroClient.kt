/*
 * Wraps a PrinterChannel, delegating all its members to it, and adds two send helpers.
 * queueMultiple sends a batch and checks, by command, that the responses match the requests that
 * declare a response command. queueNoResponse sends one request and ignores any answer. Both turn
 * a PrinterException into ApiException.WrappedException naming the failed requests.
 */
package gardaria.quanetro

import api.ApiException
import gardaria.printer.PrinterChannel
import gardaria.printer.PrinterException
import gardaria.printer.PrinterRequest

/**
 * Wraps a [PrinterChannel] and adds helpers that queue requests and check their responses
 */
class QueuedQuanetroClient(
    quanetroClient: PrinterChannel
) : PrinterChannel by quanetroClient {
    suspend fun queueMultiple(
        requests: List<PrinterRequest>
    ): ResponseBatch =
        try {
            val responses = queueRequests(requests.toList())

            // Only the overlapping prefix is compared by command. For example, expecting A, B and
            // receiving [A] does not throw.
            val expectedServerResponses = requests.filter { it.responseCommand.isNotEmpty() }.map { it.responseCommand }

            // Example: requests A, X with no response command, and B expect [A, B]. Responses [A,
            // C] throw naming B, while [A] alone passes.
            for (i in 0 until minOf(expectedServerResponses.size, responses.size)) {
                if (expectedServerResponses[i] != responses[i].command) {
                    throw ApiException("Missing response message. Expected response with cmd: ${expectedServerResponses[i]}")
                }
            }
            ResponseBatch(responses)
        } catch (e: PrinterException) {
            throw ApiException.WrappedException(e, "Requests failed: ${
                requests.joinToString {
                    "${it.javaClass.kotlin.simpleName}(${it.requestCommand})" + if (it.responseCommand.isNotEmpty()) " -> ${it.responseCommand}" else ""
                }
            }")
        }

    suspend fun queueNoResponse(request: PrinterRequest) {
        try {
            queueRequests(listOf(request))
        } catch (e: PrinterException) {
            throw ApiException.WrappedException(e, "Request failed: ${request::class.simpleName}(${request.requestCommand})")
        }
    }
}
