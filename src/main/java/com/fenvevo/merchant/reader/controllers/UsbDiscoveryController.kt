/*
 * Finds a USB-connected device and reports the outcome on the event bus rather than through return
 * values. A discover call first refreshes the stored device. It then posts a failure event if no
 * USB device or no Solo device is found. Otherwise it checks USB permission on a background
 * coroutine and posts a success or permission-denied event. Callers must listen for these events,
 * because the permission result arrives after discover returns. isPermissionGranted gives a
 * synchronous answer and refreshes the stored device the same way.
 */
package com.fenvevo.merchant.reader.controllers

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import com.fenvevo.android.logging.Log
import com.fenvevo.base.CoroutinesDispatcherProvider
import com.fenvevo.base.common.eventbus.EventBusWrapper
import com.fenvevo.merchant.reader.events.UsbConnectionEvent
import com.fenvevo.merchant.reader.events.UsbConnectionFailedEvent
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier
import com.fenvevo.merchant.reader.plugandplay.CheckUsbPermissions
import com.fenvevo.merchant.reader.util.ReaderOSUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import javax.inject.Inject

open class UsbDiscoveryController @Inject constructor(
    private val context: Context,
    private val usbManager: UsbManager,
    private val eventBusWrapper: EventBusWrapper,
    private val readerOsUtils: ReaderOSUtils,
    private val soloUsbIdentifier: SoloUsbIdentifier,
    private val checkUsbPermissionsUseCase: CheckUsbPermissions,
    dispatcherProvider: CoroutinesDispatcherProvider
) {
    /**
     * Captured once at construction and reassigned by discover and isPermissionGranted, so it
     * holds whatever device the last of these calls found.
     */
    var device: UsbDevice? = readerOsUtils.retrieveConnectedUsbDevice(context)
    /**
     * The SupervisorJob keeps one failed permission check from cancelling later launches in this
     * scope.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + dispatcherProvider.io)

    private fun handleUsbPermission() {
        // The local copy keeps the coroutine on the device seen at launch, even if device is
        // reassigned before it runs.
        val currentDevice = device ?: return
        coroutineScope.launch {
            if (checkUsbPermissionsUseCase.invoke(currentDevice)) {
                eventBusWrapper.postEvent(UsbConnectionEvent())
            } else {
                eventBusWrapper.postEvent(
                    UsbConnectionFailedEvent(UsbConnectionFailedEvent.Reason.PERMISSION_DENIED)
                )
            }
        }
    }

    fun discover() {
        device = readerOsUtils.retrieveConnectedUsbDevice(context)
        // Checks run in order, so a missing device is reported before a non-Solo one, and
        // permission is only checked when both pass.
        when {
            !soloUsbIdentifier.isAnyUsbDeviceConnected() -> eventBusWrapper.postEvent(
                UsbConnectionFailedEvent(UsbConnectionFailedEvent.Reason.NO_USB_DEVICE)
            )
            !soloUsbIdentifier.isEligibleToConnect() -> {
                Log.w("UsbDevice plugged in is not Solo")
                eventBusWrapper.postEvent(
                    UsbConnectionFailedEvent(
                        UsbConnectionFailedEvent.Reason.NO_SOLO_USB_DEVICE
                    )
                )
            }
            else -> handleUsbPermission()
        }
    }

    fun isPermissionGranted(): Boolean {
        // When no USB device is connected, it returns false without refreshing device.
        return if (soloUsbIdentifier.isAnyUsbDeviceConnected()) {
            device = readerOsUtils.retrieveConnectedUsbDevice(context)
            usbManager.hasPermission(device)
        } else {
            false
        }
    }
}
