/*
 * Decides once, when the view model is created, whether the attached USB device can be paired, and
 * publishes the outcome through a state flow. A coroutine in the view model scope first rules out
 * a running transaction with an active reader. It then looks the device up among discovered USB
 * readers and waits for it to connect. Finally it turns model, color and serial into query
 * parameters for Successful, and each early exit sets Unavailable instead.
 */
package com.torlatro.sdk.feature.cardreader.ui.readers.usb

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torlatro.sdk.feature.cardreader.payment.Transaction
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderColor
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import com.torlatro.sdk.feature.cardreader.ui.readers.usb.UsbDeviceAttachedState.Initial
import com.torlatro.sdk.feature.cardreader.ui.readers.usb.UsbDeviceAttachedState.Successful
import com.torlatro.sdk.feature.cardreader.ui.readers.usb.UsbDeviceAttachedState.Unavailable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import app.reader.transport.ReaderDiscovery
import app.reader.transport.ReaderInfo
import app.usb.UsbDeviceInfo

public class ReaderUsbDeviceAttachedViewModel(
    private val readerInfoProvider: ReaderDiscovery,
    private val usbDevice: UsbDeviceInfo,
    private val getActiveTransaction: () -> Transaction?,
    private val hasActiveReader: suspend () -> Boolean,
    private val waitReaderConnectToUsb: suspend (serialNumber: String) -> Unit,
) : ViewModel() {

    /**
     * Starts as Initial and is set at most once by the launched coroutine; if discovery or the
     * wait throws, it stays Initial.
     */
    private val mutableState: MutableStateFlow<UsbDeviceAttachedState> = MutableStateFlow(Initial)
    public val state: StateFlow<UsbDeviceAttachedState> = mutableState

    init {
        setUriInfoState()
    }

    private fun setUriInfoState() {
        viewModelScope.launch {
            // Short-circuits, so hasActiveReader is only called when a transaction exists; a
            // transaction alone does not block pairing.
            if (getActiveTransaction() != null && hasActiveReader()) {
                mutableState.value = Unavailable
                return@launch
            }

            // Keeps only USB entries and takes the first whose device equals the one passed to the
            // constructor.
            val readerInfo = readerInfoProvider.discoverReaders()
                .filterIsInstance<ReaderInfo.UsbReaderInfo>()
                .firstOrNull { it.usbDevice == usbDevice }

            if (readerInfo == null) {
                mutableState.value = Unavailable
                return@launch
            }

            // Suspends until the reader is connected, and only then is the state moved on.
            waitReaderConnectToUsb(readerInfo.serialNumber)

            // Only MirivoV3 and MirivoV2 reach Successful; any other model ends as Unavailable,
            // even after the wait above.
            val model = when (readerInfo.readerModel) {
                ReaderModel.MirivoV3 -> "v3"
                ReaderModel.MirivoV2 -> "v2"
                else -> {
                    mutableState.value = Unavailable
                    return@launch
                }
            }

            // Unknown colors are passed on as -1
            val color = when (readerInfo.readerColor) {
                ReaderColor.White -> 0
                ReaderColor.Black -> 1
                else -> -1
            }

            // For example, a black MirivoV2 with serial S1 and no Bluetooth address gives
            // pair-type=usb, device=S1, color=1, model=v2.
            val params = mutableListOf(
                "pair-type" to "usb",
                "device" to readerInfo.serialNumber,
                "color" to color.toString(),
                "model" to model,
            )

            readerInfo.bluetoothAddress?.let { address ->
                params.add("bt-address" to address)
            }

            // The transaction is read again here, after the suspensions, so it can differ from the
            // one checked at the start.
            mutableState.value = Successful(
                queryParams = params,
                activeTransaction = getActiveTransaction()
            )
        }
    }
}
