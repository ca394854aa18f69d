/*
 * Backs the device manager with the Android UsbManager, fetched lazily from the context, and with
 * two channels imported from app.usb.
 */
package usb.wrapper

import android.content.Context
import android.hardware.usb.UsbManager
import app.usb.events as attachedDevices
import app.usb.intentEvents as detachedDevices
import kotlinx.coroutines.channels.Channel

class UsbDeviceManagerImpl(
    private val context: Context
) : UsbDeviceManager {

    private val usbManager by lazy { context.getSystemService(Context.USB_SERVICE) as UsbManager }

    /**
     * Each read wraps a fresh snapshot of the attached device list in new wrapper objects.
     */
    override val devices: List<UsbDeviceWrapper>
        get() = usbManager.deviceList.values.map { UsbDeviceWrapperImpl(device = it) }


    override fun openConnection(deviceWrapper: UsbDeviceWrapper): UsbDeviceConnectionWrapper? =
        usbManager.openDevice(deviceWrapper.usbDevice)?.let {
            UsbDeviceConnectionWrapperImpl(connection = it)
        }

    override val attachedDeviceFlow: Channel<UsbDeviceWrapper> get() = attachedDevices
    override val detachedDeviceFlow: Channel<UsbDeviceWrapper> get() = detachedDevices

    override fun hasPermission(deviceWrapper: UsbDeviceWrapper): Boolean =
        usbManager.hasPermission(deviceWrapper.usbDevice)

    override fun drainAttachedDevices() {
        // Removes only the attach events already buffered; later ones still arrive.
        attachedDeviceFlow.drainFlow()
    }
}
