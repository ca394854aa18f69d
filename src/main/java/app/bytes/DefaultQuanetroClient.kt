/*
 * Connects callers to a printer session through two coroutine workers. queueRequests puts each
 * batch on a bounded channel with its own reply channel, then suspends until that reply comes
 * back. The send worker takes batches one at a time, runs each request through the dispatcher, and
 * sends back one BatchResult. The receive worker reads from the session in a loop, parses and
 * numbers each message, and passes it to the dispatcher; that is what lets the send calls
 * complete. start launches both workers, and stop cancels them, resets the session and waits for
 * both to finish.
 */
package app.bytes

import app.logging2.Log2
import app.messages.StatusFlags
import app.messages.StatusRequest
import app.protocol.CommandException
import app.protocol.ExceptionCommand
import app.protocol.Message2
import app.util2.safeSend
import gardaria.printer.ManagedMessage
import gardaria.printer.PrinterChannel
import gardaria.printer.PrinterException
import gardaria.printer.PrinterRequest
import gardaria.printer.PrinterSession
import gardaria.printer.RequestResponseDispatcher
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import protocol.CardCommands.ReadMeterCommand
import protocol.CardCommands.ReceiptPrintCommand
import java.io.IOException
import kotlin.coroutines.CoroutineContext

/**
 * Holds the request channel, the two worker jobs and a message counter; the send and receive
 * workers share these as their only state.
 */
