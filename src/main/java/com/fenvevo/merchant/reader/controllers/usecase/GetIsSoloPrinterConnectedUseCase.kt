/*
 * Reports whether a Solo printer can be reached through a Bluetooth Smart card reader, returning a
 * SoloPrinterResult instead of throwing. The invoke operator checks the saved reader setup, wakes
 * the reader when it is disconnected or sleeping, then asks the PinPlusReaderDevice for printer
 * status. isSoloPrinterConnected turns that callback-based status request into a suspending call.
 * Waking and status checks each run under their own Mutex, so concurrent callers queue instead of
 * overlapping.
 */
package com.fenvevo.merchant.reader.controllers.usecase

import com.fenvevo.android.logging.Log
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager
import com.fenvevo.merchant.reader.helpers.BluetoothHelper
import com.fenvevo.merchant.reader.helpers.CardReaderHelper
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager
import com.fenvevo.merchant.reader.models.Reader
import com.fenvevo.reader.core.Devices.PinPlusReaderDevice
import com.fenvevo.reader.core.Devices.SoloPrinterResponseListener
import com.fenvevo.reader.core.model.ConnectionMode
import com.fenvevo.reader.core.pinplus.model.SoloPrinterResult
import com.fenvevo.reader.core.pinplus.model.SoloPrinterResultErrorCode
import javax.inject.Inject
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class GetIsSoloPrinterConnectedUseCase @Inject constructor(
    private val readerCoreManager: ReaderCoreManager,
    private val readerPreferencesManager: ReaderPreferencesManager,
    private val cardReaderHelper: CardReaderHelper,
    private val bluetoothHelper: BluetoothHelper,
    private val wakeupCardReaderUseCase: WakeupCardReaderUseCase,
) {
    /**
     * True only when the saved reader type is SOLO, Bluetooth is on and the connection mode is
     * BLUETOOTH_SMART; any other setup makes invoke return incompatibleCardReaderSetup at once.
     */
    private fun isSoloOverBluetooth(): Boolean {
        return readerPreferencesManager.getSavedReaderType() != null &&
            readerPreferencesManager.getSavedReaderType() == Reader.Type.SOLO &&
            bluetoothHelper.isBluetoothEnabled() &&
            cardReaderHelper.getConnectionMode() == ConnectionMode.BLUETOOTH_SMART
    }

    /**
     * These fixed error results are shared by every call and returned directly on early exits.
     */
    private val incompatibleCardReaderSetup =
        SoloPrinterResult.Error(errorCode = SoloPrinterResultErrorCode.INCOMPATIBLE_CARD_READER_SETUP)

    private val cardReaderUnavailable =
        SoloPrinterResult.Error(errorCode = SoloPrinterResultErrorCode.CARD_READER_UNAVAILABLE)

    private val timeoutError =
        SoloPrinterResult.Error(errorCode = SoloPrinterResultErrorCode.TIMEOUT_ERROR)

    private val lockForWaking = Mutex()

    /**
     * Serializes Solo printer connection checks so only one status request runs at a time.
     */
    internal val connectionCheckLock = Mutex()
    suspend operator fun invoke(): SoloPrinterResult {
        if (!isSoloOverBluetooth()) return incompatibleCardReaderSetup

        // A disconnected reader is always woken, and a connected one only if its device reports
        // sleeping; a null device counts as awake.
        var shouldWakeUpSolo = true
        if (readerCoreManager.isCardReaderConnected()) {
            shouldWakeUpSolo = readerCoreManager.getDevice()?.isSleeping ?: false
        }

        if (shouldWakeUpSolo) {
            // Holding lockForWaking stops two callers from waking the reader at once, and a failed
            // Result ends the check as unavailable.
            val wakingResult = lockForWaking.withLock {
                wakeupCardReaderUseCase()
            }
            if (wakingResult.isFailure) return cardReaderUnavailable
        }

        // The device is read again after waking, and a missing device or one that is not a
        // PinPlusReaderDevice yields cardReaderUnavailable.
        val pinPlusReaderDevice = readerCoreManager.getDevice() as? PinPlusReaderDevice
            ?: return cardReaderUnavailable

        // The 20 000 ms limit also counts time spent waiting for connectionCheckLock, so a caller
        // queued behind a slow check can get timeoutError; on timeout the inner call is cancelled.
        return withTimeoutOrNull(SOLO_PRINTER_TIMEOUT) {
            connectionCheckLock.withLock {
                isSoloPrinterConnected(pinPlusReaderDevice)
            }
        } ?: timeoutError
    }

    private suspend fun isSoloPrinterConnected(readerDevice: PinPlusReaderDevice): SoloPrinterResult =
        suspendCancellableCoroutine { cont ->
            val listener = object : SoloPrinterResponseListener {
                override fun onSoloPrinterResult(soloPrinterResult: SoloPrinterResult) {
                    // Only the first result resumes the coroutine, with the listener removed
                    // first; later results are logged and dropped.
                    if (!cont.isCompleted) {
                        readerDevice.removeSoloPrinterResponseListener()
                        cont.resume(soloPrinterResult) {
                            readerDevice.removeSoloPrinterResponseListener()
                        }
                    } else {
                        Log.w("isSoloPrinterConnected() continuation already completed ... ignoring second result")
                    }
                }
            }
            readerDevice.getSoloPrinterStatus(listener)
            // Cancellation, for example by the timeout in invoke, also removes the listener.
            cont.invokeOnCancellation { readerDevice.removeSoloPrinterResponseListener() }
        }

    private companion object {
        @Deprecated("Should be used only for testing ")
        private const val SOLO_PRINTER_TIMEOUT = 20_000L
    }
}
