/*
 * Sends a receipt byte array to the printer attached to a PinPlus reader in blocks, and suspends
 * until the printer reports completion or an error. invoke checks the printer connection and
 * fetches the reader, then calls handleSoloPrinting under a mutex and a timeout.
 * handleSoloPrinting stores the stream and counters in shared fields and sends the first block. On
 * each Success its listener sends the next block until every byte is counted, then resumes the
 * coroutine. tearDown resets the shared state after each job.
 */
package com.fenvevo.merchant.reader.controllers.usecase

import com.fenvevo.android.logging.Log
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager
import com.fenvevo.merchant.reader.util.InputStreamUtil
import com.fenvevo.reader.core.Devices.PinPlusReaderDevice
import com.fenvevo.reader.core.Devices.SoloPrinterResponseListener
import com.fenvevo.reader.core.pinplus.model.SoloPrinterResult
import com.fenvevo.reader.core.pinplus.model.SoloPrinterResultErrorCode
import com.fenvevo.reader.core.utils.HexUtils
import java.io.ByteArrayInputStream
import javax.inject.Inject
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PrintWithSoloPrinterUseCase @Inject constructor(
    private val readerCoreManager: ReaderCoreManager,
    private val getIsSoloPrinterConnectedUseCase: GetIsSoloPrinterConnectedUseCase,
) {

    private val cardReaderUnavailable =
        SoloPrinterResult.Error(errorCode = SoloPrinterResultErrorCode.CARD_READER_UNAVAILABLE)
    private val timeoutError = SoloPrinterResult.Error(errorCode = SoloPrinterResultErrorCode.TIMEOUT_ERROR)
    /**
     * Held for a whole print, so concurrent calls never share the counters, stream or reader
     * below.
     */
    internal val lock = Mutex()
    private var receiptDataLength = 0
    /**
     * Counts the bytes already handed to the reader, including the block currently in flight.
     */
    private var bytesTransmitted = 0

    var maxBlockSize = MAX_BLOCK_SIZE

    private var byteInputStream: ByteArrayInputStream? = null

    private var cardReader: PinPlusReaderDevice? = null

    internal suspend fun handleSoloPrinting(
        receiptData: ByteArray,
    ): SoloPrinterResult =
        suspendCancellableCoroutine { continuation ->
            val soloPrinterResponseListener = object : SoloPrinterResponseListener {
                override fun onSoloPrinterResult(soloPrinterResult: SoloPrinterResult) {
                    soloPrinterResult.toString()
                    // A Success while bytes remain gives null, so the coroutine stays suspended
                    // while the next block goes out; only the final Success or any Error resumes
                    // it.
                    val result = when (soloPrinterResult) {
                        is SoloPrinterResult.Success ->
                            if (bytesTransmitted < receiptDataLength) {
                                transmitReceiptData(false, this)
                                null
                            } else {
                                soloPrinterResult
                            }

                        is SoloPrinterResult.Error -> soloPrinterResult
                    }
                    if (result != null) {
                        resumeAndRemoveListener(result, continuation)
                    }
                }
            }

            byteInputStream = ByteArrayInputStream(receiptData)
            receiptDataLength = receiptData.size

            transmitReceiptData(true, soloPrinterResponseListener)
            // Cancellation, including expiry of the timeout in invoke, still removes the listener
            // and resets the state.
            continuation.invokeOnCancellation {
                resumeAndRemoveListener(cardReaderUnavailable, continuation)
            }
        }

    private fun resumeAndRemoveListener(soloPrinterResult: SoloPrinterResult, continuation: CancellableContinuation<SoloPrinterResult>) {
        // If the continuation was already cancelled, the value is dropped and this lambda tears
        // down; the direct call below tears down in every case.
        continuation.resume(soloPrinterResult) {
            tearDown()
        }
        tearDown()
    }

    private fun tearDown() {
        cardReader?.removeSoloPrinterResponseListener()
        receiptDataLength = 0
        bytesTransmitted = 0
        byteInputStream = null
        cardReader = null
    }

    private fun transmitReceiptData(isFirstTransmission: Boolean, soloPrinterResponseListener: SoloPrinterResponseListener) {
        // Returns without sending or resuming, so the caller waits until the timeout.
        if (cardReader == null) {
            com.fenvevo.android.logging.Log.e("CardReader device not set! terminating sendReceiptBinary")
            return
        }
        // For 7000 bytes with blocks of 3000, the blocks are 3000, 3000 and 1000, since 6000 +
        // 3000 > 7000. An empty receipt sends one zero-length block that is both first and last.
        val blockSize = if (bytesTransmitted + maxBlockSize > receiptDataLength) {
            receiptDataLength - bytesTransmitted
        } else {
            maxBlockSize
        }
        // Advanced before the send so that the listener's check on Success already counts this
        // block.
        bytesTransmitted += blockSize
        val isLastTransmission = bytesTransmitted >= receiptDataLength
        val bytes = InputStreamUtil.getBytesFromInputStream(byteInputStream, blockSize)
        cardReader?.transferReceiptData(
            receiptDataLength,
            bytes,
            isFirstTransmission,
            isLastTransmission,
            soloPrinterResponseListener,
        )
        HexUtils.bsToString(bytes)
    }

    suspend operator fun invoke(receiptData: ByteArray): SoloPrinterResult {
        val externalPrinterConnectionResult = getIsSoloPrinterConnectedUseCase()
        if (externalPrinterConnectionResult is SoloPrinterResult.Error) {
            return SoloPrinterResult.Error(
                errorCode = externalPrinterConnectionResult.errorCode,
            )
        }

        // Any other device type fails at once, without taking the lock.
        val pinPlusReader = when (val cardReaderDevice = readerCoreManager.getDevice()) {
            is PinPlusReaderDevice -> cardReaderDevice
            else -> return cardReaderUnavailable
        }

        val soloPrintingResult =
            withTimeoutOrNull(SOLO_PRINTER_TIMEOUT) {
                lock.withLock {
                    // Set inside the lock so a concurrent call cannot swap the reader during a
                    // transfer.
                    cardReader = pinPlusReader
                    handleSoloPrinting(receiptData)
                }
            }

        return soloPrintingResult ?: timeoutError
    }

    private companion object {
        /**
         * Milliseconds, as taken by withTimeoutOrNull, so this is 20 seconds.
         */
        private const val SOLO_PRINTER_TIMEOUT = 20_000L
        const val MAX_BLOCK_SIZE = 3000
    }
}