class DefaultQuanetroClient(
    private val protocol: PrinterSession,
    private val requestResponseDispatcher: RequestResponseDispatcher,
    private val messageFactory: MessageFactory,
    private val scope: CoroutineScope,
    private val receiveWorkerContext: CoroutineContext,
    private val sendWorkerContext: CoroutineContext,
) : PrinterChannel {

    /**
     * Runs both workers on Dispatchers.Default under separate coroutine names, and the send
     * worker's debug log prints that name.
     */
    constructor(
        protocol: PrinterSession,
        requestResponseDispatcher: RequestResponseDispatcher,
        messageFactory: MessageFactory,
        scope: CoroutineScope
    ) : this(
        protocol,
        requestResponseDispatcher,
        messageFactory,
        scope,
        Dispatchers.Default + CoroutineName("receiveWorker"),
        Dispatchers.Default + CoroutineName("sendWorker"),
    )

    /**
     * Only the send worker reads this channel, so batches run in the order they arrive. Once 20
     * batches are waiting, send in queueRequests suspends.
     */
    private val requestChannel = Channel<RequestBatch>(20)
    override fun connectionState(): StateFlow<Boolean> = protocol.connectionState()

    /**
     * Only the session is stopped here, not the workers, so a connect while the receive job is
     * still active fails the isCompleted check in startReceiveWorker.
     */
    override suspend fun connect() {
        protocol.stop()
        start()
    }

    override suspend fun disconnect() {
        stop()
    }

    /**
     * Passes on the dispatcher's result channel unchanged.
     */
    override val messages: ReceiveChannel<ManagedMessage<CommandException>> = requestResponseDispatcher.resultFlow

    /**
     * Returns an empty list for an empty input without involving the workers. Otherwise it
     * suspends until the send worker replies. A batch-level exception is thrown first; failing
     * that, the first ExceptionCommand's exception is thrown. For example, if the second of three
     * requests fails, the reply holds two messages and the second one's exception is thrown.
     */
    override suspend fun queueRequests(requests: List<PrinterRequest>): List<CommandException> {
        if (requests.isEmpty()) return listOf()
        val responseChannel = Channel<BatchResult>()
        val batch = RequestBatch(requests, responseChannel)
        Log2.logger().debug(TAG, "Queue request CMD=${batch.describeCommands()} t=${Thread.currentThread().name}")
        requestChannel.send(batch)
        try {
            // If the send worker closed this channel with a cause while being cancelled, receive
            // throws that PrinterException here.
            val result: BatchResult = responseChannel.receive()
            var ex: Throwable? = result.exception
            if (ex == null) {
                ex = result.messages.firstOrNull { it is ExceptionCommand }?.let { (it as ExceptionCommand).exception }
            }
            if (ex != null) {
                // Keeps only the frames of the cause (or of ex itself) whose class starts with the
                // given prefix. It then adds the current frames so the trace ends at the caller of
                // queueRequests.
                run {
                    // Shorten the stack trace for nicer debugging.
                    ex.stackTrace = (ex.cause ?: ex)
                        .stackTrace
                        .filter {
                            it.className.startsWith("com.cabonline")
                        }
                        .toTypedArray() + Exception().stackTrace

                }
                throw ex
            }
            return result.messages
        } finally {
            // Runs on every exit, including cancellation while waiting, so an abandoned batch's
            // reply channel does not stay open.
            responseChannel.close()
        }
    }

    /**
     * The send worker ends each batch either by sending one BatchResult to receiveChannel or, on
     * cancellation, by closing it with a cause.
     */
    private class RequestBatch(
        val requests: List<PrinterRequest>,
        val receiveChannel: SendChannel<BatchResult>,
    ) {
        fun describeCommands(): String {
            // Debug helper: returns a comma-separated string of all commands
            // in the batch for logging purposes.
            return requests.joinToString { it.requestCommand }
        }

        /**
         * A request with an empty response command is shown as "-".
         */
        fun describeNames(): String {
            // Debug helper: returns a comma-separated string of all response commands
            // in the batch for logging purposes.
            return requests.joinToString {
                val respCmd = it.responseCommand
                if (respCmd.isEmpty()) "-" else respCmd
            }
        }
    }

    /**
     * The exception is set only on the error paths, and messages is then always empty, so results
     * gathered before a failure are dropped.
     */
    private class BatchResult(
        val messages: List<CommandException>,
        val exception: PrinterException?,
    )

    /**
     * Both jobs start out completed, so the first startReceiveWorker passes its check and stop can
     * cancel and join before any start.
     */
    private var receiveJob: Job = Job().apply { complete() }
    private var sendJob: Job = Job().apply { complete() }
    private fun startSendWorker() {
        Log2.logger().debug(TAG, "startSendWorker t=" + Thread.currentThread().id.toString() + ", " + Thread.currentThread().name)
        // Wait for incoming requests from queueRequests(), and process each
        // batch sequentially on the send dispatcher.
        sendJob = scope.launch(sendWorkerContext) {
            // Nothing in this class closes requestChannel, so this loop ends only through
            // cancellation.
            for (batch in requestChannel) {
                Log2.logger().debug(
                    TAG,
                    "Got send-entry req: " + batch.describeCommands() + ", resp: " + batch.describeNames()
                        .toString() + ", t=" + Thread.currentThread().name + " n=" +
                            coroutineContext[CoroutineName].toString()
                )
                // The whole batch runs before anything is sent back. An IOException is wrapped in
                // a PrinterException, so callers only ever see that one type.
                val result = try {
                    BatchResult(
                        messages = performRequests(batch.requests),
                        exception = null
                    )
                } catch (exception: PrinterException) {
                    // Report the error with an empty result.
                    BatchResult(
                        messages = listOf(),
                        exception = exception
                    )
                } catch (exception: IOException) {
                    // Report the error with an empty result.
                    BatchResult(
                        messages = listOf(),
                        exception = PrinterException("Got IOException", exception)
                    )
                } catch (exception: CancellationException) {
                    // Let the waiting caller finish before the worker ends.
                    batch.receiveChannel.close(PrinterException("Send worker stopped", exception))
                    throw exception
                }
                // Delivered only after every request in the batch has finished or the batch
                // stopped at an error.
                batch.receiveChannel.safeSend(result)
            }
        }
    }

    /**
     * Starts at -1 so the pre-increment gives the first parsed message index 0; it only goes up
     * when parsing succeeds.
     */
    private var messageCounter: Int = -1

    /**
     * Requires the previous receive job to have completed; otherwise it logs and throws
     * IllegalStateException.
     */
    private fun startReceiveWorker() {
        // If receiveJob is already active this would be a problem.
        if (!receiveJob.isCompleted) {
            Log2.logger().error(TAG, "Job started without being completed")
            error("Job started without being completed")
        }

        Log2.logger().debug(TAG, "startReceiveWorker t=" + Thread.currentThread().id.toString() + ", " + Thread.currentThread().name)
        // Wait for incoming messages from the underlying protocol
        // and dispatch each incoming message.
        receiveJob = scope.launch(receiveWorkerContext) {
            // After an IOException it checks for cancellation, then tries protocol.start once; if
            // that also fails, it waits one second before reading again. Other exceptions are
            // logged and the loop carries on at once.
            while (isActive) {
                try {
                    // A DefaultProtocol delivers messages through a callback, where runBlocking
                    // runs the suspending dispatch and blocks the calling thread until it
                    // finishes. Any other session is polled with getStatus on each pass.
                    if (protocol is DefaultProtocol) {
                        protocol.receive {
                            runBlocking {
                                dispatchMessage(it)
                            }
                        }
                    } else {
                        dispatchMessage(protocol.getStatus())
                    }
                } catch (e: IOException) {
                    // Rethrows if the job was cancelled, so a read failure caused by stop does not
                    // start a reconnect.
                    ensureActive()
                    Log2.logger().error(TAG, "Read disconnected: ${e.message}: \n ${e.stackTraceToString()}")
                    try {
                        protocol.start()
                        Log2.logger().error(TAG, "Read reconnected")
                    } catch (e: IOException) {
                        delay(1000L)
                    }
                } catch (e: CancellationException) {
                    // Stop while() loop.
                    Log2.logger().debug(TAG, "Scope cancelled, receiveWorker stopped")
                    // Cancellation is caught here, so it has to break out explicitly; otherwise
                    // isActive would decide the loop.
                    break
                } catch (e: Exception) {
                    Log2.logger().error(TAG, "Got exception in ReceiveWorker while reading message $e")
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * A parse failure is turned into an ExceptionCommand keyed by the first packet's key, so the
     * dispatcher gets an error result in place of the message. An IllegalArgumentException gets
     * its own error text.
     */
    private suspend fun dispatchMessage(message: Message2) {
        try {
            val parsedMessage = messageFactory.parseMessage(message)
            parsedMessage.index = ++messageCounter
            requestResponseDispatcher.responseReceived(parsedMessage)
        } catch (e: CancellationException) {
            // Propagate cancellation to the enclosing scope.
            Log2.logger().debug(TAG, "Scope cancelled, receiveWorker stopped")
            // Cancellation is rethrown, wrapping the original, so the generic Exception branch
            // below does not report it as an error.
            throw CancellationException("", e)
        } catch (exception: IllegalArgumentException) {
            requestResponseDispatcher.responseReceived(
                ExceptionCommand(
                    message.packets.first().key,
                    PrinterException("Could not create message data", exception)
                )
            )
        } catch (e: Exception) {
            // Report unexpected exceptions as an ExceptionCommand.
            Log2.logger().error(TAG, "Got exception in ReceiveWorker while handling message data $e")
            e.printStackTrace()
            requestResponseDispatcher.responseReceived(
                ExceptionCommand(
                    message.packets.first().key,
                    PrinterException("Unknown exception", e)
                )
            )
        }
    }

    /**
     * Sends requests one after another. The ready waits run only after a successful result. The
     * blockRequestQueueMs delay runs after every request, even a failed one. Processing stops
     * after the first ExceptionCommand, which is included in the result. With [A ok, B error, C],
     * C is never sent and [A, B] is returned.
     */
    private suspend fun performRequests(
        requests: List<PrinterRequest>,
    ): List<CommandException> {
        val messages = mutableListOf<CommandException>()
        for (request in requests) {
            val result = requestResponseDispatcher.send(request)
            val isError = result is ExceptionCommand
            if (!isError && request.waitForPrinterReady) {
                // Throwing here aborts the whole batch: the send worker's catch turns it into the
                // batch exception, and earlier results are dropped.
                if (request is ReceiptPrintCommand) {
                    throw PrinterException("Get printer status is not allowed to wait for printer ready! Would cause an infinite loop.")
                }
                // A fixed five-second pause comes before the first ready poll.
                delay(5000)
                waitPrinterReady()
            }
            if (!isError && request.waitForMeterStatusReady) {
                if (request is ReadMeterCommand) {
                    throw PrinterException("Get Meter status is not allowed when calling Meter status! Would cause an infinite loop.")
                }
                waitStatusReady()
            }
            // Only non-null results are added to the returned list.
            delay(request.blockRequestQueueMs)
            if (result != null) {
                messages.add(result)
            }
            if (isError) {
                break
            }
        }
        return messages
    }

    /**
     * The receive worker is started first; if its completion check throws, the send worker is
     * never launched.
     */
    override fun start() {
        startReceiveWorker()
        startSendWorker()
    }

    /**
     * Both jobs are cancelled before the session is reset, then joined, so stop returns only once
     * both coroutines have ended. A batch in progress is closed with a "Send worker stopped"
     * PrinterException.
     */
    override suspend fun stop() {
        receiveJob.cancel()
        sendJob.cancel()
        // Stop the underlying protocol.
        protocol.reset()

        receiveJob.join()
        sendJob.join()
    }

    /**
     * Polls every two seconds with no time limit until StatusFlags reports isReady. It gives up
     * quietly on an ExceptionCommand. The PrinterException for an unexpected or null response is
     * caught by this method's own catch, so those cases keep retrying.
     */
    private suspend fun waitPrinterReady() {
        while (true) {
            val respRaw: CommandException?
            try {
                respRaw = requestResponseDispatcher.send(ReceiptPrintCommand())
                if (respRaw is StatusFlags) {
                    with(respRaw) {
                        if (isReady) {
                            // printer ready
                            return
                        }
                    }
                } else if (respRaw is ExceptionCommand) {
                    // Should be unrecoverable error, stop here.
                    Log2.logger().error(TAG, "Error waiting for printer ready ${respRaw.exception}")
                    return
                } else {
                    throw PrinterException("Unexpected printer response. Should never happen!")
                }
            } catch (statusException: PrinterException) {
                // Keep retrying.
                Log2.logger().debug(TAG, "Got GetPrinterStatus exception $statusException")
            }

            delay(2_000)
        }
    }

    /**
     * Polls every two seconds until a StatusRequest arrives or more than 10 seconds have passed
     * since the first attempt. It returns normally in both cases, so the batch goes on after a
     * timeout. ExceptionCommand responses and PrinterExceptions are both retried.
     */
    private suspend fun waitStatusReady() {
        var respRaw: CommandException?
        val start = System.currentTimeMillis()
        while (true) {
            try {
                Log2.logger().debug(TAG, "Waiting for MeterStat()")
                respRaw = requestResponseDispatcher.send(ReadMeterCommand())
                if (respRaw is StatusRequest) {
                    // MeterStatusChange is ready, continue without waiting.
                    break
                } else if (respRaw is ExceptionCommand) {
                    // Retried until the timeout below.
                    Log2.logger().error(TAG, "Error waiting for MeterStatusChange ${respRaw.exception}")
                } else {
                    throw PrinterException("Unexpected MeterStatusChange response. Should never happen!")
                }
            } catch (statusException: PrinterException) {
                // Keep retrying until the timeout below.
            }
            // Checked after each attempt and before the delay: with attempts at about 0, 2, 4, 6,
            // 8 and 10 seconds, the one finishing past 10,000 ms ends the wait.
            if (System.currentTimeMillis() - start > 10_000) {
                break
            }

            delay(2_000)
        }
    }

    companion object {
        /**
         * Every log line in this class uses this tag.
         */
        private const val TAG = "GardariaQuanetroClient"
    }
}
