/*
 * Turns the beta feature set into three boolean flows, one for each USB flag. Each flow starts
 * eagerly in this class's own IO scope, so it follows the set from construction onward. Until the
 * first mapping runs, a flow holds its default: true for transport, false for V2 and dock.
 */
package app.usb

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

@Suppress("FunctionNaming")
class UsbFeatureManagerImpl(
    ioDispatcher: CoroutineDispatcher,
    betaFeatures: StateFlow<Set<String>>,
) : UsbFeatureManager, CoroutineScope {
    /**
     * With SupervisorJob, a failure in one mapping coroutine does not cancel the other two.
     */
    override val coroutineContext = ioDispatcher + SupervisorJob()

    // Usb transport, enabled by default
    private val usbTransportEnabled = betaFeatures
        .map { "payments-sdk-android-cardreader-usb-transport-GA" in it }
        .stateIn(this, SharingStarted.Eagerly, true)

    // This usb transport is for v2 readers. It's not enabled by default
    private val usbV2Enabled = betaFeatures
        .map { "payments-sdk-android-cardreader-usb-transport-v2" in it }
        .stateIn(this, SharingStarted.Eagerly, false)

    private val usbDockEnabled = betaFeatures
        .map { "payments-sdk-android-cardreader-usb-dock-transport" in it }
        .stateIn(this, SharingStarted.Eagerly, false)

    override fun observeUsbTransport(): StateFlow<Boolean> = usbTransportEnabled

    override fun observeUsbDock(): StateFlow<Boolean> = usbDockEnabled

    override fun observeUsbV2(): StateFlow<Boolean> = usbV2Enabled
}
