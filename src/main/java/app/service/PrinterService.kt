/*
 * Sends text documents through the terminal API one at a time. print holds a Mutex, so concurrent
 * callers queue behind each other. An ApiException from sendMessage is rethrown as
 * PrinterException.ApiFailure.
 */
package app.service

import api.ApiException
import api.TerminalApi
import app.text.TextDocument
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PrinterService(private val quanetroApi: TerminalApi) :
    BaseService() {

    private val mutex = Mutex()

    suspend fun print(content: TextDocument) {
        mutex.withLock {
            try {
                quanetroApi.sendMessage(content)
            } catch (e: ApiException) {
                throw PrinterException.ApiFailure(e)
            }
        }
    }

    /**
     * Sealed, so callers can match on its subtypes with an exhaustive when.
     */
    sealed class PrinterException(msg: String) : Exception(msg) {
        class ApiFailure(e: ApiException) : PrinterException("APIException: $e")
    }
}
