/*
 * Reacts to a Solo card reader being plugged in or unplugged over USB. Both entry points return at
 * once unless two feature flags are on and the app is the register app. A connection also needs
 * the identifier's eligibility check. It then runs on a background scope: permission check, then
 * the connect use case, then a success or failure toast. A disconnection only shows a toast.
 */
package com.fenvevo.merchant.reader.plugandplay

import android.hardware.usb.UsbDevice
import com.fenvevo.base.CoroutinesDispatcherProvider
import com.fenvevo.base.common.config.ConfigProvider
import com.fenvevo.base.common.featureflag.FeatureUtils
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier
import com.fenvevo.merchant.reader.plugandplay.UsbPlugAndPlayToastHelper.ConnectionState
import java.util.Objects
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class UsbPlugAndPlayController @Inject internal constructor(
    private val featureUtils: FeatureUtils,
    private val configProvider: ConfigProvider,
    private val soloUsbIdentifier: SoloUsbIdentifier,
    private val toastHelper: UsbPlugAndPlayToastHelper,
    private val connectUSBCardReaderUseCase: ConnectUSBCardReaderUseCase,
    private val checkUsbPermissionsUseCase: CheckUsbPermissionsUseCase,
    private val dispatcherProvider: CoroutinesDispatcherProvider
) : UsbPlugAndPlay {

    /**
     * A SupervisorJob means one launched job that fails does not cancel the others started from
     * this scope. Work runs on the IO dispatcher, and the toast helper moves to the main thread
     * itself.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + dispatcherProvider.io)

    /**
     * Checks whether:
     * - The solo plug and play feature is enabled
     * - The solo over USB feature is enabled
     * - The application is used for register
     */
    private fun isSoloPlugAndPlayEnabled(): Boolean {
        val isSoloPlugAndPlayFlagEnabled = featureUtils.isFeatureEnabled("Solo Plug and Play")
        val isSoloOverUsbEnabled = featureUtils.isFeatureEnabled("Solo over USB")
        val isApplicationEligible = configProvider.isRegisterApp
        // All three must be true. If either flag is off, or the app is not the register app, every
        // entry point does nothing.
        return isSoloPlugAndPlayFlagEnabled && isSoloOverUsbEnabled && isApplicationEligible
    }

    override fun isSolo(usbDevice: UsbDevice): Boolean {
        return soloUsbIdentifier.isSoloVendorAndProductId(usbDevice)
    }

    override fun handleSoloUsbDisconnection(usbDevice: UsbDevice) {
        if (!isSoloPlugAndPlayEnabled()) return

        // The toast helper suspends, so it has to be called from a coroutine.
        coroutineScope.launch {
            toastHelper.showToast(ConnectionState.USB_DISCONNECTED)
        }
    }

    override fun startSoloUsbConnection(usbDevice: UsbDevice) {
        Objects.toString(usbDevice)
        if (!isSoloPlugAndPlayEnabled()) {
            return
        }
        val isEligibleToConnect = soloUsbIdentifier.isEligibleToConnect()
        if (!isEligibleToConnect) {
            return
        }

        // Permission and connection calls suspend, so the caller of startSoloUsbConnection returns
        // before they finish.
        coroutineScope.launch {
            val isUsbAccessGranted = checkUsbPermissionsUseCase.invoke(usbDevice)
            // If access is denied, the job ends with no connection attempt and no toast.
            if (!isUsbAccessGranted) return@launch
            val result = connectUSBCardReaderUseCase.invoke()
            showUserNotification(result)
        }
    }

    private suspend fun showUserNotification(result: Result<*>) {
        // Only success or failure is used. A failure's exception and a success's value are both
        // ignored here.
        val connectionState = if (result.isSuccess) {
            ConnectionState.USB_CONNECTION_SUCCESSFUL
        } else {
            ConnectionState.USB_CONNECTION_FAILED
        }
        toastHelper.showToast(connectionState)
    }
}
