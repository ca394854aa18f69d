/*
 * Runs request/response exchanges with a printer over a transport that also pushes unsolicited
 * messages. Incoming messages go into an unbounded queue. A worker coroutine, started on
 * construction, forwards them to a conflated result channel while in event mode. send switches the
 * worker to response mode, so waitForResponseLoop reads the queue itself until the expected reply
 * arrives. When the scope ends, the worker closes the mode and message channels with
 * CancelledException, which send and responseReceived turn into a failure reply or a log line.
 */
package gardaria.printer

import java.io.IOException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.onTimeout
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withContext
import app.logging2.Log2
import app.protocol.CommandException
import app.protocol.ExceptionCommand

class RequestResponseDispatcher(
    private val delegate: Transport,
    private val scope: CoroutineScope,
) {
    /**
     * Unbounded, so responseReceived never suspends for capacity; messages pile up here while the
     * worker is in response mode.
     */
    private val messages = Channel<CommandException>(Channel.UNLIMITED)
    /**
     * Conflated: a slow reader of resultFlow sees only the latest message, each tagged with
     * whether it answered a pending request.
     */
    private val results = Channel<ManagedMessage<CommandException>>(Channel.CONFLATED)
    /**
     * Rendezvous: a send here returns only once the worker has taken the new mode, so nothing is
     * forwarded as an event after send has switched to response mode.
     */
    private val modes = Channel<Mode>(Channel.RENDEZVOUS)

    init {
        startWorker()
    }

    val resultFlow: ReceiveChannel<ManagedMessage<CommandException>>
        get() = results

    private fun startWorker() {
        scope.launch {
            // Mode lives only in the worker and changes only through modes.
            var mode = Mode.EVENT
            try {
                while (true) {
                    select<Unit> {
                        modes.onReceive {
                            mode = it
                            Log2.get().d("RequestResponseDispatcher", "Mode changed to $it")
                        }
                        // While a request waits for its response, incoming messages are left to waitForResponseLoop
                        if (mode == Mode.EVENT) {
                            messages.onReceive {
                                results.send(ManagedMessage(it, false))
                            }
                        }
                    }
                }
            } catch (ex: Throwable) {
                // Cancellation or any failure closes both input channels with CancelledException,
                // so later sends on them throw it instead of suspending forever; results stays
                // open.
                Log2.get().d("RequestResponseDispatcher", "Scope cancelled, startWorker")
                modes.close(CancelledException)
                messages.close(CancelledException)
                throw ex
            }
        }
    }

    suspend fun responseReceived(messageData: CommandException) {
        try {
            messages.send(messageData)
        } catch (ex: CancelledException) {
            // Sending to a closed channel throws its close cause, here CancelledException.
            Log2.get().d("RequestResponseDispatcher", "responseReceived called but dispatcher is already dead (this is expected when cancelling scope)")
        }
    }

    suspend fun send(request: PrinterRequest, noResponseRetry: Int = 0): CommandException? {
        // An empty responseCommand means no reply is expected: the mode is left alone and null is
        // returned after the write.
        val hasResponse = request.responseCommand.isNotEmpty()
        try {
            if (hasResponse) {
                modes.send(Mode.RESPONSE)
            }
            try {
                withContext(Dispatchers.IO) {
                    delegate.send(request)
                }
            } catch (ex: PrinterException) {
                // Each failure path restores event mode before leaving; otherwise the worker would
                // stay in response mode and stop forwarding events.
                if (hasResponse) {
                    modes.send(Mode.EVENT)
                }
                throw ex
            } catch (ex: IOException) {
                if (hasResponse) {
                    modes.send(Mode.EVENT)
                }
                throw ex
            }
            if (!hasResponse) return null
            Log2.get().d("RequestResponseDispatcher", "Waiting for response ${request.command} -> ${request.responseCommand}")
            // Zero selects the mandatory-response wait in waitForResponseLoop.
            val optionalTimeout = if (request.optionalResponse) request.optionalResponseTimeoutMs else 0L
            var response: CommandException? = null
            try {
                response = waitForResponseLoop(request.responseCommand, optionalTimeout, request.resetOnTimeout)
            } catch (ex: Throwable) {
                modes.send(Mode.EVENT)
                throw ex
            }
            modes.send(Mode.EVENT)
            return response
        } catch (ex: IOException) {
            // An IOException from the write or the wait restarts the session through keepAlive,
            // then falls through to a retry.
            Log2.get().d("RequestResponseDispatcher", ex.toString())
            delegate.keepAlive()
        } catch (ex: CancelledException) {
            // Closed channels from a finished worker end up here; a request expecting a reply gets
            // an ExceptionCommand carrying the failure rather than a throw.
            return if (hasResponse) ExceptionCommand(request.responseCommand, PrinterException("Channels closed", ex)) else null
        }
        // Retries count from 0, so a request is written at most four times: the call with
        // noResponseRetry 3 returns null on failure.
        if (noResponseRetry >= UNEXPECTED_RECONNECTION_MAX) return null
        Log2.get().d("RequestResponseDispatcher", "Timeout retrying send ($noResponseRetry)...")
        return send(request, noResponseRetry + 1)
    }

    private suspend fun waitForResponseLoop(command: String, optionalTimeoutMs: Long, resetOnTimeout: Boolean): CommandException? {
        // This deadline is checked only after an unrelated message arrives.
        val end = System.currentTimeMillis() + RESPONSE_TIMEOUT_EVENT_MS
        while (true) {
            if (!coroutineContext.isActive) throw CancellationException("Dispatch canclled", null)
            var received: CommandException? = null
            var timeout = false
            // A timeout handler returning true keeps waiting for the next message
            var waiting = true
            while (waiting) {
                // The select yields true to keep waiting, false once a message is taken or the
                // wait ends.
                waiting = select {
                    messages.onReceive {
                        received = it
                        false
                    }
                    if (optionalTimeoutMs > 0L) {
                        // After optionalTimeoutMs of silence, a transport timeout of 1500 restarts
                        // the wait; 3000 ends it with timeout set, so null is returned.
                        onTimeout(optionalTimeoutMs) {
                            if (delegate.timeout < RESPONSE_TIMEOUT_RESET_THRESHOLD_MS) {
                                Log2.get().d("RequestResponseDispatcher", "Optional timeout: Reset")
                                true
                            } else {
                                Log2.get().d("RequestResponseDispatcher", "Optional timeout: Cancel")
                                timeout = true
                                false
                            }
                        }
                    } else {
                        // After 4000 ms of silence, throws when the transport timeout is at least
                        // 2000 or resetOnTimeout is false; otherwise waits again, with no bound
                        // from end.
                        onTimeout(RESPONSE_TIMEOUT_PRINT_MS) {
                            if (delegate.timeout >= RESPONSE_TIMEOUT_RESET_THRESHOLD_MS) {
                                Log2.get().d("RequestResponseDispatcher", "waitForResponse timeout[${delegate.timeout}] $command")
                                throw ResponseTimeoutException(command)
                            } else {
                                if (!resetOnTimeout) throw ResponseTimeoutException(command)
                                Log2.get().d("RequestResponseDispatcher", "waitForResponse timeout[${delegate.timeout}] $command: Reset")
                                true
                            }
                        }
                    }
                }
            }
            val resValue = received
            if (resValue == null) {
                if (!timeout) throw PrinterException("Message Not Received")
                return null
            }
            val isTargeted = resValue.command == command
            // Every message read during a request is still published, marked true only when it is
            // the requested command.
            results.send(ManagedMessage(resValue, isTargeted))
            if (isTargeted) return resValue
            // Example: waiting for A, B arrives 11000 ms after the start; past the 10000 ms
            // deadline, so this throws rather than looping.
            if (end < System.currentTimeMillis()) {
                throw PrinterException(
                    "Timeout: receives other message[${resValue.command}] after ${RESPONSE_TIMEOUT_EVENT_MS}ms but not the requested[$command]",
                )
            }
            Log2.get().d("RequestResponseDispatcher", "Got unexpected message ${resValue.command} while waiting for $command")
        }
    }

    enum class Mode {
        EVENT,
        RESPONSE,
    }

    object CancelledException : Exception("Dispatcher cancelled")

    interface Transport {
        val timeout: Long
        suspend fun send(request: PrinterRequest)
        suspend fun keepAlive()
    }

    /**
     * keepAlive restarts the session via start, and timeout mirrors the session's timeoutMillis.
     */
    class ProtocolTransport(private val protocol: PrinterSession) : Transport {
        override suspend fun keepAlive() {
            protocol.start()
        }

        override val timeout: Long
            get() = protocol.timeoutMillis

        override suspend fun send(request: PrinterRequest) {
            protocol.sendRequest(request)
        }
    }

    companion object {
        private const val RESPONSE_TIMEOUT_EVENT_MS = 10000L
        private const val RESPONSE_TIMEOUT_PRINT_MS = 4000L
        private const val RESPONSE_TIMEOUT_RESET_THRESHOLD_MS = 2000L
        private const val UNEXPECTED_RECONNECTION_MAX = 3
    }

}
